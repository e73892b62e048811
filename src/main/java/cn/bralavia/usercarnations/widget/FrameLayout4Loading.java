package cn.bralavia.usercarnations.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container a registration form is shown in while it loads. The account contract only names
 * it as a parameter type.
 */
public class FrameLayout4Loading extends FrameLayout {

    public FrameLayout4Loading(Context context) {
        super(context);
    }

    public FrameLayout4Loading(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
