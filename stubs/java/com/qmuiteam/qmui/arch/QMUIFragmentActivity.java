// Stand-in for QMUI 1.x QMUIFragmentActivity (no registry serves QMUI 1.x): hosts QMUIFragments in a container it creates.
package com.qmuiteam.qmui.arch;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

public abstract class QMUIFragmentActivity extends AppCompatActivity {

    protected abstract int getContextViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(getContextViewId());
        setContentView(container);
    }

    public QMUIFragment getCurrentFragment() {
        return (QMUIFragment) getSupportFragmentManager().findFragmentById(getContextViewId());
    }

    public void startFragment(QMUIFragment fragment) {
        String tag = fragment.getClass().getSimpleName();
        getSupportFragmentManager().beginTransaction()
                .replace(getContextViewId(), fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * Starts fragment and drops the current one from the back stack, so back skips it.
     */
    public void startFragmentAndDestroyCurrent(QMUIFragment fragment, boolean useNewTransitionConfigWhenPop) {
        getSupportFragmentManager().popBackStackImmediate();
        startFragment(fragment);
    }

    /**
     * Pops the current fragment and hands its result to the fragment that started it for one;
     * with one fragment or none left, finishes the activity.
     */
    public void popBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() <= 1) {
            finish();
            return;
        }
        QMUIFragment current = getCurrentFragment();
        fm.popBackStackImmediate();
        if (current != null) {
            current.deliverResultToSource();
        }
    }

    @Override
    public void onBackPressed() {
        QMUIFragment fragment = getCurrentFragment();
        if (fragment == null) {
            super.onBackPressed();
        } else {
            fragment.popBackStack();
        }
    }
}
