/*
 * Fetches an app configuration entry by name and hands it to the AccountContract.View. The request
 * runs on the io scheduler and its result arrives on the main thread; only a status of 1 reaches
 * setAppConfig.
 */
package cn.bralavia.usercarnations.ui.account;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.AppConfigModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class AccountPresenter extends BasePresenter<AccountContract.View> implements AccountContract.Presenter {
    @Override
    public void getAppConfig(String name) {

        RetrofitHelper.getInstance().getServer().getAppConfig(name)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseResult<AppConfigModel>>() {
                    @Override
                    public void accept(BaseResult<AppConfigModel> baseResult) throws Exception {
                        if (baseResult.getStatus() == 1) {
                            mView.setAppConfig(baseResult.getData());
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Errors are dropped, as is any status other than 1 above, so the view gets no
                    // callback at all when the fetch fails.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }
}
