/*
 * Reads the wallet balance for the wallet screen and owns the helper that turns untyped reply data
 * into text, which RechargePresenter also calls. On status 1 the converted data goes to the view,
 * with null data passed as null. Otherwise the server's message is toasted.
 */
package cn.bralavia.usercarnations.ui.mine.wallet;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;

public class WalletPresenter extends BasePresenter<WalletContract.View> implements WalletContract.Presenter {

    /**
     * The untyped reply data as text: a String stays as it is, anything else (a number, or the
     * WeChat pay object) becomes its JSON.
     */
    static String text(Object data) {
        // A new Gson is made on each call. For example, the number 12.5 becomes "12.5", while the
        // String "12.50" is returned as it is, without the quotes toJson would add.
        return data == null ? null : data instanceof String ? (String) data : new Gson().toJson(data);
    }

    @Override
    public void getMoney() {
        RetrofitHelper.getInstance().getServer().getMoney()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> result) throws Exception {
                        // Only status 1 reaches setMoney, so a failed read leaves the balance
                        // shown before in place.
                        if (result.getStatus() == 1) {
                            mView.setMoney(text(result.getData()));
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
