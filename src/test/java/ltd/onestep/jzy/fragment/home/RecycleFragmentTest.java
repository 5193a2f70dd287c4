/*
 * Robolectric test of the recycle bin. Five files are deleted through the manager, and tab 3
 * followed by setting_delete opens the bin page. The test then checks four actions against the
 * manager's trash and file lists, the database status and the file on disk: a single restore, a
 * permanent delete, restoring a selection in edit mode, and deleting everything.
 */
package ltd.onestep.jzy.fragment.home;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import ltd.onestep.jzy.Launch;
import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.database.RecordDbManager;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.DbFileinfo;
import ltd.onestep.jzy.database.models.Fileinfo;

@RunWith(RobolectricTestRunner.class)
public class RecycleFragmentTest {
    @Test
    public void restoreAndRemove() throws Exception {
        MainActivity a = Launch.start(5);
        RecordFileManager fm = RecordFileManager.getInstance();
        // The loop walks a copy, so it does not depend on whether deleteFile alters the list that
        // getAllFiles returns.
        for (Fileinfo f : new ArrayList<>(fm.getAllFiles())) {
            fm.deleteFile(f);
        }
        View page = a.getWindow().getDecorView();
        ((ViewGroup) page.findViewById(R.id.tabs)).getChildAt(3).performClick();
        Launch.settle(600);
        page.findViewById(R.id.setting_delete).performClick();
        Launch.settle(600);
        RecyclerView list = page.findViewById(R.id.recyclerecyclerView);
        assertEquals(5, list.getAdapter().getItemCount());

        // Row 0 is taken to be the first trash entry. After it is restored, its database record is
        // back at STATUS_NOLMAL.
        String first = fm.getAllTrashes().get(0).getFileid();
        Launch.row(list, 0).performLongClick();
        Launch.menu(0);
        Launch.settle(1000);
        assertEquals(4, fm.getAllTrashes().size());
        assertEquals(DbFileinfo.STATUS_NOLMAL, RecordDbManager.getInstance(a).getFileinfoWithID(first).getStatus());

        // The file behind row 0 is found by matching the displayed name to a trash entry, so its
        // file on disk can be checked after the permanent delete.
        String name = ((TextView) Launch.row(list, 0).findViewById(R.id.filename_txt)).getText().toString();
        File second = null;
        for (Fileinfo f : fm.getAllTrashes()) {
            if (f.getFilename().equals(name)) second = f.getFile();
        }
        Launch.row(list, 0).performLongClick();
        Launch.menu(1);
        Launch.dialogAction(a.getString(R.string.delete));
        Launch.settle(1000);
        assertEquals(3, fm.getAllTrashes().size());
        assertFalse(second.exists());

        // Edit mode shows left_btn and right_btn. With a row selected, the right button reads
        // restore, and with nothing selected it reads restoreallfile.
        page.findViewById(R.id.btn_edit).performClick();
        Launch.settle(600);
        View left = page.findViewById(R.id.left_btn), right = page.findViewById(R.id.right_btn);
        assertTrue(left.isShown());
        Launch.row(list, 1).performClick();
        assertEquals(a.getString(R.string.restore), ((TextView) right).getText().toString());
        right.performClick();
        Launch.settle(1000);
        // The counts follow from 3 trashed − 1 restored = 2 left, and 1 file restored earlier + 1
        // now = 2 files.
        assertEquals(2, fm.getAllTrashes().size());
        assertEquals(2, fm.getAllFiles().size());
        assertEquals(a.getString(R.string.restoreallfile), ((TextView) right).getText().toString());

        // The left button deletes every remaining trash entry once the dialog is confirmed, which
        // empties both the trash and the list.
        left.performClick();
        Launch.dialogAction(a.getString(R.string.delete));
        Launch.settle(1000);
        assertTrue(fm.getAllTrashes().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
