/*
 * Loads one page of activities for the list view and answers every request. The view gets the data
 * on status 1; otherwise it gets null after the server's error message is shown as a short toast.
 */
package cn.bralavia.usercarnations.ui.active;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.ActiveModel;

import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 活动数据处理类
 *
 */
public class ActivePresenter extends BasePresenter<ActiveContract.View> implements ActiveContract.Presenter {
    @Override
    public void getActiveList(int page, int pageSize) {
        // The request is scheduled by RxSchedulers and bound to the view's lifecycle through
        // bindToLife. mView is dereferenced while the chain is built, so the view must be attached
        // first.
        RetrofitHelper.getInstance()
                .getServer()
                .getActiveList(page, pageSize)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<List<ActiveModel>>>() {
                    @Override
                    public void accept(BaseResult<List<ActiveModel>> result) throws Exception {
                        if (result.getStatus() == 1) {
                            // Status 1 is the only value treated as success, and the payload is
                            // passed on unchanged.
                            mView.setActiveList(result.getData());
                        } else {
                            // A failed status passes null rather than an empty list, so the view's
                            // setActiveList must accept null as well as a list.
                            ToastUtils.showShort(result.getErrmsg());
                            mView.setActiveList(null);
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Request errors are shown and passed on as null, as a failed status is.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showShort(throwable.getMessage());
                        mView.setActiveList(null);
                    }
                });
    }
}
