/*
 * Presenter for the logistics-company detail screen. Each of its four methods sends one request
 * through RetrofitHelper's server, composes the stream with RxSchedulers.applySchedulers() and
 * mView.bindToLife(), and passes the outcome to the attached view. A BaseResult status of 1 means
 * success. Other statuses and stream errors show a short toast with the server's errmsg or the
 * throwable's message. Every method dereferences mView while it builds the chain, so the view must
 * already be attached through BasePresenter before any call.
 */
package cn.bralavia.usercarnations.ui.home.findcar;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.CompanyAssessModel;
import cn.bralavia.usercarnations.model.LogisticsModel;

import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.functions.Consumer;

import java.util.List;

public class LogisticsDetailsPresenter extends BasePresenter<LogisticsDetailsContract.View> implements LogisticsDetailsContract.Presenter {
    @Override
    public void getLogisticsDetails(int company_id) {
        // Only status 1 reaches setLogisticsDetails. Any other status just toasts errmsg, and
        // whatever the view already shows stays in place.
        RetrofitHelper.getInstance().getServer().getCompanyInfo(company_id)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<LogisticsModel>>() {
                    @Override
                    public void accept(BaseResult<LogisticsModel> result) throws Exception {
                        if (result.getStatus() == 1) {
                            mView.setLogisticsDetails(result.getData());
                        } else {
                            ToastUtils.showShort(result.getErrmsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showShort(throwable.getMessage());
                    }
                });
    }

    @Override
    public void getCompanyAssess(int company_id, int p, int num) {
        // p and num are passed to the server unchanged as the page and page size. A failed page
        // toasts but makes no setCompanyAssess call, so the view receives nothing for that page.
        RetrofitHelper.getInstance().getServer().getCompanyAssess(company_id, p, num)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<List<CompanyAssessModel>>>() {
                    @Override
                    public void accept(BaseResult<List<CompanyAssessModel>> result) throws Exception {
                        if (result.getStatus() == 1) {
                            mView.setCompanyAssess(result.getData());
                        } else {
                            ToastUtils.showShort(result.getErrmsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showShort(throwable.getMessage());
                    }
                });
    }

    @Override
    public void collectFavorite(int driver_id, String driver_mobile, int company_id) {
        RetrofitHelper.getInstance().getServer().collectFavorite(driver_id, driver_mobile, company_id)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> result) throws Exception {
                        // The server message is toasted before the status check, so the user sees
                        // it after a successful collect as well as after a rejected one.
                        ToastUtils.showShort(result.getErrmsg());
                        if (result.getStatus() == 1) {
                            mView.collectSuccess(true);
                        } else {
                            mView.collectSuccess(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error is handled like a rejected request: after the toast the view
                        // still receives collectSuccess(false), so it hears back on both the
                        // response path and the error path.
                        ToastUtils.showShort(throwable.getMessage());
                        mView.collectSuccess(false);
                    }
                });
    }

    @Override
    public void delCollect(int driver_id, int company_id) {
        // Removing a favourite reports through the same collectSuccess callback as
        // collectFavorite. The call itself doesn't tell the view which of the two requests
        // finished: true only means status 1.
        RetrofitHelper.getInstance().getServer().delCollect(driver_id, company_id)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> result) throws Exception {
                        ToastUtils.showShort(result.getErrmsg());
                        if (result.getStatus() == 1) {
                            mView.collectSuccess(true);
                        } else {
                            mView.collectSuccess(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showShort(throwable.getMessage());
                        mView.collectSuccess(false);
                    }
                });
    }
}
