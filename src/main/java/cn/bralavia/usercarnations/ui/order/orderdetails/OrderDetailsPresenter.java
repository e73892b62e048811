/*
 * Gets an order's details, takes payment for an order or its visit fee, and reads the wallet
 * balance and the visit fee, passing each result to the view held in mView by BasePresenter. Each
 * public method makes one call on the server interface that RetrofitHelper returns and applies
 * RxSchedulers.applySchedulers() and then the view's bindToLife() transformer. It then reads the
 * BaseResult, where status 1 means success. Both payment calls pass their result to the same view
 * method, setPayData, and the two reads that return an untyped Object reply turn it into text
 * first.
 */
package cn.bralavia.usercarnations.ui.order.orderdetails;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.TakeOrderDetailBean;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.functions.Consumer;

/**
 * Loads an order, pays it or its visit fee, and reads the balance and the visit fee.
 */
public class OrderDetailsPresenter extends BasePresenter<OrderDetailsContract.View> implements OrderDetailsContract.Presenter {

    /**
     * Turns an untyped reply into text for the view. Null stays null, a String is passed on
     * unchanged, and any other object is written as JSON by Gson, so a map holding key "a" with
     * value 1 becomes {"a":1}.
     */
    private static String text(Object data) {
        return data == null ? null : data instanceof String ? (String) data : new Gson().toJson(data);
    }

    @Override
    public void getOrderDetail(int id) {
        // On success the parsed bean goes to the view. On any other status only the server's
        // message is shown as a toast.
        RetrofitHelper.getInstance().getServer().takingOrderDetails(id)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<TakeOrderDetailBean>>() {
                    @Override
                    public void accept(BaseResult<TakeOrderDetailBean> result) throws Exception {
                        if (result.getStatus() == 1) {
                            mView.setOrderDetail(result.getData());
                        } else {
                            // The view gets no call here, so an error shows only as this toast.
                            ToastUtils.showShort(result.getErrmsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    // A thrown error stops here and shows no toast and makes no view call.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Called with the order id, the company flag and the gateway, the server's order for payfee.
     * The reply goes the same way as an order payment.
     */
    @Override
    public void payServiceFee(int order_id, int company, String gateway) {
        // The server may reply with a plain string or with a structure, so the data is typed
        // Object and passed through text().
        RetrofitHelper.getInstance().getServer().payFee(order_id, company, gateway)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> result) throws Exception {
                        // The toast comes before the status check, so the server's message shows
                        // on success as well as on failure.
                        ToastUtils.showShort(result.getErrmsg());
                        if (result.getStatus() == 1) {
                            // Sends the result to setPayData, the same view method that getPayData
                            // uses, so the view handles fee payments and order payments the same
                            // way.
                            mView.setPayData(text(result.getData()));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Called with the order id and the gateway.
     */
    @Override
    public void getPayData(int order_id, String gateway) {
        // Unlike payFee, this reply is typed as String and goes to the view as it is, without
        // text().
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

    @Override
    public void getMoney() {
        // A failure shows no toast, and a reply with null data is skipped, so setMoney is never
        // called with null.
        RetrofitHelper.getInstance().getServer().getMoney()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> result) throws Exception {
                        if (result.getStatus() == 1 && result.getData() != null) {
                            mView.setMoney(text(result.getData()));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * The reply holds the visit fee under "fee" and the balance under "money", which reach the
     * view in that order.
     */
    @Override
    public void getCancelPayFee(int id) {
        // A failure shows the server's message as a toast, and a null data field also takes that
        // branch.
        RetrofitHelper.getInstance().getServer().getCancelPayFee(id)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> result) throws Exception {
                        if (result.getStatus() == 1 && result.getData() != null) {
                            // Rebuilds the untyped data as a JSON tree so its fields can be read
                            // by name. The data must be a JSON object.
                            JsonObject fee = new Gson().toJsonTree(result.getData()).getAsJsonObject();
                            // For data of {"fee":"10","money":"50"}, the view receives
                            // setCancelPayFee("10", "50").
                            mView.setCancelPayFee(fee.get("fee").getAsString(), fee.get("money").getAsString());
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
