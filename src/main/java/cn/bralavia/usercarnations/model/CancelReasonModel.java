package cn.bralavia.usercarnations.model;

/**
 * The driver who cancelled an order (/api/order/cancelreason). avatar is a URL and may be absent.
 */
public class CancelReasonModel {

    private String avatar;
    private String number;
    private String name;
    private String mobile;
    private String truename;
    private float star;

    public String getAvatar() {
        return avatar;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTruename() {
        return truename;
    }

    public float getStar() {
        return star;
    }
}
