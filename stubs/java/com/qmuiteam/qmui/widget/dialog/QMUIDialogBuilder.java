// Stand-in for QMUI 1.x QMUIDialogBuilder (no registry serves QMUI 1.x): the self-typed base of the dialog builders (title, content, actions).
package com.qmuiteam.qmui.widget.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.ArrayList;
import java.util.List;

import ltd.onestep.jzy.R;

/**
 * Collects a title, cancel flags and actions through self-typed setters, then create builds a
 * padded vertical layout: the title when non-empty, the subclass's onCreateContent views, and a
 * right-aligned row of action buttons, sized to four fifths of the screen width; getTitleView
 * stays null until create runs with a title.
 */
public abstract class QMUIDialogBuilder<T extends QMUIDialogBuilder> {

    protected final Context mContext;
    private String mTitle;
    private boolean mCancelable = true;
    private boolean mCanceledOnTouchOutside = true;
    private final List<QMUIDialogAction> mActions = new ArrayList<>();
    private TextView mTitleView;

    public QMUIDialogBuilder(Context context) {
        mContext = context;
    }

    public T setTitle(String title) {
        mTitle = title;
        return (T) this;
    }

    public T setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return (T) this;
    }

    public T setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        mCanceledOnTouchOutside = canceledOnTouchOutside;
        return (T) this;
    }

    public T addAction(CharSequence text, QMUIDialogAction.ActionListener listener) {
        return addAction(0, text, listener);
    }

    public T addAction(int iconRes, CharSequence text, QMUIDialogAction.ActionListener listener) {
        return addAction(iconRes, text, QMUIDialogAction.ACTION_PROP_NEUTRAL, listener);
    }

    public T addAction(int iconRes, CharSequence text, int prop, QMUIDialogAction.ActionListener listener) {
        mActions.add(new QMUIDialogAction(iconRes, text, prop, listener));
        return (T) this;
    }

    public QMUIDialog create() {
        return create(R.style.QMUI_Dialog);
    }

    /**
     * Builds the dialog: title (when set), the builder's content, then the actions in a row.
     */
    public QMUIDialog create(int style) {
        QMUIDialog dialog = new QMUIDialog(mContext, style);
        int padding = QMUIDisplayHelper.dp2px(mContext, 20);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, 0);
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleView = new TextView(mContext);
            mTitleView.setText(mTitle);
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
            root.addView(mTitleView);
        }
        onCreateContent(dialog, root);
        LinearLayout actions = new LinearLayout(mContext);
        actions.setGravity(Gravity.END);
        for (int i = 0; i < mActions.size(); i++) {
            actions.addView(mActions.get(i).buildView(mContext, dialog, i));
        }
        root.addView(actions, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root, new ViewGroup.LayoutParams(QMUIDisplayHelper.getScreenWidth(mContext) * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(mCancelable);
        dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        return dialog;
    }

    protected abstract void onCreateContent(QMUIDialog dialog, ViewGroup parent);

    public TextView getTitleView() {
        return mTitleView;
    }
}
