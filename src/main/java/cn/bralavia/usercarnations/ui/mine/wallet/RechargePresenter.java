/*
 * Starts a wallet recharge and reads the wallet balance for the recharge screen. Both replies
 * carry untyped data, which WalletPresenter.text turns into a String: text stays text, and any
 * other object becomes JSON. A status other than 1 shows the server's message and leaves the view
 * unchanged. A recharge that returns no data is handled the same way.
 */
package cn.bralavia.usercarnations.ui.mine.wallet;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;

import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.functions.Consumer;

/**
 * Calls the package-private WalletPresenter.text, so this class must stay in the same package as
 * WalletPresenter.
 */
public class RechargePresenter extends BasePresenter<WalletContract.RechargeView> implements WalletContract.RechargePresenter {
    /**
     * RechargeActivity passes the amount, the company id ("" for the user's own wallet) and the
     * gateway, the server's order. The reply is the WeChat or Alipay order to pay.
     */
    @Override
    public void recharge(double total_fee, String company_id, String gateway) {
        RetrofitHelper.getInstance().getServer().recharge(total_fee, company_id, gateway)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> result) throws Exception {
                        // Null data is treated like a failure, so setRechargeData never receives
                        // null. In that case the toast shows the server's message even when the
                        // status is 1.
                        if (result.getStatus() == 1 && result.getData() != null) {
                            mView.setRechargeData(WalletPresenter.text(result.getData()));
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

    @Override
    public void getMoney() {
        RetrofitHelper.getInstance().getServer().getMoney()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> result) throws Exception {
                        if (result.getStatus() == 1) {
                            // Unlike recharge, a status of 1 with null data passes null on to
                            // setMoney.
                            mView.setMoney(WalletPresenter.text(result.getData()));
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
}
