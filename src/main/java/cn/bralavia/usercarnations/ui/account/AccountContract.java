/*
 * Defines view and presenter pairs for the account screens: app configuration, SMS-code login, and
 * registration by name and password. Each presenter interface is bound to its own view type
 * through BaseContract.BasePresenter, so an implementation calls back only on the matching view.
 */
package cn.bralavia.usercarnations.ui.account;

import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.model.AppConfigModel;
import cn.bralavia.usercarnations.model.DaoSession;
import cn.bralavia.usercarnations.widget.FrameLayout4Loading;

public interface AccountContract {
    interface View extends BaseContract.BaseView {
        void setAppConfig(AppConfigModel appConfigModel);
    }

    interface Presenter extends BaseContract.BasePresenter<View> {
        void getAppConfig(String name);
    }

    interface LoginView extends BaseContract.BaseView {
        void sendSmsSuccess();

        void loginError(String msg);

        void loginSuccess(String msg);
    }

    interface LoginPresenter extends BaseContract.BasePresenter<LoginView> {
        void getMobileCode(String mobile);

        /**
         * The DaoSession is passed in so the presenter can store the returned member record
         * itself.
         */
        void login(DaoSession daoSession, String mobile, String code);
    }

    interface RegisterView extends BaseContract.BaseView {

        void registerError(String msg);

        void registerSuccess(String msg);
    }

    interface RegisterPresenter extends BaseContract.BasePresenter<RegisterView> {
        void register(FrameLayout4Loading loading, String name, String password);
    }

}
