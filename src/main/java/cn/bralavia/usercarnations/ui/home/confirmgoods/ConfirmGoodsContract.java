/*
 * Declares a view and presenter for loading an order's car detail by order id and sending a
 * confirmation by recovery id with an int flag; nested without modifiers in a class, both
 * interfaces are package-private.
 */
package cn.bralavia.usercarnations.ui.home.confirmgoods;

import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.model.DriverOrderModel;

public class ConfirmGoodsContract {
    interface View extends BaseContract.BaseView {

        void setOrderDetailWithCar(DriverOrderModel orderDetail);

        void confirmSuccess();
    }

    interface Presenter extends BaseContract.BasePresenter<View> {
        void getOrderDetailWithCar(int orderId);

        void confirmVerify(int recoveryId, int is_confirm);
    }
}
