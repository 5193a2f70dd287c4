package ltd.onestep.jzy.encoder;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * The one MP3 encoder of the recorder: 16-bit PCM in, MP3 frames out. The LAME work is done by
 * jump3r, a pure-Java port of LAME.
 */
public class MP3Recorder {
    private static LameEncoder encoder;
    private static int channels;

    public static void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate) {
        channels = outChannel;
        AudioFormat source = new AudioFormat(inSampleRate, 16, outChannel, true, false);
        encoder = new LameEncoder(source, outBitrate, outChannel == 1 ? LameEncoder.CHANNEL_MODE_MONO
                : LameEncoder.CHANNEL_MODE_JOINT_STEREO, LameEncoder.QUALITY_MIDDLE, false);
        // the target format gives the output sample rate
        encoder.setFormat(source, new AudioFormat(outSampleRate, 16, outChannel, true, false));
    }

    /**
     * Returns the number of MP3 bytes written to mp3buf, negative on error.
     */
    public static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * channels * 2];
        for (int i = 0, p = 0; i < samples; i++) {
            for (int c = 0; c < channels; c++, p += 2) {
                short s = c == 0 ? bufferLeft[i] : bufferRight[i];
                pcm[p] = (byte) s;
                pcm[p + 1] = (byte) (s >> 8);
            }
        }
        try {
            return encoder.encodeBuffer(pcm, 0, pcm.length, mp3buf);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static int flush(byte[] mp3buf) {
        return encoder.encodeFinish(mp3buf);
    }

    public static void close() {
        encoder.close();
        encoder = null;
    }
}
