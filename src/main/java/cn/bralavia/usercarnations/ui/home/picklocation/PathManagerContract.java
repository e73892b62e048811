/*
 * Declares two view–presenter pairs for stored addresses. View and Presenter page through the
 * common-path list and delete one entry by its int id. EditPathView and EditPathPresenter save a
 * single entry and report back through saveSuccess.
 */
package cn.bralavia.usercarnations.ui.home.picklocation;

import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.model.AddressModel;

import java.util.List;

public class PathManagerContract {
    public interface View extends BaseContract.BaseView {
        void setCommonPathList(List<AddressModel> list);

        void deleteSuccess();
    }

    public interface Presenter extends BaseContract.BasePresenter<View> {
        void getCommonPathList(int page, int num);

        void deleteAddress(int id);
    }

    public interface EditPathView extends BaseContract.BaseView {
        void saveSuccess();
    }

    public interface EditPathPresenter extends BaseContract.BasePresenter<EditPathView> {
        /**
         * The id, address and name are passed as strings, in that order.
         */
        void save(String id,String address,String name);
    }
}
