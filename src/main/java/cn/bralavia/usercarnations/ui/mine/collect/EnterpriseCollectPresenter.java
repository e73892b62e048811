/*
 * Loads a page of enterprises filtered by name, and adds an enterprise to favorites. Each method
 * forwards its arguments to the matching server call and answers the view once per reply.
 * getEnterpriseList answers with a list or null, and collectFavorite with a boolean plus a toast.
 */
package cn.bralavia.usercarnations.ui.mine.collect;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.IdNameModel;

import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.functions.Consumer;

import java.util.List;

public class EnterpriseCollectPresenter extends BasePresenter<EnterpriseCollectContract.View>
        implements EnterpriseCollectContract.Presenter {
    @Override
    public void getEnterpriseList(int page, int num, String name) {
        RetrofitHelper
                .getInstance()
                .getServer()
                .getEnterpriseList(page, num, name)
                .compose(RxSchedulers.<BaseResult<List<IdNameModel>>>applySchedulers())
                .compose(mView.<BaseResult<List<IdNameModel>>>bindToLife())
                .subscribe(new Consumer<BaseResult<List<IdNameModel>>>() {
                    @Override
                    public void accept(BaseResult<List<IdNameModel>> baseResult)
                            throws Exception {
                        // Status 1 forwards the list. Any other status, like a failed request,
                        // forwards null, so the view must accept null.
                        if(baseResult.getStatus() == 1) {
                            mView.setEnterpriseList(baseResult.getData());
                        }else{
                            mView.setEnterpriseList(null);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A thrown error also sends null, so the view handles both failure kinds
                        // with one null check.
                        mView.setEnterpriseList(null);
                    }
                });
    }

    @Override
    public void collectFavorite(int driver_id, String driver_mobile, int company_id) {
        // driver_id, driver_mobile and company_id are sent as given; nothing is checked here.
        RetrofitHelper
                .getInstance()
                .getServer()
                .collectFavorite(driver_id, driver_mobile, company_id)
                .compose(RxSchedulers.<BaseResult<Object>>applySchedulers())
                .compose(mView.<BaseResult<Object>>bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> baseResult) throws Exception {
                        // The toast shows the server's errmsg whatever the status, so the success
                        // text also comes from the server.
                        ToastUtils.showShort(baseResult.getErrmsg());
                        // The flag is true only for status 1; for example, status 0 gives
                        // collectSuccess(false).
                        mView.collectSuccess(baseResult.getStatus() == 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The error path toasts the exception message and reports false, so the
                        // view sees the same false as for a rejected status.
                        ToastUtils.showShort(throwable.getMessage());
                        mView.collectSuccess(false);
                    }
                });
    }
}
