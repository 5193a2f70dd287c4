package ltd.onestep.jzy.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ltd.onestep.jzy.Launch;
import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ScratchAcctTest {
    static void dump(View v, String ind) {
        if (!v.isShown()) return;
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + t);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }
    void step(MainActivity a, String what) throws Exception {
        Launch.settle(800);
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null) System.out.println(what + " STARTED " + i);
        System.out.println(what + " FRAGMENT " + a.getCurrentFragment().getClass().getSimpleName());
    }

    @Test
    public void scratch() throws Exception {
        MainActivity a = Answers.start();
        ltd.onestep.jzy.database.RecordFileManager files = ltd.onestep.jzy.database.RecordFileManager.getInstance();
        short[] pcm = new short[16000];
        byte[] mp3 = new byte[16000];
        ltd.onestep.jzy.encoder.MP3Recorder.init(16000, 1, 16000, 32);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(files.getCurrentPath(), "talk.mp3"))) {
            out.write(mp3, 0, ltd.onestep.jzy.encoder.MP3Recorder.encode(pcm, pcm, pcm.length, mp3));
            out.write(mp3, 0, ltd.onestep.jzy.encoder.MP3Recorder.flush(mp3));
        }
        ltd.onestep.jzy.encoder.MP3Recorder.close();
        String id = files.createFile("talk", "Talk", ".mp3", files.getAllRootClassify().get(0).getClassifies().get(0).getSubClassifies().get(0));
        Answers.weChatLogin(a, "wx-share2");
        Answers.await(() -> files.findFile(id).getOssstatus() == 0);
        for (int tag : new int[]{0, 1, 8, 12, 10, 11, 2, 9}) {
            a.showShareAction(files.findFile(id));
            Launch.settle(600);
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(tag).performClick();
            Launch.settle(1500);
            step(a, "share" + tag);
        }
    }
}
