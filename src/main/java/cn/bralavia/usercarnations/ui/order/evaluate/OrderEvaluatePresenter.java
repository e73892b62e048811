package cn.bralavia.usercarnations.ui.order.evaluate;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.ui.order.OrderCompletePresenter;

import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.functions.Consumer;

/**
 * Rates a finished order and adds or removes its driver or company as a favourite.
 */
public class OrderEvaluatePresenter extends BasePresenter<OrderEvaluateContract.View> implements OrderEvaluateContract.Presenter {
    /**
     * Called with the star count, the order id and the comment, the server's order.
     */
    @Override
    public void orderAssess(int star, int order_id, String content) {
        RetrofitHelper.getInstance().getServer().orderAssess(star, order_id, content)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> result) throws Exception {
                        ToastUtils.showShort(result.getErrmsg());
                        if (result.getStatus() == 1) {
                            mView.assessSuccess();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    @Override
    public void getOrderDetailWithCar(int id) {
        OrderCompletePresenter.getOrderDetailWithCar(mView, id, mView::setOrderDetailWithCar);
    }

    /**
     * The last argument is the company id, as the server's favourite call takes it.
     */
    @Override
    public void collectFavorite(int driver_id, String driver_mobile, int company_id) {
        OrderCompletePresenter.collect(mView, RetrofitHelper.getInstance().getServer().collectFavorite(driver_id, driver_mobile, company_id), mView::collectSuccess);
    }

    @Override
    public void delCollect(int driver_id, int company_id) {
        OrderCompletePresenter.collect(mView, RetrofitHelper.getInstance().getServer().delCollect(driver_id, company_id), mView::collectSuccess);
    }
}
