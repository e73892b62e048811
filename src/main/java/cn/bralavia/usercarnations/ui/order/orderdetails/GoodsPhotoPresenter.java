package cn.bralavia.usercarnations.ui.order.orderdetails;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;

import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Loads the photos taken when the goods were picked up (by order id) or checked again on
 * delivery (by recovery id).
 */
public class GoodsPhotoPresenter extends BasePresenter<GoodsPhotoContract.View> implements GoodsPhotoContract.Presenter {
    @Override
    public void getGoodsPhotoList(int id) {
        show(RetrofitHelper.getInstance().getServer().getOrderThumbList(id));
    }

    @Override
    public void getRecoveryGoodsPhotoList(int id) {
        show(RetrofitHelper.getInstance().getServer().getRecoveryThumbList(id));
    }

    /**
     * Both lists end in the view's one callback; a failed status shows the message and passes
     * null.
     */
    private void show(Observable<BaseResult<List<String>>> request) {
        request.compose(RxSchedulers.<BaseResult<List<String>>>applySchedulers())
                .compose(mView.<BaseResult<List<String>>>bindToLife())
                .subscribe(new Consumer<BaseResult<List<String>>>() {
                    @Override
                    public void accept(BaseResult<List<String>> result) throws Exception {
                        if (result.getStatus() == 1) {
                            mView.setPhotoList(result.getData());
                        } else {
                            ToastUtils.showShort(result.getErrmsg());
                            mView.setPhotoList(null);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }
}
