package cn.bralavia.usercarnations.model;

/**
 * One car and its driver offered for a car type or format. id is the car, driver_id the driver;
 * both go into the order as order_car and order_driver.
 */
public class FindCarDriverModel {

    private int id;
    private int driver_id;
    private String avatar;
    private String number;
    private String truename;
    private float star;

    public int getId() {
        return id;
    }

    public int getDriver_id() {
        return driver_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNumber() {
        return number;
    }

    public String getTruename() {
        return truename;
    }

    public float getStar() {
        return star;
    }
}
