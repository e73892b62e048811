/*
 * Server calls behind the department-management screen. Each method sends one request through
 * RetrofitHelper with the same two transformers and reports to the view. getDepartList and
 * getMemberList feed lists, deleteMember and setMemberDepart both report status 1 through
 * deleteSuccess, and setSendAuthority only toasts. None of them shows a loading indicator. Only
 * getMemberList reacts to a network error, passing null so the list's indicators stop.
 */
package cn.bralavia.usercarnations.ui.mine;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.DepartmentMemberModel;
import cn.bralavia.usercarnations.model.IdNameModel;

import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Lists the members of one department and removes them, moves them or sets their right to send
 * goods.
 */
public class DepartmentManagerPresenter extends BasePresenter<EnterpriseContract.DepartmentManagerView> implements EnterpriseContract.DepartmentManagerPresenter {
    @Override
    public void getDepartList() {
        // No toast on failure; a failed status or error leaves the view's department list as it
        // was.
        RetrofitHelper.getInstance().getServer().getDepartList()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<List<IdNameModel>>>() {
                    @Override
                    public void accept(BaseResult<List<IdNameModel>> result) throws Exception {
                        // The view adds its own head-office entry to this list, so only a real
                        // list is passed on.
                        if (result.getStatus() == 1 && result.getData() != null) {
                            mView.setDepartList(result.getData());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Called with the page, the page size and the department id, the server's order. A failed
     * status passes null, which only stops the list's indicators.
     */
    @Override
    public void getMemberList(int p, int num, String department_id) {
        // Page 2 with num 10 asks for the second set of ten members of the department.
        RetrofitHelper.getInstance().getServer().getMemberList(p, num, department_id)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<List<DepartmentMemberModel>>>() {
                    @Override
                    public void accept(BaseResult<List<DepartmentMemberModel>> result) throws Exception {
                        // A failed status and a network error both reach the view as null, so it
                        // handles them alike. A status-1 answer with no data is also null.
                        mView.setMemberList(result.getStatus() == 1 ? result.getData() : null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.setMemberList(null);
                    }
                });
    }

    @Override
    public void deleteMember(int id) {
        // errmsg is toasted whatever the status; deleteSuccess follows only status 1, and a
        // network error reports nothing.
        RetrofitHelper.getInstance().getServer().deleteMember(id)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> result) throws Exception {
                        ToastUtils.showShort(result.getErrmsg());
                        if (result.getStatus() == 1) {
                            mView.deleteSuccess();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * A member moved to another department leaves this one, so the list is loaded again through
     * the same callback as after a removal.
     */
    @Override
    public void setMemberDepart(int id, int department_id) {
        // department_id is the department the member moves to.
        RetrofitHelper.getInstance().getServer().setMemberDepart(id, department_id)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> result) throws Exception {
                        ToastUtils.showShort(result.getErrmsg());
                        if (result.getStatus() == 1) {
                            mView.deleteSuccess();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    @Override
    public void setSendAuthority(int id, int is_allow) {
        // No view callback follows, whatever the status. The errmsg toast is the only feedback,
        // and a network error gives none.
        RetrofitHelper.getInstance().getServer().setSendAuthority(id, is_allow)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> result) throws Exception {
                        ToastUtils.showShort(result.getErrmsg());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }
}
