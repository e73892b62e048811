/*
 * Fetches a car type's details by id and hands them to the view when status is 1.
 */
package cn.bralavia.usercarnations.ui.home.findcar;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.CarTypeDetailsModel;

import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.functions.Consumer;

public class CarDetailsPresenter extends BasePresenter<CarDetailsContract.View> implements CarDetailsContract.Presenter {
    @Override
    public void getCarType(int id) {
        // mView must be attached beforehand; its bindToLife transformer is taken when the chain is
        // built.
        RetrofitHelper.getInstance().getServer().getCarType(id)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<CarTypeDetailsModel>>() {
                    @Override
                    public void accept(BaseResult<CarTypeDetailsModel> result) throws Exception {
                        if (result.getStatus() == 1) {
                            mView.setCarType(result.getData());
                        } else {
                            // For any other status the server's errmsg is toasted and the view is
                            // left unchanged.
                            ToastUtils.showShort(result.getErrmsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Transport or parsing errors are swallowed: no toast and no view callback.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }
}
