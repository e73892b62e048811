package cn.bralavia.usercarnations.ui.mine;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.DaoSession;
import cn.bralavia.usercarnations.model.UploadModel;
import cn.bralavia.usercarnations.model.UserInfoBean;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Loads and saves the personal and real-name details, uploads their images and logs out.
 */
public class EditPersonalPresenter extends BasePresenter<EditPersonalContract.View> implements EditPersonalContract.Presenter {
    @Override
    public void getUser() {
        RetrofitHelper.getInstance().getServer().getUser()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<UserInfoBean>>() {
                    @Override
                    public void accept(BaseResult<UserInfoBean> result) throws Exception {
                        if (result.getStatus() == 1) {
                            mView.setUser(result.getData());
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

    /**
     * The screen passes name, nickname, avatar id, sex, ID number, the two ID-card image ids, tax
     * number, invoice title and the scene, which is the server's order for member/edit.
     */
    @Override
    public void saveEdit(String name, String nickname, String avatar, int sex, String id_number,
                         String id_card_front, String id_card_back, String tax, String title, int scene) {
        mView.showLoading();
        RetrofitHelper.getInstance().getServer().editUser(name, nickname, avatar, sex, id_number,
                id_card_front, id_card_back, tax, title, scene)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> result) throws Exception {
                        mView.hideLoading();
                        ToastUtils.showShort(result.getErrmsg());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.hideLoading();
                    }
                });
    }

    /**
     * The login stored the member in greenDAO and isLogin, running, token and id in SPUtils. All
     * of them are dropped once the server answers, so the next start shows the login screen and
     * the next login resumes push.
     */
    @Override
    public void logout(DaoSession daoSession) {
        RetrofitHelper.getInstance().getServer().logout()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> result) throws Exception {
                        ToastUtils.showShort(result.getErrmsg());
                        daoSession.getMemberInfoBeanDao().deleteByKey(SPUtils.getInstance().getLong("id"));
                        SPUtils.getInstance().remove("isLogin");
                        SPUtils.getInstance().remove("running");
                        SPUtils.getInstance().remove("token");
                        SPUtils.getInstance().remove("id");
                        mView.logoutSuccess();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    @Override
    public void upload(int type, File file) {
        mView.showLoading();
        // Sent as image/jpeg in a part named "file", as the other uploads are.
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        RetrofitHelper.getInstance().getServer().upload(body)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<UploadModel>>() {
                    @Override
                    public void accept(BaseResult<UploadModel> result) throws Exception {
                        mView.hideLoading();
                        ToastUtils.showShort(result.getErrmsg());
                        if (result.getStatus() == 1) {
                            mView.setUploadId(type, String.valueOf(result.getData().getId()), file);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.hideLoading();
                    }
                });
    }

    /**
     * Each file goes up on its own and reports back through setUploadId under the same type.
     */
    @Override
    public void uploadFiles(int type, List<File> files) {
        for (File file : files) {
            upload(type, file);
        }
    }
}
