/*
 * Pairs a presenter call, getGoodsType, with a view callback that receives goods types as a list
 * of strings.
 */
package cn.bralavia.usercarnations.ui.home;

import cn.bralavia.usercarnations.base.BaseContract;

import java.util.List;

public interface ChooseGoodsTypeContract {
    interface View extends BaseContract.BaseView {

        void setGoodsType(List<String> goodsType);
    }

    interface Presenter extends BaseContract.BasePresenter<ChooseGoodsTypeContract.View> {
        void getGoodsType();
    }
}
