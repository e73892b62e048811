/*
 * Gives every screen the same setup and helpers. onCreate inflates the subclass's layout and looks
 * up the toolbar parts. It then builds the presenter and attaches the screen to it before initView
 * runs, so initView can already use both the views and mPresenter. All the public toolbar
 * overloads go through one private setter that sets every part at once. Presenters reach the
 * loading dialog and bindToLife through BaseContract.BaseView, and bindToLife ties request streams
 * to this screen's lifecycle.
 */
package cn.bralavia.usercarnations.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bralavia.usercarnations.R;

import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * Base of every screen: sets the layout, creates and attaches the presenter, then calls initView.
 * The toolbar is the layout_toolbar included in each screen's layout.
 */
public abstract class BaseActivity<P extends BaseContract.BasePresenter> extends RxAppCompatActivity
        implements BaseContract.BaseView {
    protected P mPresenter;
    private View toolbar;
    private ImageView leftToolbarIcon, toolbarTitleIcon, rightToolbarIcon;
    private TextView leftToolbarContent, toolbarTitle, rightToolbarContent, badgeView;
    private ProgressDialog loadingDialog;

    protected abstract int getActivityLayoutID();

    protected abstract P initPresenter();

    protected abstract void initView();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the lookups below. A layout without the toolbar ids makes
        // these fields null, and the toolbar setters then throw.
        setContentView(getActivityLayoutID());
        toolbar = findViewById(R.id.toolbar);
        leftToolbarIcon = findViewById(R.id.leftToolbarIcon);
        leftToolbarContent = findViewById(R.id.leftToolbarContent);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarTitleIcon = findViewById(R.id.toolbarTitleIcon);
        rightToolbarIcon = findViewById(R.id.rightToolbarIcon);
        rightToolbarContent = findViewById(R.id.rightToolbarContent);
        badgeView = findViewById(R.id.badgeView);
        // initPresenter runs on every onCreate, so a recreated screen gets a new presenter
        // attached to the new instance.
        mPresenter = initPresenter();
        // Screens with NullPresenter implement no view interface, so the screen is passed unchecked.
        mPresenter.attachView(this);
        // Called last, so subclasses see the views found above and an already attached presenter.
        initView();
    }

    /**
     * Shows only the given parts; 0 or null hides a part, so switching forms clears the others.
     */
    private void setToolbar(int leftIcon, String leftText, String title, int titleIcon, int rightIcon, String rightText) {
        setImage(leftToolbarIcon, leftIcon);
        setText(leftToolbarContent, leftText);
        setText(toolbarTitle, title);
        setImage(toolbarTitleIcon, titleIcon);
        setImage(rightToolbarIcon, rightIcon);
        setText(rightToolbarContent, rightText);
        badgeView.setVisibility(View.GONE);
    }

    /**
     * A non-zero id is loaded as a drawable resource. 0 only hides the view and leaves its old
     * image in place.
     */
    private void setImage(ImageView view, int resId) {
        view.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
        if (resId != 0) {
            view.setImageResource(resId);
        }
    }

    private void setText(TextView view, String text) {
        // Any non-null text, even an empty one, keeps the view visible.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        view.setText(text);
    }

    /**
     * Each overload fills the parts it doesn't take with 0 or null. For example,
     * setToolbarLayout(title) shows the title alone and hides both sides.
     */
    public void setToolbarLayout(String title) {
        setToolbar(0, null, title, 0, 0, null);
    }

    public void setToolbarLayout(int leftIcon, String title) {
        setToolbar(leftIcon, null, title, 0, 0, null);
    }

    public void setToolbarLayout(int leftIcon, String title, int rightIcon) {
        setToolbar(leftIcon, null, title, 0, rightIcon, null);
    }

    public void setToolbarLayout(int leftIcon, String title, String rightText) {
        setToolbar(leftIcon, null, title, 0, 0, rightText);
    }

    /**
     * Left text (e.g. the shipper identity) with an image as the title and a right icon.
     */
    public void setToolbarLayout(String leftText, int titleIcon, int rightIcon) {
        // The title text is null here, so the title text view is hidden and the title image takes
        // its place.
        setToolbar(0, leftText, null, titleIcon, rightIcon, null);
    }

    /**
     * The icon and the text share the listener, so a tap works whichever form setToolbarLayout
     * showed.
     */
    public void setLeftToolbarOnClickListener(View.OnClickListener listener) {
        leftToolbarIcon.setOnClickListener(listener);
        leftToolbarContent.setOnClickListener(listener);
    }

    public void setRightToolbarOnClickListener(View.OnClickListener listener) {
        rightToolbarIcon.setOnClickListener(listener);
        rightToolbarContent.setOnClickListener(listener);
    }

    /**
     * Shows or hides the whole bar, whatever parts setToolbarLayout left visible.
     */
    public void setToolbarVisibility(int visibility) {
        toolbar.setVisibility(visibility);
    }

    public int getToolbarVisibility() {
        return toolbar.getVisibility();
    }

    /**
     * The badge on the right icon shows the unread count; 0 hides it.
     */
    public void setBadgeViewCount(int count) {
        // The text is capped above 99: 150 shows as 99+, and 7 shows as 7. A negative count hides
        // the badge just as 0 does.
        badgeView.setText(count > 99 ? "99+" : String.valueOf(count));
        badgeView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public void hideBadgeView() {
        badgeView.setVisibility(View.GONE);
    }

    /**
     * Update prompt: shows content, and its button opens url in the browser. A forced update can't
     * be dismissed otherwise.
     */
    public void updateVersion(final Activity activity, final String url, String content, boolean force) {
        // The dialog is built on the activity passed in, which need not be this screen, so it
        // appears over whichever screen the caller supplies.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(content)
                .setCancelable(!force)
                .setPositiveButton("立即更新", (dialog, which) ->
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
        if (!force) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    public void hideSoftInput(IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS does not close a keyboard that was opened with SHOW_FORCED.
        imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void showLoading() {
        // One dialog is created lazily and reused, so repeated showLoading calls show the same
        // dialog instead of stacking new ones. Back still cancels it, but a touch outside does
        // not.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中...");
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        // The guard makes hideLoading before any showLoading, or twice in a row, do nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLife() {
        // RxLifecycle's bindToLifecycle ends the stream at the lifecycle event opposite to the one
        // it was bound in, for example onPause for a stream bound in onResume.
        return bindToLifecycle();
    }
}
