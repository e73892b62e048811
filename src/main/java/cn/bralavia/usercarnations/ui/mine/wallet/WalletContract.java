/*
 * Declares two presenter and view pairs: one reads the wallet balance, and the other starts a
 * recharge and can also read the balance.
 */
package cn.bralavia.usercarnations.ui.mine.wallet;

import cn.bralavia.usercarnations.base.BaseContract;

public interface WalletContract {

    interface Presenter extends BaseContract.BasePresenter<View> {
        void getMoney();

    }

    interface View extends BaseContract.BaseView {
        void setMoney(String money);


    }

    interface RechargePresenter extends BaseContract.BasePresenter<WalletContract.RechargeView> {
        void recharge(double total_fee, String company_id, String gateway);
        void getMoney();

    }

    interface RechargeView extends BaseContract.BaseView {
        /**
         * The recharge result and the balance both reach the views as Strings, so any parsing is
         * left to the view.
         */
        void setRechargeData(String data);

        void setMoney(String money);


    }
}
