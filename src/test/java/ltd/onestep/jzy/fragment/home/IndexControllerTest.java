/*
 * Robolectric tests of home-page management, starting with no files and checking the
 * RecordFileManager singleton and the visible row text after each step. cabinets() uses the
 * AddRootClsView sheet, opened from the clsname title, to add, rename, set a cover for, switch to
 * and delete a root class. classes() uses the AddClsView form to add, edit, open and delete a
 * class, and checks that a name already used by another class is refused both when editing and
 * when adding.
 */
package ltd.onestep.jzy.fragment.home;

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
import ltd.onestep.jzy.common.AddClsView;
import ltd.onestep.jzy.common.AddRootClsView;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Classify;
import ltd.onestep.jzy.database.models.RootClassify;
import ltd.onestep.jzy.fragment.classify.FiledetailFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndexControllerTest {
    @Test
    public void cabinets() throws Exception {
        MainActivity a = Launch.start(0);
        RecordFileManager fm = RecordFileManager.getInstance();
        View decor = a.getWindow().getDecorView();
        // Tapping the current root's name opens the sheet that lists every root class.
        decor.findViewById(R.id.clsname).performClick();
        Launch.settle(600);
        AddRootClsView sheet = Launch.overlay(a, AddRootClsView.class);
        View list = sheet.findViewById(R.id.subcls_recyclerview);
        sheet.findViewById(R.id.add_btn).performClick();
        Launch.settle(600);
        EditText name = Launch.row(list, 0).findViewById(R.id.title_txt);
        name.setText("Work");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Launch.settle(600);
        // Two root classes means the starting root plus Work at index 1, which is also row 1 of
        // the sheet.
        assertEquals(2, fm.getAllRootClassify().size());
        RootClassify work = fm.getAllRootClassify().get(1);
        assertEquals("Work", work.getClsname());

        Launch.row(list, 1).findViewById(R.id.view_layout).performLongClick();
        Launch.menu(0);
        Launch.dialogType("Office");
        Launch.dialogAction(a.getString(R.string.modify));
        assertEquals("Office", work.getClsname());
        // Checking the row text as well as the model proves the sheet's list was refreshed after
        // the rename.
        assertEquals("Office", ((TextView) Launch.row(list, 1).findViewById(R.id.title_txt)).getText().toString());

        File png = new File(a.getCacheDir(), "head.png");
        Files.write(png.toPath(), new byte[]{1, 2, 3});
        // Tapping the row's imgHead goes straight to the picker, without the dialog step the class
        // cover uses.
        Launch.row(list, 1).findViewById(R.id.imgHead).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Launch.settle(600);
        // The cover name is the root's pathid plus ".jpg", and the copied file lies in
        // getCurrentPath().
        assertEquals(work.getPathid() + ".jpg", work.getCovername());
        assertTrue(new File(fm.getCurrentPath(), work.getPathid() + ".jpg").exists());

        Launch.row(list, 1).findViewById(R.id.view_layout).performClick();
        Launch.settle(600);
        // Selecting the row makes Office the current root, and the clsname title follows it.
        assertEquals(work, fm.getCurrentRootClassfiy());
        assertEquals("Office", ((TextView) decor.findViewById(R.id.clsname)).getText().toString());

        decor.findViewById(R.id.clsname).performClick();
        Launch.settle(600);
        // Deleting the current root falls back to the remaining root at index 0, and the title
        // switches to that root's name.
        Launch.row(list, 1).findViewById(R.id.view_layout).performLongClick();
        Launch.menu(1);
        Launch.dialogAction(a.getString(R.string.delete));
        assertEquals(1, fm.getAllRootClassify().size());
        assertEquals(fm.getAllRootClassify().get(0), fm.getCurrentRootClassfiy());
        assertEquals(fm.getAllRootClassify().get(0).getClsname(), ((TextView) decor.findViewById(R.id.clsname)).getText().toString());
    }

    @Test
    public void classes() throws Exception {
        MainActivity a = Launch.start(0);
        RecordFileManager fm = RecordFileManager.getInstance();
        View decor = a.getWindow().getDecorView();
        RootClassify root = fm.getCurrentRootClassfiy();
        View list = decor.findViewById(R.id.recyclerView);
        // The home add_btn opens the AddClsView form for a new class in the current root.
        decor.findViewById(R.id.add_btn).performClick();
        Launch.settle(600);
        AddClsView form = Launch.overlay(a, AddClsView.class);
        ((EditText) form.findViewById(R.id.edit_cls_name)).setText("Meeting");
        // The assertions tie each colour button to a stored value: cls_color_3 gives "#D78FE6",
        // and later cls_color_5 gives "#57BDF7".
        form.findViewById(R.id.cls_color_3).performClick();
        form.findViewById(R.id.add_btn).performClick();
        Launch.settle(600);
        assertEquals(2, root.getClassifies().size());
        Classify meeting = root.getClassifies().get(1);
        assertEquals("Meeting", meeting.getClsname());
        assertEquals("#D78FE6", meeting.getBgColor());
        // A new class starts with one sub-class.
        assertEquals(1, meeting.getSubClassifies().size());
        // Home row 1 shows the class at index 1.
        assertEquals("Meeting", ((TextView) Launch.row(list, 1).findViewById(R.id.title_txt)).getText().toString());

        // Menu entry 0 edits the class. The form reference found when adding is reused, so its
        // fields are set through the same view.
        Launch.row(list, 1).performLongClick();
        Launch.menu(0);
        ((EditText) form.findViewById(R.id.edit_cls_name)).setText(root.getClassifies().get(0).getClsname());
        form.findViewById(R.id.add_btn).performClick();
        Launch.settle(600);
        assertEquals("Meeting", meeting.getClsname());
        assertNotNull(form.getParent());
        ((EditText) form.findViewById(R.id.edit_cls_name)).setText("Talks");
        form.findViewById(R.id.cls_color_5).performClick();
        form.findViewById(R.id.add_btn).performClick();
        Launch.settle(600);
        assertEquals("Talks", meeting.getClsname());
        assertEquals("#57BDF7", meeting.getBgColor());
        assertEquals("Talks", ((TextView) Launch.row(list, 1).findViewById(R.id.title_txt)).getText().toString());

        Launch.row(list, 1).performClick();
        Launch.settle(600);
        // Opening a class row puts FiledetailFragment in the recorder container and makes that
        // class current, and the back press returns to the home list.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.recorder) instanceof FiledetailFragment);
        assertEquals(meeting, fm.getCurrentClassify());
        a.onBackPressed();
        Launch.settle(600);

        Launch.row(list, 1).performLongClick();
        // Menu entry 1 deletes the class. One class remains, yet the adapter reports two items, so
        // the list has one row besides the classes.
        Launch.menu(1);
        Launch.dialogAction(a.getString(R.string.delete));
        assertEquals(1, root.getClassifies().size());
        assertEquals(2, ((RecyclerView) list).getAdapter().getItemCount());

        decor.findViewById(R.id.add_btn).performClick();
        Launch.settle(600);
        ((EditText) form.findViewById(R.id.edit_cls_name)).setText(root.getClassifies().get(0).getClsname());
        form.findViewById(R.id.add_btn).performClick();
        Launch.settle(600);
        assertEquals(1, root.getClassifies().size());
    }
}
