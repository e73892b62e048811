/*
 * Location-picker presenter that adds no members and takes all its behaviour from BasePresenter.
 */
package cn.bralavia.usercarnations.ui.home.picklocation;

import cn.bralavia.usercarnations.base.BasePresenter;

public class PickLocationPresenter extends BasePresenter<PickLocationContract.View> implements PickLocationContract.Presenter {

}
