package cn.bralavia.usercarnations.model;

/**
 * One logistics company in the company lists. id is what the order sends as order_company.
 */
public class FindLogisticsModel {

    private int id;
    private String name;
    private String avatar;
    private String address;
    private float star;
    private int service;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAddress() {
        return address;
    }

    public float getStar() {
        return star;
    }

    public int getService() {
        return service;
    }
}
