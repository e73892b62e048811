/*
 * A read-only message whose three text fields Gson fills from the response; create_time stays text
 * as sent and is not parsed here.
 */
package cn.bralavia.usercarnations.model;

/**
 * One message of the message centre (/api/message/getmessage).
 */
public class MessageModel {

    private String title;
    private String content;
    private String create_time;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }
}
