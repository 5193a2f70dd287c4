// Stand-in for QMUI 1.x QMUICollapsingTopBarLayout (no registry serves QMUI 1.x): the design library's collapsing layout, its title shown in the QMUITopBar inside it.
package com.qmuiteam.qmui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.design.widget.CollapsingToolbarLayout;
import android.util.AttributeSet;

public class QMUICollapsingTopBarLayout extends CollapsingToolbarLayout {

    private ValueAnimator.AnimatorUpdateListener mScrimUpdateListener;
    private boolean mScrimsShown;

    public QMUICollapsingTopBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof QMUITopBar) {
                ((QMUITopBar) getChildAt(i)).setTitle(String.valueOf(title));
            }
        }
    }

    public void setScrimUpdateListener(ValueAnimator.AnimatorUpdateListener listener) {
        mScrimUpdateListener = listener;
    }

    /**
     * Also runs the scrim's alpha (0..255) through the scrim update listener when the scrims
     * change.
     */
    @Override
    public void setScrimsShown(boolean shown, boolean animate) {
        super.setScrimsShown(shown, animate);
        if (mScrimUpdateListener != null && shown != mScrimsShown) {
            ValueAnimator animator = ValueAnimator.ofInt(shown ? 0 : 255, shown ? 255 : 0);
            animator.setDuration(animate ? getScrimAnimationDuration() : 0);
            animator.addUpdateListener(mScrimUpdateListener);
            animator.start();
        }
        mScrimsShown = shown;
    }
}
