// Stand-in for QMUI 1.x QMUILinearLayout (no registry serves QMUI 1.x): a LinearLayout with rounded corners and a shadow.
package com.qmuiteam.qmui.layout;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

public class QMUILinearLayout extends LinearLayout {

    public static final int HIDE_RADIUS_SIDE_TOP = 1;
    public static final int HIDE_RADIUS_SIDE_BOTTOM = 3;

    private int mRadius;
    private int mHideRadiusSide;
    private float mShadowAlpha = 1f;

    public QMUILinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int w = view.getWidth();
                int h = view.getHeight();
                // A hidden side is pushed out by the radius, so only the other side's corners round.
                int top = mHideRadiusSide == HIDE_RADIUS_SIDE_TOP ? -mRadius : 0;
                int bottom = mHideRadiusSide == HIDE_RADIUS_SIDE_BOTTOM ? h + mRadius : h;
                outline.setRoundRect(0, top, w, bottom, mRadius);
                outline.setAlpha(mShadowAlpha);
            }
        });
    }

    public void setRadius(int radius) {
        setRadius(radius, 0);
    }

    /**
     * Only the top (1) and bottom (3) values of hideRadiusSide are handled here, and any other
     * value rounds all four corners; QMUI also hides the radius on the left or right side.
     */
    public void setRadius(int radius, int hideRadiusSide) {
        mRadius = radius;
        mHideRadiusSide = hideRadiusSide;
        setClipToOutline(radius > 0);
        invalidateOutline();
    }

    public void setRadiusAndShadow(int radius, int shadowElevation, float shadowAlpha) {
        setShadowAlpha(shadowAlpha);
        setShadowElevation(shadowElevation);
        setRadius(radius);
    }

    public void setShadowElevation(int elevation) {
        setElevation(elevation);
    }

    public void setShadowAlpha(float shadowAlpha) {
        mShadowAlpha = shadowAlpha;
        invalidateOutline();
    }

    public void setShadowColor(int color) {
        setOutlineAmbientShadowColor(color);
        setOutlineSpotShadowColor(color);
    }
}
