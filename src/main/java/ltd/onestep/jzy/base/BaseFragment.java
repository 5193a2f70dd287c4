package ltd.onestep.jzy.base;

import com.qmuiteam.qmui.arch.QMUIFragment;

/**
 * Common base for the app's fragments; adds nothing to QMUIFragment.
 */
public abstract class BaseFragment extends QMUIFragment {
}
