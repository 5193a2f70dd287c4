/*
 * Records microphone audio to a raw PCM file and plays it back at reduced volume. init picks a
 * timestamped file under the external storage "audio" folder and builds one AudioRecord and one
 * AudioTrack, both 44100 Hz mono 16-bit. The Start and Play buttons each run their loop on a new
 * thread, and Stop ends the recording loop by stopping the recorder. Samples are stored as
 * big-endian shorts and read back the same way, and wipe is applied to each chunk before it goes
 * to the track. onStop deletes the file and releases both audio objects, and onRestart calls init
 * again to recreate them.
 */
package ltd.onestep.jzy.activity;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import ltd.onestep.jzy.R;

public class AudioActivity extends Activity {
	private Button mStart, mStop, mPlay, mWipe;
	private AudioRecord mAudioRecord;
	private File mAudioFile;
	private short[] mAudioRecordData;
	/**
	 * Chunk buffer for playback: it is filled from the file, attenuated by wipe and passed to
	 * AudioTrack.write, and the Wipe button also shifts it in place from the UI thread.
	 */
	private short[] mAudioTrackData;
	private AudioTrack mAudioTrack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio);
		init();
		registerListener();
	}

	private void registerListener() {

		mStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// No file is chosen when external storage was not mounted during init, so
						// nothing is recorded.
						if (mAudioFile == null) {
							return;
						}
						// The local copy keeps the loop on the recorder it started with, even if
						// onStop later nulls the field.
						final AudioRecord audioRecord = mAudioRecord;
						try {
							audioRecord.startRecording();
							DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(mAudioFile)));
							// Runs until the Stop button calls stop(), which moves the recorder
							// out of RECORDSTATE_RECORDING.
							while (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
								int r = audioRecord.read(mAudioRecordData, 0, mAudioRecordData.length);
								// read returns a negative error code on failure, so this loop
								// writes nothing in that case. writeShort stores each sample as
								// two bytes, high byte first, which matches readShort during
								// playback.
								for (int i = 0; i < r; i++) {
									dos.writeShort(mAudioRecordData[i]);
								}
								if (AudioRecord.ERROR_BAD_VALUE != r
										&& AudioRecord.ERROR != r) {
									Log.d("TAG", String.valueOf(r));
								}
							}
							dos.flush();
							dos.close();
							Log.d("TAG", "dos.close()");
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});

		mStop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAudioRecord != null) {
					if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
						mAudioRecord.stop();
					}
				}
			}
		});

		mPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new Thread(new Runnable() {
					@Override
					public void run() {
						if (mAudioFile == null) {
							return;
						}
						final AudioTrack audioTrack = mAudioTrack;
						try {
							audioTrack.play();
							DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(mAudioFile)));
							Log.d("TAG", "dis.available=" + dis.available());
							// Ends when the file has no bytes left or the track stops playing.
							// Each pass reads up to one buffer of shorts, so a 1000-short buffer
							// and a 2500-short file give chunks of 1000, 1000 and 500.
							while (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING && dis.available() > 0) {
								int i = 0;
								while (dis.available() > 0 && i < mAudioTrackData.length) {
									mAudioTrackData[i] = dis.readShort();
									i++;
								}
								// Only the i samples just read are attenuated and written, so
								// leftover data from the previous chunk beyond i is never played.
								wipe(mAudioTrackData, 0, i);
								audioTrack.write(mAudioTrackData, 0, i);
							}
							dis.close();
							audioTrack.stop();
							Log.d("TAG", "dis.close()");
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}

					}
				}).start();
			}
		});

		mWipe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wipe(mAudioTrackData, 0, mAudioTrackData.length);
			}
		});

	}

	private void init() {
		mStart = findViewById(R.id.start);
		mStop = findViewById(R.id.stop);
		mPlay = findViewById(R.id.play);
		mWipe = findViewById(R.id.wipe);

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/audio/");
			if (!path.exists()) {
				path.mkdirs();
			}
			mAudioFile = new File(path, System.currentTimeMillis() + ".pcm");
		}

		try {
			int recordBufferSizeInBytes = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			Log.d("TAG", "recordBufferSizeInBytes=" + recordBufferSizeInBytes);
			mAudioRecordData = new short[recordBufferSizeInBytes];
			mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
					recordBufferSizeInBytes);

			int playBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			mAudioTrackData = new short[playBufferSize];
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, playBufferSize,
					AudioTrack.MODE_STREAM);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	// Attenuates the samples by shifting each one right by two bits
	private void wipe(short[] data, int offsize, int size) {
		// The arithmetic shift keeps the sign and rounds toward negative infinity: 1000 becomes
		// 250, -1000 becomes -250 and -3 becomes -1. offsize plus size must not pass the array
		// length.
		for (int perIndex = 0; perIndex < size; perIndex++) {
			data[offsize + perIndex] = (short) (data[offsize + perIndex] >> 2);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		init();
	}

	@Override
	protected void onStop() {
		if (mAudioFile != null && mAudioFile.exists()) {
			// Each onStop discards the recording, and the init call in onRestart picks a new
			// timestamped file.
			mAudioFile.delete();
		}
		if (mAudioRecord != null) {
			mAudioRecord.release();
			mAudioRecord = null;
		}
		if (mAudioTrack != null) {
			mAudioTrack.release();
			mAudioTrack = null;
		}
		super.onStop();
	}
}
