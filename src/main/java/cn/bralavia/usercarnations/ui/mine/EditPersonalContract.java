/*
 * Declares the personal-profile editor's contract. The presenter loads the user, saves the edited
 * profile, logs out against a DaoSession and uploads one or several files. The view receives the
 * user, a logout notice and the result of each upload.
 */
package cn.bralavia.usercarnations.ui.mine;

import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.model.DaoSession;
import cn.bralavia.usercarnations.model.UserInfoBean;

import java.io.File;
import java.util.List;

public interface EditPersonalContract {
    interface View extends BaseContract.BaseView {
        void setUser(UserInfoBean model);

        void logoutSuccess();

        /**
         * The type and File given to upload come back here next to the server's value, which
         * arrives as a String rather than the int id used by the enterprise views.
         */
        void setUploadId(int type, String avatar, File file);
    }

    interface Presenter extends BaseContract.BasePresenter<View> {
        void getUser();

        /**
         * sex and scene are ints; every other field is sent as a string.
         */
        void saveEdit(String name, String nickname
                , String avatar, int sex, String id_number, String id_card_front
                , String id_card_back, String tax, String title
                , int scene);

        void logout(DaoSession daoSession);

        void upload(int type, File file);

        void uploadFiles(int type, List<File> files);
    }

}
