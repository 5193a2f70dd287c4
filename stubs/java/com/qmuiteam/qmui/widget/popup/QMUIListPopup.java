// Stand-in for QMUI 1.x QMUIListPopup (no registry serves QMUI 1.x): a PopupWindow listing an adapter's items next to an anchor view.
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

public class QMUIListPopup extends PopupWindow {

    private static final int DIRECTION_TOP = 0;

    private final Context mContext;
    private final BaseAdapter mAdapter;
    private int mMaxHeight;
    private int mPreferredDirection = DIRECTION_TOP;
    private int mOffsetYWhenTop;
    private int mOffsetYWhenBottom;

    /**
     * direction is where QMUI draws the popup's arrow; the stand-in draws none.
     */
    public QMUIListPopup(Context context, int direction, BaseAdapter adapter) {
        super(context);
        mContext = context;
        mAdapter = adapter;
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void create(int width, int maxHeight, AdapterView.OnItemClickListener onItemClickListener) {
        ListView listView = new ListView(mContext);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setVerticalScrollBarEnabled(false);
        setContentView(listView);
        setWidth(width);
        mMaxHeight = maxHeight;
    }

    public void setPositionOffsetYWhenTop(int offsetYWhenTop) {
        mOffsetYWhenTop = offsetYWhenTop;
    }

    public void setPositionOffsetYWhenBottom(int offsetYWhenBottom) {
        mOffsetYWhenBottom = offsetYWhenBottom;
    }

    /**
     * Every QMUI animation style grows the popup in; the dialog animation stands in for them.
     */
    public void setAnimStyle(int animStyle) {
        setAnimationStyle(android.R.style.Animation_Dialog);
    }

    /**
     * 0 puts the popup above the anchor, 1 below; it goes to the other side when it does not fit.
     */
    public void setPreferredDirection(int direction) {
        mPreferredDirection = direction;
    }

    public void show(View parent, View anchorView) {
        getContentView().measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(mMaxHeight, View.MeasureSpec.AT_MOST));
        int height = getContentView().getMeasuredHeight();
        setHeight(height);
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int top = location[1] - height + mOffsetYWhenTop;
        int bottom = location[1] + anchorView.getHeight() + mOffsetYWhenBottom;
        boolean above = mPreferredDirection == DIRECTION_TOP
                ? top >= 0
                : bottom + height > QMUIDisplayHelper.getScreenHeight(mContext);
        int x = Math.max(0, location[0] + (anchorView.getWidth() - getWidth()) / 2);
        showAtLocation(parent, Gravity.NO_GRAVITY, x, above ? top : bottom);
    }
}
