package cn.bralavia.usercarnations.model;

/**
 * A price quote or an order's price breakdown. All values are text as sent; km and format_id are
 * parsed by the price screen.
 */
public class SystemPriceModel {

    private String total_fee;
    private String format_id;
    private String distance;
    private String name;
    private String start_price;
    private String km;
    private String super_price;
    private String sale;
    private String add;
    private String num;

    public String getTotal_fee() {
        return total_fee;
    }

    public String getFormat_id() {
        return format_id;
    }

    public String getDistance() {
        return distance;
    }

    public String getName() {
        return name;
    }

    public String getStart_price() {
        return start_price;
    }

    public String getKm() {
        return km;
    }

    public String getSuper_price() {
        return super_price;
    }

    public String getSale() {
        return sale;
    }

    public String getAdd() {
        return add;
    }

    public String getNum() {
        return num;
    }
}
