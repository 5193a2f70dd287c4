package ltd.onestep.jzy.activity;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ltd.onestep.jzy.Launch;
import ltd.onestep.jzy.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static void dump(View v, String ind) {
        if (!v.isShown()) return;
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + t + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }
    @Test
    public void start() throws Exception {
        MainActivity a = Launch.start();
        View decor = a.getWindow().getDecorView();
        dump(decor, "");
    }
}
