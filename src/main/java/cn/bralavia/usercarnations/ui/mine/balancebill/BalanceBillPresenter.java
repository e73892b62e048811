/*
 * Fetches one page of balance bill entries and hands it to the view. The four arguments go to the
 * server call unchanged. The reply then reaches one of two consumers: the success consumer checks
 * the status, and the error consumer handles a thrown failure.
 */
package cn.bralavia.usercarnations.ui.mine.balancebill;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.BalanceBillModel;

import io.reactivex.functions.Consumer;

import java.util.List;

public class BalanceBillPresenter extends BasePresenter<BalanceBillContract.View>
        implements BalanceBillContract.Presenter {

    @Override
    public void getMoneyDetails(int page, int num, int category, int reduce) {
        // page, num, category and reduce are forwarded in this order with no defaults or range
        // checks, so the server decides what an out-of-range page returns.
        RetrofitHelper
                .getInstance()
                .getServer()
                .getMoneyDetails(page, num, category, reduce)
                .compose(RxSchedulers.<BaseResult<List<BalanceBillModel>>>applySchedulers())
                .compose(mView.<BaseResult<List<BalanceBillModel>>>bindToLife())
                .subscribe(new Consumer<BaseResult<List<BalanceBillModel>>>() {
                    @Override
                    public void accept(BaseResult<List<BalanceBillModel>> baseResult)
                            throws Exception {
                        // Status 1 passes the list on. Any other status, like a failed request,
                        // sends null, so the view sees null rather than an empty list.
                        if (baseResult.getStatus() == 1) {
                            mView.setMoneyDetails(baseResult.getData());
                        } else {
                            mView.setMoneyDetails(null);
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The error path gives the same null, so the view cannot tell a thrown
                        // error from a rejected status.
                        mView.setMoneyDetails(null);
                    }
                });
    }

}
