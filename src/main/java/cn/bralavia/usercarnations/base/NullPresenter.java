/*
 * A presenter that only keeps its attached view, used by screens that make no requests.
 */
package cn.bralavia.usercarnations.base;

public class NullPresenter extends BasePresenter<NullContract.View> implements NullContract.Presenter {
}
