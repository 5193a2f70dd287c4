/*
 * Robolectric UI tests that drive a class's detail page through real clicks, long-click menus and
 * dialogs, then check the results against the RecordFileManager singleton, the RecordDbManager
 * change records and files on disk. open() launches the app and taps the first class row. It
 * stores the activity, manager, decor view and class in fields that fileMenu() and both tests
 * read, so each test calls open() before anything else. subClassesAndCover() adds, selects,
 * renames and deletes a sub-class and then sets a cover image. renameMoveDelete() renames a file,
 * moves two files into another sub-class and deletes the rest one at a time and through the edit
 * panel.
 */
package ltd.onestep.jzy.fragment.classify;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import ltd.onestep.jzy.Launch;
import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.common.AddSubClsView;
import ltd.onestep.jzy.common.MoveToClassifyView;
import ltd.onestep.jzy.database.RecordDbManager;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Classify;
import ltd.onestep.jzy.database.models.DbChangeInfo;
import ltd.onestep.jzy.database.models.SubClassify;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FiledetailFragmentTest {
    /**
     * These four fields stay null until open() runs, so fileMenu() and every assertion depend on
     * open() having been called first.
     */
    private MainActivity a;
    private RecordFileManager fm;
    private View page;
    private Classify cls;

    /** The app started with n files in the first class, that class open. */
    private void open(int n) throws Exception {
        a = Launch.start(n);
        fm = RecordFileManager.getInstance();
        page = a.getWindow().getDecorView();
        // The first class of the current root is the same one whose row is clicked next, so
        // assertions on cls describe the page that is open.
        cls = fm.getCurrentRootClassfiy().getClassifies().get(0);
        Launch.row(page.findViewById(R.id.recyclerView), 0).performClick();
        Launch.settle(600);
    }

    private void fileMenu(int file, int item) throws Exception {
        // The file index is shifted by one because row 0 of the detail list is the header, so
        // fileMenu(0, 2) long-clicks row 1, the first file, and then picks the third menu entry.
        Launch.row(page.findViewById(R.id.recyclerView), file + 1).performLongClick();
        Launch.menu(item);
    }

    @Test
    public void subClassesAndCover() throws Exception {
        // No files are needed here, because only the sub-class sheet and the cover are exercised.
        open(0);
        page.findViewById(R.id.subcls_list).performClick();
        Launch.settle(600);
        AddSubClsView sheet = Launch.overlay(a, AddSubClsView.class);
        View list = sheet.findViewById(R.id.subcls_recyclerview);
        sheet.findViewById(R.id.add_btn).performClick();
        Launch.settle(600);
        // The newly added entry is edited in row 0 of the sheet, and sending the Done editor
        // action commits the typed name.
        EditText name = Launch.row(list, 0).findViewById(R.id.title_txt);
        name.setText("Part B");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Launch.settle(600);
        // The count of two is the sub-class the class already had plus Part B, which is stored at
        // index 1 and shown in row 1 of the sheet.
        assertEquals(2, cls.getSubClassifies().size());
        SubClassify partB = cls.getSubClassifies().get(1);
        assertEquals("Part B", partB.getClsname());
        // Each pending create-sub change record must carry Part B's pathid, which ties the
        // recorded creation to this sub-class.
        for (DbChangeInfo c : RecordDbManager.getInstance(a).getChangeFilesWithStates(DbChangeInfo.STATUS_CREATE_SUB)) {
            assertEquals(partB.getPathid(), c.getFileid());
        }

        // Clicking the row's view_layout selects the sub-class, and the subcls_list header then
        // shows its name.
        Launch.row(list, 1).findViewById(R.id.view_layout).performClick();
        Launch.settle(600);
        assertEquals(partB, fm.getCurrentSubClassify());
        assertEquals("Part B", ((TextView) page.findViewById(R.id.subcls_list)).getText().toString());

        page.findViewById(R.id.subcls_list).performClick();
        Launch.settle(600);
        // Menu entry 0 renames the sub-class. The result is read back by pathid through
        // findSubClassify rather than from the partB reference.
        Launch.row(list, 1).findViewById(R.id.view_layout).performLongClick();
        Launch.menu(0);
        Launch.dialogType("Part C");
        Launch.dialogAction(a.getString(R.string.modify));
        assertEquals("Part C", fm.findSubClassify(partB.getPathid()).getClsname());

        Launch.row(list, 1).findViewById(R.id.view_layout).performLongClick();
        // Menu entry 1 deletes the sub-class. After that, findSubClassify returns null and no
        // create-sub change remains, so a sub-class that is created and then deleted leaves no
        // pending create record.
        Launch.menu(1);
        Launch.dialogAction(a.getString(R.string.delete));
        assertNull(fm.findSubClassify(partB.getPathid()));
        assertTrue(RecordDbManager.getInstance(a).getChangeFilesWithStates(DbChangeInfo.STATUS_CREATE_SUB).isEmpty());

        // The three bytes are not a real image; the assertions check only the stored cover name
        // and that a file named after the class exists.
        File png = new File(a.getCacheDir(), "cover.png");
        Files.write(png.toPath(), new byte[]{1, 2, 3});
        page.findViewById(R.id.cover_img).performClick();
        Launch.dialogAction(a.getString(R.string.changecover));
        // The picker started by the changecover action is answered with RESULT_OK and the file's
        // Uri, as a system picker would answer it.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Launch.settle(600);
        // The cover is stored as the class pathid plus ".jpg", both in the model and as a file in
        // getCurrentPath().
        assertEquals(cls.getPathid() + ".jpg", fm.findClassify(cls.getPathid()).getCoverName());
        assertTrue(new File(fm.getCurrentPath(), cls.getPathid() + ".jpg").exists());
    }

    @Test
    public void renameMoveDelete() throws Exception {
        // Four files are created. The ids are captured before anything changes, so the files can
        // be looked up after rows reorder or move away.
        open(4);
        SubClassify sub = cls.getSubClassifies().get(0), target = new SubClassify();
        // The Archive sub-class is added through the manager rather than the UI, so it exists as a
        // move destination before the file menu is used.
        target.setParent(cls);
        target.setClsname("Archive");
        fm.addSubClassify(target, true);
        String take3 = sub.getFilesWithOrder().get(0).getFileid(), take2 = sub.getFilesWithOrder().get(1).getFileid();

        fileMenu(0, 2);
        Launch.dialogType("Interview");
        Launch.dialogAction(a.getString(R.string.modify));
        assertEquals("Interview", fm.findFile(take3).getFilename());
        // The in-memory name has no extension, while the database record keeps the ".mp3" suffix.
        assertEquals("Interview.mp3", RecordDbManager.getInstance(a).getFileinfoWithID(take3).getFilename());

        for (String id : new String[]{take3, take2}) {
            // Each pass uses row 1 (file 0). Once take3 has moved to Archive it leaves this list,
            // so take2 becomes the first file for the second pass.
            fileMenu(0, 1);
            MoveToClassifyView move = Launch.overlay(a, MoveToClassifyView.class);
            // Choosing class row 0 loads its sub-classes. Archive is then picked through the
            // parent of its label, and the movetochoosecls text confirms the move.
            Launch.row(move.findViewById(R.id.cls_recyclerView), 0).performClick();
            Launch.settle(600);
            ((View) Launch.text(move.findViewById(R.id.sub_cls_recyclerView), "Archive").getParent()).performClick();
            Launch.text(move, a.getString(R.string.movetochoosecls)).performClick();
            Launch.settle(600);
            assertEquals(target, fm.findFile(id).getParent());
        }

        // Menu entry 3 deletes the first file. That leaves 4 − 2 moved − 1 deleted = 1 file on
        // this page and one entry in the trash.
        fileMenu(0, 3);
        Launch.dialogAction(a.getString(R.string.delete));
        Launch.settle(2000);
        assertEquals(1, fm.getAllTrashes().size());
        assertEquals(3, ((RecyclerView) page.findViewById(R.id.recyclerView)).getAdapter().getItemCount()); // the header, one file, the spacer

        // The header's edit_btn shows edit_panel. Row 1, the last remaining file, is selected, and
        // delete_btn trashes the selection.
        Launch.row(page.findViewById(R.id.recyclerView), 0).findViewById(R.id.edit_btn).performClick();
        Launch.settle(600);
        assertTrue(page.findViewById(R.id.edit_panel).isShown());
        Launch.row(page.findViewById(R.id.recyclerView), 1).performClick();
        page.findViewById(R.id.delete_btn).performClick();
        Launch.dialogAction(a.getString(R.string.delete));
        Launch.settle(2000);
        // The trash now holds two files, and the two files in Archive are all that remain of the
        // original four.
        assertEquals(2, fm.getAllTrashes().size());
        assertEquals(2, fm.getAllFiles().size());
    }
}
