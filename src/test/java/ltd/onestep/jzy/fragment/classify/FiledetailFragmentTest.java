package ltd.onestep.jzy.fragment.classify;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Classify;
import ltd.onestep.jzy.database.models.SubClassify;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FiledetailFragmentTest {
    static void dump(View v, String ind) {
        if (!v.isShown()) return;
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + t + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }

    private static View row(View list, int i) {
        return ((RecyclerView) list).findViewHolderForAdapterPosition(i).itemView;
    }

    @Test
    public void subClasses() throws Exception {
        MainActivity a = Launch.start();
        RecordFileManager fm = RecordFileManager.getInstance();
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        decor.findViewById(R.id.btnYES).performClick();
        Classify cls = fm.getCurrentRootClassfiy().getClassifies().get(0);
        SubClassify sub = cls.getSubClassifies().get(0);
        for (int i = 0; i < 2; i++) {
            File f = new File(fm.getCurrentPath(), "t" + i + ".mp3");
            Files.write(f.toPath(), new byte[100]);
            fm.createFile("t" + i, "Take " + i, ".mp3", sub);
        }
        Launch.settle(600);
        row(decor.findViewById(R.id.recyclerView), 0).performClick();
        Launch.settle(600);
        dump(decor, "");
    }
}
