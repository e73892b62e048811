/*
 * Declares the main screen's contracts. The first pair covers the message count, the app version
 * and the company switch. The second pair serves the home tab, which checks for unpaid orders and
 * answers through canSendGoods.
 */
package cn.bralavia.usercarnations.ui.main;

import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.model.AppVersionModel;

public interface MainContract {
    interface View extends BaseContract.BaseView {
        /**
         * unread_count is the unread message count. status carries the server's "status" value
         * unchanged.
         */
        void setUserBaseMessage(int unread_count, int status);

        void setAppVersion(AppVersionModel model);

        void setCompanyStatus(boolean status);
    }

    interface Presenter extends BaseContract.BasePresenter<View> {
        void getMessageCount(int type);

        void getAppVersion(int type);

        /**
         * The int sent here comes back to the view only as a boolean through setCompanyStatus.
         */
        void setCompany(int status);
    }

    interface HomeView extends BaseContract.BaseView {
        void canSendGoods(boolean status);
    }

    interface HomePresenter extends BaseContract.BasePresenter<HomeView>{
        void checkHaveNoPayOrder();
    }
}
