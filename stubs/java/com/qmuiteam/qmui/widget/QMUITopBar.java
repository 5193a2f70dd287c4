// Stand-in for QMUI 1.x QMUITopBar (no registry serves QMUI 1.x): a bar with buttons added from the left and right and a centred title.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import ltd.onestep.jzy.R;

public class QMUITopBar extends RelativeLayout {

    private View mLastLeftView;
    private View mLastRightView;
    private TextView mTitleView;

    /**
     * No theme styling is applied: QMUI's top bar takes its height, background, separator and
     * button text colours from theme attributes, while this one keeps only what the layout XML
     * sets.
     */
    public QMUITopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QMUIAlphaImageButton addLeftBackImageButton() {
        return addLeftImageButton(R.drawable.qmui_icon_topbar_back, R.id.qmui_topbar_item_left_back);
    }

    public QMUIAlphaImageButton addLeftImageButton(int drawableResId, int viewId) {
        QMUIAlphaImageButton button = imageButton(drawableResId, viewId);
        mLastLeftView = addItem(button, mLastLeftView, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.RIGHT_OF);
        return button;
    }

    public QMUIAlphaImageButton addRightImageButton(int drawableResId, int viewId) {
        QMUIAlphaImageButton button = imageButton(drawableResId, viewId);
        mLastRightView = addItem(button, mLastRightView, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.LEFT_OF);
        return button;
    }

    public Button addLeftTextButton(int stringResId, int viewId) {
        Button button = textButton(stringResId, viewId);
        mLastLeftView = addItem(button, mLastLeftView, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.RIGHT_OF);
        return button;
    }

    public Button addRightTextButton(int stringResId, int viewId) {
        Button button = textButton(stringResId, viewId);
        mLastRightView = addItem(button, mLastRightView, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.LEFT_OF);
        return button;
    }

    public TextView setTitle(int resId) {
        return setTitle(getContext().getString(resId));
    }

    public TextView setTitle(String title) {
        if (mTitleView == null) {
            mTitleView = new TextView(getContext());
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            mTitleView.setSingleLine(true);
            mTitleView.setEllipsize(TextUtils.TruncateAt.END);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(mTitleView, lp);
        }
        mTitleView.setText(title);
        return mTitleView;
    }

    public void removeCenterViewAndTitleView() {
        removeView(mTitleView);
        mTitleView = null;
    }

    private QMUIAlphaImageButton imageButton(int drawableResId, int viewId) {
        QMUIAlphaImageButton button = new QMUIAlphaImageButton(getContext());
        button.setId(viewId);
        button.setImageResource(drawableResId);
        button.setBackground(null);
        return button;
    }

    private Button textButton(int stringResId, int viewId) {
        Button button = new Button(getContext());
        button.setId(viewId);
        button.setText(stringResId);
        button.setBackground(null);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return button;
    }

    /**
     * Adds item at the parent's edge or next to the last item added on that side.
     */
    private View addItem(View item, View last, int edgeRule, int besideRule) {
        int padding = QMUIDisplayHelper.dp2px(getContext(), 12);
        item.setPadding(padding, 0, padding, 0);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        if (last == null) {
            lp.addRule(edgeRule);
        } else {
            lp.addRule(besideRule, last.getId());
        }
        item.setLayoutParams(lp);
        addView(item);
        return item;
    }
}
