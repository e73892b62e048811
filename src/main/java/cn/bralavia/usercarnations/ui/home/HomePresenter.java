package cn.bralavia.usercarnations.ui.home;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.ui.main.MainContract;

import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.functions.Consumer;

/**
 * Asks the server whether the user still has an unpaid order, which blocks a new shipment.
 */
public class HomePresenter extends BasePresenter<MainContract.HomeView> implements MainContract.HomePresenter {
    @Override
    public void checkHaveNoPayOrder() {
        RetrofitHelper.getInstance().getServer().checkHaveNoPayOrder()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> result) throws Exception {
                        // Status 1 means no unpaid order. Any other status carries the reason,
                        // which is shown, and keeps the form from being submitted.
                        if (result.getStatus() != 1) {
                            ToastUtils.showShort(result.getErrmsg());
                        }
                        mView.canSendGoods(result.getStatus() == 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }
}
