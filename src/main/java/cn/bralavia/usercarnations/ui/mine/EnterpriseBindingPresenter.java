/*
 * Fetches a page of enterprises for a keyword, fetches the current user, and binds the user to an
 * enterprise or unbinds them, each through the shared server client. Every request goes through
 * RxSchedulers.applySchedulers() and then the view's bindToLife() before subscribing. Results
 * reach the screen only through mView, the view that BasePresenter holds. A reply counts as a
 * success only when its status is 1. A failed list load passes null, while the other two calls
 * show the server's errmsg as a toast instead.
 */
package cn.bralavia.usercarnations.ui.mine;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.IdNameModel;
import cn.bralavia.usercarnations.model.UserInfoBean;

import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Searches the enterprises and binds the user to one of them.
 */
public class EnterpriseBindingPresenter extends BasePresenter<EnterpriseContract.View> implements EnterpriseContract.Presenter {
    /**
     * A failed status passes null, which ends the list's paging.
     */
    @Override
    public void getEnterpriseList(int p, int num, String keyword) {
        // The page, page size and keyword go to the server call unchanged and in the same order.
        RetrofitHelper.getInstance().getServer().getEnterpriseList(p, num, keyword)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<List<IdNameModel>>>() {
                    @Override
                    public void accept(BaseResult<List<IdNameModel>> result) throws Exception {
                        // Status 1 hands over the data as it is, which may itself be null or
                        // empty. Any other status gives null and shows no toast.
                        mView.setEnterpriseList(result.getStatus() == 1 ? result.getData() : null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A network or parse error ends the list the same way a failed status
                        // does.
                        mView.setEnterpriseList(null);
                    }
                });
    }

    @Override
    public void getUser() {
        RetrofitHelper.getInstance().getServer().getUser()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<UserInfoBean>>() {
                    @Override
                    public void accept(BaseResult<UserInfoBean> result) throws Exception {
                        // Only status 1 updates the view. Otherwise the server's message is
                        // toasted and the view keeps what it already shows.
                        if (result.getStatus() == 1) {
                            mView.setUser(result.getData());
                        } else {
                            ToastUtils.showShort(result.getErrmsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * operation 1 binds; EnterpriseEnterPresenter sends 0 on the same call to unbind.
     */
    @Override
    public void bindEnterprise(int company_id, int operation) {
        RetrofitHelper.getInstance().getServer().bindEnterprise(company_id, operation)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> result) throws Exception {
                        // The message is shown whatever the status, so the user sees text on both
                        // success and failure. bindSuccess follows only on status 1.
                        ToastUtils.showShort(result.getErrmsg());
                        if (result.getStatus() == 1) {
                            mView.bindSuccess();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }
}
