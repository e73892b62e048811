/*
 * Sends the contract's three invoice requests to the server and hands the results to the attached
 * view. Each method builds the same chain: a server call, the shared schedulers, binding to the
 * view, then a subscription with a success consumer and an error consumer that toasts the
 * throwable's message. mView is dereferenced while the chain is built, so a view must be set
 * before any of these methods runs.
 */
package cn.bralavia.usercarnations.ui.order.applyinvoice;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.InvoiceConfigModel;
import cn.bralavia.usercarnations.model.UserInfoBean;

import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.functions.Consumer;

import java.util.List;

public class ApplyInvoicePresenter extends BasePresenter<ApplyInvoiceContract.View>implements ApplyInvoiceContract.Presenter {
    @Override
    public void getUser() {
        RetrofitHelper.getInstance().getServer().getUser()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<UserInfoBean>>() {
                    @Override
                    public void accept(BaseResult<UserInfoBean> userInfoBeanBaseResult) throws Exception {
                        // The data is passed on without checking the status, unlike in
                        // applyInvoice.
                        mView.setUser(userInfoBeanBaseResult.getData());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showShort(throwable.getMessage());
                    }
                });

    }

    @Override
    public void getInvoiceConfig() {
        RetrofitHelper.getInstance().getServer().getInvoiceConfig()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<List<InvoiceConfigModel>>>() {
                    @Override
                    public void accept(BaseResult<List<InvoiceConfigModel>> listBaseResult) throws Exception {
                        // As with getUser, the list goes to the view whatever the reply's status
                        // is.
                        mView.setInvoiceConfig(listBaseResult.getData());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showShort(throwable.getMessage());
                    }
                });
    }

    @Override
    public void applyInvoice(int order_id, int type, String tax, String title,
                             String email, String name, String address, String mobile,
                             String content) {
        // All nine arguments go to applyOrderInvoice in the order they arrive; nothing is checked
        // here, so empty or null strings reach the server as given.
        RetrofitHelper.getInstance().getServer().applyOrderInvoice(order_id, type, tax, title,
                email, name, address, mobile, content)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> objectBaseResult) throws Exception {
                        // The server's message is toasted for every reply, so a refused
                        // application still shows why; for example, status 0 toasts the message
                        // and stops there.
                        ToastUtils.showShort(objectBaseResult.getErrmsg());
                        // Only status 1 counts as success and triggers applySuccess.
                        if (objectBaseResult.getStatus()==1){
                            mView.applySuccess();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showShort(throwable.getMessage());
                    }
                });

    }
}
