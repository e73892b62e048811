package cn.bralavia.usercarnations.ui.mine.balancebill;

import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.model.BalanceBillModel;

import java.util.List;

/**
 * Contract between the balance bill screen and its presenter.
 */
public interface BalanceBillContract {

    interface Presenter extends BaseContract.BasePresenter<BalanceBillContract.View> {
        void getMoneyDetails(int page, int num, int category, int reduce);

    }

    interface View extends BaseContract.BaseView {
        /**
         * Receives null when the server status is not 1 or the request fails.
         */
        void setMoneyDetails(List<BalanceBillModel> moneyDetails);
    }


}
