package cn.bralavia.usercarnations.model;

import java.util.List;

/**
 * Details of one car type. thumbs are the image URLs shown in the banner, in order.
 */
public class CarTypeDetailsModel {

    private List<String> thumbs;

    public List<String> getThumbs() {
        return thumbs;
    }
}
