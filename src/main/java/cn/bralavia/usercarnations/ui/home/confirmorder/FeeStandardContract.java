/*
 * Groups three view–presenter pairs: a fee standard looked up by int id, a car format looked up by
 * int id, and an order price requested with four string fields.
 */
package cn.bralavia.usercarnations.ui.home.confirmorder;

import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.model.CarLengthTypeModel;
import cn.bralavia.usercarnations.model.FeeStandardModel;
import cn.bralavia.usercarnations.model.SystemPriceModel;

public interface FeeStandardContract {
    interface View extends BaseContract.BaseView {
        void setFeeStandard(FeeStandardModel feeStandard);
    }

    interface Presenter extends BaseContract.BasePresenter<View> {
        void getFeeStandard(int id);
    }

    interface TakeView extends BaseContract.BaseView {
        void setCarFormat(CarLengthTypeModel carFormat);
    }

    interface TakePresenter extends BaseContract.BasePresenter<TakeView> {
        void getCarFormat(int id);
    }

    interface PriceDetailView extends BaseContract.BaseView{
        void setOrderPrice(SystemPriceModel orderPrice);
    }
    interface PriceDetailPresenter extends BaseContract.BasePresenter<PriceDetailView>{
        /**
         * Same signature as ConfirmOrderContract.Presenter.getOrderPrice, so both screens send the
         * same request.
         */
        void getOrderPrice(String order_id, String distance, String format_id, String num);
    }
}
