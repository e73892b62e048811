/*
 * Loads the enterprise's department list and department types, and deletes or saves (adds or
 * renames) a department. All of these use the shared server client, with each pipeline scheduled
 * by RxSchedulers and bound to the view's lifetime. Status 1 means success. List data goes to the
 * view, and a successful delete or save calls deleteSuccess or saveSuccess, which
 * EnterpriseManagerActivity answers by reloading the list. A failed department load toasts the
 * server's message, while a failed type load stays silent.
 */
package cn.bralavia.usercarnations.ui.mine;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.IdNameModel;

import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Lists, adds, renames and removes the departments of the user's enterprise.
 */
public class EnterpriseManagerPresenter extends BasePresenter<EnterpriseContract.EnterpriseManagerView> implements EnterpriseContract.EnterpriseManagerPresenter {
    @Override
    public void getDepartList() {
        RetrofitHelper.getInstance().getServer().getDepartList()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<List<IdNameModel>>>() {
                    @Override
                    public void accept(BaseResult<List<IdNameModel>> result) throws Exception {
                        // Only status 1 replaces the view's list. The data may still be null,
                        // which the view shows as an empty list below the head-office row.
                        if (result.getStatus() == 1) {
                            mView.setDepartList(result.getData());
                        } else {
                            ToastUtils.showShort(result.getErrmsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    @Override
    public void deleteDepart(int id) {
        RetrofitHelper.getInstance().getServer().deleteDepart(id)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> result) throws Exception {
                        // The message is toasted before the status check, so both outcomes show
                        // text. Only status 1 reports success.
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
     * The department types offered as names for a new department.
     */
    @Override
    public void getDepartTypeList() {
        RetrofitHelper.getInstance().getServer().getDepartTypeList()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<List<String>>>() {
                    @Override
                    public void accept(BaseResult<List<String>> result) throws Exception {
                        // A failed status is not reported, so the view keeps its earlier types,
                        // empty at first, and adding falls back to typing a name.
                        if (result.getStatus() == 1) {
                            mView.setDepartTypeList(result.getData());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Called with the department id (null for a new one) and its name, the server's order.
     */
    @Override
    public void saveDepart(String id, String name) {
        // One call serves both add and rename, so the view gets the same saveSuccess either way
        // and reloads the list.
        RetrofitHelper.getInstance().getServer().saveDepart(id, name)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> result) throws Exception {
                        // As with delete, the server's message is toasted on every reply, success
                        // or not.
                        ToastUtils.showShort(result.getErrmsg());
                        if (result.getStatus() == 1) {
                            mView.saveSuccess();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }
}
