/*
 * Presenter for entering and keeping a company record. It loads the current user and the company,
 * saves the edited company, unbinds from it and uploads single images. Each method builds one
 * request on RetrofitHelper's server, composes RxSchedulers.applySchedulers() and
 * mView.bindToLife(), and delivers the outcome to the EnterpriseEnterView. getUser also copies the
 * fresh user fields into the local MemberInfoBean row chosen by the id stored in SPUtils. For
 * that, the DaoSession passed in must be usable and that row must already exist.
 */
package cn.bralavia.usercarnations.ui.mine;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.DaoSession;
import cn.bralavia.usercarnations.model.EnterpriseModel;
import cn.bralavia.usercarnations.model.MemberInfoBean;
import cn.bralavia.usercarnations.model.UploadModel;
import cn.bralavia.usercarnations.model.UserInfoBean;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.functions.Consumer;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class EnterpriseEnterPresenter extends BasePresenter<EnterpriseContract.EnterpriseEnterView> implements EnterpriseContract.EnterpriseEnterPresenter {
    @Override
    public void getUser(DaoSession daoSession) {
        RetrofitHelper.getInstance().getServer().getUser()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<UserInfoBean>>() {
                    @Override
                    public void accept(BaseResult<UserInfoBean> result) throws Exception {
                        // The view is updated first; the local row is refreshed afterwards from
                        // the same response.
                        mView.setUser(result.getData());
                        // The id saved in SPUtils decides which MemberInfoBean row is loaded and
                        // rewritten.
                        Long id = SPUtils.getInstance().getLong("id");
                        MemberInfoBean user = daoSession.getMemberInfoBeanDao().load(id);
                        // Only these six fields are copied from the server user, with the avatar
                        // taken from getAvatar_url. Every other column of the row keeps its stored
                        // value.
                        user.setMobile(result.getData().getMobile());
                        user.setAvatar(result.getData().getAvatar_url());
                        user.setNickname(result.getData().getNickname());
                        user.setSex(result.getData().getSex());
                        user.setCompany_id(result.getData().getCompany_id());
                        user.setIs_manage(result.getData().getIs_manage());
                        // insertOrReplace writes the loaded row back under its own key, so the
                        // member is replaced rather than duplicated.
                        daoSession.getMemberInfoBeanDao().insertOrReplace(user);
                    }
                }, new Consumer<Throwable>() {
                    // A failed request leaves both the view and the local row unchanged.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    @Override
    public void getEnterprise() {
        RetrofitHelper.getInstance().getServer().getEnterprise()
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<EnterpriseModel>>() {
                    @Override
                    public void accept(BaseResult<EnterpriseModel> result) throws Exception {
                        if (result.getStatus() == 1) {
                            mView.setEnterpriseData(result.getData());
                        } else {
                            // A non-1 status is passed on as null, so setEnterpriseData must
                            // handle null as well as a model.
                            mView.setEnterpriseData(null);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Stream errors are only printed, and the view receives no
                        // setEnterpriseData call.
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void saveEnterprise(String id, String name, String thumb, String bank, String bank_account, String tax,
                               String title, String avatar, String nickname,
                               String address, String local, String describe, String photo_ids) {
        RetrofitHelper.getInstance().getServer().saveEnterprise(id, name, thumb,
                bank, bank_account, tax, title,
                avatar, nickname, address, local,
                describe, photo_ids)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> result) throws Exception {
                        // The message is toasted on either outcome; saveEnterpriseSuccess fires
                        // only on status 1, and a failed save takes the loading indicator down.
                        ToastUtils.showShort(result.getErrmsg());
                        if (result.getStatus() == 1) {
                            mView.saveEnterpriseSuccess();
                        } else {
                            mView.hideLoading();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.hideLoading();
                        ToastUtils.showShort(throwable.getMessage());
                    }
                });
    }

    @Override
    public void unbindEnterprise(int company_id, int operation) {
        // Unbinding goes through the bindEnterprise endpoint, so which action the server takes
        // rests entirely on the operation value passed in.
        RetrofitHelper.getInstance().getServer().bindEnterprise(company_id, operation)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> result) throws Exception {
                        // The message is toasted for any status, but unbindSuccess follows only
                        // status 1. An error just toasts its message.
                        ToastUtils.showShort(result.getErrmsg());
                        if (result.getStatus() == 1) {
                            mView.unbindSuccess();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showShort(throwable.getMessage());
                    }
                });
    }

    @Override
    public void upload(int type, File file) {
        // Type 2 uploads run without the loading indicator. Any other type shows it here and hides
        // it on both the result path and the error path. Example: type 1 shows the indicator, then
        // hides it when the response or the error arrives.
        if (type != 2) {
            mView.showLoading();
        }
        // The file is sent as one multipart part named file, with its own file name and the media
        // type image/jpeg whatever its actual format.
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        RetrofitHelper.getInstance().getServer().upload(body)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<UploadModel>>() {
                    @Override
                    public void accept(BaseResult<UploadModel> result) throws Exception {
                        if (type != 2) {
                            mView.hideLoading();
                        }
                        ToastUtils.showShort(result.getErrmsg());
                        if (result.getStatus() == 1) {
                            // The returned id is converted with Integer.valueOf and handed back
                            // with the original type and File, so the view can match the id to the
                            // upload it started.
                            mView.setUploadId(type, Integer.valueOf(result.getData().getId()), file);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The error path only hides the indicator; there is no toast and no
                        // setUploadId call.
                        if (type != 2) {
                            mView.hideLoading();
                        }
                    }
                });
    }
}
