package cn.bralavia.usercarnations.model;

/**
 * One review of a logistics company. avatar is the reviewer's image URL, empty when there is none.
 */
public class CompanyAssessModel {

    private String content;
    private String nickname;
    private String create_time;
    private String avatar;

    public String getContent() {
        return content;
    }

    public String getNickname() {
        return nickname;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getAvatar() {
        return avatar;
    }
}
