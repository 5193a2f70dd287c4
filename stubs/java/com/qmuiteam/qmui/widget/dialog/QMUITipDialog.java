// Stand-in for QMUI 1.x QMUITipDialog (no registry serves QMUI 1.x): a small dialog with a loading or info icon and a tip word.
package com.qmuiteam.qmui.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUILoadingView;

import ltd.onestep.jzy.R;

public class QMUITipDialog extends android.app.Dialog {

    private QMUITipDialog(Context context) {
        super(context, R.style.QMUI_Dialog);
    }

    public static class Builder {
        public static final int ICON_TYPE_LOADING = 1;
        public static final int ICON_TYPE_INFO = 4;

        private final Context mContext;
        private int mIconType;
        private CharSequence mTipWord;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setIconType(int iconType) {
            mIconType = iconType;
            return this;
        }

        public Builder setTipWord(CharSequence tipWord) {
            mTipWord = tipWord;
            return this;
        }

        public QMUITipDialog create() {
            return create(true);
        }

        public QMUITipDialog create(boolean cancelable) {
            QMUITipDialog dialog = new QMUITipDialog(mContext);
            dialog.setCancelable(cancelable);
            int padding = QMUIDisplayHelper.dp2px(mContext, 16);
            int iconSize = QMUIDisplayHelper.dp2px(mContext, 32);
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER_HORIZONTAL);
            root.setPadding(padding, padding, padding, padding);
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xE6000000);
            background.setCornerRadius(QMUIDisplayHelper.dp2px(mContext, 12));
            root.setBackground(background);
            // Only the loading (1) and info (4) types get an icon in this stub: QMUI's success (2)
            // and fail (3) types show none here, and info uses the platform's info drawable rather
            // than QMUI's own.
            if (mIconType == ICON_TYPE_LOADING) {
                root.addView(new QMUILoadingView(mContext), iconSize, iconSize);
            } else if (mIconType == ICON_TYPE_INFO) {
                ImageView icon = new ImageView(mContext);
                icon.setImageResource(android.R.drawable.ic_dialog_info);
                root.addView(icon, iconSize, iconSize);
            }
            if (!TextUtils.isEmpty(mTipWord)) {
                TextView tip = new TextView(mContext);
                tip.setText(mTipWord);
                tip.setTextColor(Color.WHITE);
                tip.setPadding(0, padding / 2, 0, 0);
                root.addView(tip);
            }
            dialog.setContentView(root);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            return dialog;
        }
    }
}
