// Stand-in for QMUI 1.x QMUITouchableSpan (no registry serves QMUI 1.x): a coloured ClickableSpan without underline.
package com.qmuiteam.qmui.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public abstract class QMUITouchableSpan extends ClickableSpan {

    private final int mNormalTextColor;
    private final int mNormalBackgroundColor;

    /**
     * The pressed colours are taken for the API; the stand-in draws the normal ones.
     */
    public QMUITouchableSpan(int normalTextColor, int pressedTextColor, int normalBackgroundColor, int pressedBackgroundColor) {
        mNormalTextColor = normalTextColor;
        mNormalBackgroundColor = normalBackgroundColor;
    }

    public abstract void onSpanClick(View widget);

    @Override
    public final void onClick(View widget) {
        onSpanClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mNormalTextColor);
        ds.bgColor = mNormalBackgroundColor;
        ds.setUnderlineText(false);
    }
}
