/*
 * Declares the presenter and view for one order screen: its detail with the car, adding or
 * removing the driver as a favorite, the wallet balance, and payment data for a chosen gateway.
 */
package cn.bralavia.usercarnations.ui.order;

import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.model.DriverOrderModel;

public class OrderCompleteContract {
    interface Presenter extends BaseContract.BasePresenter<View> {
        void getOrderDetailWithCar(int id);
        void collectFavorite(int driver_id, String driver_mobile, int company_id);
        void getMoney();
        /**
         * This removal is keyed by driver id and company id. CollectContract also takes the row's
         * position.
         */
        void delCollect(int driver_id, int company_id);
        /**
         * Payment data comes back to setPayData as a single String.
         */
        void getPayData(int order_id, String gateway);
    }

    interface View extends BaseContract.BaseView {
        void setOrderDetailWithCar(DriverOrderModel orderModel);
        void collectSuccess(boolean success);
        void setMoney(String money);
        void setPayData(String payData);
    }
}
