/*
 * Declares the profile tab's contract. The presenter fetches the user against a DaoSession and an
 * app configuration value by column. The view receives a UserInfoBean and an AppConfigModel.
 */
package cn.bralavia.usercarnations.ui.mine;

import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.model.AppConfigModel;
import cn.bralavia.usercarnations.model.DaoSession;
import cn.bralavia.usercarnations.model.UserInfoBean;

public interface MineContract {
    interface View extends BaseContract.BaseView {
        void setUser(UserInfoBean user);

        void setAppConfig(AppConfigModel model);
    }

    interface Presenter extends BaseContract.BasePresenter<View> {
        void getUser(DaoSession daoSession);

        /**
         * column is passed as a String, unlike the int types used elsewhere.
         */
        void getAppConfig(String column);
    }
}
