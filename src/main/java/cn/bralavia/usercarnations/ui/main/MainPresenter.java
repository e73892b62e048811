/*
 * Main-screen presenter whose three methods each send one request through RetrofitHelper and
 * compose it with RxSchedulers.applySchedulers() and mView.bindToLife(). Status 1 means success in
 * all of them, but each handles failure differently. The message count falls back to zeros.
 * App-version failures never reach the view. The company switch toasts and reports false.
 */
package cn.bralavia.usercarnations.ui.main;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.AppVersionModel;

import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class MainPresenter extends BasePresenter<MainContract.View> implements MainContract.Presenter {
    @Override
    public void getMessageCount(int type) {
        RetrofitHelper.getInstance().getServer().getMessageCount(type)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> result) throws Exception {
                        if (result.getStatus() == 1) {
                            // The untyped data is turned back into text with toString() and parsed
                            // with org.json. getInt throws if count or status is missing or not
                            // numeric. Example: if the data's text is {"count":3,"status":1}, the
                            // view gets setUserBaseMessage(3, 1).
                            JSONObject jsonObject = new JSONObject(result.getData().toString());
                            int unread_count = jsonObject.getInt("count");
                            int status = jsonObject.getInt("status");
                            mView.setUserBaseMessage(unread_count, status);
                        } else {
                            // A non-1 status sets both values the view receives to zero instead of
                            // keeping earlier ones.
                            mView.setUserBaseMessage(0, 0);
                        }
                    }
                }, new Consumer<Throwable>() {
                    // A stream error makes no call on the view, so it keeps its previous count and
                    // status.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    @Override
    public void getAppVersion(int type) {
        RetrofitHelper.getInstance().getServer().getAppVersion(type)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<AppVersionModel>>() {
                    @Override
                    public void accept(BaseResult<AppVersionModel> result) throws Exception {
                        // Only status 1 passes a version model to the view. Other statuses and
                        // errors leave the view without a setAppVersion call.
                        if (result.getStatus() == 1) {
                            mView.setAppVersion(result.getData());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    @Override
    public void setCompany(int is_company) {
        RetrofitHelper.getInstance().getServer().setCompany(is_company)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> result) throws Exception {
                        // The server message is toasted on every response. setCompanyStatus
                        // receives status == 1 directly, so for example status 0 yields false.
                        ToastUtils.showShort(result.getErrmsg());
                        mView.setCompanyStatus(result.getStatus() == 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showShort(throwable.getMessage());
                        mView.setCompanyStatus(false);

                    }
                });
    }
}
