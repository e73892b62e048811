/*
 * Requests an order's price from the shared server with four string fields and passes the
 * SystemPriceModel to the price-detail view when status is 1.
 */
package cn.bralavia.usercarnations.ui.home.confirmorder;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.SystemPriceModel;

import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.functions.Consumer;

public class PriceDetailsPresenter extends BasePresenter<FeeStandardContract.PriceDetailView> implements FeeStandardContract.PriceDetailPresenter {
    @Override
    public void getOrderPrice(String order_id, String distance, String format_id, String num) {
        // All four arguments are strings sent as given; nothing is parsed or range-checked here.
        RetrofitHelper.getInstance().getServer().getOrderPrice(order_id, distance, format_id, num)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<SystemPriceModel>>() {
                    @Override
                    public void accept(BaseResult<SystemPriceModel> result) throws Exception {
                        // The server's errmsg is toasted on every response, successful ones
                        // included, before the status check.
                        ToastUtils.showShort(result.getErrmsg());
                        if (result.getStatus() == 1) {
                            mView.setOrderPrice(result.getData());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures only print a stack trace; nothing is shown to the user and the
                        // view is not called.
                        throwable.printStackTrace();
                    }
                });
    }
}
