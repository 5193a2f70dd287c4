/*
 * Checks the home screen after a fresh launch: the four tabs and their labels, that the fourth tab
 * shows the delete setting, and the first-run agreement overlay. Declining once keeps the overlay
 * up as a second prompt. Accepting removes it and sets the user info's flag.
 */
package ltd.onestep.jzy.activity;

import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ltd.onestep.jzy.Launch;
import ltd.onestep.jzy.R;
import ltd.onestep.jzy.common.AgreementView;
import ltd.onestep.jzy.database.RecordFileManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void homeTabsAndFirstRunAgreement() throws Exception {
        MainActivity a = Launch.start();
        ViewGroup tabs = a.findViewById(R.id.tabs);
        int[] names = {R.string.Index, R.string.Recent, R.string.Search, R.string.usercenter};
        assertEquals(4, tabs.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(a.getString(names[i]), ((TextView) tabs.getChildAt(i)).getText().toString());
        }
        // The settle lets the tab's page attach, because isShown is only true once it is laid into
        // the shown window.
        tabs.getChildAt(3).performClick();
        Launch.settle(600);
        assertTrue(a.findViewById(R.id.setting_delete).isShown());

        AgreementView agreement = Launch.overlay(a, AgreementView.class);
        assertTrue(agreement.isShown());
        // The first No does not exit. It changes the title to the second prompt and relabels the
        // same button as the exit action.
        agreement.findViewById(R.id.btnNO).performClick();
        assertEquals(a.getString(R.string.agreetitle2), ((TextView) agreement.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(a.getString(R.string.agree_exit), ((TextView) agreement.findViewById(R.id.btnNO)).getText().toString());
        agreement.findViewById(R.id.btnYES).performClick();
        Launch.settle(1000);
        assertNull(Launch.overlay(a, AgreementView.class));
        assertTrue(RecordFileManager.getInstance().getUserinfo().isShowagree());
        // A reload after acceptance must not add the overlay again, so the saved flag is what
        // decides it.
        a.reloadData();
        Launch.settle(600);
        assertNull(Launch.overlay(a, AgreementView.class));
    }
}
