package cn.bralavia.usercarnations.model;

/**
 * An order's details (/api/order/orderdetail): the same shape as DriverOrderModel.
 */
public class TakeOrderDetailBean extends DriverOrderModel {
}
