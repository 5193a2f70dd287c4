/*
 * Builds a one-second MP3 through the app's own MP3Recorder, files it in the first sub-class of
 * the current root and marks it synced. It then uses the share sheet's save-to-album action. The
 * conversion runs on its own thread, so the test polls the video MediaStore until a row appears.
 * It copies that entry to a file and checks that it is an MP4 with a sound track and a video
 * track.
 */
package ltd.onestep.jzy.common;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.provider.MediaStore;

import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ltd.onestep.jzy.Launch;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Fileinfo;
import ltd.onestep.jzy.database.models.SubClassify;
import ltd.onestep.jzy.encoder.MP3Recorder;
import ltd.onestep.jzy.wxapi.Answers;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
    /** Save to album: the MP3 and its class cover become an MP4 in the device's video store. */
    @Test
    public void saveToAlbumTurnsAnMp3WithItsCoverIntoAnMp4() throws Exception {
        MainActivity main = Launch.start();
        RecordFileManager files = RecordFileManager.getInstance();
        SubClassify sub = files.getCurrentRootClassfiy().getClassifies().get(0).getSubClassifies().get(0);
        short[] pcm = new short[16000]; // a second of a tone through the app's encoder, filed
        // 16000 samples at 16000 Hz is one second of a 440 Hz sine at amplitude 8000.
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000));
        }
        // Encode and flush both write into this buffer; each returns the number of bytes written,
        // which bounds each write.
        byte[] mp3 = new byte[64000];
        MP3Recorder.init(16000, 1, 16000, 128);
        try (FileOutputStream out = new FileOutputStream(new File(files.getCurrentPath(), "song.mp3"))) {
            // Both channels get the same samples.
            out.write(mp3, 0, MP3Recorder.encode(pcm, pcm, pcm.length, mp3));
            out.write(mp3, 0, MP3Recorder.flush(mp3));
        }
        MP3Recorder.close();
        // The stem "song" matches the song.mp3 just written; the returned id is resolved back to
        // its Fileinfo.
        Fileinfo song = files.findFile(files.createFile("song", "Song", ".mp3", sub));
        song.setOssstatus(Fileinfo.FILE_OSS_STATE_SYNC); // as once uploaded (the sync tests upload)

        ShareHelper.getInstance(main).showShareAction(song);
        // The dialog view tagged 7 is the save-to-album action.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(7).performClick();
        ContentResolver store = main.getContentResolver();
        Answers.await(() -> { // the conversion runs on its own thread
            try (Cursor c = store.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
                return c.getCount() > 0;
            }
        });
        // A fresh query after the wait reads the first video row's MIME type and id.
        Cursor album = store.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        album.moveToFirst();
        assertEquals("video/mp4", album.getString(album.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
        File mp4 = new File(files.getRootPath(), "album.mp4");
        // The entry's content URI is its id appended to the collection URI; its stream is copied
        // to a file so mp4parser can read it.
        Files.copy(store.openInputStream(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                album.getLong(album.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)))), mp4.toPath());
        album.close();
        Set<String> tracks = new HashSet<>();
        for (Track t : MovieCreator.build(mp4.getAbsolutePath()).getTracks()) {
            tracks.add(t.getHandler());
        }
        // Exactly the sound and video handlers, no more.
        assertEquals(Set.of("soun", "vide"), tracks);
    }
}
