// Stand-in for QMUI 1.x QMUIDialogAction (no registry serves QMUI 1.x): a dialog's action button.
package com.qmuiteam.qmui.widget.dialog;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

import ltd.onestep.jzy.R;

public class QMUIDialogAction {

    public static final int ACTION_PROP_POSITIVE = 0;
    public static final int ACTION_PROP_NEUTRAL = 1;
    public static final int ACTION_PROP_NEGATIVE = 2;

    private final int mIconRes;
    private final CharSequence mText;
    private final int mProp;
    private final ActionListener mListener;

    QMUIDialogAction(int iconRes, CharSequence text, int prop, ActionListener listener) {
        mIconRes = iconRes;
        mText = text;
        mProp = prop;
        mListener = listener;
    }

    /**
     * A button that calls the listener with the dialog and this action's index; the listener
     * dismisses the dialog if it should close.
     */
    Button buildView(Context context, final QMUIDialog dialog, final int index) {
        Button button = new Button(context);
        button.setText(mText);
        button.setBackground(null);
        button.setCompoundDrawablesWithIntrinsicBounds(mIconRes, 0, 0, 0);
        if (mProp == ACTION_PROP_NEGATIVE) {
            button.setTextColor(ContextCompat.getColor(context, R.color.qmui_config_color_red));
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(dialog, index);
            }
        });
        return button;
    }

    public interface ActionListener {
        void onClick(QMUIDialog dialog, int index);
    }
}
