package cn.bralavia.usercarnations.base;

/**
 * Keeps the view it is attached to; BaseActivity and BaseFragment attach it right after
 * initPresenter.
 */
public class BasePresenter<V extends BaseContract.BaseView> implements BaseContract.BasePresenter<V> {
    protected V mView;

    @Override
    public void attachView(V view) {
        mView = view;
    }
}
