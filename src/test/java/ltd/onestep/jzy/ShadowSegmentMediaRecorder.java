package ltd.onestep.jzy;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.nio.ShortBuffer;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The device's recorder: Robolectric's MediaRecorder writes no file, so when a recording ends
 * (stop, or reset while recording) this writes the segment the camera or screen would have given:
 * FRAMES frames a second of video at the set size, with silence, for as long as it recorded by the
 * device's clock (pauses left out), as an MP4. Set in robolectric.properties.
 */
@Implements(MediaRecorder.class)
public class ShadowSegmentMediaRecorder extends ShadowMediaRecorder {
    public static final int FRAMES = 10;
    private boolean recording;
    private long recorded;
    private long since = -1;

    @Implementation
    protected void start() {
        super.start();
        recording = true;
        recorded = 0;
        since = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void pause() {
        if (since >= 0) {
            recorded += SystemClock.uptimeMillis() - since;
            since = -1;
        }
    }

    @Implementation
    protected void resume() {
        if (since < 0) {
            since = SystemClock.uptimeMillis();
        }
    }

    @Implementation
    protected void stop() {
        writeSegment();
        super.stop();
    }

    @Implementation
    protected void reset() {
        writeSegment();
        super.reset();
    }

    private void writeSegment() {
        if (!recording) {
            return;
        }
        recording = false;
        pause();
        int frames = (int) Math.max(1, Math.round(recorded * FRAMES / 1000.0));
        int w = getVideoWidth() > 0 ? getVideoWidth() : 320, h = getVideoHeight() > 0 ? getVideoHeight() : 240;
        try (FFmpegFrameRecorder r = new FFmpegFrameRecorder(getOutputPath(), w, h, 1)) {
            r.setFormat("mp4");
            r.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
            r.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
            r.setFrameRate(FRAMES);
            r.setSampleRate(8000);
            r.start();
            Frame frame = new Frame(w, h, Frame.DEPTH_UBYTE, 3);
            for (int i = 0; i < frames; i++) {
                r.record(frame);
                r.recordSamples(8000, 1, ShortBuffer.allocate(8000 / FRAMES));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
