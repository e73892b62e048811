package cn.bralavia.usercarnations.base;

import com.trello.rxlifecycle2.LifecycleTransformer;

public interface BaseContract {
    interface BaseView {
        /**
         * Ends a request's stream with the screen's lifecycle, so no callback reaches a destroyed
         * screen.
         */
        <T> LifecycleTransformer<T> bindToLife();

        void showLoading();

        void hideLoading();
    }

    interface BasePresenter<V extends BaseView> {
        void attachView(V view);
    }
}
