package cn.bralavia.usercarnations.ui.home.confirmorder;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.SystemPriceModel;
import cn.bralavia.usercarnations.model.UploadModel;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Prices, uploads the goods photos of and places the order built on the confirm screen.
 */
public class ConfirmOrderPresenter extends BasePresenter<ConfirmOrderContract.View> implements ConfirmOrderContract.Presenter {

    /**
     * The untyped data of a reply as text: a String stays as it is, anything else (a number, or
     * the WeChat pay object) becomes its JSON. null stays null.
     */
    static String dataText(Object data) {
        return data == null ? null : data instanceof String ? (String) data : new Gson().toJson(data);
    }

    /**
     * The parameters are named after the call in ConfirmOrderActivity, which passes charge,
     * discharge, receipt, need_return, need_photo, city_type, order_driver in that order. The
     * server's order takes charge, city_type, order_driver first, so each value is handed to its
     * own parameter here.
     */
    @Override
    public void order(String address, int order_type, String goods_type, int pay_type,
                      String gateway, String weight, String bulk,
                      int take_type, String distance, int people, String start_time,
                      int order_car, int order_company, String btw, int need_trans,
                      String thumbs, int charge, int discharge, int receipt,
                      int need_return, int need_photo, int city_type, int order_driver,
                      int format_id, int num, String size, String total_fee) {
        RetrofitHelper.getInstance().getServer().order(address, order_type, goods_type, pay_type, gateway,
                weight, bulk, take_type, distance, people, start_time, order_car, order_company, btw,
                need_trans, thumbs, charge, city_type, order_driver, discharge, receipt, need_return,
                need_photo, format_id, num, size, total_fee)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> result) throws Exception {
                        ToastUtils.showShort(result.getErrmsg());
                        // The data is the payment message: "money" for a paid balance, the WeChat
                        // or Alipay order otherwise, or nothing when no online payment follows.
                        if (result.getStatus() == 1) {
                            mView.orderSuccess(dataText(result.getData()));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    @Override
    public void upload(File file) {
        // Sent as image/jpeg in a part named "file", as the other uploads are.
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        RetrofitHelper.getInstance().getServer().upload(body)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<UploadModel>>() {
                    @Override
                    public void accept(BaseResult<UploadModel> result) throws Exception {
                        // A failed upload ends the submit, so the loading shown by the screen is
                        // taken down with the message.
                        if (result.getStatus() == 1) {
                            mView.setUploadId(String.valueOf(result.getData().getId()));
                        } else {
                            mView.hideLoading();
                            ToastUtils.showShort(result.getErrmsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.hideLoading();
                    }
                });
    }

    /**
     * Called with the order id (null for a new order), the distance, the format id and the number
     * of extra drop-offs, which is also the server's order.
     */
    @Override
    public void getOrderPrice(String order_id, String distance, String format_id, String num) {
        RetrofitHelper.getInstance().getServer().getOrderPrice(order_id, distance, format_id, num)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<SystemPriceModel>>() {
                    @Override
                    public void accept(BaseResult<SystemPriceModel> result) throws Exception {
                        if (result.getStatus() == 1) {
                            mView.setOrderPrice(result.getData());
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
     * Called with the distance; the reply is the recommended price.
     */
    @Override
    public void getTransorderPrice(String distance) {
        RetrofitHelper.getInstance().getServer().getTransorderPrice(distance)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> result) throws Exception {
                        if (result.getStatus() == 1) {
                            mView.setTransorderPrice(dataText(result.getData()));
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
                        // The balance shown in the pay popup.
                        if (result.getStatus() == 1) {
                            mView.setMoney(dataText(result.getData()));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }
}
