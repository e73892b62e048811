/*
 * Loads one page of logistics companies filtered by type and name and passes the list to the view.
 * Status 1 forwards the data; any other status calls setCompanyList(null) and toasts the server's
 * errmsg.
 */
package cn.bralavia.usercarnations.ui.home.findcar;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.FindLogisticsModel;

import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.functions.Consumer;

import java.util.List;

public class FindLogisticsPresenter extends BasePresenter<FindLogisticsContract.LogisticsView> implements FindLogisticsContract.LogisticsPresenter {
    @Override
    public void getCompanyList(int logicticsType, String logicticsName, final int page, int num) {
        // The two filters and the page go out in a single request.
        RetrofitHelper.getInstance()
                .getServer()
                .getCompanyList(logicticsType,logicticsName,page,num)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<List<FindLogisticsModel>>>() {
                    @Override
                    public void accept(BaseResult<List<FindLogisticsModel>> result) throws Exception {
                        if (result.getStatus() == 1) {
                            mView.setCompanyList(result.getData());
                        } else {
                            // The view must accept a null list, since it receives one on every
                            // non-1 status.
                            mView.setCompanyList(null);
                            ToastUtils.showShort(result.getErrmsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures only print a stack trace, so the view gets no setCompanyList
                        // call and keeps its previous state.
                        throwable.printStackTrace();
                    }
                });
    }
}
