/*
 * Pairs a presenter lookup of a car type by int id with a view callback taking the
 * CarTypeDetailsModel.
 */
package cn.bralavia.usercarnations.ui.home.findcar;

import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.model.CarTypeDetailsModel;

public interface CarDetailsContract {
    interface View extends BaseContract.BaseView {
        void setCarType(CarTypeDetailsModel carType);
    }

    interface Presenter extends BaseContract.BasePresenter<View> {
        void getCarType(int id);
    }
}
