/*
 * Wraps one ValueAnimator that runs a float from start to end. setValueAnimator creates the
 * animator that the add* methods and startAnimator use, so it must be called before them. After
 * that, listeners are attached and then startAnimator is called.
 */
package cn.bralavia.usercarnations.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * A float animation. Each setValueAnimator starts a fresh animator, and the add* calls replace its
 * listeners, so repeated toggles never stack callbacks.
 */
public class AnimUtil {
    private ValueAnimator valueAnimator;

    public void setValueAnimator(float start, float end, long duration) {
        // Replaces the previous animator, so listeners added to the old one do not carry over.
        valueAnimator = ValueAnimator.ofFloat(start, end).setDuration(duration);
    }

    public void addUpdateListener(final UpdateListener listener) {
        // Only one update listener stays attached at a time.
        valueAnimator.removeAllUpdateListeners();
        // ofFloat animates Float values, so this cast is the current value between start and end.
        valueAnimator.addUpdateListener(animation -> listener.progress((float) animation.getAnimatedValue()));
    }

    public void addEndListner(final EndListener listener) {
        // Removes every Animator listener, including any other end listener, before adding this
        // one.
        valueAnimator.removeAllListeners();
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listener.endUpdate(animation);
            }
        });
    }

    public void startAnimator() {
        valueAnimator.start();
    }

    public interface UpdateListener {
        void progress(float progress);
    }

    public interface EndListener {
        void endUpdate(Animator animator);
    }
}
