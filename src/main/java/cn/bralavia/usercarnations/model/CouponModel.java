package cn.bralavia.usercarnations.model;

/**
 * One coupon. start and deadline bound its validity; is_overdue 1 marks it expired.
 */
public class CouponModel {

    private String name;
    private String start;
    private String deadline;
    private String sale_price;
    private int is_overdue;

    public String getName() {
        return name;
    }

    public String getStart() {
        return start;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getSale_price() {
        return sale_price;
    }

    public int getIs_overdue() {
        return is_overdue;
    }
}
