/*
 * Loads the member's profile and an app configuration entry from the server and hands them to the
 * view. getUser also copies six profile fields into the member row stored locally under the id
 * kept in SPUtils. getAppConfig passes data on only for status 1. Both error consumers are empty,
 * so a failed request changes neither the view nor the stored row.
 */
package cn.bralavia.usercarnations.ui.mine;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.AppConfigModel;
import cn.bralavia.usercarnations.model.DaoSession;
import cn.bralavia.usercarnations.model.MemberInfoBean;
import cn.bralavia.usercarnations.model.UserInfoBean;

import com.blankj.utilcode.util.SPUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class MinePresenter extends BasePresenter<MineContract.View>
        implements MineContract.Presenter {

    @Override
    public void getUser(DaoSession daoSession) {
        RetrofitHelper.getInstance()
                .getServer()
                .getUser()
                .compose(RxSchedulers.<BaseResult<UserInfoBean>>applySchedulers())
                .compose(mView.<BaseResult<UserInfoBean>>bindToLife())
                .subscribe(new Consumer<BaseResult<UserInfoBean>>() {
                    @Override
                    public void accept(BaseResult<UserInfoBean> baseResult)
                            throws Exception {
                        mView.setUser(baseResult.getData());
                        // A member row with this id must already exist, since its fields are set
                        // on the loaded object before it is written back with insertOrReplace.
                        Long id = SPUtils.getInstance().getLong("id");
                        MemberInfoBean memberInfoBean = daoSession.getMemberInfoBeanDao().load(id);
                        memberInfoBean.setMobile(baseResult.getData().getMobile());
                        // The local avatar comes from the server's avatar_url; the other copied
                        // fields have the same names on both sides.
                        memberInfoBean.setAvatar(baseResult.getData().getAvatar_url());
                        memberInfoBean.setNickname(baseResult.getData().getNickname());
                        memberInfoBean.setSex(baseResult.getData().getSex());
                        memberInfoBean.setCompany_id(baseResult.getData().getCompany_id());
                        memberInfoBean.setIs_manage(baseResult.getData().getIs_manage());
                        daoSession.getMemberInfoBeanDao().insertOrReplace(memberInfoBean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });

    }

    @Override
    public void getAppConfig(String column) {
        // This chain sets its schedulers itself instead of using RxSchedulers, and it has no
        // bindToLife step. subscribeOn applies to the upstream subscription even though it is
        // written after observeOn, and results arrive on the Android main thread.
        RetrofitHelper.getInstance()
                .getServer()
                .getAppConfig(column)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseResult<AppConfigModel>>() {
                    @Override
                    public void accept(BaseResult<AppConfigModel> baseResult)
                            throws Exception {
                        // Other statuses are dropped without calling the view.
                        if (baseResult.getStatus() == 1) {
                            mView.setAppConfig(baseResult.getData());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

}
