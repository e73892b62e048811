package cn.bralavia.usercarnations.model;

/**
 * One favourite, a driver (tab 0) or a logistics company (tab 1). A driver row uses number, name,
 * truename, star, mobile, avatar and driver_id; a company row uses nickname, click, address,
 * telephone, avatar and company_id. The fields of the other kind stay null or 0.
 */
public class CollectModel {

    private String number;
    private String name;
    private String truename;
    private String mobile;
    private String avatar;
    private float star;
    private int driver_id;
    private String nickname;
    private String address;
    private String telephone;
    private int click;
    private int company_id;

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getTruename() {
        return truename;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public float getStar() {
        return star;
    }

    public int getDriver_id() {
        return driver_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAddress() {
        return address;
    }

    public String getTelephone() {
        return telephone;
    }

    public int getClick() {
        return click;
    }

    public int getCompany_id() {
        return company_id;
    }
}
