/*
 * Defines the two activity screens and what drives them: a list view that gets one page of
 * ActiveModel items from a presenter asked with a page index and size, and a detail view that gets
 * one ActiveInfoModel from a presenter asked with an id.
 */
package cn.bralavia.usercarnations.ui.active;

import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.model.ActiveInfoModel;
import cn.bralavia.usercarnations.model.ActiveModel;

import java.util.List;

/**
 * 活动数据契约类
 *
 */
public interface ActiveContract {
    interface View extends BaseContract.BaseView {
        void setActiveList(List<ActiveModel> data);
    }

    interface Presenter extends BaseContract.BasePresenter<View> {
        void getActiveList(int pageIndex, int pageSize);
    }

    interface InfoView extends BaseContract.BaseView {
        void setActiveInfo(ActiveInfoModel model);
    }

    interface InfoPresenter extends BaseContract.BasePresenter<InfoView> {
        void getActiveInfo(int id);
    }
}
