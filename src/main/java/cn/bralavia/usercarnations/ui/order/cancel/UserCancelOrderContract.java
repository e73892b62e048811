/*
 * Pairs a fee lookup with the cancellation itself: getCancelFee answers through setCancelFee, and
 * cancelOrder answers through cancelSuccess.
 */
package cn.bralavia.usercarnations.ui.order.cancel;

import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.model.CancelModel;

public class UserCancelOrderContract {
    interface View extends BaseContract.BaseView{
        void setCancelFee(CancelModel data);
        /**
         * Called only after a status-1 reply.
         */
        void cancelSuccess();
    }
    interface Presenter extends BaseContract.BasePresenter<View>{
        void getCancelFee(int order_id);
        /**
         * is_driver, reason and reason_desc are passed to the server unchanged.
         */
        void cancelOrder(int order_id, int is_driver, String reason, String reason_desc);
    }
}
