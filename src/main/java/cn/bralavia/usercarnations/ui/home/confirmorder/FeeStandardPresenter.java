/*
 * Loads a fee standard by id from the shared server and hands its data to the view when the
 * response status is 1.
 */
package cn.bralavia.usercarnations.ui.home.confirmorder;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.FeeStandardModel;

import io.reactivex.functions.Consumer;

public class FeeStandardPresenter extends BasePresenter<FeeStandardContract.View> implements FeeStandardContract.Presenter {
    @Override
    public void getFeeStandard(int id) {
        // mView must be attached before calling, since its bindToLife transformer is read when the
        // chain is built.
        RetrofitHelper.getInstance()
                .getServer()
                .getFeeStandard(id)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<FeeStandardModel>>() {
                    @Override
                    public void accept(BaseResult<FeeStandardModel> result) throws Exception {
                        // Any other status is dropped without a toast, so the view keeps whatever
                        // it showed before.
                        if (result.getStatus() == 1) {
                            mView.setFeeStandard(result.getData());
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Failures are swallowed: the view gets no callback and no message is shown.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }
}
