/*
 * Carries the profile as Gson fills it by field name from the response. With only getters, other
 * code reads the profile but cannot change this copy.
 */
package cn.bralavia.usercarnations.model;

/**
 * The member's profile from /api/member/get. avatar, id_card_front and id_card_back are file ids
 * (0 when no file), the *_url fields their URLs. sex "1" is male. company_id 0 means no
 * enterprise; is_manage 1 marks its manager.
 */
public class UserInfoBean {

    private String nickname;
    private String mobile;
    private String name;
    private String id_number;
    private String title;
    private String tax;
    /**
     * Text, not a number, so the check for male compares it with the string "1".
     */
    private String sex;
    /**
     * An int, unlike avatar_url, so a missing file reads as 0 rather than null; Gson also leaves
     * it at 0 when the key is absent.
     */
    private int avatar;
    private int id_card_front;
    private int id_card_back;
    private String avatar_url;
    private String id_card_front_url;
    private String id_card_back_url;
    /**
     * Also 0 when the response omits the key, since Gson leaves an absent int at its default.
     */
    private int company_id;
    private int is_manage;

    public String getNickname() {
        return nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getId_number() {
        return id_number;
    }

    public String getTitle() {
        return title;
    }

    public String getTax() {
        return tax;
    }

    public String getSex() {
        return sex;
    }

    public int getAvatar() {
        return avatar;
    }

    public int getId_card_front() {
        return id_card_front;
    }

    public int getId_card_back() {
        return id_card_back;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getId_card_front_url() {
        return id_card_front_url;
    }

    public String getId_card_back_url() {
        return id_card_back_url;
    }

    public int getCompany_id() {
        return company_id;
    }

    public int getIs_manage() {
        return is_manage;
    }
}
