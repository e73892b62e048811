package cn.bralavia.usercarnations.ui.order.evaluate;

import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.model.DriverOrderModel;

public class OrderEvaluateContract {
    interface View extends BaseContract.BaseView{
        void assessSuccess();
        void setOrderDetailWithCar(DriverOrderModel data);
        void collectSuccess(boolean isSuccess);

    }
    interface Presenter extends BaseContract.BasePresenter<View>{
        void orderAssess(int star,int order_id,String content);
        void getOrderDetailWithCar(int id);
        /**
         * collectFavorite takes a driver_mobile argument that delCollect does not. Both identify
         * the object by driver_id and company_id.
         */
        void collectFavorite(int driver_id, String driver_mobile, int company_id);
        void delCollect(int driver_id, int company_id);
    }
}
