// Stand-in for QMUI 1.x QMUIKeyboardHelper (no registry serves QMUI 1.x): shows the soft keyboard.
package com.qmuiteam.qmui.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Focuses editText, then shows the soft keyboard now or 200 ms later.
 */
public class QMUIKeyboardHelper {

    private static final int SHOW_DELAY = 200;

    public static void showKeyboard(final EditText editText, boolean delay) {
        editText.requestFocus();
        Runnable show = new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        };
        if (delay) {
            editText.postDelayed(show, SHOW_DELAY);
        } else {
            show.run();
        }
    }
}
