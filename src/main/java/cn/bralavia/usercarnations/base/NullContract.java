package cn.bralavia.usercarnations.base;

/**
 * Contract of the screens that call no server.
 */
public interface NullContract {
    interface View extends BaseContract.BaseView {
    }

    interface Presenter extends BaseContract.BasePresenter<View> {
    }
}
