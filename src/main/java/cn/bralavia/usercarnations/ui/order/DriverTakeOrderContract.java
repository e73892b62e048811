/*
 * Declares the presenter and view for an order's detail with its car, its verify lookup and its
 * message count.
 */
package cn.bralavia.usercarnations.ui.order;

import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.model.DriverOrderModel;

public class DriverTakeOrderContract {

    interface Presenter extends BaseContract.BasePresenter<DriverTakeOrderContract.View> {

        void getOrderDetailWithCar(int id);

        /**
         * Answers through setOrderId rather than a verify-specific callback.
         */
        void getOrderVerify(int id);
        void getMessageCount(int item);
    }

    interface View extends BaseContract.BaseView {
        void setOrderDetailWithCar(DriverOrderModel orderModel);
        void setOrderId(int orderId);
        void setMessageCount(int count);
    }
}
