/*
 * Fetches one activity's details by id through the shared Retrofit server. The view is given the
 * payload only when the response status is 1.
 */
package cn.bralavia.usercarnations.ui.active;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.ActiveInfoModel;

import io.reactivex.functions.Consumer;

/**
 * 活动详情数据处理类
 */
public class ActiveInfoPresenter extends BasePresenter<ActiveContract.InfoView> implements ActiveContract.InfoPresenter {
    @Override
    public void getActiveInfo(int id) {
        // mView is read while the chain is built, both for bindToLife and in the callbacks, so the
        // view must be attached before this is called.
        RetrofitHelper.getInstance()
                .getServer()
                .getActiveInfo(id)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<ActiveInfoModel>>() {
                    @Override
                    public void accept(BaseResult<ActiveInfoModel> result) throws Exception {
                        // Any other status leaves the view untouched, and so does a request error
                        // in the empty handler below. In those cases setActiveInfo is never
                        // called.
                        if (result.getStatus() == 1) {
                            mView.setActiveInfo(result.getData());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }
}
