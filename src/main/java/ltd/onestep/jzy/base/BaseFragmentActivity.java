/*
 * Common abstract base for the app's QMUI fragment-hosting activities.
 */
package ltd.onestep.jzy.base;

import com.qmuiteam.qmui.arch.QMUIFragmentActivity;

public abstract class BaseFragmentActivity extends QMUIFragmentActivity {
}
