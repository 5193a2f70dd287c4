package ltd.onestep.jzy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import ltd.onestep.jzy.Launch;
import ltd.onestep.jzy.R;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Fileinfo;
import ltd.onestep.jzy.database.models.SubClassify;
import ltd.onestep.jzy.server.AppServer;
import ltd.onestep.jzy.server.SpeechServer;
import ltd.onestep.jzy.userprofile.UserState;
import ltd.onestep.jzy.wxapi.Answers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TxtToAudioActivityTest {
    private TxtToAudioActivity activity;
    private SubClassify sub;

    @Test
    public void synthesisesWithTheChosenVoiceAndSpeedPreviewsAndSavesANamedMp3() throws Exception {
        open(true);
        activity.txtChoseVcn.performClick();
        activity.txt_vcn_man.performClick();
        Launch.settle(300);
        String[] men = activity.getResources().getStringArray(R.array.man_vcn);
        row(1).findViewById(R.id.vcn_chose).performClick();
        shadowOf(activity.seekBarSpeed).getOnSeekBarChangeListener().onProgressChanged(activity.seekBarSpeed, 80, true);

        row(0).findViewById(R.id.vcn_play).performClick();
        synthesised();
        assertEquals(men[0], SpeechServer.lastBusiness.getString("vcn"));
        assertNotNull(Launch.text(activity.mTopBar, activity.getString(R.string.import_text)));

        activity.mEdit.setText("你好，世界");
        activity.findViewById(R.id.btn_to_text).performClick();
        synthesised();
        assertEquals(men[1], SpeechServer.lastBusiness.getString("vcn"));
        assertEquals(80, SpeechServer.lastBusiness.getInt("speed"));
        Launch.text(activity.mTopBar, activity.getString(R.string.save)).performClick();
        Launch.settle(100);
        ShadowDialog.getLatestDialog().getWindow().getDecorView().getFocusables(View.FOCUS_DOWN).stream()
                .filter(v -> v instanceof EditText).findFirst().map(v -> (EditText) v).get().setText("Greeting");
        Launch.dialogAction(activity.getString(R.string.save));

        Fileinfo file = RecordFileManager.getInstance().findSubClassify(sub.getPathid()).getFiles().get(0);
        assertEquals("Greeting", file.getFilename());
        byte[] mp3 = Files.readAllBytes(file.getFile().toPath());
        assertEquals((byte) 0xFF, mp3[0]);
        assertEquals(0xE0, mp3[1] & 0xE0);
        assertEquals(PlayActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals("", activity.mEdit.getText().toString());
    }

    @Test
    public void aShortTextOrASignedOutUserIsRefused() throws Exception {
        open(true);
        for (String text : new String[]{"", "ab"}) {
            activity.mEdit.setText(text);
            activity.findViewById(R.id.btn_to_text).performClick();
            assertEquals("至少输入3个字", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, activity.relative_progress.getVisibility());
        }
        UserState.getInstance(activity).setLogin(false);
        activity.mEdit.setText("你好，世界");
        activity.findViewById(R.id.btn_to_text).performClick();
        assertNotNull(Launch.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.loginrequired)));
        assertEquals(View.GONE, activity.relative_progress.getVisibility());
    }

    /** Signs in by phone, then opens text to speech from the home page's record menu. */
    private void open(boolean login) throws Exception {
        MainActivity main = Launch.start();
        if (login) {
            AppServer.start().codes.put("13800000000", "123456");
            RecordFileManager.getInstance().PhoneLogin("13800000000", "123456");
            Answers.await(() -> UserState.getInstance(main).isLogin());
            Launch.settle(1000);
        }
        main.findViewById(R.id.record_btn).performClick();
        View menu = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf((ListView) menu.findViewById(R.id.listView)).performItemClick(3);
        sub = RecordFileManager.getInstance().getCurrentSubClassify();
        activity = Robolectric.buildActivity(TxtToAudioActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private View row(int i) {
        return activity.recycleViewVcn.findViewHolderForAdapterPosition(i).itemView;
    }

    private void synthesised() throws Exception {
        Answers.await(() -> activity.relative_progress.getVisibility() == View.GONE);
    }
}
