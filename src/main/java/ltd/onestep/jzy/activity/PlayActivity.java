/*
 * Shows and controls whatever AudioPlayer currently holds. onCreate wires every button and both
 * seek bars to that player. The activity registers itself as the player's listener in onResume, so
 * the On* callbacks keep the views in step. updateInformations redraws everything from the
 * player's state on resume, on prepare and on a file change. A TextureView supplies a Surface that
 * goes to the player only for MP4 files, from whichever of the surface callback or
 * updateInformations runs with both ready. The normal and full-screen seek bars share one listener
 * and are always updated together.
 */
package ltd.onestep.jzy.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.io.File;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.common.AudioPlayer;
import ltd.onestep.jzy.common.BlurUtils;
import ltd.onestep.jzy.common.DataBroadcast;
import ltd.onestep.jzy.common.FileUtils;
import ltd.onestep.jzy.common.ShareHelper;
import ltd.onestep.jzy.common.ToolUtils;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Fileinfo;

/**
 * The player screen for AudioPlayer's current file: its cover (MP3) or its video (MP4), the seek
 * bars, previous/next, play mode, speed and a full-screen bar. It closes with RESULT_OK, so the
 * starter shows the mini player.
 */
public class PlayActivity extends AppCompatActivity implements AudioPlayer.OnPlayListener {
    /**
     * Request code for the image picker, matched in onActivityResult.
     */
    private static final int CHOOSE_PICTURE = 0;
    /**
     * The order must stay ascending, because changeSpeed picks the first entry above the current
     * speed.
     */
    private static final float[] SPEEDS = {0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f};

    @BindView(R.id.topbar) QMUITopBar mTopBar;
    @BindView(R.id.bg_img) ImageView bgImg;
    @BindView(R.id.boxLayout) ConstraintLayout boxLayout;
    @BindView(R.id.photo_img) QMUIRadiusImageView photoBtn;
    @BindView(R.id.author_txt) TextView authorTxt;
    @BindView(R.id.btn_share) QMUIRoundButton btnShare;
    @BindView(R.id.btn_to_text) QMUIRoundButton btnToText;
    @BindView(R.id.bottom_layout) LinearLayout bottom_layout;
    @BindView(R.id.seekLayout) QMUILinearLayout seekLayout;
    @BindView(R.id.seekLayout_full) QMUILinearLayout seekLayoutFull;
    @BindView(R.id.play_mode_btn) ImageButton playModeBtn;
    @BindView(R.id.pre_play_btn) ImageButton preBtn;
    @BindView(R.id.play_btn) ImageButton playBtn;
    @BindView(R.id.next_play_btn) ImageButton nextPlayBtn;
    @BindView(R.id.played_time_txt) TextView playedTimeTxt;
    @BindView(R.id.left_time_txt) TextView leftTimeTxt;
    @BindView(R.id.ratioSeekBar) SeekBar playBar;
    @BindView(R.id.played_time_txt_full) TextView playedTimeTxtFull;
    @BindView(R.id.left_time_txt_full) TextView leftTimeTxtFull;
    @BindView(R.id.ratioSeekBar_full) SeekBar playBarFull;
    @BindView(R.id.play_btn_full) ImageButton playBtnFull;
    @BindView(R.id.btn_switch_full) ImageButton btnSwitchFull;
    @BindView(R.id.txt_speed) TextView txtSpeed;
    @BindView(R.id.btn_switch) ImageButton btnSwitch;
    @BindView(R.id.surfaceView) TextureView surfaceView;
    @BindView(R.id.cover_img) QMUIRadiusImageView coverImg;
    @BindView(R.id.filename_txt) TextView filenameTxt;
    @BindView(R.id.video_view_layout) ConstraintLayout videoBox;

    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy only while it
     * still points here.
     */
    public static PlayActivity mInstance;
    public AudioPlayer player;

    /**
     * Wraps the TextureView's SurfaceTexture while it exists; it is null before the texture is
     * available and after it is destroyed.
     */
    private Surface currentSurface;
    /**
     * True while the user drags either seek bar, so OnPlayTimeChange leaves the bars alone and the
     * thumb does not jump back under the finger.
     */
    private boolean seeking;
    /**
     * Held from showChoosePicDialog until a picked image is saved in onActivityResult.
     */
    private MainActivity.OnImageSelectedListener onImageSelectedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        QMUIStatusBarHelper.translucent(this);
        setContentView(R.layout.activity_play);
        ButterKnife.bind(this);
        player = AudioPlayer.getInstance(this);

        mTopBar.addLeftBackImageButton().setOnClickListener(v -> close());
        playBtn.setOnClickListener(v -> playOrPause());
        playBtnFull.setOnClickListener(v -> playOrPause());
        preBtn.setOnClickListener(v -> player.playPrevFile());
        nextPlayBtn.setOnClickListener(v -> player.playNextFile());
        // 0 -> 1 -> 2 -> 0; the icon follows in OnPlayModeChanged
        playModeBtn.setOnClickListener(v -> player.setPlaymode((player.getPlaymode() + 1) % 3));
        txtSpeed.setOnClickListener(v -> changeSpeed());
        btnSwitch.setOnClickListener(v -> setFullScreen(true));
        btnSwitchFull.setOnClickListener(v -> setFullScreen(false));
        // Share and to-text both read the current file at click time, so they follow any
        // previous/next change made on this screen.
        btnShare.setOnClickListener(v -> ShareHelper.getInstance(this).showShareAction(player.getCurrentPlayFile()));
        btnToText.setOnClickListener(v -> {
            Fileinfo file = player.getCurrentPlayFile();
            Intent intent = new Intent(this, TextDisplayActivity.class);
            intent.putExtra("title", file.getFilename());
            intent.putExtra("textPath", file.getTextPath());
            startActivity(intent);
        });

        // One listener serves both bars, so a drag on either one seeks the same player.
        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            // Seeks once the drag ends; the bar's max is the duration, so progress is in ms.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // seeking is cleared before OnPlayTimeChange runs; otherwise that call would
                // return early and leave the other bar and the time labels stale.
                seeking = false;
                player.seekToPlay(seekBar.getProgress());
                OnPlayTimeChange(seekBar.getProgress(), seekBar.getMax());
            }
        };
        playBar.setOnSeekBarChangeListener(seekListener);
        playBarFull.setOnSeekBarChangeListener(seekListener);

        surfaceView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // A new Surface is built each time the texture becomes available. It reaches the
                // player here only for an MP4 file, and updateInformations hands it over later if
                // an MP4 becomes current.
                currentSurface = new Surface(surface);
                Fileinfo file = player.getCurrentPlayFile();
                if (file != null && file.isMP4()) {
                    player.setSurface(currentSurface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The player is detached before the Surface is released, and the field is nulled
                // so updateInformations stops passing a released Surface. Returning true lets the
                // TextureView release the SurfaceTexture itself.
                player.removeSurface(currentSurface);
                if (currentSurface != null)
                    currentSurface.release();
                currentSurface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });

        // A caller that passes needplay starts playback here. Otherwise LoadFile runs only while
        // player.player is still null, so reopening the screen during a session leaves that
        // session alone.
        if (getIntent().getBooleanExtra("needplay", false)) {
            player.StartPlay();
        } else if (player.player == null) {
            player.LoadFile();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is added on every resume and removed only in onDestroy; updateInformations
        // then redraws from the player's current state.
        player.addListener(this);
        updateInformations();
    }

    @Override
    protected void onDestroy() {
        player.removeListener(this);
        player.removeSurface(currentSurface);
        // The handle is compared first, so an older instance being destroyed late does not clear
        // the handle of a newer one.
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        // The result is set before finish so it reaches the starter; the transition is overridden
        // after finish so this screen slides out to the right.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.slide_still, R.anim.slide_out_right);
    }

    public void playOrPause() {
        if (player.isPlaying()) {
            player.PausePlay();
        } else {
            // applySpeed comes after StartPlay because it only sets the speed while the player
            // reports playing; on a paused player it does nothing.
            player.StartPlay();
            applySpeed();
        }
        updatePlayBtn();
    }

    /**
     * Picks an image for the given listener, as MainActivity does for its own views.
     */
    public void showChoosePicDialog(MainActivity.OnImageSelectedListener listener) {
        // The listener stays set through a cancelled pick or a failed save, and is cleared only
        // once an image has been delivered.
        onImageSelectedListener = listener;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("image/*");
        startActivityForResult(intent, CHOOSE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHOOSE_PICTURE && resultCode == RESULT_OK && onImageSelectedListener != null) {
            // The picked image is compressed into .tmp.jpg in RecordFileManager's current folder,
            // and the listener receives that file.
            File imgFile = new File(RecordFileManager.getInstance().getCurrentPath(), ".tmp.jpg");
            if (ToolUtils.saveCompressResource(FileUtils.getPath(this, data.getData()), imgFile)) {
                onImageSelectedListener.OnSelectedImg(imgFile);
                onImageSelectedListener = null;
            } else {
                DataBroadcast.showMessage(this, "图片保存失败");
            }
        }
    }

    /**
     * Moves to the next speed of SPEEDS, after the last back to the first.
     */
    private void changeSpeed() {
        // Starts from the slowest speed and takes the first one above the current speed. For
        // example, 1 gives 1.25, 2 finds nothing above it and wraps to 0.5, and an unlisted 0.6
        // gives 0.75.
        float speed = SPEEDS[0];
        for (float s : SPEEDS) {
            if (s > AudioPlayer.mCurSpeed) {
                speed = s;
                break;
            }
        }
        AudioPlayer.mCurSpeed = speed;
        applySpeed();
        // Concatenating a float prints 1.0X, not 1X, for normal speed.
        txtSpeed.setText(speed + "X");
    }

    /**
     * A playing player takes the speed at once; a paused one would start, so it gets it on play.
     */
    private void applySpeed() {
        // PlaybackParams exist only from Android M on, so older versions keep normal speed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && player.isPlaying()) {
            player.player.setPlaybackParams(player.player.getPlaybackParams().setSpeed(AudioPlayer.mCurSpeed));
        }
    }

    private void setFullScreen(boolean full) {
        // Only the bars swap; the video box and the cover stay as they are.
        seekLayoutFull.setVisibility(full ? View.VISIBLE : View.GONE);
        int normal = full ? View.GONE : View.VISIBLE;
        mTopBar.setVisibility(normal);
        bottom_layout.setVisibility(normal);
    }

    private void updateInformations() {
        Fileinfo file = player.getCurrentPlayFile();
        // With no current file the views keep whatever they already show.
        if (file == null) {
            return;
        }
        filenameTxt.setText(file.getFilename());
        authorTxt.setText(file.getAuthor());
        // The photo comes from RecordFileManager's current cover; when that file cannot be
        // decoded, the launcher icon is shown.
        Bitmap photo = BitmapFactory.decodeFile(RecordFileManager.getInstance().getCurrentCover().getAbsolutePath());
        if (photo != null) {
            photoBtn.setImageBitmap(photo);
        } else {
            photoBtn.setImageResource(R.mipmap.ic_launcher_round);
        }
        // A null cover empties coverImg but leaves the previous background in place.
        Bitmap cover = file.getCoverBitmap(200);
        coverImg.setImageBitmap(cover);
        if (cover != null) {
            // blurBitmap's return value is not used, so it works on this mutable copy and the
            // bitmap shown in coverImg stays sharp.
            Bitmap bg = cover.copy(Bitmap.Config.ARGB_8888, true);
            BlurUtils.blurBitmap(bg, 16);
            bgImg.setImageBitmap(bg);
        }
        // MP4 files show the video box and hide the cover; all other files do the reverse.
        videoBox.setVisibility(file.isMP4() ? View.VISIBLE : View.GONE);
        coverImg.setVisibility(file.isMP4() ? View.GONE : View.VISIBLE);
        // Covers the case where the texture became available before an MP4 file was current.
        if (file.isMP4() && currentSurface != null) {
            player.setSurface(currentSurface);
        }
        txtSpeed.setText(AudioPlayer.mCurSpeed + "X");
        // Position and duration are read now rather than waiting for the next time callback.
        OnPlayTimeChange(player.getCurrentPlayPosition(), player.getCurrentDuration());
        updatePlayBtn();
        updatePlaymodeBtn(player.getPlaymode());
    }

    private void updatePlayBtn() {
        int icon = player.isPlaying() ? R.drawable.ic_player_pause_textdisplay : R.drawable.ic_player_play_textdisplay;
        playBtn.setImageResource(icon);
        playBtnFull.setImageResource(icon);
    }

    private void updatePlaymodeBtn(int mode) {
        // A mode outside the three known values leaves the icon as it was.
        if (mode == AudioPlayer.Play_Mode_Once) {
            playModeBtn.setImageResource(R.drawable.ic_player_loop_off);
        } else if (mode == AudioPlayer.Play_Mode_Repeat_Self) {
            playModeBtn.setImageResource(R.drawable.ic_player_loop_single);
        } else if (mode == AudioPlayer.Play_Mode_Repeat_List) {
            playModeBtn.setImageResource(R.drawable.ic_player_loop_list);
        }
    }

    /**
     * Milliseconds as mm:ss, e.g. 125000 gives "02:05".
     */
    private static String formatTime(int ms) {
        // Minutes are not wrapped into hours, so 3725000 gives 62:05.
        int seconds = ms / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void OnPrepared() {
        // Posted to the UI thread because it changes views.
        runOnUiThread(this::updateInformations);
    }

    @Override
    public void OnVideoChange(int width, int height) {
        // Zero sizes are skipped. Otherwise the ratio is set as width:height, so 1920 by 1080
        // gives 1920:1080, and requestLayout applies it.
        if (width > 0 && height > 0) {
            ((ConstraintLayout.LayoutParams) surfaceView.getLayoutParams()).dimensionRatio = width + ":" + height;
            surfaceView.requestLayout();
        }
    }

    @Override
    public void OnPlayStart(Fileinfo fileinfo) {
        updatePlayBtn();
    }

    @Override
    public void OnPlayStop(Fileinfo fileinfo) {
        updatePlayBtn();
    }

    @Override
    public void OnPlayPaused() {
        updatePlayBtn();
    }

    @Override
    public void OnPlayFileChange(Fileinfo fileinfo) {
        updateInformations();
    }

    @Override
    public void OnPlayFinish() {
        // When playback finishes, the screen closes the same way the back button closes it.
        close();
    }

    @Override
    public void OnPlayTimeChange(int currentvalue, int duration) {
        // Player updates are dropped during a drag; onStopTrackingTouch resyncs the bars
        // afterwards.
        if (seeking) {
            return;
        }
        for (SeekBar bar : new SeekBar[]{playBar, playBarFull}) {
            // The max is set first so the new progress is not clamped to an older, shorter max.
            bar.setMax(duration);
            bar.setProgress(currentvalue);
        }
        playedTimeTxt.setText(formatTime(currentvalue));
        playedTimeTxtFull.setText(formatTime(currentvalue));
        // The right-hand labels show the total duration, not the time left.
        leftTimeTxt.setText(formatTime(duration));
        leftTimeTxtFull.setText(formatTime(duration));
    }

    @Override
    public void OnPlayModeChanged(int mode) {
        updatePlaymodeBtn(mode);
    }
}
