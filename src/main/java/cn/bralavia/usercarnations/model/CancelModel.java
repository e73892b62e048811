/*
 * Carries a cancellation reply: a fee as text plus two int codes.
 */
package cn.bralavia.usercarnations.model;

public class CancelModel {

    /**
     * fee : .15
     * s : 1
     * order_status : 0
     */

    private String fee;
    /**
     * Both ints read 0 when their keys are missing.
     */
    private int s;
    private int order_status;

    /**
     * fee keeps text such as ".15", with no leading zero; parse it before doing arithmetic.
     */
    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public int getS() {
        return s;
    }

    public void setS(int s) {
        this.s = s;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }
}
