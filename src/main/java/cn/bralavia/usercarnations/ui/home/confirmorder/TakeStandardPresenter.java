/*
 * Loads a car format by id from the shared server and gives the CarLengthTypeModel to the take
 * view when the response status is 1.
 */
package cn.bralavia.usercarnations.ui.home.confirmorder;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.CarLengthTypeModel;

import io.reactivex.functions.Consumer;

public class TakeStandardPresenter extends BasePresenter<FeeStandardContract.TakeView> implements FeeStandardContract.TakePresenter {
    @Override
    public void getCarFormat(int id) {
        // mView is read when the chain is built, so a view must be attached first.
        RetrofitHelper.getInstance()
                .getServer()
                .getCarFormat(id)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<CarLengthTypeModel>>() {
                    @Override
                    public void accept(BaseResult<CarLengthTypeModel> result) throws Exception {
                        // Other statuses are ignored without a toast.
                        if (result.getStatus() == 1) {
                            mView.setCarFormat(result.getData());
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Errors are swallowed, leaving the view with no callback and the user with no
                    // message.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }
}
