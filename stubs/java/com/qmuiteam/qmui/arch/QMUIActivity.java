// Stand-in for QMUI 1.x QMUIActivity (no registry serves QMUI 1.x): an AppCompatActivity whose content may draw under the status bar.
package com.qmuiteam.qmui.arch;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class QMUIActivity extends AppCompatActivity {

    @Override
    public void setContentView(View view) {
        view.setFitsSystemWindows(!translucentFull());
        super.setContentView(view);
    }

    /**
     * @return true to draw under the status bar
     */
    protected boolean translucentFull() {
        return false;
    }
}
