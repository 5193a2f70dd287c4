/*
 * Shows the playback screen for the file the shared AudioPlayer is currently on: cover, blurred
 * background, author, title, elapsed and total time, a seek bar, and buttons for play/pause,
 * previous, next and play mode. onCreateView binds the views, registers the fragment as a player
 * listener, wires the controls and fills the screen through updateInformations. updateInformations
 * runs again each time the player reports a file change. A Timer fires every 10 ms and hands a
 * message to a Handler, which reads the player position and moves the elapsed label and seek bar.
 * onDestroy stops the timer and unregisters the listener.
 */
package ltd.onestep.jzy.fragment.record;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.gavinliu.android.lib.shapedimageview.ShapedImageView;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.base.BaseFragment;
import ltd.onestep.jzy.common.AudioPlayer;
import ltd.onestep.jzy.common.BlurUtils;
import ltd.onestep.jzy.common.ToolUtils;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Fileinfo;
import ltd.onestep.jzy.database.models.Userinfo;

public class PlayFragment extends BaseFragment implements AudioPlayer.OnPlayListener {
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.cover_layout)
    QMUILinearLayout mCoverLayout;
    @BindView(R.id.bg_img)
    ImageView bgImg;
    @BindView(R.id.cover_img)
    ImageView coverImg;
    @BindView(R.id.title_txt)
    TextView titleTxt;
    @BindView(R.id.photo_img)
    ShapedImageView photoBtn;
    @BindView(R.id.author_txt)
    TextView authorTxt;
    @BindView(R.id.share_btn)
    QMUIRoundButton shareBtn;
    @BindView(R.id.filename_txt)
    TextView filenameTxt;
    @BindView(R.id.play_mode_btn)
    ImageButton playModeBtn;
    @BindView(R.id.pre_play_btn)
    ImageButton preBtn;
    @BindView(R.id.play_btn)
    ImageButton playBtn;
    @BindView(R.id.next_play_btn)
    ImageButton nextPlayBtn;
    @BindView(R.id.edit_btn)
    ImageButton editBtn;
    /**
     * Shared instance from AudioPlayer.getInstance; this fragment only drives it and listens to
     * it, so it must remove itself as a listener in onDestroy.
     */
    private AudioPlayer player;
    @BindView(R.id.played_time_txt)
    TextView playedTimeTxt;
    @BindView(R.id.left_time_txt)
    TextView leftTimeTxt;
    @BindView(R.id.ratioSeekBar)
    SeekBar playBar;
    private RecordFileManager fileManager;
    /**
     * Shadow strength and elevation (in dp) given to the cover card in onCreateView, together with
     * an 8 dp corner radius.
     */
    private float mShadowAlpha = 0.25f;
    private int mShadowElevationDp = 14;
    private Userinfo userinfo;
    /**
     * Both values are in milliseconds: totalTime is the seek bar maximum and playedTime is its
     * progress, so seek bar positions map straight to player positions.
     */
    private int totalTime;
    private int playedTime;
    /**
     * True while the user drags the seek bar; the timer handler skips its updates then, so the
     * thumb is not pulled back under the finger.
     */
    private boolean seekTracking = false;

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_play, null);
        // Must run before any bound view field is used below; it fills those fields through
        // PlayFragment_ViewBinding.
        ButterKnife.bind(this, view);

        QMUIStatusBarHelper.setStatusBarDarkMode(getActivity());
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        player = AudioPlayer.getInstance(getContext());
        mTopBar.removeCenterViewAndTitleView();
        // 添加事件，可以监听
        player.addListener(this);

        mCoverLayout.setRadiusAndShadow(QMUIDisplayHelper.dp2px(getContext(), 8), QMUIDisplayHelper.dp2px(getActivity(), mShadowElevationDp), mShadowAlpha);

        fileManager = RecordFileManager.getInstance(getContext());

        userinfo = fileManager.getUserinfo();
        // With no stored user record, the placeholder name string is shown instead.
        if (userinfo == null) {
            authorTxt.setText(getResources().getString(R.string.unnameduser));
        } else {
            authorTxt.setText(userinfo.getName());
        }

        File photoFile = fileManager.getCurrentCover();
        // With no current cover file, the launcher icon is used as the avatar.
        if (photoFile == null) {
            photoBtn.setImageResource(R.mipmap.ic_launcher_round);
        } else {
            photoBtn.setImageBitmap(BitmapFactory.decodeFile(photoFile.getAbsolutePath()));
        }

        playBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is already in milliseconds because the bar's max is the track duration,
                // so it goes to the player unchanged. The flag is cleared only after the seek is
                // requested, so timer updates resume from the new position.
                player.seekToPlay(seekBar.getProgress());
                seekTracking = false;
            }
        });

        // Cycle play mode: 0 -> 1 -> 2 -> 0
        playModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any mode outside 0–2 is left as it is. The icon is refreshed in
                // OnPlayModeChanged, not here.
                if (player.getPlaymode() == 0) {
                    player.setPlaymode(1);
                } else if (player.getPlaymode() == 1) {
                    player.setPlaymode(2);
                } else if (player.getPlaymode() == 2) {
                    player.setPlaymode(0);
                }
            }
        });

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is not swapped here; OnPlayStart and OnPlayPaused call updatePlayBtn to
                // do that.
                if (player.isPlaying()) {
                    player.PausePlay();
                } else {
                    player.StartPlay();
                }
            }
        });

        preBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.playPrePlay();
            }
        });

        nextPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.playNextFile();
            }
        });

        updateInformations();
        // The first tick runs at once, then one every 10 ms. The task runs on the Timer's own
        // thread, so it only posts a message and leaves the view work to the handler.
        timer.schedule(timerTask, 0, 10);
        return view;
    }

    /**
     * Reloads everything tied to the current file and resets the elapsed time to 0. It is used at
     * creation and again on every file change.
     */
    private void updateInformations() {
        Fileinfo fileinfo = player.getCurrentPlayFile();
        titleTxt.setText(fileinfo.getParent().getClsname());
        // The 200×200 copy goes through BlurUtils.blurBitmap before it becomes the background,
        // while the foreground cover decodes the same file at full size.
        Bitmap bm = ToolUtils.getResizeBitmap(fileinfo.getParent().getCoverfile(), 200, 200);
        BlurUtils.blurBitmap(bm, 16);
        bgImg.setImageBitmap(bm);
        coverImg.setImageBitmap(BitmapFactory.decodeFile(fileinfo.getParent().getCoverfile()));
        filenameTxt.setText(fileinfo.getParent().getClsname() + "|" + fileinfo.getFilename());
        totalTime = player.getCurrentDuration();
        // A zero or negative duration means nothing can be played, so a toast is shown and the
        // fragment pops itself.
        if (totalTime <= 0) {
            Toast.makeText(getContext(), R.string.playernodata, Toast.LENGTH_SHORT).show();
            popBackStack();
        }
        playBar.setMax(totalTime);
        playedTime = 0;

        // Worked example: a totalTime of 125000 ms gives second 125, miu 2 and sec 5, so the label
        // reads "02:05". Minutes of 100 or more print all their digits.
        int second = totalTime / 1000;
        int miu = second / 60;
        int sec = second - miu * 60;

        leftTimeTxt.setText(((miu < 10) ? "0" : "") + miu + ":" + ((sec < 10) ? "0" : "") + sec);
        UpdatePlayTime();

        updatePlayBtn();
        updatePlaymodeBtn();
    }

    @Override
    public void OnPlayFileChange(Fileinfo playingFile) {
        updateInformations();
    }

    @Override
    public void OnPlayStart(Fileinfo playingFile) {
        updatePlayBtn();
    }

    @Override
    public void OnPlayFinish() {
        // The screen closes itself when playback ends.
        popBackStack();
    }

    @Override
    public void OnPlayModeChanged(int mode) {
        updatePlaymodeBtn();
    }

    @Override
    public void OnPlayPaused() {
        updatePlayBtn();
    }

    @Override
    public void OnPlayStop(Fileinfo playingFile) {
        updatePlayBtn();
    }

    private void updatePlayBtn() {
        if (player.isPlaying()) {
            playBtn.setImageResource(R.drawable.ic_player_pause);
        } else {
            playBtn.setImageResource(R.drawable.ic_player_play);
        }
    }

    private void updatePlaymodeBtn() {
        // Mode 0 shows loop off, 1 shows single-file loop and 2 shows list loop; any other value
        // keeps the current icon.
        if (player.getPlaymode() == 0) {
            playModeBtn.setImageResource(R.drawable.ic_player_loop_off);
        } else if (player.getPlaymode() == 1) {
            playModeBtn.setImageResource(R.drawable.ic_player_loop_single);
        } else if (player.getPlaymode() == 2) {
            playModeBtn.setImageResource(R.drawable.ic_player_loop_list);
        }
    }

    /**
     * Uses the same mm:ss formatting as the total-time label, then moves the seek bar to
     * playedTime.
     */
    private void UpdatePlayTime() {
        int second = playedTime / 1000;
        int miu = second / 60;
        int sec = second - miu * 60;
        playedTimeTxt.setText(((miu < 10) ? "0" : "") + miu + ":" + ((sec < 10) ? "0" : "") + sec);
        playBar.setProgress(playedTime);
    }

    @Override
    protected boolean translucentFull() {
        return true;
    }

    /**
     * Created as a field, so it binds to the Looper of the thread that constructs the fragment.
     * Message 1 is the only code it acts on, and that message is ignored while the user drags.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1 && !seekTracking) {
                playedTime = player.getCurrentPlayPosition();
                UpdatePlayTime();
            }
            return true;
        }
    });
    private Timer timer = new Timer();
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            handler.obtainMessage(1).sendToTarget();
        }
    };

    @Override
    public void onDestroy() {
        // Cancelling stops further ticks; a cancelled Timer cannot be scheduled again, so the
        // field is dropped. Removing the listener stops player callbacks from reaching a destroyed
        // fragment.
        timer.cancel();
        timer = null;
        player.removeListener(this);
        super.onDestroy();
    }
}
