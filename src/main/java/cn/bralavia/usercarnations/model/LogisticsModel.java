package cn.bralavia.usercarnations.model;

/**
 * Details of one logistics company. service and assess are counts; is_favorite tells whether the
 * user has it among the favourites.
 */
public class LogisticsModel {

    private int id;
    private String name;
    private String describe;
    private String contact;
    private String telephone;
    private String mobile;
    private int service;
    private int assess;
    private float star;
    private boolean is_favorite;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescribe() {
        return describe;
    }

    public String getContact() {
        return contact;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getMobile() {
        return mobile;
    }

    public int getService() {
        return service;
    }

    public int getAssess() {
        return assess;
    }

    public float getStar() {
        return star;
    }

    public boolean isIs_favorite() {
        return is_favorite;
    }
}
