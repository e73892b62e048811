package cn.bralavia.usercarnations.model;

/**
 * One balance record of /api/member/getmoneydetail. price is the signed amount as text, order_type
 * the record's label and depart the department, which is empty for personal records.
 */
public class BalanceBillModel {

    private String price;
    private String order_type;
    private String create_time;
    private String depart;

    public String getPrice() {
        return price;
    }

    public String getOrder_type() {
        return order_type;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getDepart() {
        return depart;
    }
}
