/*
 * Declares the logistics-details view and presenter: a detail lookup by id, a paged assessment
 * request, and adding or removing a driver–company favourite. getCompanyAssess and
 * setCompanyAssess match LogisticsAssessContract's signatures.
 */
package cn.bralavia.usercarnations.ui.home.findcar;

import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.model.CompanyAssessModel;
import cn.bralavia.usercarnations.model.LogisticsModel;

import java.util.List;

public interface LogisticsDetailsContract {

    interface View extends BaseContract.BaseView {
        void setLogisticsDetails(LogisticsModel logistics);

        void setCompanyAssess(List<CompanyAssessModel> assess);

        /**
         * A single boolean callback reports collect results; nothing in the contract ties it to
         * collectFavorite or delCollect.
         */
        void collectSuccess(boolean isSuccess);
    }

    interface Presenter extends BaseContract.BasePresenter<View> {
        void getLogisticsDetails(int id);

        void getCompanyAssess(int id, int page, int num);

        /**
         * collectFavorite takes a driver_mobile string that delCollect does not. Both carry the same
         * driver_id and company_id.
         */
        void collectFavorite(int driver_id, String driver_mobile, int company_id);
        void delCollect(int driver_id, int company_id);
    }
}
