/*
 * Drives one recording session through a bound RecordService and then saves the result into the
 * current sub-category folder. onCreate picks the next free default file name, binds the service
 * and starts a one-second timer. Recording starts in onServiceConnected once permission is held.
 * Service callbacks and timer ticks are posted as handler messages 1–3, so time text, wave volume
 * and error handling all run on the main thread. Save pauses, asks for a final name and hands the
 * file to SaveFileTask on a single-thread executor; OnSaveFileFinish then broadcasts the change
 * and opens playback.
 */
package ltd.onestep.jzy;

import android.Manifest;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.io.File;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ltd.onestep.jzy.common.AudioPlayer;
import ltd.onestep.jzy.common.BlurUtils;
import ltd.onestep.jzy.common.DataBroadcast;
import ltd.onestep.jzy.common.ToolUtils;
import ltd.onestep.jzy.common.WaveLineView;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Fileinfo;
import ltd.onestep.jzy.database.models.SubClassify;
import ltd.onestep.jzy.database.models.Userinfo;
import ltd.onestep.jzy.encoder.Taglib;
import ltd.onestep.jzy.services.RecordService;

public class RecordActivity extends AppCompatActivity {
    @BindView(R.id.bg_img)
    ImageView bgImg;

    @BindView(R.id.backLayout)
    FrameLayout backLayout;

    @BindView(R.id.filename_txt)
    TextView filenameTxt;
    @BindView(R.id.wave_view)
    WaveLineView waveLineView;
    @BindView(R.id.time_txt)
    TextView timeTxt;

    @BindView(R.id.record_btn)
    QMUIRoundButton recordBtn;

    @BindView(R.id.reset_btn)
    Button resetBtn;

    @BindView(R.id.finish_btn)
    Button finishBtn;

    /**
     * Built once by InitAnimations from measured button positions; they stay null until the window
     * first gains focus.
     */
    private AnimationSet hideResetBtnAni,showResetBtnAni,hideFinishBtnAni,showFinishBtnAni;

    /**
     * Absolute path of the sub-category folder; the recording target is filePath + "/" + filename
     * + ".mp3".
     */
    private String filePath;

    /**
     * Current base name without extension, either the bare newfile string or that string followed
     * by the next free index.
     */
    private String filename;

    private LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>();
    /**
     * Core size 0, at most one thread and an unbounded queue, so save tasks run one at a time and
     * the idle thread ends after 1000 ms.
     */
    private ExecutorService imgexec=new ThreadPoolExecutor(0, 1, 1000L, TimeUnit.MILLISECONDS, blockingQueue);

    @Override
    public void onWindowFocusChanged(boolean isFocus)
    {
        super.onWindowFocusChanged(isFocus);
        // Button positions are only valid after layout, so animations are built on the first focus
        // gain and never rebuilt once showResetBtnAni exists.
        if(isFocus && showResetBtnAni == null)
        {
            InitAnimations();
        }
    }

    @Override
    public void onPause() {
        waveLineView.onPause();
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        waveLineView.onResume();
    }

    /**
     * 录音界面Activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarDarkMode(this);
        //填充视图
        LayoutInflater inflater = LayoutInflater.from(this);
        View playViews = inflater.inflate(R.layout.activity_record, null);

        ButterKnife.bind(this,playViews);

        // Without permission the screen opens in the paused layout, with reset and finish shown,
        // and asks for permission; isRecordPermit stays false until a later record press
        // re-checks.
        if (!checkPermission())
        {
            showButtons();
            requestPermission();
        }
        else
        {
            isRecordPermit = true;
        }

        subClassify = RecordFileManager.getInstance(this).getCurrentSubClassify();

        // The background colour comes from the parent category of the current sub-category.
        backLayout.setBackgroundColor(Color.parseColor(subClassify.getParent().getBgColor()));

        Bitmap cover;
        // A screenshot passed in the intent takes priority over the sub-category cover, which is
        // scaled to 200x200 instead.
        if(getIntent().hasExtra("screenshot"))
        {
            byte[] bytes = getIntent().getByteArrayExtra("screenshot");
            cover = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        }
        else
        {
            cover = ToolUtils.getResizeBitmap(subClassify.getCoverfile(), 200, 200);
        }

        if(cover != null)
        {
            BlurUtils.blurBitmap(cover,16);
            bgImg.setImageBitmap(cover);
        }

        File fPath = new File(subClassify.getPath());

        // The folder must exist both for listing existing recordings below and for the service to
        // write the new file.
        if(!fPath.exists())
        {
            fPath.mkdirs();
        }

        // Only files named exactly newfile, optionally followed by digits, with .mp3 are
        // considered when numbering the new recording.
        File[] files = fPath.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                return s.matches("^"+getResources().getString(R.string.newfile)+ "(\\d+)?\\.mp3");
            }
        });
        List<File> flist = null;
        // listFiles returns null on an I/O error or when the path is not a directory, and that
        // case is treated like an empty folder.
        if(files!=null)
        {
            flist = Arrays.asList(files);
        }

        // With no matching file the bare newfile string is used without a number.
        filename = getResources().getString(R.string.newfile);

        if(flist!=null && flist.size()>0)
        {
            // Sorts by numeric suffix in descending order, with a missing suffix counting as 0, so
            // the highest-numbered file comes first.
            Collections.sort(flist, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    String index1 = o1.getName().replace(getResources().getString(R.string.newfile),"").replace(".mp3","");
                    String index2 = o2.getName().replace(getResources().getString(R.string.newfile),"").replace(".mp3","");
                    int i1 = 0;
                    int i2 = 0;
                    if(!TextUtils.isEmpty(index1))
                    {
                        i1 = Integer.parseInt(index1);
                    }
                    if(!TextUtils.isEmpty(index2))
                    {
                        i2 = Integer.parseInt(index2);
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append(i1);
                    sb.append(':');
                    sb.append(i2);
                    Log.e("sort",sb.toString());
                    if(i1>i2)
                    {
                        return -1;
                    }
                    else if(i1<i2)
                    {
                        return 1;
                    }
                    return 0;
                }
            });
            // Example: with newfile.mp3, newfile3.mp3 and newfile12.mp3 the first entry has index
            // 12, so the name becomes newfile13; with only newfile.mp3 the index is 0 and the name
            // becomes newfile1.
            String fidx = flist.get(0).getName().replace(getResources().getString(R.string.newfile),"").replace(".mp3","");
            if(TextUtils.isEmpty(fidx))
            {
                fidx = "0";
            }
            int i = Integer.parseInt(fidx);
            i+=1;
            filename = getResources().getString(R.string.newfile)+i;
        }
        filenameTxt.setText(filename);
        // Captured after mkdirs so the path used for recording and saving matches the folder
        // listed above.
        filePath = fPath.getAbsolutePath();

        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Save();
            }
        });
        // The record button cycles through three states: not recording starts a new file,
        // recording unpaused pauses, and paused resumes. The button layout is toggled to match
        // each state.
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(recorderService != null)
                {
                    try {
                        // Permission may have been granted in system settings after a denial, so
                        // it is checked again on each press until it is held.
                        if(!isRecordPermit)
                        {
                            if(checkPermission())
                            {
                                isRecordPermit = true;
                            }
                        }
                        if(isRecordPermit)
                        {
                            if(!recorderService.isRecording())
                            {
                                recorderService.startRecord(filePath+"/"+filename+".mp3");
                                hideButtons();
                            }
                            else if(!recorderService.isPaused())
                            {
                                recorderService.pauseRecord();
                                showButtons();
                            }
                            else
                            {
                                recorderService.ResumeRecord();
                                hideButtons();
                            }
                        }
                        else
                        {
                            Toast.makeText(RecordActivity.this,R.string.cantrecord,Toast.LENGTH_SHORT).show();
                        }
                    } catch (RemoteException e) {
                    }
                }
            }
        });
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(RecordActivity.this);
                final QMUIDialog dialog = builder.setMessage(getResources().getString(R.string.confirmreset))
                        .addAction(getResources().getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                            }
                        })
                        .addAction(0, getResources().getString(R.string.resetRecord), 0, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                                if(recorderService != null)
                                {
                                    try {
                                        // Reset is followed at once by resume, so the user keeps
                                        // recording from an empty take and the buttons are hidden
                                        // again.
                                        recorderService.resetRecord();
                                        recorderService.ResumeRecord();
                                        hideButtons();
                                    } catch (RemoteException e) {
                                    }
                                }
                            }
                        }).create(R.style.QMUI_Dialog);
                dialog.show();
            }
        });

        // Recording cannot begin here; it starts in onServiceConnected once the binder arrives.
        bindService(new Intent(this, RecordService.class), recordServiceConnection, Service.BIND_AUTO_CREATE);
        // Fires immediately and then every 1000 ms; the task only posts message 1, because views
        // must not be touched from the timer thread.
        timer.schedule(timerTask, 0,1000);

        // Shown while SaveFileTask runs and dismissed in OnSaveFileFinish.
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getString(R.string.loading))
                .create();



        // Views were bound to the inflated tree earlier, so listeners and data are set up before
        // the tree becomes the content view.
        setContentView(playViews);
    }

    /**
     * 检查录音权限
     */
    private boolean checkPermission()
    {
        // Returns true only when write storage, record audio and read storage are all granted; any
        // single denial makes the result false.
        boolean ret = true;

        int permission = ToolUtils.checkPermisstion(getApplicationContext(),"android.permission.WRITE_EXTERNAL_STORAGE");

        ret =  ret && permission==PackageManager.PERMISSION_GRANTED;

        permission = ToolUtils.checkPermisstion(getApplicationContext(),"android.permission.RECORD_AUDIO");

        ret =  ret && permission==PackageManager.PERMISSION_GRANTED;
        permission = ToolUtils.checkPermisstion(getApplicationContext(),"android.permission.READ_EXTERNAL_STORAGE");

        ret =  ret && permission==PackageManager.PERMISSION_GRANTED;

        return ret;
    }

    /**
     * 申请权限
     */
    private void requestPermission()
    {
        // Request code 1 must match the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE },
                1);
    }

    /**
     * 权限请求结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Nothing happens when all permissions are granted. For the first denied permission one
        // dialog is shown and the loop breaks, so a single dialog appears even when several are
        // denied.
        if (requestCode == 1 && permissions.length>0) {
            for(int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // 没有同意授予权限
                    QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(RecordActivity.this);
                    final QMUIDialog dialog = builder.setMessage(getResources().getString(R.string.recordnotpermit))
                            .addAction(0, getResources().getString(R.string.gosetup), 0, new QMUIDialogAction.ActionListener()
                            {
                                @Override
                                public void onClick(QMUIDialog dialog, int index)
                                {
                                    // The only action opens this app's system settings page, then
                                    // finishes the activity and ends the process, so permissions
                                    // are re-read on the next launch.
                                    dialog.dismiss();
                                    Intent mIntent = new Intent();
                                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    mIntent.setData(Uri.fromParts("package",getPackageName(), null));
                                    startActivity(mIntent);
                                    RecordActivity.this.finish();
                                    System.exit(0);
                                }
                            }).create(R.style.QMUI_Dialog);
                    dialog.show();
                    break;
                }
            }
        }
    }

    private Timer timer = new Timer();
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // Message 1 makes the handler refresh the elapsed-time text.
            handler.obtainMessage(1).sendToTarget();
        }
    };

    private int mCurrentDialogStyle = R.style.QMUI_Dialog;
    private void Save()
    {
        // Everything here is skipped while the service is not bound.
        if(recorderService != null)
        {
            try {
                // The session is paused before the name dialog, so no audio is captured while the
                // user types.
                if(recorderService.isRecording())
                {
                    recorderService.pauseRecord();
                }
                // With nothing recorded there is no dialog; the session is stopped and the screen
                // closes without saving.
                if(recorderService.getRecordSamples()>0)
                {
                    QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(RecordActivity.this);
                    builder.setTitle(getResources().getString(R.string.savefile))
                            .setDefaultText(filename)
                            .setInputType(InputType.TYPE_CLASS_TEXT)
                            .addAction(getResources().getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    dialog.dismiss();
                                }
                            })
                            .addAction(getResources().getString(R.string.confirm), new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    Editable editable = builder.getEditText().getText();
                                    if(editable != null && editable.length() > 0)
                                    {
                                        String fname = editable.toString();

                                        // A different name is rejected if a file with that name
                                        // already exists; keeping the current name passes, since
                                        // that file is the recording itself.
                                        if(!fname.equals(filename) && (new File(filePath + "/" + editable + ".mp3").exists()))
                                        {
                                            Toast.makeText(RecordActivity.this, getResources().getString(R.string.filenameexist), Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        try {
                                            // Recording is stopped before the file is handed off
                                            // for renaming and tagging.
                                            if(recorderService.isRecording())
                                            {
                                                recorderService.stopRecord();
                                            }
                                        } catch (RemoteException e) {
                                        }
                                        waveLineView.stopAnim();
                                        String oldFilename = filePath+"/"+filename+".mp3";
                                        String newName = filePath+"/"+fname+".mp3";
                                        SaveFileTask sft = new SaveFileTask(RecordActivity.this,subClassify);
                                        // Parameter order old path, new path, bare name matches
                                        // params[0..2] in doInBackground.
                                        sft.executeOnExecutor(imgexec, oldFilename,newName,fname);

                                        dialog.dismiss();
                                        loadingDialog.show();
                                    }
                                    else
                                    {
                                        // An empty name leaves the dialog open with a hint instead
                                        // of saving.
                                        Toast.makeText(RecordActivity.this, getResources().getString(R.string.filenamerequire), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }).create(mCurrentDialogStyle).show();
                }
                else
                {
                    recorderService.stopRecord();
                    waveLineView.stopAnim();
                    // Closes the screen with the slide-out transition.
                    popBackStack();
                }
            } catch (RemoteException e) {
            }
        }
    }

    private QMUITipDialog loadingDialog;

    private void InitAnimations()
    {
        // Window coordinates of the three buttons give the horizontal offset each side button
        // travels to reach the record button.
        int[] mResetBtnPoint = new int[2];
        int[] mRecordBtnPoint = new int[2];
        int[] mFinishBtnPoint = new int[2];
        resetBtn.getLocationInWindow(mResetBtnPoint);//获取在窗口内的坐标
        recordBtn.getLocationInWindow(mRecordBtnPoint);
        finishBtn.getLocationInWindow(mFinishBtnPoint);

        hideResetBtnAni = new AnimationSet(false);
        hideResetBtnAni.setDuration(500);
        hideResetBtnAni.setFillAfter(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        // Example: with reset at x=100 and record at x=400 the reset button fades out while
        // sliding +300 px onto the record button.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, mRecordBtnPoint[0]-mResetBtnPoint[0], 0, 0);

        Log.e("animation",resetBtn.getX()+":"+recordBtn.getX()+":"+resetBtn.getY()+":"+resetBtn.getY());

        hideResetBtnAni.addAnimation(alphaAnimation);
        hideResetBtnAni.addAnimation(translateAnimation);
        hideResetBtnAni.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) {
                // A button that was GONE is made visible at animation start so the fade-out can be
                // seen.
                if(resetBtn.getVisibility() == View.GONE)
                {
                    resetBtn.clearAnimation();
                    resetBtn.setVisibility(View.VISIBLE);
                    resetBtn.invalidate();
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // At the end the button becomes GONE and the fill-after state is cleared, so it
                // stops taking space and clicks.
                resetBtn.setVisibility(View.GONE);
                resetBtn.clearAnimation();
                resetBtn.invalidate();
            }
        });

        showResetBtnAni = new AnimationSet(false);
        showResetBtnAni.setDuration(500);
        showResetBtnAni.setFillAfter(true);
        alphaAnimation = new AlphaAnimation(0f, 1f);
        // The reverse of the hide slide: the button starts over the record button and returns to
        // its own place while fading in.
        translateAnimation = new TranslateAnimation(mRecordBtnPoint[0]-mResetBtnPoint[0],0, 0, 0);
        showResetBtnAni.addAnimation(alphaAnimation);
        showResetBtnAni.addAnimation(translateAnimation);


        hideFinishBtnAni = new AnimationSet(false);
        hideFinishBtnAni.setDuration(500);
        hideFinishBtnAni.setFillAfter(true);
        alphaAnimation = new AlphaAnimation(1f, 0f);
        // Same scheme for the finish button, using its own offset to the record button.
        translateAnimation = new TranslateAnimation(0, mRecordBtnPoint[0]-mFinishBtnPoint[0], 0, 0);

        Log.e("animation",finishBtn.getX()+":"+recordBtn.getX()+":"+finishBtn.getY()+":"+finishBtn.getY());

        hideFinishBtnAni.addAnimation(alphaAnimation);
        hideFinishBtnAni.addAnimation(translateAnimation);
        hideFinishBtnAni.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) {
                if(finishBtn.getVisibility() == View.GONE)
                {
                    finishBtn.clearAnimation();
                    finishBtn.setVisibility(View.VISIBLE);
                    finishBtn.invalidate();
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finishBtn.setVisibility(View.GONE);
                finishBtn.clearAnimation();
                finishBtn.invalidate();
            }
        });

        showFinishBtnAni = new AnimationSet(false);
        showFinishBtnAni.setDuration(500);
        showFinishBtnAni.setFillAfter(true);
        alphaAnimation = new AlphaAnimation(0f, 1f);
        translateAnimation = new TranslateAnimation(mRecordBtnPoint[0]-mFinishBtnPoint[0],0, 0, 0);
        showFinishBtnAni.addAnimation(alphaAnimation);
        showFinishBtnAni.addAnimation(translateAnimation);

        // With permission both buttons start hidden, matching the recording state the screen opens in.
        if(isRecordPermit)
        {
            resetBtn.setVisibility(View.GONE);
            finishBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the paused layout: the record button offers to continue, and both side buttons are made
     * visible before their animations start. Animations run only once InitAnimations has built
     * them, so an early call just shows the buttons.
     */
    private void showButtons()
    {
        recordBtn.setText(getResources().getString(R.string.continueRecord));
        recordBtn.setTextColor(Color.parseColor("#FF665C"));
        resetBtn.clearAnimation();
        resetBtn.setVisibility(View.VISIBLE);
        resetBtn.invalidate();
        finishBtn.clearAnimation();
        finishBtn.setVisibility(View.VISIBLE);
        finishBtn.invalidate();
        if(showResetBtnAni != null)
        {
            resetBtn.startAnimation(showResetBtnAni);
            finishBtn.startAnimation(showFinishBtnAni);
        }
    }

    /**
     * Sets the recording layout; the hide animations end by setting both side buttons to GONE.
     */
    private void hideButtons()
    {
        recordBtn.setText(getResources().getString(R.string.pauseRecord));
        recordBtn.setTextColor(Color.WHITE);
        resetBtn.clearAnimation();
        finishBtn.clearAnimation();
        resetBtn.startAnimation(hideResetBtnAni);
        finishBtn.startAnimation(hideFinishBtnAni);
    }

    /**
     * 录音服务发出数据回调
     */
    private IRecordListener recordListener = new IRecordListener.Stub()
    {

        @Override
        public void onUpdateVolume(int vol) throws RemoteException {
            // Callbacks are posted to the handler as message 2 (volume in arg1) and message 3
            // (error number in arg1, text in obj), so all UI work happens on the main thread.
            handler.obtainMessage(2, vol, 0).sendToTarget();
        }

        @Override
        public void onRecordError(int errno, String sTarget) throws RemoteException {
            handler.obtainMessage(3, errno,0,sTarget).sendToTarget();
        }

        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {

        }
    };

    /**
     * Null until onServiceConnected and again after onServiceDisconnected; each use checks for
     * null first.
     */
    private RecorderInterface recorderService;

    /**
     * Set once all permissions are held; it decides whether recording auto-starts, whether the
     * record button acts and whether Back saves.
     */
    private boolean isRecordPermit = false;
    //录音服务连接监听器
    private ServiceConnection recordServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            recorderService = RecorderInterface.Stub.asInterface(iBinder);
            try {
                // The listener is registered before recording starts, so volume and error
                // callbacks are in place from the first sample.
                recorderService.registerListener(recordListener);
                if(isRecordPermit)
                {
                    // Auto-start makes the screen open in the recording state, matching the hidden
                    // side buttons set in InitAnimations.
                    recorderService.startRecord(filePath+"/"+filename+".mp3");
                }

            } catch (RemoteException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            recorderService = null;
        }
    };

    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1) {
                if(recorderService != null)
                {
                    try {
                        // The time only advances while actively recording, so a paused session
                        // keeps its last displayed value.
                        if (recorderService.isRecording() && !recorderService.isPaused()) {
                            // The sample count is treated as seconds. Example: 3725 gives h=1,
                            // m=62%60=2 and s=5, shown as 01:02:05.
                            long recordSamples = recorderService.getRecordSamples();
                            long s = recordSamples % 60;
                            long m = (recordSamples / 60) % 60;
                            long h = (recordSamples / 3600);
                            StringBuilder sb = new StringBuilder();
                            sb.append(h < 10 ? "0" : "").append(h).append(":");
                            sb.append(m < 10 ? "0" : "").append(m).append(":");
                            sb.append(s < 10 ? "0" : "").append(s);

                            timeTxt.setText(sb.toString());
                        }
                    } catch (RemoteException e) {
                    }
                }

            } else if (message.what == 2) {
                if(recorderService != null)
                {
                    try {
                        // Volume drives the wave only while actively recording; otherwise the wave
                        // is flattened to 0.
                        if(recorderService.isRecording() && !recorderService.isPaused())
                        {
                            waveLineView.setVolume(message.arg1);
                        }
                        else
                        {
                            waveLineView.setVolume(0);
                        }
                    } catch (RemoteException e) {
                    }
                }

            }
            else if(message.what == 3)
            {
                String errMsg = (String)message.obj;
                recordBtn.setText(getResources().getString(R.string.continueRecord));
                recordBtn.setTextColor(Color.parseColor("#FF665C"));
                // An error leaves the screen in the paused layout, so the user can continue, reset
                // or finish.
                showButtons();
                switch (message.arg1)
                {
                    // Error numbers 5 and 6 go straight into the save flow, which offers to keep
                    // what was recorded.
                    case 5:
                    case 6:
                        Save();
                        break;
                }
                Toast.makeText(RecordActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    });


    private SubClassify subClassify;

    @Override
    public void onStart() {
        super.onStart();
        // The wave animation runs from onStart and is stopped in both save paths.
        waveLineView.startAnim();
    }

    @Override
    public void onDestroy() {

        // Cancelling the timer stops any further message-1 posts to a destroyed activity.
        timer.cancel();
        timer=null;
        if(recorderService != null)
        {
            try {
                // The listener is unregistered before unbinding, so the service drops its callback
                // into this activity.
                recorderService.unregisterListener(recordListener);
            } catch (RemoteException e) {
            }
        }
        unbindService(recordServiceConnection);
        waveLineView.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // With permission, Back goes through Save, which either asks for a name or discards an
        // empty recording, instead of closing directly.
        if(isRecordPermit)
        {
            Save();
        }
        else
        {
            super.onBackPressed();
        }

    }

    private void popBackStack()
    {
        finish();
        // The slide-out animation matches the one used when the screen closes after a discarded
        // recording.
        this.overridePendingTransition(R.anim.slide_still,R.anim.slide_out_right);
    }

    /**
     * Holds the activity only weakly, so a running save does not keep a closed activity alive; the
     * sub-category is held strongly because the tags and the database entry need it.
     */
    static class SaveFileTask extends AsyncTask<String, Void, Void> {
        private WeakReference<RecordActivity> listenerWeakReference;
        private SubClassify subClassify;
        public SaveFileTask(RecordActivity activity,SubClassify subClassify) {
            super();
            listenerWeakReference = new WeakReference<RecordActivity>(activity);
            this.subClassify = subClassify;
        }

        @Override
        protected Void doInBackground(String... params) {
            String oldname = params[0];
            String newname = params[1];
            String filename = params[2];
            File oldFile = new File(oldname);
            File newFile = new File(newname);
            // The file is renamed only when the user changed the name.
            if(!newname.equals(oldname))
            {
                oldFile.renameTo(newFile);
            }
            // Tagging and the database entry happen only if a file exists at the final path.
            if(newFile.exists())
            {
                Calendar calendar = Calendar.getInstance();
                RecordFileManager manager = RecordFileManager.getInstance(null);

                Userinfo userinfo = manager.getUserinfo();
                if(userinfo == null)
                {
                    // Without a stored user a placeholder name is used, so the tag and digest
                    // inputs are never null.
                    userinfo = new Userinfo();
                    userinfo.setName(manager.getContext().getString(R.string.noname));
                }

                // The current cover is preferred, with the sub-category cover file as fallback;
                // both are scaled to 400x400 JPEG bytes.
                File coverFile = manager.getCurrentCover();
                if(coverFile == null)
                {
                    coverFile = new File(subClassify.getCoverfile());
                }
                byte[] cover = ToolUtils.getResizeJpegFileBuffer(coverFile.getAbsolutePath(),400, 400);
                try {
                    // The digest covers the cover bytes, title, user name and parent category
                    // name. setMp3Tags then receives the path, these same values, the current year
                    // and that digest.
                    String md5 = ToolUtils.getFileMD5(cover,
                            filename.getBytes("utf-8"),
                            userinfo.getName().getBytes("utf-8"),
                            subClassify.getParent().getClsname().getBytes("utf-8")
                    );
                    Taglib.setMp3Tags(newname.getBytes("utf-8"),filename.getBytes("utf-8"),
                            userinfo.getName().getBytes("utf-8"),
                            subClassify.getParent().getClsname().getBytes("utf-8"),
                            calendar.get(Calendar.YEAR),
                            cover,
                            md5.getBytes("utf-8"));
                } catch (UnsupportedEncodingException e) {
                    // On an encoding error the task returns before the database entry is added,
                    // but OnSaveFileFinish still runs.
                    return null;
                }

                Fileinfo fileinfo = new Fileinfo();
                // Creation time, size and absolute path are read from the renamed file after
                // tagging.
                fileinfo.setCreatetime(new Date(newFile.lastModified()));

                fileinfo.setParent(this.subClassify);
                fileinfo.setFilesize(newFile.length());
                fileinfo.setFilepath(newFile.getAbsolutePath());

                // The stored name is the bare name without the .mp3 extension.
                fileinfo.setFilename(filename);
                manager.addFile(fileinfo);

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread, and only while the activity has not been garbage-collected.
            if(listenerWeakReference.get()!=null)
            {
                listenerWeakReference.get().OnSaveFileFinish();
            }
        }
    }

    public void OnSaveFileFinish()
    {
        // Three broadcasts tell other screens that category, sub-category and file data changed.
        loadingDialog.dismiss();

        DataBroadcast.SendBroadcast(this,"ltd.onestep.jzy.ACTION_CLSCHANGED");

        DataBroadcast.SendBroadcast(this,"ltd.onestep.jzy.ACTION_SUBCLSCHANGED");

        DataBroadcast.SendBroadcast(this,"ltd.onestep.jzy.ACTION_FILECHANGED");

        finish();

        AudioPlayer audioPlayer = AudioPlayer.getInstance(this);

        // Playback starts at index 0 of the sub-category's file list, and PlayActivity opens with
        // the slide-in transition.
        audioPlayer.setPlayList(subClassify.getFiles(),0);

        audioPlayer.StartPlay();

        startActivity(new Intent(this, PlayActivity.class));
        this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_still);
    }
}
