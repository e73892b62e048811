package cn.bralavia.usercarnations.model;

import java.util.List;

/**
 * A goods-difference report (/api/order/recoveryinfowithcar): the driver, the kind of difference,
 * its description in btw and the photo URLs in thumb.
 */
public class GoodsErrorModel {

    private String avatar;
    private String number;
    private String name;
    private String mobile;
    private String truename;
    private float star;
    private String abnormal_type;
    private String btw;
    private List<String> thumb;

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

    public String getAbnormal_type() {
        return abnormal_type;
    }

    public String getBtw() {
        return btw;
    }

    public List<String> getThumb() {
        return thumb;
    }
}
