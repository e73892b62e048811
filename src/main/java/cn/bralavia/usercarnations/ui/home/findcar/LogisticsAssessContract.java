/*
 * Pairs a paged request for a company's assessments, by company id, page and num, with a view
 * callback receiving the list.
 */
package cn.bralavia.usercarnations.ui.home.findcar;

import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.model.CompanyAssessModel;

import java.util.List;

public interface LogisticsAssessContract {
    interface View extends BaseContract.BaseView {
        void setCompanyAssess(List<CompanyAssessModel> assess);
    }

    interface Presenter extends BaseContract.BasePresenter<View> {
        void getCompanyAssess(int id, int page, int num);
    }
}
