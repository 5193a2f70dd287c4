// Stand-in for QMUI 1.x QMUIEmptyView (no registry serves QMUI 1.x): a centred title and detail line shown when a list is empty.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QMUIEmptyView extends LinearLayout {

    private final TextView mTitleView;
    private final TextView mDetailView;

    /**
     * Only a title and a detail line are built here; QMUI's empty view also has a loading spinner
     * and a button.
     */
    public QMUIEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mTitleView = new TextView(context);
        mTitleView.setTextSize(16);
        mTitleView.setGravity(Gravity.CENTER);
        mDetailView = new TextView(context);
        mDetailView.setGravity(Gravity.CENTER);
        addView(mTitleView);
        addView(mDetailView);
    }

    public void show(String titleText, String detailText) {
        mTitleView.setText(titleText);
        mDetailView.setText(detailText);
        mDetailView.setVisibility(TextUtils.isEmpty(detailText) ? GONE : VISIBLE);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
