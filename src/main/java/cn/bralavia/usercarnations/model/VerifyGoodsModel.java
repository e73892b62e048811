/*
 * Holds one goods-check record: free-text notes, weight and type, a list of size ranges, its own
 * id and an order id.
 */
package cn.bralavia.usercarnations.model;

import java.util.List;

public class VerifyGoodsModel {

    /**
     * btw : 短时间1500KM圆通航空。速度0.95米/炸我家0.87米/沙发上.8/D侧1200KM长护送满0.95米/选(出了广东3KM圆通航空。速度0.95米/炸我家0.87米/沙发上.8/D侧2
     * id : 1
     * weight : 10KG以内
     * bulk : ["长1~30CM。宽1~20CM。高1~40CM"]
     * type : 临时转送
     */

    private String btw;
    /**
     * Both ids stay 0 when missing; order_id is not in the sample JSON.
     */
    private int id;
    /**
     * weight is text such as "10KG以内", not a number, so it suits display rather than comparison.
     */
    private String weight;
    private String type;
    /**
     * Each entry is a whole size range written as one string, such as the length, width and height
     * bounds in centimetres in the sample.
     */
    private List<String> bulk;
    private int order_id;

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public String getBtw() {
        return btw;
    }

    public void setBtw(String btw) {
        this.btw = btw;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public List<String> getBulk() {
        return bulk;
    }

    public void setBulk(List<String> bulk) {
        this.bulk = bulk;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
