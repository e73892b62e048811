/*
 * Fetches the goods type names from the server and hands them to the view. The chain runs the
 * server call, then the RxSchedulers transformer, then the view's bindToLife transformer, and then
 * a subscriber that checks the status.
 */
package cn.bralavia.usercarnations.ui.home;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;

import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * mView comes from BasePresenter, and it must be set before getGoodsType runs, because bindToLife
 * is called on it while the chain is being built.
 */
public class ChooseGoodsTypePresenter extends BasePresenter<ChooseGoodsTypeContract.View> implements ChooseGoodsTypeContract.Presenter {
    @Override
    public void getGoodsType() {
        RetrofitHelper.getInstance().getServer().getGoodsType()
                .compose(RxSchedulers.<BaseResult<List<String>>>applySchedulers())
                .compose(mView.<BaseResult<List<String>>>bindToLife())
                .subscribe(new Consumer<BaseResult<List<String>>>() {
                    @Override
                    public void accept(BaseResult<List<String>> result) throws Exception {
                        // The common types fill the grid only on status 1; otherwise the server
                        // message is shown and the grid stays as it is.
                        if (result.getStatus() == 1) {
                            mView.setGoodsType(result.getData());
                        } else {
                            ToastUtils.showShort(result.getErrmsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Network and parse errors end here with nothing shown, so the grid keeps
                    // whatever it held.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }
}
