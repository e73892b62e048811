/*
 * Fetches the cancellation fee for an order and submits the cancellation, both through the same
 * chain of server call, schedulers and view binding. The fee request delivers data only on status
 * 1 and otherwise toasts the server's message. The cancel request toasts that message every time
 * and calls cancelSuccess only on status 1. In both requests, a failure toasts the throwable's
 * message.
 */
package cn.bralavia.usercarnations.ui.order.cancel;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.CancelModel;

import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.functions.Consumer;

public class UserCancelOrderPresenter extends BasePresenter<UserCancelOrderContract.View>implements UserCancelOrderContract.Presenter {
    @Override
    public void getCancelFee(int order_id) {
        RetrofitHelper.getInstance().getServer().getCancelFee(order_id)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<CancelModel>>() {
                    @Override
                    public void accept(BaseResult<CancelModel> cancelModelBaseResult) throws Exception {
                        // For example, a reply with status 0 leaves setCancelFee uncalled and
                        // shows errmsg instead.
                        if (cancelModelBaseResult.getStatus()==1){
                            mView.setCancelFee(cancelModelBaseResult.getData());
                        }else {
                            ToastUtils.showShort(cancelModelBaseResult.getErrmsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any error signalled by the request chain is toasted with its message.
                        ToastUtils.showShort(throwable.getMessage());
                    }
                });
    }

    @Override
    public void cancelOrder(int order_id, int is_driver, String reason, String reason_desc) {
        RetrofitHelper.getInstance().getServer().cancelOrder(order_id, is_driver, reason, reason_desc)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> objectBaseResult) throws Exception {
                        // The message is toasted before the status check, so both success and
                        // refusal show the server's text.
                        ToastUtils.showShort(objectBaseResult.getErrmsg());
                        // Only status 1 lets the view treat the order as cancelled.
                        if (objectBaseResult.getStatus() == 1) {
                            mView.cancelSuccess();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showShort(throwable.getMessage());
                    }
                });
    }
}
