// Stand-in for QMUI 1.x QMUITabSegment (no registry serves QMUI 1.x): equal-width tabs with icon and text, kept in step with a ViewPager.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QMUITabSegment extends LinearLayout {

    private final List<Tab> mTabs = new ArrayList<>();
    private int mDefaultNormalColor = Color.GRAY;
    private int mDefaultSelectedColor = Color.BLUE;
    private int mSelectedIndex = -1;
    private ViewPager mViewPager;

    public QMUITabSegment(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setDefaultNormalColor(int color) {
        mDefaultNormalColor = color;
    }

    public void setDefaultSelectedColor(int color) {
        mDefaultSelectedColor = color;
    }

    public QMUITabSegment addTab(Tab tab) {
        final int index = mTabs.size();
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(tab.mText);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(index);
            }
        });
        tab.mView = view;
        mTabs.add(tab);
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        updateTab(index);
        return this;
    }

    /**
     * Binds the tabs to pager both ways: a tapped tab moves the pager and a page change selects
     * its tab. With useAdapterTitle the tabs are rebuilt from the adapter's page titles.
     */
    public void setupWithViewPager(ViewPager viewPager, boolean useAdapterTitle) {
        mViewPager = viewPager;
        // The page titles are read only once, here; QMUI's segment also watches the adapter and
        // rebuilds its tabs when the data set changes, which this stub does not.
        if (useAdapterTitle) {
            PagerAdapter adapter = viewPager.getAdapter();
            mTabs.clear();
            removeAllViews();
            for (int i = 0; i < adapter.getCount(); i++) {
                addTab(new Tab(adapter.getPageTitle(i)));
            }
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(viewPager.getCurrentItem());
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void selectTab(int index) {
        select(index);
        if (mViewPager != null) {
            mViewPager.setCurrentItem(index);
        }
    }

    private void select(int index) {
        mSelectedIndex = index;
        for (int i = 0; i < mTabs.size(); i++) {
            updateTab(i);
        }
    }

    private void updateTab(int index) {
        Tab tab = mTabs.get(index);
        boolean selected = index == mSelectedIndex;
        int color = selected ? tab.mSelectedColor : tab.mNormalColor;
        tab.mView.setTextColor(color != Tab.USE_TAB_SEGMENT ? color : selected ? mDefaultSelectedColor : mDefaultNormalColor);
        tab.mView.setSelected(selected);
        Drawable icon = selected && tab.mSelectedIcon != null ? tab.mSelectedIcon : tab.mNormalIcon;
        tab.mView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
    }

    public static class Tab {
        static final int USE_TAB_SEGMENT = Integer.MIN_VALUE;

        private final Drawable mNormalIcon;
        private final Drawable mSelectedIcon;
        private final CharSequence mText;
        private int mNormalColor = USE_TAB_SEGMENT;
        private int mSelectedColor = USE_TAB_SEGMENT;
        private TextView mView;

        public Tab(CharSequence text) {
            this(null, null, text, false);
        }

        /**
         * dynamicChangeIconColor is taken for the API; the stand-in shows the icons as given.
         */
        public Tab(Drawable normalIcon, Drawable selectedIcon, CharSequence text, boolean dynamicChangeIconColor) {
            mNormalIcon = normalIcon;
            mSelectedIcon = selectedIcon;
            mText = text;
        }

        public void setTextColor(int normalColor, int selectedColor) {
            mNormalColor = normalColor;
            mSelectedColor = selectedColor;
        }
    }
}
