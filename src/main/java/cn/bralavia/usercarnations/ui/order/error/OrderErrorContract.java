/*
 * Declares one request: the presenter fetches recovery info by id, and the view receives it
 * through setRecoveryInfoWithCar.
 */
package cn.bralavia.usercarnations.ui.order.error;

import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.model.GoodsErrorModel;

public class OrderErrorContract {
    interface View extends BaseContract.BaseView{
        void setRecoveryInfoWithCar(GoodsErrorModel data);
    }
    interface Presenter extends BaseContract.BasePresenter<View>{
        void getRecoveryInfoWithCar(int id);
    }
}
