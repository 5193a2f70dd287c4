// Stand-in for QMUI 1.x QMUISpanTouchFixTextView (no registry serves QMUI 1.x): a TextView whose clickable spans take taps while other touches go to the parent.
package com.qmuiteam.qmui.widget.textview;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class QMUISpanTouchFixTextView extends TextView {

    public QMUISpanTouchFixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMovementMethodDefault() {
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * With true the view itself is not clickable, so a touch outside a span reaches the parent.
     */
    public void setNeedForceEventToParent(boolean needForceEventToParent) {
        setFocusable(!needForceEventToParent);
        setClickable(!needForceEventToParent);
        setLongClickable(!needForceEventToParent);
    }
}
