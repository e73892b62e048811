/*
 * Runs the SMS-code login flow against the RetrofitHelper server and reports outcomes to an
 * AccountContract.LoginView. getMobileCode requests a code and lets the view move on when it
 * succeeds. login then sends the mobile and code and, on success, persists the member record and
 * session values. Both requests run on the io scheduler and deliver results on the Android main
 * thread, where the inherited mView is used.
 */
package cn.bralavia.usercarnations.ui.account;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.DaoSession;
import cn.bralavia.usercarnations.model.LoginModel;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class AccountLoginPresenter extends BasePresenter<AccountContract.LoginView> implements AccountContract.LoginPresenter {
    @Override
    public void getMobileCode(String mobile) {
        // The server's errmsg is toasted whatever the status; sendSmsSuccess is called only when
        // the status is 1.
        RetrofitHelper.getInstance().getServer().getMobileCode(mobile)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> baseResult) throws Exception {
                        ToastUtils.showShort(baseResult.getErrmsg());
                        if (baseResult.getStatus() == 1) {
                            mView.sendSmsSuccess();
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Failures are toasted as a failed status is, with no view callback.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showShort(throwable.getMessage());

                    }
                });
    }

    @Override
    public void login(DaoSession daoSession, String mobile, String code) {
        // showLoading is paired with hideLoading in both the success and the error consumer, so
        // the indicator clears however the request ends.
        mView.showLoading();
        RetrofitHelper.getInstance().getServer().login(mobile, code, 1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseResult<LoginModel>>() {
                    @Override
                    public void accept(BaseResult<LoginModel> loginModelBaseResult) throws Exception {
                        mView.hideLoading();
                        // Any status other than 1 passes errmsg to loginError and stores nothing.
                        if (loginModelBaseResult.getStatus() == 1) {
                            mView.loginSuccess(loginModelBaseResult.getErrmsg());
                            // The view hears of success before the member record and preferences
                            // are written, so anything it reads from them synchronously in
                            // loginSuccess still sees the previous values. insertOrReplace
                            // overwrites a stored member with the same key.
                            daoSession.getMemberInfoBeanDao().insertOrReplace(loginModelBaseResult.getData().getMember_info());
                            // These SharedPreferences keys hold the session: the isLogin and
                            // running flags, the access token and the member id.
                            SPUtils.getInstance().put("isLogin", true);
                            SPUtils.getInstance().put("running", true);
                            SPUtils.getInstance().put("token", loginModelBaseResult.getData().getAccess_token());
                            SPUtils.getInstance().put("id", loginModelBaseResult.getData().getMember_info().getId());
                        } else {
                            mView.loginError(loginModelBaseResult.getErrmsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.hideLoading();
                        mView.loginError(throwable.getMessage());
                    }
                });
    }
}
