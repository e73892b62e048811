/*
 * Loads the cancellation reasons for one id and delivers them to the view. A reply with status 1
 * hands its data to setCancelReason, and any other status toasts the server's message instead. A
 * failed request is only logged, so the user sees nothing in that case.
 */
package cn.bralavia.usercarnations.ui.order.cancel;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.CancelReasonModel;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.functions.Consumer;

public class DriverCancelOrderPresenter extends BasePresenter<DriverCancelOrderContract.View>implements DriverCancelOrderContract.Presenter {
    @Override
    public void getCancelReason(int id) {
        // id is forwarded unchanged to the server's getCancelReason.
        RetrofitHelper.getInstance().getServer().getCancelReason(id)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<CancelReasonModel>>() {
                    @Override
                    public void accept(BaseResult<CancelReasonModel> cancelReasonModelBaseResult) throws Exception {
                        // Status 1 is the only value treated as success; for example, status 0
                        // skips setCancelReason and shows errmsg.
                        if (cancelReasonModelBaseResult.getStatus()==1){
                            mView.setCancelReason(cancelReasonModelBaseResult.getData());
                        }else {
                            ToastUtils.showShort(cancelReasonModelBaseResult.getErrmsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Unlike the other presenters here, this one writes failures to the log
                        // rather than toasting them.
                        LogUtils.e(throwable.getMessage());
                    }
                });
    }
}
