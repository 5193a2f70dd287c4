/*
 * Records microphone audio into an MP3 file from a bound service. A binder call starts a
 * RecordThread, which picks a sample rate, reads 16-bit mono PCM and writes each block into a ring
 * buffer. An EncodeThread running its own Looper drains that buffer through MP3Recorder and writes
 * the encoded bytes to the file stream. Both threads post volume, sample-count and error messages
 * to the service's handler, which keeps mVolume and recordSamples and broadcasts to registered
 * listeners. Pause, resume, stop and reset only set flags that the recording loop polls on each
 * pass.
 */
package ltd.onestep.jzy.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import ltd.onestep.jzy.IRecordListener;
import ltd.onestep.jzy.RecorderInterface;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.encoder.MP3Recorder;

public class RecordService extends Service {
    /**
     * These are `what` codes for the service handler; the MSG_ERROR_* values below travel
     * separately in arg1 of an MSG_ERROR message, so their equal numbers do not clash.
     */
    public static final int MSG_UPDATE_VOLUME = 1;
    public static final int MSG_ERROR = 2;
    public static final int MSG_ADD_SAMPLES = 3;
    public static final int MSG_RESET_SAMPLES = 4;
    public static String TAG = "RecordService";
    public static final int MSG_ERROR_GET_MIN_BUFFERSIZE = 1;
    public static final int MSG_ERROR_CREATE_FILE = 2;
    public static final int MSG_ERROR_AUDIO_RECORD = 3;
    public static final int MSG_ERROR_CLOSE_FILE = 4;
    public static final int MSG_ERROR_MP3_ENCODE = 5;
    public static final int MSG_ERROR_MP3_WRITE = 6;
    /**
     * Changed only inside the handler callback, so it needs no lock; it counts samples read since
     * the last reset, and blocks skipped while paused are not counted.
     */
    private long recordSamples = 0;
    /**
     * Volatile because the handler writes it while binder threads read it through getMaxVolume.
     */
    private volatile int mVolume;

    private static class RecordThread extends Thread {
        private Handler sHandler;
        private File mRecordFile;
        /**
         * Starts true and is set false only once setup has succeeded, so a session that fails
         * early still reports done.
         */
        private AtomicBoolean isRecordedDone = new AtomicBoolean(true);
        private AtomicBoolean isRecording = new AtomicBoolean(false);
        private AtomicBoolean isPaused = new AtomicBoolean(false);
        private AtomicBoolean isReset = new AtomicBoolean(false);
        private int sampleRate;

        public RecordThread(Handler uhandler, File recordFile) {
            sHandler = uhandler;
            mRecordFile = recordFile;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public boolean isRecordedDone() {
            return isRecordedDone.get();
        }

        public boolean isRecording() {
            return isRecording.get();
        }

        public boolean isPaused() {
            return isPaused.get();
        }

        public void Pause() {
            isPaused.set(true);
        }

        public void Resume() {
            isPaused.set(false);
        }

        public void stopRecord() {
            isRecording.set(false);
        }

        public void Reset() {
            isReset.set(true);
        }

        private void sendError(int error, String msg) {
            sHandler.obtainMessage(MSG_ERROR, error, 0, msg).sendToTarget();
        }

        /**
         * Sends the block's peak amplitude scaled to 0..3000: a sample of 16384 gives
         * 16384/32767*3000 ≈ 1500, and -32768 gives about 3000.09, which the cast cuts to 3000.
         */
        private void updateVolume(short[] buffer, int readSize) {
            int volume = 0;
            for (int i = 0; i < readSize; ++i) {
                double val = Math.abs(buffer[i]) / (double) Short.MAX_VALUE * 3000;
                if (volume < val) {
                    volume = (int) val;
                }
            }
            sHandler.obtainMessage(MSG_UPDATE_VOLUME, volume, 0).sendToTarget();
        }

        private void addrecordSamples(int readSize) {
            sHandler.obtainMessage(MSG_ADD_SAMPLES, readSize, 0).sendToTarget();
        }

        private void resetRecordSamples() {
            sHandler.obtainMessage(MSG_RESET_SAMPLES).sendToTarget();
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            int bufferSize = 1024;
            int rate = 44100;
            // Use the first sample rate the device supports
            int[] sampleRates = new int[]{48000, 44100, 22050, 11025, 16000, 8000};
            // getMinBufferSize returns a negative error code for an unsupported rate, so the loop
            // stops at the first positive size.
            for (int sample : sampleRates) {
                bufferSize = AudioRecord.getMinBufferSize(sample,
                        AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                if (bufferSize > 0) {
                    rate = sample;
                    break;
                }
            }

            // If every rate failed, bufferSize holds the last error code and the thread ends
            // without opening the microphone or the file.
            if (bufferSize <= 0) {
                sendError(MSG_ERROR_GET_MIN_BUFFERSIZE, "getMinBufferSize failed!");
                return;
            }
            sampleRate = rate;
            // bufferSize is in bytes, so the short[] read buffer of the same length holds twice
            // that many bytes, matching the size given here.
            AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    rate,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize * 2);

            short[] buffer = new short[bufferSize];

            FileOutputStream os = null;
            try {
                os = new FileOutputStream(mRecordFile);
            } catch (FileNotFoundException e) {
                sendError(MSG_ERROR_CREATE_FILE, e.getLocalizedMessage());
                Log.e(TAG, "create error:", e);
                return;
            }

            MP3Recorder.init(rate,
                    1,
                    rate,
                    128);

            // These flags are set before recording starts because the binder's stopRecord and
            // resetRecord act only while isRecording is true.
            isRecordedDone.set(false);
            isRecording.set(true);
            isPaused.set(false);
            audioRecord.startRecording();

            RingBuffer ringBuffer =
                    new RingBuffer(10 * bufferSize);

            EncodeThread encodeThread = new EncodeThread(os, bufferSize, ringBuffer, this);
            encodeThread.start();
            // getHandler blocks on a latch until the encoder's Looper has created its handler, so
            // messages can be sent right away.
            Handler encHandler = encodeThread.getHandler();
            // recordSamples belongs to the service, so the count left from an earlier session is
            // cleared here.
            resetRecordSamples();
            while (isRecording.get()) {
                if (isReset.get()) {
                    isReset.set(false);
                    // Flush, sync and close come before the delete so that no buffered bytes land
                    // in the old file after it is removed. The encoder gets the new stream and the
                    // sample count restarts at zero. The encoder is held meanwhile, and the blocks
                    // still queued for it and its own state are dropped with the old audio.
                    synchronized (encodeThread) {
                        try {
                            while (ringBuffer.read(buffer, bufferSize) > 0) ;
                            MP3Recorder.close();
                            MP3Recorder.init(rate, 1, rate, 128);
                            os.flush();
                            os.getFD().sync();
                            os.close();
                            os = null;
                            // A failed delete is only logged; opening the new FileOutputStream
                            // below truncates the file in either case.
                            boolean isDeleted = mRecordFile.delete();
                            if (!isDeleted)
                                Log.e("delete file", "delete record file failed!");
                            os = new FileOutputStream(mRecordFile);
                            encodeThread.setOutputstream(os);
                            resetRecordSamples();
                        } catch (IOException e) {
                            // Ending the loop here sends the flow through the normal stop and
                            // cleanup steps below.
                            isRecording.set(false);
                            sendError(MSG_ERROR_CREATE_FILE, e.getLocalizedMessage());
                            Log.e(TAG, "record error:", e);
                        }
                    }
                    continue;
                }
                // Blocks until at most bufferSize samples are available; a negative result is an
                // AudioRecord error code.
                int readSize = audioRecord.read(buffer, 0, bufferSize);
                if (readSize < 0) {
                    isRecording.set(false);
                    sendError(MSG_ERROR_AUDIO_RECORD, "record read -1");
                    break;
                } else if (readSize == 0) {
                    continue;
                } else {
                    // Reads go on while paused so the device buffer keeps draining, but the data,
                    // volume and sample count are all dropped, so getRecordSamples leaves paused
                    // time out.
                    if (isPaused.get()) {
                        continue;
                    }
                    updateVolume(buffer, readSize);
                    addrecordSamples(readSize);
                    ringBuffer.write(buffer, readSize);
                    // One PROCESS_DATA per block written, and each message makes processData read
                    // at most one block.
                    encHandler.obtainMessage(EncodeThread.PROCESS_DATA).sendToTarget();
                }
            }

            // Queued after every pending PROCESS_DATA, the stop message is handled after them, so
            // all buffered audio is encoded before the final flush.
            encHandler.sendEmptyMessage(EncodeThread.PROCESS_STOP);
            try {
                // Waiting here keeps os from being closed before flushAndRelease has written the
                // encoder's last bytes.
                encodeThread.join();
            } catch (InterruptedException e) {
                Log.e(TAG, "join error:", e);
            }
            try {
                if (os != null)
                    os.close();
            } catch (IOException e) {
                sendError(MSG_ERROR_CLOSE_FILE, e.getLocalizedMessage());
                Log.e(TAG, "close error:", e);
            }
            audioRecord.stop();
            audioRecord.release();
            MP3Recorder.close();
            // Set last, so a true value means the file is closed and the encoder released.
            isRecordedDone.set(true);
        }
    }

    /**
     * processData is synchronized on this thread object, the same monitor the reset block in
     * RecordThread holds, so a reset never overlaps an encode and write.
     */
    private static class EncodeThread extends Thread {
        public static final int PROCESS_STOP = 1;
        public static final int PROCESS_DATA = 2;
        private short[] inbuffer;
        private byte[] mp3Buffer;
        private int bufferSize;
        private RingBuffer ringBuffer;
        private RecordThread mRecordThread;

        private FileOutputStream os;
        private EncodeHandler handler;
        private CountDownLatch handlerInitLatch = new CountDownLatch(1);

        static class EncodeHandler extends Handler {
            WeakReference<EncodeThread> encodeThread;

            public EncodeHandler(EncodeThread thread) {
                this.encodeThread = new WeakReference<>(thread);
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == PROCESS_DATA) {
                    encodeThread.get().processData();
                } else if (msg.what == PROCESS_STOP) {
                    EncodeThread threadRef = encodeThread.get();
                    // Drops any messages still queued so nothing runs after the flush.
                    removeCallbacksAndMessages(null);
                    threadRef.flushAndRelease();
                    // Quitting the Looper lets run return, which releases the join in
                    // RecordThread.
                    getLooper().quit();
                }
            }
        }

        public EncodeThread(FileOutputStream os,
                            int bufferSize,
                            RingBuffer ringBuffer,
                            RecordThread recordThread) {
            this.os = os;
            // With a bufferSize of 3840, for example, this gives 7200 + 4800 = 12000 bytes for one
            // block's encoded output.
            mp3Buffer = new byte[(int) (7200 + (bufferSize * 1.25))];
            inbuffer = new short[bufferSize];
            this.ringBuffer = ringBuffer;
            this.bufferSize = bufferSize;
            mRecordThread = recordThread;
        }

        /**
         * Called by RecordThread during a reset while it holds this object's monitor.
         */
        public void setOutputstream(FileOutputStream os) {
            this.os = os;
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            // prepare must come before the handler is built so that the handler binds to this
            // thread's Looper.
            Looper.prepare();
            handler = new EncodeHandler(this);
            // Counted down only after the handler field is set, which getHandler relies on.
            handlerInitLatch.countDown();
            Looper.loop();
        }

        public Handler getHandler() {
            try {
                handlerInitLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return handler;
        }

        /**
         * Returns the number of samples consumed, or 0 when the ring buffer is empty; if encoding
         * fails the error is reported and that block is dropped.
         */
        private synchronized int processData() {
            int readSize = ringBuffer.read(inbuffer, bufferSize);
            if (readSize > 0) {
                int encodedSize = MP3Recorder.encode(inbuffer,
                        inbuffer,
                        readSize,
                        mp3Buffer);
                if (encodedSize < 0) {
                    mRecordThread.sendError(
                            MSG_ERROR_MP3_ENCODE,
                            "encodesize -1");
                    return readSize;
                }
                try {
                    os.write(mp3Buffer, 0, encodedSize);
                } catch (IOException e) {
                    mRecordThread.sendError(MSG_ERROR_MP3_WRITE, e.getLocalizedMessage());
                }
                return readSize;
            }
            return 0;
        }

        /**
         * Writes whatever the encoder still holds but leaves the stream open; RecordThread closes
         * it after the join.
         */
        private void flushAndRelease() {
            final int flushResult = MP3Recorder.flush(mp3Buffer);
            if (flushResult > 0) {
                try {
                    os.write(mp3Buffer, 0, flushResult);
                } catch (IOException e) {
                    mRecordThread.sendError(MSG_ERROR_MP3_WRITE, e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Kept after its thread ends so that the status getters still report on the last session; each
     * new start replaces it.
     */
    private RecordThread recordThread;

    private RemoteCallbackList<IRecordListener> callbackList = new RemoteCallbackList<>();

    /**
     * beginBroadcast must be paired with finishBroadcast; a RemoteException stops delivery to the
     * listeners after the failing one.
     */
    private void onUpdateVolumeCallback(int volume) {
        final int N = callbackList.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                callbackList.getBroadcastItem(i).onUpdateVolume(volume);
            } catch (RemoteException e) {
                break;
            }
        }
        callbackList.finishBroadcast();
    }

    private void onErrorCallback(int error, String msg) {
        final int N = callbackList.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                callbackList.getBroadcastItem(i).onRecordError(error, msg);
            } catch (RemoteException e) {
                break;
            }
        }
        callbackList.finishBroadcast();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service if it is killed after being
        // started.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return m_Binder;
    }

    private final RecorderInterface.Stub m_Binder = new RecorderInterface.Stub() {
        @Override
        public boolean startRecord(String path) throws RemoteException {
            Log.e(TAG, "开始录音");
            // Only one session runs at a time. Once the old thread has ended, a new thread
            // replaces it.
            if (recordThread != null && recordThread.isAlive())
                return false;
            // Passing the service handler routes all of the thread's messages into the handler
            // callback below.
            recordThread = new RecordThread(handler, new File(path));
            recordThread.start();
            return true;
        }

        @Override
        public void pauseRecord() throws RemoteException {
            if (recordThread != null)
                recordThread.Pause();
        }

        public boolean isPaused() throws RemoteException {
            if (recordThread == null)
                return false;
            return recordThread.isPaused();
        }

        @Override
        public void ResumeRecord() throws RemoteException {
            if (recordThread != null)
                recordThread.Resume();
        }

        public boolean isRecording() throws RemoteException {
            if (recordThread == null)
                return false;
            return recordThread.isRecording();
        }

        @Override
        public void stopRecord() throws RemoteException {
            // Ignored before the thread has set isRecording, so a stop sent right after
            // startRecord may have no effect.
            if (recordThread != null && recordThread.isRecording()) {
                recordThread.stopRecord();
            }
        }

        @Override
        public void resetRecord() throws RemoteException {
            if (recordThread != null && recordThread.isRecording()) {
                recordThread.Reset();
            }
        }

        @Override
        public boolean isRecordedDone() throws RemoteException {
            if (recordThread != null) {
                return recordThread.isRecordedDone();
            }
            // With no session ever started, the service reports that recording is done.
            return true;
        }

        @Override
        public int getMaxVolume() throws RemoteException {
            return mVolume;
        }

        @Override
        public long getRecordSamples() throws RemoteException {
            // Gives whole seconds of unpaused audio: 96000 samples at 48000 Hz gives 2, and
            // integer division drops any fraction; sampleRate stays 0 until run has chosen a rate.
            if (recordThread != null && recordThread.getSampleRate() > 0)
                return recordSamples / recordThread.getSampleRate();
            else
                return 0;
        }

        @Override
        public void registerListener(IRecordListener listener) throws RemoteException {
            callbackList.register(listener);
        }

        @Override
        public void unregisterListener(IRecordListener listener) throws RemoteException {
            callbackList.unregister(listener);
        }

        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat,
                               double aDouble, String aString) throws RemoteException {

        }
    };

    /**
     * Runs on the Looper of the thread that constructed the service, so every change to
     * recordSamples and mVolume happens on that one thread.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_ERROR) {
                onErrorCallback(msg.arg1, (String) msg.obj);
            } else if (msg.what == MSG_UPDATE_VOLUME) {
                mVolume = msg.arg1;
                onUpdateVolumeCallback(msg.arg1);
            } else if (msg.what == MSG_ADD_SAMPLES) {
                recordSamples += msg.arg1;
            } else if (msg.what == MSG_RESET_SAMPLES) {
                recordSamples = 0;
            }
            return true;
        }
    });
}
