/*
 * Shows the transcribed text of the file that PlayActivity is currently playing, with a play/pause
 * button and seek bar that drive that shared player. onCreate reads the text from the textPath
 * extra on a worker thread if that file exists; otherwise reqToText asks HttpReg for it. Both
 * paths report back through handler, whose what code picks one of three cases: error (-1), still
 * pending (2, which polls again through handlerGetResult after ten seconds) or finished text (1).
 * The activity listens to the player between onResume and onPause, and each callback redraws the
 * seek bar, time labels and play button from the player's state.
 */
package ltd.onestep.jzy.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.io.File;
import java.nio.charset.StandardCharsets;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.base.BaseFragmentActivity;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.common.AudioPlayer;
import ltd.onestep.jzy.common.StringUtils;
import ltd.onestep.jzy.common.ToastUtils;
import ltd.onestep.jzy.database.models.Fileinfo;
import ltd.onestep.jzy.networks.HttpReg;
import ltd.onestep.jzy.view.JustifyTextView;

import org.apache.commons.io.FileUtils;

public class TextDisplayActivity extends BaseFragmentActivity implements AudioPlayer.OnPlayListener {

    /**
     * Set in onCreate and cleared in onDestroy. handler compares it with this activity before
     * scheduling another poll, so polling stops once this instance is destroyed or replaced.
     */
    public static TextDisplayActivity mInstance = null;
    QMUITopBar mTopBar;
    TextView playedTimeTxtFull;
    TextView leftTimeTxtFull;
    SeekBar playBarFull;
    ImageButton playBtnFull;
    JustifyTextView txt_text;
    QMUILinearLayout seekLayout_full;
    ScrollView scrollView;
    QMUIRoundButton btn_to_text;
    LinearLayout linear_wait_result;
    TextView txt_req_result;
    /**
     * Top bar title, taken from the "title" intent extra in onCreate.
     */
    private String title = "";
    /**
     * Path of the text file. If a file exists there its text is read directly, and the path is
     * also passed to HttpReg.getTextInfo with each request.
     */
    private String textPath = null;

    /**
     * Polling timer: a message it delivers (handler posts what 0 with a 10000 ms delay) just calls
     * reqToText again, and removeMessages(0) cancels a pending poll.
     */
    private Handler handlerGetResult = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            reqToText();
            super.handleMessage(msg);
        }
    };

    /**
     * Receives results from the file-reading thread and from HttpReg on the thread that created
     * the activity. Every branch ends by re-enabling btn_to_text, which reqToText disables.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Error: cancel any pending poll and show msg.obj in red.
            if (msg.what == -1) {
                handlerGetResult.removeMessages(0);
                txt_req_result.setTextColor(getResources().getColor(R.color.qmui_config_color_red));
                txt_req_result.setText(String.valueOf(msg.obj));
            } else if (msg.what == 2) {
                txt_req_result.setTextColor(getResources().getColor(R.color.qmui_config_color_black));
                txt_req_result.setText(String.valueOf(msg.obj));
                if (mInstance == TextDisplayActivity.this)
                    handlerGetResult.sendEmptyMessageDelayed(0, 10000);
            } else if (msg.what == 1) {
                handlerGetResult.removeMessages(0);
                if (StringUtils.isEmpty(String.valueOf(msg.obj))) {
                    txt_req_result.setText(getResources().getString(R.string.to_text_empty));
                    txt_req_result.setTextColor(getResources().getColor(R.color.qmui_config_color_red));
                } else {
                    // The five appended line breaks leave blank space after the last line of text.
                    txt_text.setText(Html.fromHtml(msg.obj + "<br/><br/><br/><br/><br/>"));
                    // The copy button is added only once text has arrived, and it copies what
                    // txt_text currently shows rather than the HTML source.
                    mTopBar.addRightImageButton(R.drawable.ic_copy_textdisplay, R.layout.activity_textdisplay).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            copyToClipBoard(txt_text.getText().toString());
                            ToastUtils.showLong(getString(R.string.copy_success));
                        }
                    });
                    // Hide the request button and waiting area, and reveal the player controls and
                    // the scrolling text.
                    btn_to_text.setVisibility(View.GONE);
                    linear_wait_result.setVisibility(View.GONE);
                    seekLayout_full.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.VISIBLE);
                }
            }
            btn_to_text.setEnabled(true);
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        LayoutInflater lf = LayoutInflater.from(this);
        View v = lf.inflate(R.layout.activity_textdisplay, null);
        // Views are bound against the inflated view v before it becomes the content view, so the
        // lookups search v itself.
        ButterKnife.bind(this, v);
        setContentView(v);
        // initPlayer only attaches listeners; the player state is first read in onResume.
        initPlayer();
        title = getIntent().getStringExtra("title");
        initTopBar();
        textPath = getIntent().getStringExtra("textPath");
        // A file already at textPath is reused; otherwise the text is requested through HttpReg
        // right away.
        if (new File(textPath).exists()) {
            new Thread() {
                @Override
                public void run() {
                    // Reads on a worker thread and hands the result to handler as what 1 (file
                    // contents) or -1 (error text), so views are touched only on the handler's
                    // thread.
                    Message msg = new Message();
                    try {
                        msg.obj = FileUtils.readFileToString(new File(textPath), StandardCharsets.UTF_8);
                        msg.what = 1;
                    } catch (Exception e) {
                        Log.e("ybyAndroid", "读取文本文件失败：" + e.getMessage());
                        msg.obj = "读取文本文件失败：" + e.getMessage();
                        msg.what = -1;
                    }
                    handler.sendMessage(msg);
                    super.run();
                }
            }.start();
        } else {
            reqToText();
        }
        btn_to_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqToText();
            }
        });
    }

    /**
     * Disables the button and shows a request-sent status, then calls HttpReg.getTextInfo off the
     * main thread with PlayActivity's current play file; the reply arrives through handler. The
     * call is made only when PlayActivity's player and its inner player are both non-null.
     */
    private void reqToText() {
        btn_to_text.setEnabled(false);
        txt_req_result.setText(getString(R.string.to_text_req_send));
        txt_req_result.setTextColor(0xFF333333);
        new Thread() {
            @Override
            public void run() {
                if (PlayActivity.mInstance.player != null && PlayActivity.mInstance.player.player != null)
                    HttpReg.getTextInfo(TextDisplayActivity.this, PlayActivity.mInstance.player.getCurrentPlayFile(), textPath, handler);
                super.run();
            }
        }.start();
    }

    /**
     * 初始化TopBar
     */
    private void initTopBar() {
        // Offsets the top bar by the status bar height so it sits below the status bar.
        int statusBarHeight = QMUIStatusBarHelper.getStatusbarHeight(this);
        ((RelativeLayout.LayoutParams) mTopBar.getLayoutParams()).topMargin = statusBarHeight;
        mTopBar.removeCenterViewAndTitleView();
        mTopBar.setTitle(title);
        mTopBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        mTopBar.addLeftImageButton(R.drawable.ic_back_gray, R.id.qmui_topbar_item_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextDisplayActivity.this.finish();
            }
        });
    }

    /**
     * Wires the controls to PlayActivity's shared player: the button toggles playback and redraws
     * its icon at once, and dragging the seek bar seeks to the chosen position.
     */
    private void initPlayer() {
        playBtnFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //播放文件
                PlayActivity.mInstance.playOrPause();
                TextDisplayActivity.this.updatePlayBtn();
            }
        });

        playBarFull.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set from code by updatePlayTime also fires this callback; the fromUser
                // check keeps those updates from seeking the player.
                if (fromUser && PlayActivity.mInstance.player.player != null) {
                    PlayActivity.mInstance.player.seekToPlay(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }

    @Override
    protected int getContextViewId() {
        return 0;
    }

    /**
     * 页面暂停，移除事件监听
     */
    @Override
    protected void onPause() {
        // Stops player callbacks while the activity is not in front; onResume adds the listener
        // back.
        if (PlayActivity.mInstance != null && PlayActivity.mInstance.player != null)
            PlayActivity.mInstance.player.removeListener(this);
        super.onPause();
    }

    /**
     * 页面恢复时，设置事件监听
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (PlayActivity.mInstance != null && PlayActivity.mInstance.player != null) {
            PlayActivity.mInstance.player.addListener(this);
            // Refreshes the controls at once, since player changes during the pause were not
            // delivered here.
            updateInformations();
        }
    }

    @Override
    public void OnPlayModeChanged(int mode) {

    }

    @Override
    public void OnPrepared() {
        Log.i("ybyAndroid", "OnPrepared");
        updatePlayBtn();
    }

    @Override
    public void OnPlayFileChange(Fileinfo currentData) {
        Log.i("ybyAndroid", "OnPlayFileChange");
        updateInformations();
    }

    @Override
    public void OnPlayStart(Fileinfo currentData) {
        Log.i("ybyAndroid", "OnPlayStart");
        PlayActivity.mInstance.player.getCurrentPlayFile().isMP4();
    }

    @Override
    public void OnPlayPaused() {
        updatePlayBtn();
    }

    @Override
    public void OnPlayStop(Fileinfo currentData) {
        Log.i("ybyAndroid", "OnPlayStop");
        //停止，seek到0
        if (PlayActivity.mInstance != null && PlayActivity.mInstance.player != null) {
            // On stop, rewinds the player to 0 and redraws so the bar and labels show the start.
            PlayActivity.mInstance.player.seekToPlay(0);
            updateInformations();
        }
    }

    @Override
    public void OnPlayFinish() {

    }

    @Override
    public void OnVideoChange(int videoWidth, int videoHeight) {

    }

    @Override
    public void OnPlayTimeChange(int currentPosition, int duration) {
        // The duration is applied again on each tick, before updatePlayTime sets the progress.
        playBarFull.setMax(duration);
        updatePlayTime();
        updatePlayBtn();
    }

    /**
     * Sets the seek bar range and the total-time label from the player's duration, then refreshes
     * the played time and the button. Does nothing while the duration is 0 or less, and any
     * exception is logged, not thrown.
     */
    private void updateInformations() {
        try {
            if (PlayActivity.mInstance.player != null) {
                if (PlayActivity.mInstance.player.getCurrentDuration() <= 0)
                    return;
                Log.i("ybyAndroid", "updateinfomations grogress change:" + PlayActivity.mInstance.player.getCurrentPlayPosition());
                playBarFull.setMax(PlayActivity.mInstance.player.getCurrentDuration());
                playBarFull.setProgress(PlayActivity.mInstance.player.getCurrentPlayPosition());
                // Milliseconds to mm:ss: for 125000 ms, minute becomes 125, second becomes 2 and
                // minute then 5, giving "02:05".
                int minute = PlayActivity.mInstance.player.getCurrentDuration() / 1000;
                int second = minute / 60;
                minute = minute - second * 60;
                String leftFull = (second < 10 ? "0" : "") + second
                        + ":"
                        + (minute < 10 ? "0" : "")
                        + minute;
                leftTimeTxtFull.setText(leftFull);
                updatePlayTime();
                updatePlayBtn();
            }
        } catch (Exception e) {
            Log.e("ybyAndroid", "updateInformations error:", e);
        }
    }

    public void updatePlayTime() {
        int currentPlayTime = PlayActivity.mInstance.player.getCurrentPlayPosition();
        // A position past the duration leaves the bar and the label unchanged.
        if (currentPlayTime > PlayActivity.mInstance.player.getCurrentDuration()) {
            return;
        }
        playBarFull.setProgress(currentPlayTime);
        // Same mm:ss conversion as updateInformations: 61000 ms gives 61, then 1 and 1, shown as
        // "01:01".
        int playedMinute = currentPlayTime / 1000;
        int playedSecond = playedMinute / 60;
        playedMinute = playedMinute - playedSecond * 60;
        String exPlayedTime = (playedSecond < 10 ? "0" : "")
                + playedSecond
                + ":"
                + (playedMinute < 10 ? "0" : "")
                + playedMinute;
        playedTimeTxtFull.setText(exPlayedTime);
    }

    public void updatePlayBtn() {
        // Pause icon only while the inner player reports playing; a null inner player shows the
        // play icon.
        if (PlayActivity.mInstance.player.player != null && PlayActivity.mInstance.player.player.isPlaying()) {
            playBtnFull.setImageResource(R.drawable.ic_player_pause_textdisplay);
        } else {
            playBtnFull.setImageResource(R.drawable.ic_player_play_textdisplay);
        }
    }

    /**
     * 复制文字到剪切板
     *
     * @param text
     */
    private void copyToClipBoard(String text) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // A plain-text clip with a null label replaces the current primary clip.
        ClipData cd = ClipData.newPlainText(null, text);
        cm.setPrimaryClip(cd);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key finishes the activity, and the event is still passed on to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending poll so reqToText is not called after destruction, then clears the
        // static instance.
        handlerGetResult.removeMessages(0);
        mInstance = null;
        super.onDestroy();
    }
}
