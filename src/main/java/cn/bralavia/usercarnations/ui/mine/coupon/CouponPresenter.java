/*
 * Pages through coupons and claims a coupon by code. getCouponList answers the view with the list
 * or null. receiveCoupon shows the server's message as a toast and calls receiveSuccess only on
 * status 1. Errors from the list call reach the view as null, while errors from the claim only
 * produce a toast.
 */
package cn.bralavia.usercarnations.ui.mine.coupon;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.CouponModel;

import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.functions.Consumer;

import java.util.List;

public class CouponPresenter extends BasePresenter<CouponContract.View>
        implements CouponContract.Presenter {
    @Override
    public void getCouponList(int page, int num) {
        RetrofitHelper
                .getInstance()
                .getServer()
                .getCouponList(page, num)
                .compose(RxSchedulers.<BaseResult<List<CouponModel>>>applySchedulers())
                .compose(mView.<BaseResult<List<CouponModel>>>bindToLife())
                .subscribe(new Consumer<BaseResult<List<CouponModel>>>() {
                    @Override
                    public void accept(BaseResult<List<CouponModel>> baseResult)
                            throws Exception {
                        // Status 1 forwards the list. Any other status, like a failed request, sends
                        // null to the view.
                        if(baseResult.getStatus() == 1) {

                            mView.setCouponList(baseResult.getData());
                        }else{
                            mView.setCouponList(null);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A thrown error sends the same null as a status other than 1.
                        mView.setCouponList(null);
                    }
                });
    }

    @Override
    public void receiveCoupon(String code) {
        // The code string is sent as given; an empty or malformed code is left for the server to
        // reject.
        RetrofitHelper
                .getInstance()
                .getServer()
                .receiveCoupon(code)
                .compose(RxSchedulers.<BaseResult<Object>>applySchedulers())
                .compose(mView.<BaseResult<Object>>bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> baseResult)
                            throws Exception {
                        // The message is shown before the status check, so both accepted and
                        // rejected claims display the server's text.
                        ToastUtils.showShort(baseResult.getErrmsg());
                        // On any other status the view gets no callback; the toast above is the
                        // only feedback.
                        if(baseResult.getStatus() == 1){
                            mView.receiveSuccess();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed request shows the exception's message and does not call the
                        // view.
                        ToastUtils.showShort(throwable.getMessage());
                    }
                });
    }
}
