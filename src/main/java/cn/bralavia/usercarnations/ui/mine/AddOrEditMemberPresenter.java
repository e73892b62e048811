/*
 * Network side of the add-member form. Each method calls one server endpoint through
 * RetrofitHelper, composes the RxSchedulers and view bindToLife transformers, and reports to the
 * view. Answers arrive as BaseResult, where status 1 counts as success and errmsg is toasted
 * whatever the status. saveMember and upload show the loading indicator and hide it on both
 * success and error. getMobileCode shows no indicator and ignores errors.
 */
package cn.bralavia.usercarnations.ui.mine;

import cn.bralavia.usercarnations.api.RetrofitHelper;
import cn.bralavia.usercarnations.api.RxSchedulers;
import cn.bralavia.usercarnations.base.BasePresenter;
import cn.bralavia.usercarnations.base.BaseResult;
import cn.bralavia.usercarnations.model.UploadModel;

import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.functions.Consumer;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Adds a member to a department: the SMS code for the member's mobile, the ID-card images and the
 * save.
 */
public class AddOrEditMemberPresenter extends BasePresenter<EnterpriseContract.AddOrEditMemberView> implements EnterpriseContract.AddOrEditMemberPresenter {
    @Override
    public void getMobileCode(String mobile) {
        // Only the errmsg toast reports the outcome. A network error shows nothing, and the form's
        // countdown keeps running.
        RetrofitHelper.getInstance().getServer().getMobileCode(mobile)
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

    /**
     * Called with name, mobile, SMS code, ID number, the two ID-card image ids and the department
     * id, the server's order for savemember.
     */
    @Override
    public void saveMember(String name, String mobile, String code, String id_number,
                           String id_card_front, String id_card_back, int department_id) {
        // Matched by hideLoading in both the success and the error consumer, so the indicator
        // never stays up.
        mView.showLoading();
        RetrofitHelper.getInstance().getServer().saveMember(name, mobile, code, id_number, id_card_front, id_card_back, department_id)
                .compose(RxSchedulers.applySchedulers())
                .compose(mView.bindToLife())
                .subscribe(new Consumer<BaseResult<Object>>() {
                    @Override
                    public void accept(BaseResult<Object> result) throws Exception {
                        mView.hideLoading();
                        ToastUtils.showShort(result.getErrmsg());
                        // On any other status the screen stays open, so the user can correct the
                        // inputs after reading the toast.
                        if (result.getStatus() == 1) {
                            mView.saveSuccess();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.hideLoading();
                    }
                });
    }

    @Override
    public void upload(int type, File file) {
        mView.showLoading();
        // The whole file is sent as image/jpeg in a part named "file", carrying the file's own
        // name.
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
                            // The type is passed back unchanged so the view knows which card the
                            // id belongs to. The file comes back so the view can show the local
                            // copy.
                            mView.setUploadId(type, Integer.valueOf(result.getData().getId()), file);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.hideLoading();
                    }
                });
    }
}
