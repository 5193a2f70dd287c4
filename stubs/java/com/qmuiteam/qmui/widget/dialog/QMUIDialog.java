// Stand-in for QMUI 1.x QMUIDialog (no registry serves QMUI 1.x): a Dialog and its message, text-input, custom-layout and item-list builders.
package com.qmuiteam.qmui.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

public class QMUIDialog extends android.app.Dialog {

    public QMUIDialog(Context context, int styleRes) {
        super(context, styleRes);
    }

    public static class MessageDialogBuilder extends QMUIDialogBuilder<MessageDialogBuilder> {
        private CharSequence mMessage;
        private TextView mTextView;

        public MessageDialogBuilder(Context context) {
            super(context);
        }

        public MessageDialogBuilder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public MessageDialogBuilder setMessage(int resId) {
            return setMessage(mContext.getString(resId));
        }

        @Override
        protected void onCreateContent(QMUIDialog dialog, ViewGroup parent) {
            if (!TextUtils.isEmpty(mMessage)) {
                mTextView = new TextView(mContext);
                mTextView.setText(mMessage);
                mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                mTextView.setPadding(0, QMUIDisplayHelper.dp2px(mContext, 12), 0, 0);
                parent.addView(mTextView);
            }
        }

        /**
         * The message's view after create(); null without a message.
         */
        public TextView getTextView() {
            return mTextView;
        }
    }

    /**
     * QMUI's builder also takes a placeholder hint, which this one lacks.
     */
    public static class EditTextDialogBuilder extends QMUIDialogBuilder<EditTextDialogBuilder> {
        private CharSequence mDefaultText;
        private int mInputType = InputType.TYPE_CLASS_TEXT;
        private EditText mEditText;

        public EditTextDialogBuilder(Context context) {
            super(context);
        }

        public EditTextDialogBuilder setDefaultText(CharSequence defaultText) {
            mDefaultText = defaultText;
            return this;
        }

        public EditTextDialogBuilder setInputType(int inputType) {
            mInputType = inputType;
            return this;
        }

        @Override
        protected void onCreateContent(QMUIDialog dialog, ViewGroup parent) {
            mEditText = new EditText(mContext);
            mEditText.setInputType(mInputType);
            mEditText.setText(mDefaultText);
            parent.addView(mEditText);
        }

        /**
         * The input field after create().
         */
        public EditText getEditText() {
            return mEditText;
        }
    }

    public static class CustomDialogBuilder extends QMUIDialogBuilder<CustomDialogBuilder> {
        private int mLayoutId;

        public CustomDialogBuilder(Context context) {
            super(context);
        }

        public CustomDialogBuilder setLayout(int layoutResId) {
            mLayoutId = layoutResId;
            return this;
        }

        @Override
        protected void onCreateContent(QMUIDialog dialog, ViewGroup parent) {
            parent.addView(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
        }
    }

    /**
     * Rows here are plain text with no checked index or check mark, unlike QMUI's checkable
     * dialog, which marks the chosen item.
     */
    public static class CheckableDialogBuilder extends QMUIDialogBuilder<CheckableDialogBuilder> {
        private CharSequence[] mItems;
        private DialogInterface.OnClickListener mListener;

        public CheckableDialogBuilder(Context context) {
            super(context);
        }

        /**
         * Tapping item i calls listener.onClick(dialog, i).
         */
        public CheckableDialogBuilder addItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            mItems = items;
            mListener = listener;
            return this;
        }

        @Override
        protected void onCreateContent(final QMUIDialog dialog, ViewGroup parent) {
            int padding = QMUIDisplayHelper.dp2px(mContext, 14);
            for (int i = 0; i < mItems.length; i++) {
                final int which = i;
                TextView item = new TextView(mContext);
                item.setText(mItems[i]);
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                item.setPadding(0, padding, 0, padding);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onClick(dialog, which);
                    }
                });
                parent.addView(item);
            }
        }
    }
}
