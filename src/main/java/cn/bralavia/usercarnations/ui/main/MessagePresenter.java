/*
 * Loads one page of messages and hands it to the view, passing p, num and item to the server
 * unchanged. Status 1 delivers the server's list. A non-1 status or a stream error toasts a
 * message and then calls setMessageList(null).
 */
package cn.bralavia.usercarnations.ui.main;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.MessageModel;

import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.functions.Consumer;

import java.util.List;

public class MessagePresenter extends BasePresenter<MessageContract.View> implements MessageContract.Presenter {
    @Override
    public void getMessageList(int p, int num, int item) {
        RetrofitHelper.getInstance().getServer().getMessageList(p, num, item)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<List<MessageModel>>>() {
                    @Override
                    public void accept(BaseResult<List<MessageModel>> result) throws Exception {
                        if (result.getStatus() == 1) {
                            mView.setMessageList(result.getData());
                        } else {
                            ToastUtils.showShort(result.getErrmsg());
                            // Failure is signalled with null rather than an empty list.
                            // setMessageList must therefore accept null and can tell it apart from
                            // a page with no messages.
                            mView.setMessageList(null);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showShort(throwable.getMessage());
                        mView.setMessageList(null);

                    }
                });
    }
}
