/*
 * Declares empty, package-private View and Presenter interfaces for the location picker, typed to
 * each other through BaseContract.
 */
package cn.bralavia.usercarnations.ui.home.picklocation;

import cn.bralavia.usercarnations.base.BaseContract;

public class PickLocationContract {
    interface View extends BaseContract.BaseView {

    }

    interface Presenter extends BaseContract.BasePresenter<View> {

    }
}
