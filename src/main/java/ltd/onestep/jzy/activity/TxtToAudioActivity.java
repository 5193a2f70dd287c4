/*
 * Turns text that is typed or imported from a plain-text file into speech through WebTTSWS, plays
 * the result and can save it as a record in the current folder. A tap on the synthesize button
 * calls toAudio, which writes an mp3 at audioPath and reports back through a main-thread Handler;
 * on success play builds a MediaPlayer and handlerTimer keeps the time label and seek bar in step
 * with it. audioPath, fileId, mediaPlayer and isCancel are shared by the text watcher, save,
 * backSave and onDestroy, and each of these deletes or keeps the current file depending on whether
 * audioPath is still set. The chosen voice, its category and the speed are persisted through
 * SharePreferenceUtils so they survive restarts.
 */
package ltd.onestep.jzy.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.motu.tbrest.utils.LogUtil;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.common.AudioPlayer;
import ltd.onestep.jzy.common.FileUtils;
import ltd.onestep.jzy.common.SharePreferenceUtils;
import ltd.onestep.jzy.common.StringUtils;
import ltd.onestep.jzy.common.ToastUtils;
import ltd.onestep.jzy.common.ToolUtils;
import ltd.onestep.jzy.common.TxtToAudioVcnAdapter;
import ltd.onestep.jzy.common.VcnItemHolder;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.SubClassify;
import ltd.onestep.jzy.model.VcnModel;
import ltd.onestep.jzy.userprofile.UserState;
import ltd.onestep.jzy.view.CircularProgressView;
import ltd.onestep.jzy.xunfei.WebTTSWS;

/**
 * Keeps at most one synthesized file at a time; every path that makes a new one or edits the text
 * first deletes the old file, and saving clears audioPath so later cleanup leaves the saved file
 * alone.
 */
public class TxtToAudioActivity extends AppCompatActivity {

    /**
     * Bottom panel listing voices; it is only shown and hidden through animateUp and animateDown,
     * and a tap on its own background closes it.
     */
    @BindView(R.id.relative_vcn)
    RelativeLayout includeVcn;

    @BindView(R.id.img)
    QMUIRadiusImageView photo_img;

    @BindView(R.id.relative_speed)
    RelativeLayout includeSpeed;

    @BindView(R.id.btnPlay)
    ImageButton btnPlay;

    @BindView(R.id.txtPlayTime)
    TextView txtPlayTime;

    @BindView(R.id.txtTotalTime)
    TextView txtTotalTime;

    @BindView(R.id.seekBarRatio)
    SeekBar ratioSeekBar;
    @BindView(R.id.txtChoseVcn)
    TextView txtChoseVcn;

    @BindView(R.id.mEdit)
    EditText mEdit;

    @BindView(R.id.txtCount)
    TextView txtCount;

    @BindView(R.id.txt_speed)
    TextView txtSpeed;

    @BindView(R.id.topbar)
    QMUITopBar mTopBar;

    @BindView(R.id.txt_vcn_child)
    TextView txt_vcn_child;

    @BindView(R.id.txt_vcn_girl)
    TextView txt_vcn_girl;

    @BindView(R.id.txt_vcn_man)
    TextView txt_vcn_man;

    @BindView(R.id.txt_vcn_name)
    TextView txt_vcn_name;

    @BindView(R.id.recycleView)
    RecyclerView recycleViewVcn;

    /**
     * Overlay shown while synthesis runs; its empty click listener keeps taps from reaching the
     * views underneath.
     */
    @BindView(R.id.relative_progress)
    RelativeLayout relative_progress;

    @BindView(R.id.txt_currentspeed)
    TextView txtCurrentSpeed;

    @BindView(R.id.seekBar_speed)
    SeekBar seekBarSpeed;

    @BindView(R.id.circle_bar)
    CircularProgressView circleProgressBar;

    @BindView(R.id.txt_progress)
    TextView txt_progress;


    /**
     * Top bar right button whose label decides what a tap does: import while it shows the import
     * text, save once a typed text has been synthesized.
     */
    private Button importTextButton = null;
    /**
     * Path of the current synthesized mp3 in the current record folder, or null when there is
     * none; backSave uses it to decide whether to ask about saving.
     */
    private String audioPath=null;
    /**
     * A random UUID with its hyphens removed, used both as the mp3 file name and as the record id
     * handed to the database on save.
     */
    private String fileId=null;
    private MediaPlayer mediaPlayer=null;
    /**
     * Set by onDestroy so synthesis callbacks arriving after the activity is gone are ignored;
     * toAudio resets it for each new request.
     */
    private boolean isCancel=false;
    /**
     * Upper bound on characters in mEdit, enforced by the text watcher and shown in txtCount.
     */
    private int maxCount=2000;
    private SubClassify subClassify=null;
    /**
     * Preview icon of the voice being previewed, kept so its icon can be put back when another
     * preview starts, synthesis fails or playback ends.
     */
    private View curPrePlayImg=null;

    /**
     * Voice category listed in the panel; refreshVcn knows girl, man and child and shows an empty
     * list for any other value.
     */
    private String vcnCurrentType="girl";

    /**
     * Speed follows seekBarSpeed and is persisted; volume is never changed here, so every request
     * is sent with 100.
     */
    private int speed=50;
    private int volume=100;

    private TxtToAudioVcnAdapter txtToAudioVcnAdapter =null;
    private List<VcnModel> vcnGirlList=null;
    private List<VcnModel> vcnManList=null;
    private List<VcnModel> vcnChildList=null;
    /**
     * The list the grid adapter holds; refreshVcn refills this same instance instead of replacing
     * it, since a new list would not reach the adapter.
     */
    private List<VcnModel> vcnShowList=null;
    /**
     * Progress ticker on the main thread: each message reads the player position, updates the
     * label and seek bar, and posts the next tick a second later, so the loop runs until stopPlay,
     * a pause or completion removes pending message 0.
     */
    private Handler handlerTimer=new Handler (){
        @Override
        public void handleMessage(Message msg) {
            if(mediaPlayer==null){
                return;
            }
            int playTime=mediaPlayer.getCurrentPosition();
            // Whole seconds of the position; 75300 ms gives 75, shown as 01:15 after zero padding
            // of both minutes and seconds.
            int playTimeMM=(playTime/1000);
            String playTimeStr = (playTimeMM / 60<10?"0":"") + (playTimeMM / 60) + ":"
                    + (playTimeMM % 60<10?"0":"") + (playTimeMM % 60);
            txtPlayTime.setText(playTimeStr);
            Log.i("ybyAndroid","handleMessage playTime = "+playTimeStr+"，"+playTime);
            // The seek bar's maximum is the duration in milliseconds (set in play), so the raw
            // position is the progress.
            ratioSeekBar.setProgress(playTime);
            handlerTimer.sendEmptyMessageDelayed(0,1000);
            super.handleMessage(msg);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        // The layout is inflated by hand so ButterKnife can bind to it before it becomes the
        // content view.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_txttoaudio, null);
        ButterKnife.bind(this,view);
        setContentView(view);
        ToolUtils.hideSoftkeyboard(this, mEdit);
        // Folder record that save writes into, looked up from the pathId extra; save reads its
        // path id, so it must be found here.
        subClassify = RecordFileManager.getInstance().findSubClassify(getIntent().getStringExtra("pathId"));
        // Must run before any text change, because the text watcher writes to importTextButton,
        // which initTopBar creates.
        initTopBar();

        findViewById(R.id.btn_to_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Synthesizing typed text needs a login; without one only an informational dialog
                // appears.
                if(!UserState.getInstance(TxtToAudioActivity.this).isLogin()){
                    new QMUIDialog.MessageDialogBuilder(TxtToAudioActivity.this)
                            .setMessage(getResources().getString(R.string.loginrequired))
                            .addAction(getResources().getString(R.string.confirm), new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    dialog.dismiss();
                                }
                            })
                            .create(R.style.QMUI_Dialog).show();
                }else {
                    // A null voice makes toAudio use the persisted voice rather than a preview
                    // voice.
                    toAudio(null, mEdit.getText().toString());
                }
            }
        });



        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mediaPlayer!=null){
                    // Pausing also stops the ticker so the label freezes at the paused position.
                    if(mediaPlayer.isPlaying()){
                        btnPlay.setImageResource(R.drawable.ic_player_play_textdisplay);
                        mediaPlayer.pause();
                        handlerTimer.removeMessages(0);
                    }else{
                        // A nonzero position means a paused track, which resumes in place;
                        // position 0 (never started, or reset by the completion listener) reloads
                        // the file through play.
                        if(mediaPlayer.getCurrentPosition()>0){
                            btnPlay.setImageResource(R.drawable.ic_player_pause_textdisplay);
                            mediaPlayer.start();
                            handlerTimer.sendEmptyMessage(0);
                            Log.i("ybyAndroid","------------------------playTime------------"+mediaPlayer.getCurrentPosition());
                        }else{
                            play(audioPath,false);
                        }
                    }
                }else{
                    // No player exists before synthesis finishes, after stopPlay, or after a
                    // preview released its player on completion.
                    ToastUtils.showLong("请先进行语音合成");
                }
            }
        });

        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Setting the text here calls the watcher again; on that nested pass the length is
                // at most maxCount, so it recurses once. Pasting 2500 characters keeps the first
                // 2000.
                if(s.length()>maxCount){
                    mEdit.setText(s.toString().substring(0,maxCount));
                }
                int currentCount=mEdit.getText().toString().length();
                // Keeps the cursor at the end, which the truncating setText would otherwise move.
                mEdit.setSelection(currentCount);
                txtCount.setText(currentCount+" / "+maxCount);
                // Any edit makes the audio stale: the file is deleted, audioPath cleared, playback
                // stopped and the button set back to import, so old audio cannot be saved for new
                // text.
                importTextButton.setText(R.string.import_text);
                if (!StringUtils.isEmpty(audioPath) && new File(audioPath).exists()) {
                    new File(audioPath).delete();
                }
                audioPath=null;
                stopPlay();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        findViewById(R.id.txt_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEdit.setText("");
            }
        });

        ratioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Drags only seek while playing; while paused they just move the bar.
                if(mediaPlayer!=null && mediaPlayer.isPlaying()){
                    int playTime=mediaPlayer.getCurrentPosition();
                    // Only user drags seek; the setProgress below comes back with fromUser false,
                    // so it does not loop.
                    if(b){
                        mediaPlayer.seekTo(progress);
                        playTime=progress;
                        if(playTime>mediaPlayer.getDuration()){
                            return;
                        }
                        ratioSeekBar.setProgress(playTime);
                        // Progress is in milliseconds, so minutes are progress / 60000 and seconds
                        // progress / 1000 % 60; 125000 ms gives 02:05.
                        String playTimeStr = (playTime / 60000<10?"0":"") + (playTime / 60000) + ":"
                                + (playTime / 1000 % 60<10?"0":"") + (playTime / 1000 % 60);
                        txtPlayTime.setText(playTimeStr);
                        Log.i("ybyAndroid","onProgressChanged playTime = "+playTimeStr);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        txtChoseVcn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt before showing so the grid matches vcnCurrentType, which may have been
                // changed since the panel was last open.
                refreshVcn();
                animateUp(includeVcn);
            }
        });

        findViewById(R.id.txtClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateDown(includeVcn);
            }
        });

        // A tap on the panel's own background closes it; taps on the inner content are swallowed
        // by the listener on R.id.linear.
        includeVcn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateDown(includeVcn);
            }
        });

        txtSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateUp(includeSpeed);
            }
        });

        findViewById(R.id.txtCloseSpeed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateDown(includeSpeed);
            }
        });

        includeSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateDown(includeSpeed);
            }
        });
        seekBarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only user drags update and persist the speed; setProgress in onCreate reports
                // false and leaves the stored value untouched.
                if(b){
                    txtCurrentSpeed.setText(getString(R.string.to_audio_speed,i));
                    speed=i;
                    SharePreferenceUtils.putInt("to_audio_speed", speed);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        txt_vcn_child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching category only changes what is listed; the chosen voice is stored only
                // when an item is chosen.
                vcnCurrentType = "child";
                refreshVcn();
            }
        });

        txt_vcn_girl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vcnCurrentType = "girl";
                refreshVcn();
            }
        });

        txt_vcn_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vcnCurrentType = "man";
                refreshVcn();
            }
        });

        // 吞掉点击，避免触发外层的关闭
        findViewById(R.id.linear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        relative_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        
        
        // Stored speed and category are restored before initVcn and refreshVcn so the first list
        // shown matches the stored category.
        speed = SharePreferenceUtils.getInt("to_audio_speed", speed);
        vcnCurrentType = SharePreferenceUtils.getString("vcnType",vcnCurrentType);
        initVcn();
        refreshVcn();
        // With no stored voice, the first voice of the current category becomes the chosen one, so
        // synthesis has a voice even before the user picks.
        if(SharePreferenceUtils.getString("vcn",null)==null){
            if(vcnShowList!=null && vcnShowList.size()>0){
                SharePreferenceUtils.putString("vcnType",vcnCurrentType);
                SharePreferenceUtils.putString("vcn", vcnShowList.get(0).getVcn());
                SharePreferenceUtils.putString("vcnName", vcnShowList.get(0).getName());
                SharePreferenceUtils.putInt("vcnPhotoId", vcnShowList.get(0).getPhotoId());
            }
        }
        txt_vcn_name.setText(getString(R.string.current_vcn_name,SharePreferenceUtils.getString("vcnName","")));
        // 0 means no photo was stored, so the layout's own image stays.
        int photoId=SharePreferenceUtils.getInt("vcnPhotoId",0);
        if(photoId!=0){
            photo_img.setImageResource(photoId);
        }
        txtCurrentSpeed.setText(getString(R.string.to_audio_speed,speed));
        seekBarSpeed.setProgress(speed);
        // The watcher has not run yet, so the count label is filled in here.
        txtCount.setText("0"+" / "+maxCount);

    }

    /**
     * Each category list is built only once and reused; refreshVcn copies from these into
     * vcnShowList.
     */
    private void initVcn(){
        if(vcnGirlList==null){
            vcnGirlList=new ArrayList<>();
            setListData(vcnGirlList, R.array.girl_vcn, R.array.girl_name, R.mipmap.ic_vcn_xiaoyan);
        }

        if(vcnManList==null){
            vcnManList=new ArrayList<>();
            setListData(vcnManList, R.array.man_vcn, R.array.man_name, R.mipmap.ic_vcn_aisjiuxu);
        }

        if(vcnChildList==null){
            vcnChildList=new ArrayList<>();
            setListData(vcnChildList, R.array.child_vcn, R.array.child_name,R.mipmap.ic_vcn_aisbabyxu);
        }
    }

    /**
     * Voice codes and names are parallel arrays matched by index, so the name array needs at least
     * as many entries as the code array. The photo is the mipmap named ic_vcn_ plus the code (code
     * abc looks up ic_vcn_abc); getIdentifier returns 0 when it is absent, so the default drawable
     * is used.
     */
    private void setListData(List<VcnModel> vcnList, int vcnId, int vcnNameId, int defaultDrawableId){
        String [] vcnArr=getResources().getStringArray(vcnId);
        String[] vcnNameArr=getResources().getStringArray(vcnNameId);
        for(int i=0;i<vcnArr.length;i++){
            VcnModel vcnModel=new VcnModel();
            vcnModel.setVcn(vcnArr[i]);
            vcnModel.setName(vcnNameArr[i]);
            int id=getResources().getIdentifier("ic_vcn_"+vcnArr[i], "mipmap", getPackageName());
            vcnModel.setPhotoId(id>0?id:defaultDrawableId);
            vcnList.add(vcnModel);
        }
    }



    /**
     * Refills vcnShowList from the current category, underlines and colours the matching tab, and
     * creates the adapter on first use or notifies it afterwards.
     */
    private void refreshVcn(){
        if(vcnShowList==null){
            vcnShowList=new ArrayList<>();
        }else{
            vcnShowList.clear();
        }
        if("girl".equals(vcnCurrentType)){
            vcnShowList.addAll(vcnGirlList);
            findViewById(R.id.txt_vcn_child_line).setVisibility(View.INVISIBLE);
            findViewById(R.id.txt_vcn_man_line).setVisibility(View.INVISIBLE);
            findViewById(R.id.txt_vcn_girl_line).setVisibility(View.VISIBLE);
            txt_vcn_child.setTextColor(getResources().getColor(R.color.txt_audio));
            txt_vcn_man.setTextColor(getResources().getColor(R.color.txt_audio));
            txt_vcn_girl.setTextColor(getResources().getColor(R.color.clscolor2));
        }else if("man".equals(vcnCurrentType)){
            vcnShowList.addAll(vcnManList);
            findViewById(R.id.txt_vcn_child_line).setVisibility(View.INVISIBLE);
            findViewById(R.id.txt_vcn_man_line).setVisibility(View.VISIBLE);
            findViewById(R.id.txt_vcn_girl_line).setVisibility(View.INVISIBLE);
            txt_vcn_child.setTextColor(getResources().getColor(R.color.txt_audio));
            txt_vcn_man.setTextColor(getResources().getColor(R.color.clscolor2));
            txt_vcn_girl.setTextColor(getResources().getColor(R.color.txt_audio));
        }else if("child".equals(vcnCurrentType)){
            vcnShowList.addAll(vcnChildList);
            findViewById(R.id.txt_vcn_child_line).setVisibility(View.VISIBLE);
            findViewById(R.id.txt_vcn_man_line).setVisibility(View.INVISIBLE);
            findViewById(R.id.txt_vcn_girl_line).setVisibility(View.INVISIBLE);
            txt_vcn_child.setTextColor(getResources().getColor(R.color.clscolor2));
            txt_vcn_man.setTextColor(getResources().getColor(R.color.txt_audio));
            txt_vcn_girl.setTextColor(getResources().getColor(R.color.txt_audio));
        }
        // The adapter, its three-column grid and its click listener are set up only once; later
        // calls just notify it of the refilled list.
        if(txtToAudioVcnAdapter ==null) {
            txtToAudioVcnAdapter = new TxtToAudioVcnAdapter(this,vcnShowList);

            recycleViewVcn.setAdapter(txtToAudioVcnAdapter);
            recycleViewVcn.setLayoutManager(new GridLayoutManager(this,3));
            txtToAudioVcnAdapter.setOnItemClickListener(new VcnItemHolder.OnItemClickListener() {
                @Override
                public void OnViewClick(View view, int position) {
                    // Preview: the previous preview icon is reset, this one marked as playing, and
                    // a fixed sample text is synthesized with this voice without changing the
                    // stored choice.
                    if(view.getId()==R.id.vcn_play){
                        if(curPrePlayImg!=null){
                            ((ImageView)curPrePlayImg).setImageResource(R.drawable.ic_to_audio_play);
                        }
                        curPrePlayImg=view;
                        ((ImageView)curPrePlayImg).setImageResource(R.drawable.ic_to_audio_playing);

                        toAudio(vcnShowList.get(position).getVcn(), getString(R.string.to_audio_text));
                    }else if(view.getId()==R.id.vcn_chose || view.getId()==R.id.relative_vcn){
                        SharePreferenceUtils.putString("vcnType",vcnCurrentType);
                        SharePreferenceUtils.putString("vcn",vcnShowList.get(position).getVcn());
                        SharePreferenceUtils.putString("vcnName",vcnShowList.get(position).getName());
                        SharePreferenceUtils.putInt("vcnPhotoId",vcnShowList.get(position).getPhotoId());
                        animateDown(includeVcn);
                        txt_vcn_name.setText(getString(R.string.current_vcn_name,vcnShowList.get(position).getName()));
                        photo_img.setImageResource(vcnShowList.get(position).getPhotoId());
                    }
                }

                @Override
                public void OnItemClick(int position) {

                }
            });
        }else{
            txtToAudioVcnAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // An unsaved file is removed; a saved one survives because save clears audioPath before
        // finish.
        if(!StringUtils.isEmpty(audioPath) && new File(audioPath).exists()){
            new File(audioPath).delete();
        }
        // Set before stopPlay so a synthesis still running drops its later messages and deletes
        // its file once it completes.
        isCancel=true;
        stopPlay();
        super.onDestroy();
    }

    private void toAudio(final String tmpVcn, final String text){
        // Fewer than 3 characters are rejected before any existing file is touched.
        if(text.length()<3){
            ToastUtils.showLong("至少输入3个字");
            return;
        }
        // Only one synthesized file is kept, so the previous one is removed before a new path is
        // made.
        if(!StringUtils.isEmpty(audioPath) && new File(audioPath).exists()){
            new File(audioPath).delete();
        }
        // The button goes back to import until a typed text finishes synthesizing.
        importTextButton.setText(R.string.import_text);
        fileId=UUID.randomUUID().toString().replace("-","");
        // The file is named by fileId so that saving can register the same id with the database.
        audioPath= RecordFileManager.getInstance().getCurrentPath()+"/"+fileId+".mp3";
        isCancel=false;
        try {
            relative_progress.setVisibility(View.VISIBLE);
            circleProgressBar.setProgress(0);
            txt_progress.setText("0%");
            // An empty or null voice means the persisted choice; a given one is the preview voice
            // from the grid.
            if(StringUtils.isEmpty(tmpVcn)){
                WebTTSWS.setmVcn(SharePreferenceUtils.getString("vcn",null));
            }else{
                WebTTSWS.setmVcn(tmpVcn);
            }
            WebTTSWS.setmVolume(volume);
            WebTTSWS.setmSpeed(speed);
            // Message codes from WebTTSWS: what == 2 means synthesis is done, what == 1 carries a
            // percentage in arg1, and anything else is an error whose text is in obj. While isCancel
            // is true, messages are ignored except that a finished file is deleted.
            WebTTSWS.txtToAudio(text, audioPath, new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if(!isCancel){
                        if(msg.what==2){
                            Log.i("ybyAndroid","语音合成完成");
                            // Audio of the preview sample text never switches the button to save;
                            // any other text does.
                            if(!text.equals(getString(R.string.to_audio_text))){
                                importTextButton.setText(R.string.save);
                            }
                            relative_progress.setVisibility(View.GONE);
                            // A preview (voice given) plays with isStop true, so its player is
                            // released when it ends.
                            play(audioPath, !StringUtils.isEmpty(tmpVcn));
                        }else if(msg.what==1){
                            Log.i("ybyAndroid","语音合成进度："+msg.arg1);
                            txt_progress.setText(msg.arg1+"%");
                            // arg1 is the percentage, driving both the ring and its label.
                            circleProgressBar.setProgress(msg.arg1);
                        }else{
                            relative_progress.setVisibility(View.GONE);
                            Log.i("ybyAndroid",String.valueOf(msg.obj));
                            ToastUtils.showLong(String.valueOf(msg.obj));
                            if(curPrePlayImg!=null){
                                ((ImageView)curPrePlayImg).setImageResource(R.drawable.ic_to_audio_play);
                            }
                        }
                    }else if(msg.what==2 && !StringUtils.isEmpty(audioPath)){
                        new File(audioPath).delete();
                    }
                    super.handleMessage(msg);
                }
            });
        } catch (Exception e) {
            // Failure while starting the request: hide the overlay, show the message and reset any
            // preview icon.
            e.printStackTrace();
            relative_progress.setVisibility(View.GONE);
            Log.i("ybyAndroid",e.getMessage());
            ToastUtils.showLong(e.getMessage());
            if(curPrePlayImg!=null){
                ((ImageView)curPrePlayImg).setImageResource(R.drawable.ic_to_audio_play);
            }
        }
    }


    /**
     * Replaces any current player with one for filePath and starts it; with isStop true the player
     * is released when playback ends, so btnPlay then has nothing to resume.
     */
    private void play(String filePath, final boolean isStop){
        // Releases the previous player and clears the ticker before a new one is made.
        stopPlay();
        mediaPlayer=new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                String playTimeStr = "00:00";
                txtPlayTime.setText(playTimeStr);
                Log.i("ybyAndroid","onCompletion playTime = "+playTimeStr);
                ratioSeekBar.setProgress(0);
                handlerTimer.removeMessages(0);
                // Seeking to 0 makes the next btnPlay tap take its position-zero branch and reload
                // the file.
                mediaPlayer.seekTo(0);
                if(curPrePlayImg!=null){
                    ((ImageView)curPrePlayImg).setImageResource(R.drawable.ic_to_audio_play);
                }
                btnPlay.setImageResource(R.drawable.ic_player_play_textdisplay);
                if(isStop){
                    stopPlay();
                }
            }
        });
        try {
            mediaPlayer.setDataSource(filePath);
            // prepare is synchronous, so the duration is known before the labels and seek bar are
            // set.
            mediaPlayer.prepare();
            int duration= mediaPlayer.getDuration();
            // 65000 ms gives 01:05, using the same padding as the other time labels.
            String totalTimeStr = (duration / 60000<10?"0":"") + (duration / 60000) + ":"
                    + (duration / 1000 % 60<10?"0":"") + (duration / 1000 % 60);
            txtTotalTime.setText(totalTimeStr);
            // Maximum in milliseconds, matching the units handlerTimer and the seek listener use.
            ratioSeekBar.setMax(mediaPlayer.getDuration());
            ratioSeekBar.setProgress(0);
            mediaPlayer.start();
            // First tick after 200 ms; each tick then reposts itself every second.
            handlerTimer.sendEmptyMessageDelayed(0,200);
            Log.i("ybyAndroid","------------------------playTime------------");
            btnPlay.setImageResource(R.drawable.ic_player_pause_textdisplay);
        } catch (Exception e) {
            // A failure is only logged; the button keeps the play icon because the pause icon is
            // set only after start.
            e.printStackTrace();
            Log.e("ybyAndroid","------------------------"+e.getMessage());
        }
    }

    /**
     * Can be called with no player; it always resets both time labels, the seek bar (maximum 0)
     * and the ticker.
     */
    private void stopPlay(){
        btnPlay.setImageResource(R.drawable.ic_player_play_textdisplay);
        if(mediaPlayer!=null){
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        mediaPlayer=null;
        txtPlayTime.setText("00:00");
        txtTotalTime.setText("00:00");
        ratioSeekBar.setProgress(0);
        ratioSeekBar.setMax(0);
        handlerTimer.removeMessages(0);
        Log.i("ybyAndroid","stopPlay playTime = 00:00");
    }

    private void initTopBar() {
        int statusbarHeight= QMUIStatusBarHelper.getStatusbarHeight(this);
        LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) mTopBar.getLayoutParams();
        // The status bar is translucent, so the top bar is pushed down by its height to stay clear
        // of it.
        layoutParams.topMargin=statusbarHeight;

        mTopBar.removeCenterViewAndTitleView();
        mTopBar.setTitle("语音合成");
        mTopBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        mTopBar.addLeftImageButton(R.drawable.ic_back_gray, R.id.qmui_topbar_item_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backSave();
            }
        });
        importTextButton=mTopBar.addRightTextButton(R.string.import_text,R.layout.activity_textdisplay);
        importTextButton.setTextColor(getResources().getColor(R.color.title));
        importTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's role is read from its label: the import text opens a text-file
                // picker, anything else saves.
                if(getResources().getString(R.string.import_text).equals(importTextButton.getText().toString())){
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("text/plain");

                    // The extra MIME filter is added only on API 19 and above.
                    if (Build.VERSION.SDK_INT >= 19) {
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"text/plain"});
                    }
                    try {
                        // Request code 10000 is matched in onActivityResult; if no picker exists
                        // the tap is ignored.
                        startActivityForResult(intent, 10000);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }else{
                    save(false);
                }
            }
        });

    }

    /**
     * Asks for a name and records the current mp3 in the folder record. isFinish is true when
     * called from the back prompt and closes the activity after saving; otherwise the saved record
     * opens in PlayActivity and the screen resets for new text.
     */
    private void save(final boolean isFinish){
        final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(this);
        builder.setTitle(getResources().getString(R.string.saveTxtAudio))
                .setDefaultText("")
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setCanceledOnTouchOutside(false)
                .addAction(getResources().getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(getResources().getString(R.string.save), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        String name = builder.getEditText().getText().toString();
                        // An empty name saves nothing and leaves the dialog open.
                        if (!TextUtils.isEmpty(name)) {
                            // A reload since the last lookup (an earlier save's) replaced the
                            // sub-classify objects, so it is looked up again before the save.
                            subClassify = RecordFileManager.getInstance().findSubClassify(subClassify.getPathid());
                            // Records the mp3 under fileId with its size in bytes.
                            RecordFileManager.getInstance().saveInfoToDB(name, ".mp3", subClassify, fileId,new File(audioPath).length());
                            ToastUtils.showLong("保存成功");
                            dialog.dismiss();
                            if(!isFinish){
                                // Looked up again after the save so the search below runs against
                                // the manager's current object.
                                subClassify = RecordFileManager.getInstance().findSubClassify(subClassify.getPathid());
                                int pos=-1;
                                // Finds the saved file by fileId so the player list starts at it;
                                // if it is not found the player is not opened.
                                for(int i=0;i<subClassify.getFiles().size();i++){
                                    if(subClassify.getFiles().get(i).getFileid().equals(fileId)){
                                        pos = i;
                                        break;
                                    }
                                }
                                if(pos>-1){
                                    AudioPlayer.getInstance(TxtToAudioActivity.this).setPlayList(subClassify.getFiles(),pos);
                                    Intent intent = new Intent(TxtToAudioActivity.this, PlayActivity.class);
                                    // Opens the player without autoplay, using request code 5.
                                    intent.putExtra("needplay",false);
                                    startActivityForResult(intent,5);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_still);
                                }
                                stopPlay();
                                // audioPath is cleared before the text is cleared, because the
                                // text watcher deletes the file at audioPath; in the other order
                                // the saved audio would be deleted.
                                audioPath=null;
                                fileId=null;
                                mEdit.setText("");
                                importTextButton.setText(R.string.import_text);
                            }else{
                                // 已保存，避免 onDestroy 删除该音频
                                audioPath=null;
                                finish();
                            }
                        }

                    }
                }).create(R.style.QMUI_Dialog).show();
        // Names are limited to 64 characters; the filter goes on the dialog's edit text after it
        // is shown.
        builder.getEditText().setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(64)
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the text-file picker started with request code 10000.
        if (resultCode == RESULT_OK && requestCode==10000) {
            // Two resolvers are tried in turn; if both give null the file is rejected as
            // unsupported.
            String filePath = FileUtils.getPath(TxtToAudioActivity.this, data.getData());
            if (filePath==null){
                filePath=FileUtils.getFilePathFromURI(TxtToAudioActivity.this,data.getData());
            }
            if(filePath==null){
                ToastUtils.showLong("此文件暂不支持导入");
                return;
            }
            LogUtil.i("选择导入的文件 filePath = "+filePath);

            // The copy goes into the current record folder under the same name: a path ending in
            // /notes.txt becomes the current path plus /notes.txt.
            String newPath=RecordFileManager.getInstance().getCurrentPath()+filePath.substring(filePath.lastIndexOf("/"));
            FileUtils.copyFile(this,data.getData(),new File(newPath));

            // A missing copy means the copy failed.
            if(!new File(newPath).exists()){
                ToastUtils.showLong("导入文件失败");
                return;
            }
            String content="";
            try {
                content = loadTxtFile(newPath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // An empty file, or a read error (loadTxtFile then returns ""), counts as a failed
            // import, and the copy is removed.
            if(content.length()==0){
                ToastUtils.showLong("导入文件失败");
                new File(newPath).delete();
                return;
            }
            // The text watcher then truncates to maxCount and discards any earlier audio.
            mEdit.setText(content);

            // The copy is needed only for reading and is removed afterwards.
            if(new File(newPath).exists()){
                new File(newPath).delete();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Chooses a charset from the first bytes, GBK when none of the listed patterns match, and
     * returns every line followed by "\n", so "ab\r\ncd" becomes "ab\ncd\n". A missing file is
     * rethrown; any other error is only logged and "" is returned.
     */
    public String loadTxtFile(String path) throws FileNotFoundException {
        String content="";
        try {
            FileInputStream fileInputStream= new FileInputStream(path);
            BufferedInputStream bufferedInputStream=new BufferedInputStream(fileInputStream);
            // mark lets reset return to the start after the peek, so the reader later reads from
            // the first byte again.
            bufferedInputStream.mark(4);
            byte[] first3bytes=new byte[3];
            // A file shorter than 3 bytes leaves the remaining entries 0, which no branch tests
            // for, so such a file is read as GBK.
            bufferedInputStream.read(first3bytes);
            bufferedInputStream.reset();
            BufferedReader reader;
            // 根据文件头的 BOM 判断编码，默认按 GBK 读取
            if(first3bytes[0]==(byte)0xEF && first3bytes[1]==(byte)0xBB && first3bytes[2]==(byte)0xBF){
                reader=new BufferedReader(new InputStreamReader(bufferedInputStream,"utf-8"));
            }else if(first3bytes[0]==(byte)0xFF && first3bytes[1]==(byte)0xFE){
                reader=new BufferedReader(new InputStreamReader(bufferedInputStream,"unicode"));
            }else if(first3bytes[0]==(byte)0xFE && first3bytes[1]==(byte)0xFF){
                reader=new BufferedReader(new InputStreamReader(bufferedInputStream,"utf-16be"));
            }else if(first3bytes[0]==(byte)0xFF && first3bytes[1]==(byte)0xFF){
                reader=new BufferedReader(new InputStreamReader(bufferedInputStream,"utf-16le"));
            }else{
                reader=new BufferedReader(new InputStreamReader(bufferedInputStream,"GBK"));
            }

            String str=reader.readLine();
            StringBuffer buffer = new StringBuffer();
            while (str!=null){
                buffer.append(str);
                buffer.append("\n");
                str=reader.readLine();
            }
            content=buffer.toString();
            // Closing the reader also closes the buffered and file streams it wraps.
            reader.close();
        }catch (FileNotFoundException e){
            throw new FileNotFoundException(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }



    /**
     * Hides the keyboard, then slides the panel up from one own height below while fading it in
     * over 200 ms; it is made VISIBLE by a delayed message after the same 200 ms.
     */
    private void animateUp(final View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(200);
        view.startAnimation(animationSet);


        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                view.setVisibility(View.VISIBLE);
                super.handleMessage(msg);
            }
        };
        handler.sendEmptyMessageDelayed(0,200);
    }

    /**
     * Slides the panel down by its own height while fading out over 200 ms; it is set GONE only
     * after that delay so it stays drawn while animating.
     */
    private void animateDown(final View view) {

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(200);
        view.startAnimation(animationSet);

        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                view.setVisibility(View.GONE);
                super.handleMessage(msg);
            }
        };
        handler.sendEmptyMessageDelayed(0,200);


    }

    //拦截返回键，先确认是否保存
    @Override   public boolean dispatchKeyEvent(KeyEvent event){
        // Back arrives both on key down and key up; backSave's builder check keeps the second
        // event from opening another prompt.
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
            backSave();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private long backPressTime=0;
    /**
     * Non-null while the unsaved-audio prompt is open, so repeated back events open it only once.
     */
    private QMUIDialog.MessageDialogBuilder builder=null;
    /**
     * With no current file, or the file gone, the activity simply finishes; otherwise it asks
     * whether to save or give up.
     */
    private void backSave(){
        if(audioPath==null || !new File(audioPath).exists()){
            finish();
        }else{
            if(builder==null){
                builder=new QMUIDialog.MessageDialogBuilder(TxtToAudioActivity.this);
                builder.setMessage(R.string.audioNotSave);
                builder.setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .addAction(0,getResources().getString(R.string.save), 0, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                                // Cleared so back can show the prompt again if the naming dialog
                                // is cancelled.
                                builder=null;
                                // Saving from here finishes the activity once the name is
                                // accepted.
                                save(true);
                            }
                        })
                        .addAction(0, getResources().getString(R.string.giveup), new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                                // Giving up finishes; onDestroy then deletes the unsaved file
                                // because audioPath is still set.
                                finish();
                            }
                        });
                builder.create(R.style.QMUI_Dialog).show();
            }
        }
    }
}
