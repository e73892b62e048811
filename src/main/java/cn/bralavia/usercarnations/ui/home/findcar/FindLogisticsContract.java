package cn.bralavia.usercarnations.ui.home.findcar;

import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.model.FindLogisticsModel;

import java.util.List;

public interface FindLogisticsContract {
    interface LogisticsView extends BaseContract.BaseView {
        void setCompanyList(List<FindLogisticsModel> companies);
    }

    interface LogisticsPresenter extends BaseContract.BasePresenter<LogisticsView> {
        /**
         * Filters the company list by type and name; page and num pick the page and its size.
         */
        void getCompanyList(int logicticsType, String logicticsName, int page,int num);
    }
}
