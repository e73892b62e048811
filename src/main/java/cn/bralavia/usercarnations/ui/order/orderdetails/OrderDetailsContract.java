package cn.bralavia.usercarnations.ui.order.orderdetails;

import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.model.TakeOrderDetailBean;

public class OrderDetailsContract {
    interface View extends BaseContract.BaseView{
        void setOrderDetail(TakeOrderDetailBean data);
        void setPayData(String data);
        void setMoney(String data);
        /**
         * cancelFee comes before money. Both are Strings, so swapping them at a call site
         * compiles without complaint.
         */
        void setCancelPayFee(String cancelFee,String money);
    }
    interface Presenter extends BaseContract.BasePresenter<View>{
        void getOrderDetail(int id);
        void payServiceFee(int order_id, int company, String gateway);

        void getPayData(int id,String type);
        void getMoney();
        void getCancelPayFee(int id);
    }
}
