/*
 * Declares the presenter and view for a paged enterprise list searched by name, and for adding an
 * entry to favorites.
 */
package cn.bralavia.usercarnations.ui.mine.collect;

import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.model.IdNameModel;

import java.util.List;

public interface EnterpriseCollectContract {

    interface Presenter extends BaseContract.BasePresenter<EnterpriseCollectContract.View> {

        void getEnterpriseList(int page, int num, String name);

        void collectFavorite(int driver_id, String driver_mobile, int company_id);

    }

    interface View extends BaseContract.BaseView {
        void setEnterpriseList(List<IdNameModel> idNameModels);
        /**
         * Unlike CollectContract.View, this callback carries no list position, only whether the
         * add succeeded.
         */
        void collectSuccess(boolean success);
    }


}
