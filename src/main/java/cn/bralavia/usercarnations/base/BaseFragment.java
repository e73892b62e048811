/*
 * Gives each page the same presenter setup as BaseActivity, spread over the fragment lifecycle.
 * The presenter is built in onCreate, the layout is inflated in onCreateView, and initView runs
 * from onViewCreated. By then both the views and mPresenter exist. Loading calls go to the hosting
 * activity, and bindToLife ends streams with the fragment's own lifecycle.
 */
package cn.bralavia.usercarnations.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.components.support.RxFragment;

/**
 * Base of the pages: the presenter is attached on creation, initView runs once the view exists.
 */
public abstract class BaseFragment<P extends BaseContract.BasePresenter> extends RxFragment
        implements BaseContract.BaseView {
    protected P mPresenter;

    protected abstract int getFragmentLayoutID();

    protected abstract P initPresenter();

    protected abstract void initView();

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = initPresenter();
        mPresenter.attachView(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getFragmentLayoutID(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    // Loading is shown by the hosting screen.
    @Override
    public void showLoading() {
        ((BaseActivity<?>) getActivity()).showLoading();
    }

    /**
     * getActivity is cast to BaseActivity, so both loading calls need the page to be attached to a
     * BaseActivity host.
     */
    @Override
    public void hideLoading() {
        ((BaseActivity<?>) getActivity()).hideLoading();
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLife() {
        return bindToLifecycle();
    }
}
