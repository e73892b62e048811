/*
 * Fetches the recovery information for one id and passes it to the view. Only a status-1 reply
 * reaches setRecoveryInfoWithCar. Any other status, and any request error, ends with no call to
 * the view and no message to the user.
 */
package cn.bralavia.usercarnations.ui.order.error;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.GoodsErrorModel;

import io.reactivex.functions.Consumer;

public class OrderErrorPresenter extends BasePresenter<OrderErrorContract.View>implements OrderErrorContract.Presenter {


    @Override
    public void getRecoveryInfoWithCar(int id) {
        RetrofitHelper.getInstance().getServer().getRecoveryInfoWithCar(id)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<GoodsErrorModel>>() {
                    @Override
                    public void accept(BaseResult<GoodsErrorModel> goodsErrorModelBaseResult) throws Exception {
                        // There is no else branch, so status 0, for example, is dropped without a
                        // message, unlike in the cancel presenters, which toast errmsg.
                        if (goodsErrorModelBaseResult.getStatus()==1){
                            mView.setRecoveryInfoWithCar(goodsErrorModelBaseResult.getData());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }
}
