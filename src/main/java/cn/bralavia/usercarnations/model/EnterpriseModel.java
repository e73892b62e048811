/*
 * Gson fills this read-only view of the enterprise reply, and each getter returns its key exactly
 * as sent. Every image appears twice: as an int file id and as a URL string. The two photo lists
 * pair by index, so photo_ids.get(2) is the file shown at photo_urls.get(2).
 */
package cn.bralavia.usercarnations.model;

import java.util.List;

/**
 * The user's enterprise (/api/company/get). thumb (licence) and avatar are file ids with their
 * URLs beside them; photo_ids and photo_urls list the other photos in the same order. is_prove 0
 * means not yet verified.
 */
public class EnterpriseModel {

    private int id;
    private String name;
    private String nickname;
    private String address;
    private String local;
    private String describe;
    private String bank;
    private String bank_account;
    private String title;
    private String tax;
    /**
     * Both int ids read as 0 when their key is missing.
     */
    private int thumb;
    private int avatar;
    private String thumb_url;
    private String avatar_url;
    /**
     * Both lists are null when absent. Check them before reading, and use the same index in both.
     */
    private List<String> photo_urls;
    private List<Integer> photo_ids;
    /**
     * A raw int flag. A missing key also gives 0, so an absent key reads as not yet verified.
     */
    private int is_prove;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAddress() {
        return address;
    }

    public String getLocal() {
        return local;
    }

    public String getDescribe() {
        return describe;
    }

    public String getBank() {
        return bank;
    }

    public String getBank_account() {
        return bank_account;
    }

    public String getTitle() {
        return title;
    }

    public String getTax() {
        return tax;
    }

    public int getThumb() {
        return thumb;
    }

    public int getAvatar() {
        return avatar;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public List<String> getPhoto_urls() {
        return photo_urls;
    }

    public List<Integer> getPhoto_ids() {
        return photo_ids;
    }

    public int getIs_prove() {
        return is_prove;
    }
}
