package cn.bralavia.usercarnations.model;

/**
 * One app config column from /api/info/appconfig. Only the requested column is filled:
 * "phone" is the service number dialled, "content" the agreement HTML.
 */
public class AppConfigModel {

    private String phone;
    private String content;

    public String getPhone() {
        return phone;
    }

    public String getContent() {
        return content;
    }
}
