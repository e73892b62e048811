/*
 * Fetches an order's car detail and submits a goods confirmation to the shared Retrofit server,
 * then passes results to the attached view. Both methods build the same chain: the request, the
 * shared scheduler transformer, the view's bindToLife transformer, then a success and an error
 * consumer. The server's errmsg is toasted on every response, and the view is called only when
 * status is 1.
 */
package cn.bralavia.usercarnations.ui.home.confirmgoods;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.DriverOrderModel;

import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.functions.Consumer;

public class ConfirmGoodsPresenter extends BasePresenter<ConfirmGoodsContract.View> implements ConfirmGoodsContract.Presenter {
    @Override
    public void getOrderDetailWithCar(int orderId) {
        // mView is dereferenced while the chain is built, so a view must already be attached when
        // this is called, or it throws before any request goes out.
        RetrofitHelper.getInstance().getServer().orderDetailWithCar(orderId)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<DriverOrderModel>>() {
                    @Override
                    public void accept(BaseResult<DriverOrderModel> result) throws Exception {
                        ToastUtils.showShort(result.getErrmsg());
                        // Any status other than 1 leaves the view untouched; the user only sees
                        // the toasted errmsg.
                        if (result.getStatus() == 1) {
                            mView.setOrderDetailWithCar(result.getData());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network or parsing failures show the throwable's message instead, and
                        // the view is not told.
                        ToastUtils.showShort(throwable.getMessage());
                    }
                });
    }

    @Override
    public void confirmVerify(int recoveryId, int is_confirm) {
        RetrofitHelper.getInstance().getServer().confirmVerify(recoveryId, is_confirm)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> result) throws Exception {
                        ToastUtils.showShort(result.getErrmsg());
                        if (result.getStatus() == 1) {
                            mView.confirmSuccess();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showShort(throwable.getMessage());
                    }
                });
    }
}
