// Stand-in for QMUI 1.x QMUIViewHelper (no registry serves QMUI 1.x): view ids and slide animations.
package com.qmuiteam.qmui.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class QMUIViewHelper {

    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * Shows view and slides it in along direction; listener gets the animation's callbacks.
     */
    public static void slideIn(View view, int duration, Animation.AnimationListener listener, boolean isNeedAnimation, QMUIDirection direction) {
        view.setVisibility(View.VISIBLE);
        // With isNeedAnimation false, this stub still starts a zero-length animation, so the
        // listener's callbacks fire; QMUI then only changes visibility and does not call the
        // listener.
        slide(view, isNeedAnimation ? duration : 0, listener, direction == QMUIDirection.TOP_TO_BOTTOM ? -1f : 1f, 0f);
    }

    /**
     * Slides view out along direction, then hides it (GONE) before listener's onAnimationEnd.
     */
    public static void slideOut(final View view, int duration, final Animation.AnimationListener listener, boolean isNeedAnimation, QMUIDirection direction) {
        slide(view, isNeedAnimation ? duration : 0, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                listener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                listener.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                listener.onAnimationRepeat(animation);
            }
        }, 0f, direction == QMUIDirection.TOP_TO_BOTTOM ? 1f : -1f);
    }

    private static void slide(View view, int duration, Animation.AnimationListener listener, float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(duration);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }
}
