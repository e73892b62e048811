/*
 * Pairs a presenter that uploads a File with a view callback that receives an id as a string.
 */
package cn.bralavia.usercarnations.ui.home.confirmorder;

import cn.bralavia.usercarnations.base.BaseContract;

import java.io.File;

public interface UploadContract {
    interface View extends BaseContract.BaseView {
        void setUploadId(String id);
    }

    interface Presenter extends BaseContract.BasePresenter<View> {
        void upload(File file);
    }
}
