/*
 * Declares the presenter and view for paging coupons and claiming one by its code; receiveSuccess
 * carries no data, only that the claim went through.
 */
package cn.bralavia.usercarnations.ui.mine.coupon;

import cn.bralavia.usercarnations.base.BaseContract;
import cn.bralavia.usercarnations.model.CouponModel;

import java.util.List;

public interface CouponContract {

    interface Presenter extends BaseContract.BasePresenter<CouponContract.View> {

        void getCouponList(int page, int num);

        void receiveCoupon(String code);

    }

    interface View extends BaseContract.BaseView {
        void receiveSuccess();

        void setCouponList(List<CouponModel> data);
    }



}
