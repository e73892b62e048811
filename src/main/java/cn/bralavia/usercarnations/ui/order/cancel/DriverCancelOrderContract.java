package cn.bralavia.usercarnations.ui.order.cancel;

import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.model.CancelReasonModel;

/**
 * Contract for loading the cancellation reasons for a given id.
 */
public class DriverCancelOrderContract {
    interface View extends BaseContract.BaseView{
        void setCancelReason(CancelReasonModel cancelReasonModel);
    }
    interface Presenter extends BaseContract.BasePresenter<View>{
        void getCancelReason(int id);
    }
}
