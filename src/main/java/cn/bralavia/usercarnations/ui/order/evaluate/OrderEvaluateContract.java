package cn.bralavia.usercarnations.ui.order.evaluate;

import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.model.DriverOrderModel;

public class OrderEvaluateContract {
    interface View extends BaseContract.BaseView{
        void assessSuccess();
        void setOrderDetailWithCar(DriverOrderModel data);
        void collectSuccess(boolean isFavorite);

    }
    interface Presenter extends BaseContract.BasePresenter<View>{
        void orderAssess(int star,int order_id,String content);
        void getOrderDetailWithCar(int id);
        /**
         * collectFavorite takes a field argument that delCollect does not. Both identify the
         * object by objId and type.
         */
        void collectFavorite(int objId, String field, int type);
        void delCollect(int objId, int type);
    }
}
