/*
 * Fetches one page of orders of a given type and hands it to the view. Status 1 passes the list
 * on. Any other status or a thrown error sends null and also shows a toast, with the server's
 * errmsg or the exception's message.
 */
package cn.bralavia.usercarnations.ui.order;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.OrderListModel;

import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.functions.Consumer;

import java.util.List;

public class OrderPresenter extends BasePresenter<OrderContract.View>
        implements OrderContract.Presenter {
    @Override
    public void getOrderList(int page, int num, String order_type) {
        RetrofitHelper
                .getInstance()
                .getServer()
                .getOrderList(page, num, order_type)
                .compose(RxSchedulers.<BaseResult<List<OrderListModel>>>applySchedulers())
                .compose(mView.<BaseResult<List<OrderListModel>>>bindToLife())
                .subscribe(new Consumer<BaseResult<List<OrderListModel>>>() {
                    @Override
                    public void accept(BaseResult<List<OrderListModel>> baseResult)
                            throws Exception {
                        if(baseResult.getStatus() == 1) {
                            mView.setOrderList(baseResult.getData());
                        }else{
                            // The view gets null, not an empty list, so it must treat null as no
                            // data.
                            mView.setOrderList(null);
                            ToastUtils.showShort(baseResult.getErrmsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed request follows the same steps as a rejected status, only with
                        // the exception's message in the toast.
                        mView.setOrderList(null);
                        ToastUtils.showShort(throwable.getMessage());
                    }
                });
    }
}
