package cn.bralavia.usercarnations.ui.order;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.DriverOrderModel;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

/**
 * Loads a completed order, pays it, and adds or removes its driver or company as a favourite.
 */
public class OrderCompletePresenter extends BasePresenter<OrderCompleteContract.View> implements OrderCompleteContract.Presenter {
    @Override
    public void getOrderDetailWithCar(int id) {
        getOrderDetailWithCar(mView, id, mView::setOrderDetailWithCar);
    }

    /**
     * Loads the order for a view that shows it; OrderEvaluatePresenter's view takes it the same way.
     */
    public static void getOrderDetailWithCar(BaseContract.BaseView view, int id, final Consumer<DriverOrderModel> show) {
        RetrofitHelper.getInstance().getServer().orderDetailWithCar(id)
                .compose(RxSchedulers.<BaseResult<DriverOrderModel>>applySchedulers())
                .compose(view.<BaseResult<DriverOrderModel>>bindToLife())
                .subscribe(new Consumer<BaseResult<DriverOrderModel>>() {
                    @Override
                    public void accept(BaseResult<DriverOrderModel> result) throws Exception {
                        if (result.getStatus() == 1) {
                            show.accept(result.getData());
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

    /**
     * The third argument is the company id, as the server's favourite call takes it.
     */
    @Override
    public void collectFavorite(int driver_id, String driver_mobile, int company_id) {
        collect(mView, RetrofitHelper.getInstance().getServer().collectFavorite(driver_id, driver_mobile, company_id), mView::collectSuccess);
    }

    @Override
    public void delCollect(int driver_id, int company_id) {
        collect(mView, RetrofitHelper.getInstance().getServer().delCollect(driver_id, company_id), mView::collectSuccess);
    }

    /**
     * Tells the view whether the add or removal went through, so it can undo its checkbox; also
     * used by OrderEvaluatePresenter.
     */
    public static void collect(BaseContract.BaseView view, Observable<BaseResult<Object>> request, final Consumer<Boolean> done) {
        request.compose(RxSchedulers.<BaseResult<Object>>applySchedulers())
                .compose(view.<BaseResult<Object>>bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> result) throws Exception {
                        ToastUtils.showShort(result.getErrmsg());
                        done.accept(result.getStatus() == 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        done.accept(false);
                    }
                });
    }

    /**
     * The balance always reaches the view, null when it could not be read, because the view loads
     * the order only after it.
     */
    @Override
    public void getMoney() {
        RetrofitHelper.getInstance().getServer().getMoney()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> result) throws Exception {
                        Object data = result.getStatus() == 1 ? result.getData() : null;
                        mView.setMoney(data == null ? null : data instanceof String ? (String) data : new Gson().toJson(data));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Called with the order id and the chosen gateway. The reply is "money" for a balance payment,
     * or the order text for WeChat or Alipay.
     */
    @Override
    public void getPayData(int order_id, String gateway) {
        RetrofitHelper.getInstance().getServer().pay(order_id, gateway)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<String>>() {
                    @Override
                    public void accept(BaseResult<String> result) throws Exception {
                        ToastUtils.showShort(result.getErrmsg());
                        if (result.getStatus() == 1) {
                            mView.setPayData(result.getData());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }
}
