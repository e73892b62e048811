/*
 * Loads data for one order screen: the order with its car, the order id found by a verify lookup,
 * and a message count. Each method sends its argument to one server call and, on status 1, passes
 * the needed part of the reply to the view. On other statuses the first two only show the server's
 * errmsg as a toast, while getMessageCount sends 0. Thrown errors never reach the view: they are
 * toasted or, for the count, printed.
 */
package cn.bralavia.usercarnations.ui.order;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.DriverOrderModel;
import cn.bralavia.usercarnations.model.VerifyGoodsModel;

import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class DriverTakeOrderPresenter extends BasePresenter<DriverTakeOrderContract.View>
        implements DriverTakeOrderContract.Presenter {

    @Override
    public void getOrderDetailWithCar(int id) {
        RetrofitHelper
                .getInstance()
                .getServer()
                .orderDetailWithCar(id)
                .compose(RxSchedulers.<BaseResult<DriverOrderModel>>applySchedulers())
                .compose(mView.<BaseResult<DriverOrderModel>>bindToLife())
                .subscribe(new Consumer<BaseResult<DriverOrderModel>>() {
                    @Override
                    public void accept(BaseResult<DriverOrderModel> baseResult)
                            throws Exception {
                        if(baseResult.getStatus() == 1) {
                            mView.setOrderDetailWithCar(baseResult.getData());
                        }else{
                            ToastUtils.showShort(baseResult.getErrmsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showShort(throwable.getMessage());
                    }
                });
    }

    @Override
    public void getOrderVerify(int id) {
        RetrofitHelper
                .getInstance()
                .getServer()
                .getOrderVerifyDetail(id)
                .compose(RxSchedulers.<BaseResult<VerifyGoodsModel>>applySchedulers())
                .compose(mView.<BaseResult<VerifyGoodsModel>>bindToLife())
                .subscribe(new Consumer<BaseResult<VerifyGoodsModel>>() {
                    @Override
                    public void accept(BaseResult<VerifyGoodsModel> baseResult)
                            throws Exception {
                        if(baseResult.getStatus() == 1) {
                            // Of the verify reply only order_id is used; for example, data with
                            // order_id 57 leads to setOrderId(57).
                            mView.setOrderId(baseResult.getData().getOrder_id());
                        }else{
                            ToastUtils.showShort(baseResult.getErrmsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showShort(throwable.getMessage());
                    }
                });
    }

    @Override
    public void getMessageCount(int item) {
        // item is passed unchanged to the server's getMessageCount.
        RetrofitHelper
                .getInstance()
                .getServer()
                .getMessageCount(item)
                .compose(RxSchedulers.<BaseResult<Object>>applySchedulers())
                .compose(mView.<BaseResult<Object>>bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> baseResult)
                            throws Exception {
                        if(baseResult.getStatus() == 1){
                            // getData is typed Object, so it is turned into text and parsed; text
                            // such as {"count":3} yields setMessageCount(3).
                            JSONObject jsonObject = new JSONObject(baseResult.getData().toString());
                            // getInt throws JSONException when count is missing or not a number;
                            // RxJava sends an exception thrown in this consumer to the error
                            // consumer below.
                            int count = jsonObject.getInt("count");
                            mView.setMessageCount(count);
                        }else{
                            // Any other status sends 0 to the view instead of skipping the update.
                            mView.setMessageCount(0);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only prints the stack trace; the view is not called, so its count stays
                        // as it was.
                        throwable.printStackTrace();
                    }
                });
    }
}
