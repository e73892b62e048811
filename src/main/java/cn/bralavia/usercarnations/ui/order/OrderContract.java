/*
 * Declares the presenter and view for a paged order list; order_type is passed as a String, and
 * the list arrives through setOrderList.
 */
package cn.bralavia.usercarnations.ui.order;

import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.model.OrderListModel;

import java.util.List;

public class OrderContract {
    interface Presenter extends BaseContract.BasePresenter<View> {
        void getOrderList(int page, int num, String order_type);

    }

    interface View extends BaseContract.BaseView {
        void setOrderList(List<OrderListModel> listModels);


    }
}
