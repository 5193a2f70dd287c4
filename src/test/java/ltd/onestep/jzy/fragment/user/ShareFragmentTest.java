/*
 * One Robolectric test of sharing. It encodes a short MP3 through MP3Recorder, registers it with
 * RecordFileManager before signing in, then signs in and waits until the sync marks it uploaded.
 * In the share dialog, the option tagged 6 puts a link on the clipboard, whose page fetched over
 * HTTP contains the title. The option tagged 5 starts QRCodeActivity, whose saved image decodes
 * back to the same link. Finally the my-share list shows the file, and tapping it opens the link.
 */
package ltd.onestep.jzy.fragment.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Map;
import java.util.List;
import java.util.Vector;

import ltd.onestep.jzy.Launch;
import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.activity.QRCodeActivity;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Fileinfo;
import ltd.onestep.jzy.encoder.MP3Recorder;
import ltd.onestep.jzy.wxapi.Answers;

@RunWith(RobolectricTestRunner.class)
public class ShareFragmentTest {
    @Test
    public void aSharedLinkIsServedShownAsQrCodeAndListedInMyShares() throws Exception {
        MainActivity a = Answers.start();
        RecordFileManager files = RecordFileManager.getInstance();
        // 16000 zero samples are encoded into a 16000-byte output buffer.
        short[] pcm = new short[16000];
        byte[] mp3 = new byte[16000];
        MP3Recorder.init(16000, 1, 16000, 32);
        try (FileOutputStream out = new FileOutputStream(new File(files.getCurrentPath(), "talk.mp3"))) {
            // The same array is passed as both input buffers. The byte count returned by encode,
            // and then by flush, bounds each write.
            out.write(mp3, 0, MP3Recorder.encode(pcm, pcm, pcm.length, mp3));
            out.write(mp3, 0, MP3Recorder.flush(mp3));
        }
        MP3Recorder.close();
        // recorded before signing in: the sync after the login uploads it
        String id = files.createFile("talk", "Talk", ".mp3", files.getAllRootClassify().get(0).getClassifies().get(0).getSubClassifies().get(0));
        Answers.weChatLogin(a, "wx-share");
        Answers.await(() -> files.findFile(id).getOssstatus() == Fileinfo.FILE_OSS_STATE_SYNC);
        Fileinfo talk = files.findFile(id);

        a.showShareAction(talk);
        Launch.settle(600);
        // The option tagged 6 is the one whose result is checked on the clipboard.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(6).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        Answers.await(() -> clipboard.getPrimaryClip() != null && clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("http"));
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The link is fetched over HTTP, and its page must contain the title "Talk".
        assertTrue(new String(new URL(link).openStream().readAllBytes(), "UTF-8").contains("Talk"));

        a.showShareAction(talk);
        Launch.settle(600);
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(5).performClick();
        Answers.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent qr = shadowOf(a).getNextStartedActivity();
        // The recorded intent is replayed into a real QRCodeActivity, because Robolectric records
        // started activities without launching them.
        Activity qrScreen = Robolectric.buildActivity(QRCodeActivity.class, qr).setup().get();
        qrScreen.findViewById(R.id.share_btn).performClick();
        // share_btn saves qrcode.jpg under getRootPath(). The image is read back pixel by pixel
        // into a luminance source for the QR reader.
        Bitmap saved = BitmapFactory.decodeFile(new File(files.getRootPath(), "qrcode.jpg").getPath());
        int[] pixels = new int[saved.getWidth() * saved.getHeight()];
        saved.getPixels(pixels, 0, saved.getWidth(), 0, 0, saved.getWidth(), saved.getHeight());
        assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(saved.getWidth(), saved.getHeight(), pixels))), Map.of(DecodeHintType.PURE_BARCODE, true)).getText());

        a.findViewById(R.id.setting_myshare).performClick();
        Launch.settle(600);
        RecyclerView list = a.getCurrentFragment().getView().findViewById(R.id.recyclerView);
        // The list is loaded asynchronously, so the test waits until it holds exactly one share.
        Answers.await(() -> list.getAdapter().getItemCount() == 1);
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.filename_txt);
        assertEquals("Talk", name.getText().toString());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the share row starts an activity whose data is the same link that was copied to
        // the clipboard.
        assertEquals(link, shadowOf(a).getNextStartedActivity().getDataString());
    }
}
