/*
 * Loads one page of a company's assessments, and each response or failure ends in a
 * setCompanyAssess call: the data when status is 1, otherwise null with a toast.
 */
package cn.bralavia.usercarnations.ui.home.findcar;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.CompanyAssessModel;

import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.functions.Consumer;

import java.util.List;

public class LogisticsAssessPresenter extends BasePresenter<LogisticsAssessContract.View> implements LogisticsAssessContract.Presenter {
    @Override
    public void getCompanyAssess(int id, int page, int num) {
        // mView must be attached first; its bindToLife transformer is taken while the chain is
        // built.
        RetrofitHelper.getInstance()
                .getServer()
                .getCompanyAssess(id, page, num)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<List<CompanyAssessModel>>>() {
                    @Override
                    public void accept(BaseResult<List<CompanyAssessModel>> result) throws Exception {
                        if (result.getStatus() == 1) {
                            mView.setCompanyAssess(result.getData());
                        } else {
                            // A non-1 status gives the view null rather than an empty list, so the
                            // view must handle null.
                            mView.setCompanyAssess(null);
                            ToastUtils.showShort(result.getErrmsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures take the same path as a bad status, null then a toast, but the
                        // toast shows the throwable's message instead of errmsg.
                        mView.setCompanyAssess(null);
                        ToastUtils.showShort(throwable.getMessage());
                    }
                });
    }
}
