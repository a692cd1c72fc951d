/*
 * Turns a view edge-on by animating its rotationY from 0 to 90 degrees over DURATION ms, pivoting
 * on the display's centre. When the animator ends it calls the optional listener, which is when a
 * caller can switch screens. A null listener just lets the animation run.
 */
package com.elvato.teplo.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/**
 * Exit animation for a screen: its content turns away about the screen's vertical centre line.
 */
public class ActivitySwitcher {

    /**
     * Length of the turn in milliseconds.
     */
    private static final int DURATION = 300;

    public interface AnimationFinishedListener {
        /**
         * Called when the animation has ended.
         */
        void onAnimationFinished();
    }

    public static void animationOut(View container, WindowManager windowManager, final AnimationFinishedListener listener) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // The pivot is in the view's own coordinates but is taken from the display size. For
        // example, a 1080 × 1920 display gives (540, 960). This matches the view's centre only
        // when the container fills the display.
        container.setPivotX(metrics.widthPixels / 2.0f);
        container.setPivotY(metrics.heightPixels / 2.0f);

        ObjectAnimator animator = ObjectAnimator.ofFloat(container, "rotationY", 0f, 90f);
        animator.setDuration(DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationFinished();
                }
            }
        });
        animator.start();
    }
}
