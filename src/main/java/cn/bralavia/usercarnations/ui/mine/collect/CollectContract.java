/*
 * Declares the presenter and view methods for a paged collection list with adding and removing
 * favorites; as members of a class, the nested interfaces are package-private.
 */
package cn.bralavia.usercarnations.ui.mine.collect;

import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.model.CollectModel;

import java.util.List;

public class CollectContract {

    interface Presenter extends BaseContract.BasePresenter<CollectContract.View> {

        void getCollectList(int page, int num, int collect_type);

        void collectFavorite(int driver_id, String driver_mobile, int company_id);

        /**
         * Only this removal takes a list position, and collectSuccess carries a position back with
         * its result.
         */
        void delCollect(int position, int driver_id, int company_id);

    }

    interface View extends BaseContract.BaseView {
        void setCollectList(List<CollectModel> collectModels);

        void collectSuccess(int position, boolean success);
    }


}
