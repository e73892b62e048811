/*
 * Declares two photo queries by id, one for goods photos and one for recovery goods photos, and
 * both report through the single setPhotoList callback.
 */
package cn.bralavia.usercarnations.ui.order.orderdetails;

import cn.bralavia.usercarnations.base.BaseContract;

import java.util.List;

public class GoodsPhotoContract {
    interface View extends BaseContract.BaseView {
        void setPhotoList(List<String> data);
    }

    interface Presenter extends BaseContract.BasePresenter<View> {
        void getGoodsPhotoList(int id);
        void getRecoveryGoodsPhotoList(int id);
    }
}
