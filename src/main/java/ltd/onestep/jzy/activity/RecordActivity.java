/*
 * Records audio through a bound RecordService reached over the RecorderInterface binder, shows the
 * elapsed time and a live volume wave, and saves the result as a named file in the current sub
 * classify. onCreate checks permissions, prepares the output folder and default name, binds the
 * service and starts a one-second timer; once the connection arrives, a listener is registered
 * and, if permission is already held, recording starts at once. Timer ticks and service callbacks
 * can arrive off the main thread, so they become messages 1, 2 and 3 on a main-thread handler that
 * updates the clock, the wave and the error state. Save pauses, asks for a name, then runs
 * SaveFileTask on a one-thread executor, and its completion calls OnSaveFileFinish to broadcast
 * the change and open PlayActivity.
 */
package ltd.onestep.jzy.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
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
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ltd.onestep.jzy.IRecordListener;
import ltd.onestep.jzy.R;
import ltd.onestep.jzy.RecorderInterface;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.common.AudioPlayer;
import ltd.onestep.jzy.common.BlurUtils;
import ltd.onestep.jzy.common.DataBroadcast;
import ltd.onestep.jzy.common.ToolUtils;
import ltd.onestep.jzy.common.WaveLineView;
import ltd.onestep.jzy.config.Constants;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Fileinfo;
import ltd.onestep.jzy.database.models.SubClassify;
import ltd.onestep.jzy.services.RecordService;

public class RecordActivity extends AppCompatActivity
{
    /**
     * These views are bound from the rootView inflated in onCreate, so they can be set up before
     * setContentView is called on that view.
     */
    @BindView(R.id.thewaveline)   WaveLineView waveLineView;
    @BindView(R.id.recordbtn)     QMUIRoundButton recordBtn;
    @BindView(R.id.resetrecord)   Button resetBtn;
    @BindView(R.id.savefile)      Button finishBtn;
    @BindView(R.id.backlayout)    FrameLayout backLayout;
    @BindView(R.id.bg_img)        ImageView bgImg;
    @BindView(R.id.timetxt)       TextView timeTxt;
    @BindView(R.id.topbar)        QMUITopBar mTopBar;
    @BindView(R.id.filename_text) TextView filenameTxt;

    public static RecordActivity mInstance;

    /**
     * With core size 0, max size 1 and an unbounded queue, the executor runs at most one worker
     * thread, so save tasks run one after another in submit order; an idle worker ends after 1000
     * ms.
     */
    private LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<>();
    private ExecutorService imgexec = new ThreadPoolExecutor(0, 1, 1000, TimeUnit.MILLISECONDS, blockingQueue);

    //申请Wake lock以保持后台不休眠
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * These four sets stay null until the window first gains focus, because the offsets they use
     * come from on-screen button positions that are only known after layout.
     */
    private AnimationSet showResetBtnAni;
    private AnimationSet hideResetBtnAni;
    private AnimationSet showFinishBtnAni;
    private AnimationSet hideFinishBtnAni;

    /**
     * Style passed to create() for the save-name dialog.
     */
    private int mCurrentDialogStyle = R.style.QMUI_Dialog;
    /**
     * Target folder for the new recording; replaced by a fresh lookup in OnSaveFileFinish so the
     * new file is in its file list.
     */
    private SubClassify subClassify;
    /**
     * Directory that holds the recording; the file inside it is named pathid + "." + filename +
     * ".mp3", so a pathid P and a name N give "P.N.mp3".
     */
    private String filePath;
    /**
     * Default name generated at create time; it is also the source name passed to SaveFileTask,
     * while the name the user types becomes the new name.
     */
    private String filename;

    /**
     * Shown while SaveFileTask runs and dismissed in OnSaveFileFinish; built with create(false) in
     * onCreate.
     */
    private QMUITipDialog loadingDialog;
    /**
     * Holds the latest tip so the delayed dismiss in showMessage can reach whichever tip is
     * current.
     */
    private QMUITipDialog tipDialog;

    /**
     * Kept as fields so onDestroy can unregister the same listener with LISTEN_NONE.
     */
    private TelephonyManager telephony = null;
    private PhoneStateListener phoneStateListener = null;

    /**
     * Sets up the screen in a fixed order: permissions, folder and background, default name and
     * path, click handlers, service binding and timer, then the content view and the phone-call
     * listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mInstance = null;

        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarDarkMode(this);

        // Inflating with a null parent and binding here lets every view be configured before
        // setContentView is called further down.
        final View rootView = LayoutInflater.from(this).inflate(R.layout.activity_record, null);
        ButterKnife.bind(this, rootView);


        // Without permission the side buttons are shown at once so the user can still reset, save
        // or leave; with permission isRecordPermit becomes true, which makes onServiceConnected
        // start recording on its own.
        if (!checkPermission())
        {
            showButtons();
            requestPermission();
        }
        else
        {
            isRecordPermit = true;
        }

        subClassify = RecordFileManager.getInstance().getCurrentSubClassify();

        // Color.parseColor throws IllegalArgumentException if the parent's colour string is not in
        // a form it accepts, such as #RRGGBB.
        this.backLayout.setBackgroundColor(Color.parseColor(subClassify.getParent().getBgColor()));

        Bitmap bgImgBitMap = null;
        //获取屏幕的截图
        if (this.getIntent().hasExtra("screenshot"))
        {
            byte[] bitmapByte = this.getIntent().getByteArrayExtra("screenshot");
            bgImgBitMap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
        }
        else
        {
            bgImgBitMap = subClassify.getParent().getCoverBitmap(200);
        }

        if (bgImgBitMap != null)
        {
            // The bitmap goes through BlurUtils before it is shown; the returned value is not
            // kept, so the bitmap passed in is the one displayed.
            BlurUtils.blurBitmap(bgImgBitMap, 16);
            this.bgImg.setImageBitmap(bgImgBitMap);
        }

        // getNewName gets the base string and the sub classify, and its result is the default name
        // shown and used for the recording file.
        filename = RecordFileManager.getInstance().getNewName(getResources().getString(R.string.newfile), subClassify);
        filenameTxt.setText(filename);

        filePath = RecordFileManager.getInstance().getCurrentPath();
        File pathFile = new File(filePath);
        // The folder must exist before the service is asked to write a file into it.
        if (!pathFile.exists())
        {
            pathFile.mkdirs();
        }

        finishBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Save();
            }
        });

        // The record button is a small state machine: with no service it binds one; otherwise it
        // starts, pauses or resumes depending on isRecording and isPaused. The handler also drives
        // it through callOnClick when the time limit is reached.
        recordBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (recorderService != null)
                {
                    try
                    {
                        // Permission is checked again on each tap, because it may have been
                        // granted in system settings after onCreate ran.
                        if (!isRecordPermit)
                        {
                            if (checkPermission())
                            {
                                isRecordPermit = true;
                            }
                        }
                        if (isRecordPermit)
                        {
                            if (!recorderService.isRecording())
                            {
                                if (!waveLineView.isRunning())
                                {
                                    waveLineView.startAnim();
                                }

                                // This path must match the one built in onServiceConnected so both
                                // start calls write the same file.
                                recorderService.startRecord(new File(filePath, subClassify.getPathid() + "." + filename + ".mp3").getAbsolutePath());
                                hideButtons();
                            }
                            else
                            {
                                // While recording, a tap toggles between pause and resume; pausing
                                // brings the side buttons back and resuming hides them again.
                                if (!recorderService.isPaused())
                                {
                                    recorderService.pauseRecord();
                                    waveLineView.stopAnim();
                                    showButtons();
                                }
                                else
                                {
                                    recorderService.ResumeRecord();
                                    waveLineView.startAnim();
                                    hideButtons();
                                }
                            }
                        }
                        else
                        {
                            RecordActivity.this.showMessage(RecordActivity.this.getString(R.string.cantrecord));
                        }
                    }
                    catch (RemoteException ex)
                    {

                    }
                }
                else
                {
                    startService();
                }
            }
        });

        resetBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reset asks first; the confirming action resets the recording through the service
                // and resumes it, so the screen returns to the recording state with the side
                // buttons hidden.
                new QMUIDialog.MessageDialogBuilder(RecordActivity.this).setMessage(getResources().getString(R.string.confirmreset))
                        .addAction(getResources().getString(R.string.cancel), new QMUIDialogAction.ActionListener()
                        {
                            @Override
                            public void onClick(QMUIDialog dialog, int index)
                            {
                                dialog.dismiss();
                            }
                        }).addAction(0, getResources().getString(R.string.resetRecord), 2, new QMUIDialogAction.ActionListener()
                {
                    @Override
                    public void onClick(QMUIDialog dialog, int index)
                    {
                        dialog.dismiss();
                        if (recorderService != null)
                        {
                            try
                            {
                                recorderService.resetRecord();
                                recorderService.ResumeRecord();
                                hideButtons();
                                waveLineView.startAnim();
                            }
                            catch (RemoteException e)
                            {

                            }
                        }
                    }
                }).create(R.style.QMUI_Dialog).show();
            }
        });

        // The top-bar back arrow stops any recording and closes without going through Save, unlike
        // the system back key in onBackPressed.
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 返回
                try
                {
                    if (recorderService != null && recorderService.isRecording())
                    {
                        recorderService.stopRecord();
                    }
                }
                catch (Exception ex)
                {

                }
                popBackStack();
            }
        });

        // The first tick runs at once and then every 1000 ms on the Timer's own thread, which only
        // posts message 1 to the handler.
        startService();
        timer.schedule(this.timerTask, 0, 1000);

        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getString(R.string.loading))
                .create(false);

        setContentView(rootView);

        // Only the ringing state is handled: an incoming call pauses recording through pause();
        // other call states pass through to the base class.
        telephony = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        //设置电话状态监听器
        telephony.listen(phoneStateListener = new PhoneStateListener()
        {

            @Override
            public void onCallStateChanged(int state, String incomingNumber)
            {
                Log.i("ybyAndroid", "[Listener]电话号码:" + incomingNumber);
                switch (state)
                {
                    case TelephonyManager.CALL_STATE_RINGING:
                    {
                        Log.i("ybyAndroid", "[Listener]等待接电话:" + incomingNumber);
                        pause();
                        break;
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Does nothing when the service is not connected or is already paused, so repeated rings cause
     * no repeated pauses.
     */
    public void pause()
    {
        try
        {
            if (recorderService != null && !recorderService.isPaused())
            {
                recorderService.pauseRecord();
                waveLineView.stopAnim();
                showButtons();
            }
        }
        catch (RemoteException ex)
        {

        }
    }

    /**
     * Animations are built on the first focus, when getLocationInWindow returns real positions;
     * the null check keeps later focus changes from rebuilding them.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && this.showResetBtnAni == null)
        {
            InitAnimations();
        }
    }

    /**
     * Null until onServiceConnected runs and set back to null in onServiceDisconnected.
     */
    private RecorderInterface recorderService;
    private ServiceConnection recordServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {

            // asInterface returns a proxy for a binder from another process, or the local object
            // when the service runs in this one.
            recorderService = RecorderInterface.Stub.asInterface(service);

            try
            {
                // Registering the listener is what lets volume and error callbacks reach the
                // handler as messages 2 and 3.
                recorderService.registerListener(recordListener);

                // When permission was already held, recording starts as soon as the service is
                // bound, with no tap needed.
                if (isRecordPermit)
                {
                    recordBtn.setText(getResources().getString(R.string.pauseRecord));
                    File outFile = new File(filePath, subClassify.getPathid() + "." + filename + ".mp3");
                    recorderService.startRecord(outFile.getAbsolutePath());
                    waveLineView.startAnim();
                }

            }
            catch (RemoteException ex)
            {
                Log.e("RecordActivity", "onServiceConnected:", ex);
            }
        }

        // Android calls this when the bound service goes away unexpectedly, not on unbindService;
        // calls on the lost binder may throw, which the catch logs before the field is cleared.
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            try
            {
                if (recorderService.isRecording())
                {
                    recorderService.stopRecord();
                }
                recordBtn.setText(getResources().getString(R.string.startRecord));
                recordBtn.setTextColor(Color.parseColor("#FF665C"));
            }
            catch (Exception ex)
            {
                Log.e("RecordActivity", "onServiceDisconnected:" + name.toString());
            }

            recorderService = null;

        }
    };

    /**
     * BIND_AUTO_CREATE creates RecordService if needed; this is called from onCreate and again
     * from the record button when no service is connected.
     */
    private void startService()
    {
        Intent recordService = new Intent(this, RecordService.class);
        this.bindService(recordService, recordServiceConnection, Context.BIND_AUTO_CREATE);
        getLock(this);
    }

    /**
     * The lock is created and acquired only when none exists, so later calls only log. Its timeout
     * depends on the hour: 22:59 gives hour 22 and 300000 ms, 06:30 gives hour 6 and 5000 ms,
     * 07:00 gives 300000 ms again.
     */
    synchronized private void getLock(Context context)
    {
        if (mWakeLock == null)
        {
            PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, RecordService.class.getName());
            mWakeLock.setReferenceCounted(true);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            int hour = c.get(Calendar.HOUR_OF_DAY);
            // 夜间只短暂持有唤醒锁
            if (hour >= 23 || hour <= 6)
            {
                mWakeLock.acquire(5000);
            }
            else
            {
                mWakeLock.acquire(300000);
            }
        }

        Log.v("RecordActivity", "get lock");
    }

    /**
     * A timed lock may already have released itself, and releasing an unheld reference-counted
     * lock throws, hence the isHeld check; clearing the field lets the next getLock make a fresh
     * lock.
     */
    synchronized private void releaseLock()
    {
        if (mWakeLock != null)
        {
            if (mWakeLock.isHeld())
            {
                mWakeLock.release();

                Log.v("RecordActivity", "release lock");
            }
            mWakeLock = null;
        }
    }

    /**
     * Set true once all three permissions are seen granted; the shown code never sets it back to
     * false.
     */
    private boolean isRecordPermit = false;

    /**
     * Returns true only when storage write, audio record and storage read all equal
     * PERMISSION_GRANTED.
     */
    private boolean checkPermission()
    {
        int wper = ToolUtils.checkPermisstion(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int rper = ToolUtils.checkPermisstion(getApplicationContext(), Manifest.permission.RECORD_AUDIO);
        int reper = ToolUtils.checkPermisstion(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (wper != PackageManager.PERMISSION_GRANTED || rper != PackageManager.PERMISSION_GRANTED || reper != PackageManager.PERMISSION_GRANTED)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    private void requestPermission()
    {
        // Request code 1 is the one onRequestPermissionsResult matches.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
    }

    /**
     * On the first denied permission a dialog offers the app's settings page, then finishes and
     * ends the process with System.exit(0); the return keeps it to one dialog. When all are
     * granted nothing happens here, and recording starts only when the record button rechecks
     * permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1)
        {
            if (permissions.length > 0)
            {
                for (int i = 0; i < permissions.length; i++)
                {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    {
                        new QMUIDialog.MessageDialogBuilder(RecordActivity.this).setMessage(getResources().getString(R.string.recordnotpermit))
                                .addAction(0, getResources().getString(R.string.gosetup), 0, new QMUIDialogAction.ActionListener()
                        {
                            @Override
                            public void onClick(QMUIDialog dialog, int index)
                            {
                                dialog.dismiss();

                                Intent intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                                RecordActivity.this.finish();
                                System.exit(0);
                            }
                        }).create(R.style.QMUI_Dialog).show();

                        return;
                    }
                }
            }
        }
    }

    /**
     * Pauses any recording, then either asks for a file name when samples exist and the debug flag
     * is off, or stops and closes without a file. The handler prints the sample count as seconds,
     * so any recording of at least one second reaches the dialog.
     */
    private void Save()
    {
        if (recorderService != null)
        {
            try
            {
                if (recorderService.isRecording())
                {
                    recorderService.pauseRecord();
                }

                if (recorderService.getRecordSamples() > 0 && !Constants.debugCreateFileFail)
                {
                    final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(RecordActivity.this);
                    builder.setTitle(getResources().getString(R.string.savefile)).setDefaultText(filename).setInputType(InputType.TYPE_CLASS_TEXT).setCanceledOnTouchOutside(false).
                            addAction(getResources().getString(R.string.cancel), new QMUIDialogAction.ActionListener()
                            {
                                @Override
                                public void onClick(QMUIDialog dialog, int index)
                                {
                                    // Cancel resets the recording through the service, resumes it
                                    // and hides the side buttons, so the user is back to
                                    // recording.
                                    dialog.dismiss();
                                    if (recorderService != null)
                                    {
                                        try
                                        {
                                            recorderService.resetRecord();
                                            recorderService.ResumeRecord();
                                            hideButtons();
                                        }
                                        catch (RemoteException e)
                                        {

                                        }
                                    }
                                }
                            }).addAction(getResources().getString(R.string.save), new QMUIDialogAction.ActionListener()
                    {
                        @Override
                        public void onClick(QMUIDialog dialog, int index)
                        {
                            CharSequence text = builder.getEditText().getText();
                            // The name must be non-empty, at most 64 characters and not already
                            // used in this sub classify; each failure shows its own tip and leaves
                            // the dialog open.
                            if (!TextUtils.isEmpty(text))
                            {
                                if (text.length() <= 64)
                                {
                                    if (!RecordFileManager.getInstance().checkFileExist(text.toString(), subClassify))
                                    {
                                        try
                                        {
                                            // The recording is stopped only after the name passes
                                            // every check, so a rejected name keeps the paused
                                            // recording.
                                            if (recorderService.isRecording())
                                            {
                                                recorderService.stopRecord();
                                            }
                                        }
                                        catch (RemoteException e)
                                        {

                                        }

                                        waveLineView.stopAnim();
                                        try
                                        {
                                            SaveFileTask task = new SaveFileTask(RecordActivity.this, subClassify);
                                            // Params are the generated name as source, the typed
                                            // name as new name and the sample count as text; the
                                            // task runs on imgexec, so saves never overlap.
                                            task.executeOnExecutor(imgexec, new String[]{filename, text.toString(), String.valueOf(recorderService.getRecordSamples())});
                                        }
                                        catch (Exception ex)
                                        {
                                            Log.e("RecordActivity", "SaveFileTask Error:", ex);
                                        }
                                        // The dialog closes and the loading tip stays up until
                                        // OnSaveFileFinish dismisses it.
                                        dialog.dismiss();

                                        loadingDialog.show();
                                    }
                                    else
                                    {
                                        showMessage(RecordActivity.this.getString(R.string.filenameexist));
                                    }
                                }
                                else
                                {
                                    showMessage(RecordActivity.this.getString(R.string.filenametoolong));
                                }
                            }
                            else
                            {
                                showMessage(RecordActivity.this.getString(R.string.filenamerequire));
                            }
                        }
                    });

                    builder.create(mCurrentDialogStyle).show();
                    // The length filter stops typing past 64 characters, the same limit the save
                    // action checks.
                    builder.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
                    // After 300 ms the cursor moves to the end of the default name; setSelection
                    // throws if that index is past the text's length, which the catch absorbs.
                    builder.getEditText().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                builder.getEditText().setSelection(filename.length());
                            }
                            catch (Exception ex)
                            {

                            }
                        }
                    }, 300);

                }
                else
                {
                    // With no samples, or with the debug flag set, the recording is stopped and
                    // the screen closes with no save.
                    recorderService.stopRecord();
                    waveLineView.stopAnim();
                    popBackStack();
                }
            }
            catch (RemoteException ex)
            {

            }
        }
    }

    /**
     * May be called from any thread: the tip is built and shown on the main looper, and a second
     * post closes the current tip after 1500 ms.
     */
    public void showMessage(final String strMsg)
    {
        Handler mainHandler = new Handler(this.getMainLooper());

        //工作线程执行后推送事件给主线程
        Runnable myRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                tipDialog = new QMUITipDialog.Builder(RecordActivity.this)
                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                        .setTipWord(strMsg)
                        .create(true);
                tipDialog.show();
            }
        };
        mainHandler.post(myRunnable);

        mainHandler.postDelayed(new Runnable()
        {
            public void run()
            {
                if (tipDialog != null && tipDialog.isShowing())
                {
                    tipDialog.dismiss();
                }
            }

        }, 1500);
    }

    /**
     * Offsets come from window x positions: with the record button at x 480 and reset at x 120,
     * hiding reset slides it +360 px onto the record button while fading out, and showing slides
     * it back from +360 to 0. A finish button at x 840 gives -360, sliding left. setFillAfter
     * keeps the last frame.
     */
    private void InitAnimations()
    {
        int[] reset = new int[2];
        int[] record = new int[2];
        int[] finish = new int[2];
        resetBtn.getLocationInWindow(reset);
        recordBtn.getLocationInWindow(record);
        finishBtn.getLocationInWindow(finish);

        hideResetBtnAni = new AnimationSet(false);
        hideResetBtnAni.setDuration(500);
        hideResetBtnAni.setFillAfter(true);

        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        TranslateAnimation translateAnimation1 = new TranslateAnimation(0, (record[0] - reset[0]), 0, 0);
        Log.e("animation", resetBtn.getX() + ":" + recordBtn.getX() + ":" + resetBtn.getY() + ":" + resetBtn.getY());

        hideResetBtnAni.addAnimation(animation);
        hideResetBtnAni.addAnimation(translateAnimation1);
        hideResetBtnAni.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // A gone button would not draw its hide animation, so it is made visible again
                // before the animation runs.
                if (resetBtn.getVisibility() == View.GONE)
                {
                    resetBtn.clearAnimation();
                    resetBtn.setVisibility(View.VISIBLE);
                    resetBtn.invalidate();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // At the end the button is set GONE and its animation cleared, so the fill-after
                // frame does not stay on it.
                resetBtn.setVisibility(View.GONE);
                resetBtn.clearAnimation();
                resetBtn.invalidate();
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        showResetBtnAni = new AnimationSet(false);
        showResetBtnAni.setDuration(500);
        showResetBtnAni.setFillAfter(true);
        AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f);
        TranslateAnimation translateAnimation2 = new TranslateAnimation((record[0] - reset[0]), 0, 0, 0);
        showResetBtnAni.addAnimation(animation1);
        showResetBtnAni.addAnimation(translateAnimation2);

        hideFinishBtnAni = new AnimationSet(false);
        hideFinishBtnAni.setDuration(500);
        hideFinishBtnAni.setFillAfter(true);

        AlphaAnimation animation2 = new AlphaAnimation(1.0f, 0.0f);
        TranslateAnimation translateAnimation3 = new TranslateAnimation(0, (record[0] - finish[0]), 0, 0);
        Log.e("animation", finishBtn.getX() + ":" + recordBtn.getX() + ":" + finishBtn.getY() + ":" + finishBtn.getY());

        hideFinishBtnAni.addAnimation(animation2);
        hideFinishBtnAni.addAnimation(translateAnimation3);
        hideFinishBtnAni.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                if (finishBtn.getVisibility() == View.GONE)
                {
                    finishBtn.clearAnimation();
                    finishBtn.setVisibility(View.VISIBLE);
                    finishBtn.invalidate();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                finishBtn.setVisibility(View.GONE);
                finishBtn.clearAnimation();
                finishBtn.invalidate();
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        showFinishBtnAni = new AnimationSet(false);
        showFinishBtnAni.setDuration(500);
        showFinishBtnAni.setFillAfter(true);
        AlphaAnimation animation3 = new AlphaAnimation(0.0f, 1.0f);
        TranslateAnimation translateAnimation4 = new TranslateAnimation((record[0] - finish[0]), 0, 0, 0);
        showFinishBtnAni.addAnimation(animation3);
        showFinishBtnAni.addAnimation(translateAnimation4);

        // With permission both side buttons start hidden. The first showButtons call brings them
        // in. Without it, onCreate already showed them.
        if (isRecordPermit)
        {
            resetBtn.setVisibility(View.GONE);
            finishBtn.setVisibility(View.GONE);
        }

    }

    /**
     * Shows reset and finish and turns the record button into "continue". When a time limit is set
     * and reached, for example a limit of 60 with 60 samples, the record button is hidden so only
     * reset or save remain.
     */
    private void showButtons()
    {
        recordBtn.setText(getResources().getString(R.string.continueRecord));
        recordBtn.setTextColor(Color.parseColor("#FF665C"));

        try
        {
            if (RecordFileManager.limitRecordTime > 0)
            {
                if (recorderService.getRecordSamples() >= RecordFileManager.limitRecordTime)
                {
                    recordBtn.setVisibility(View.GONE);
                }
                else
                {
                    recordBtn.setVisibility(View.VISIBLE);
                }
            }
        }
        catch (Exception ex)
        {

        }

        // Any hide animation still running is cleared and the buttons made visible first, so the
        // show animation starts from a visible view; before the animations exist the buttons
        // simply appear.
        resetBtn.clearAnimation();
        resetBtn.setVisibility(View.VISIBLE);
        resetBtn.invalidate();
        finishBtn.clearAnimation();
        finishBtn.setVisibility(View.VISIBLE);
        finishBtn.invalidate();

        if (showResetBtnAni != null)
        {
            resetBtn.startAnimation(showResetBtnAni);
            finishBtn.startAnimation(showFinishBtnAni);
        }
    }

    /**
     * The record button is made visible again because showButtons may have hidden it at the time
     * limit; the hide listeners set the side buttons GONE when their animations end.
     */
    private void hideButtons()
    {
        recordBtn.setVisibility(View.VISIBLE);
        recordBtn.setText(getResources().getString(R.string.pauseRecord));
        resetBtn.clearAnimation();
        finishBtn.clearAnimation();

        resetBtn.startAnimation(hideResetBtnAni);
        finishBtn.startAnimation(hideFinishBtnAni);
    }

    /**
     * Created as a field on the main thread, so this handler runs there. Message 1 is a timer
     * tick, 2 a volume update in arg1, and 3 a service error with its code in arg1 and its text in
     * obj.
     */
    private final Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                if (recorderService != null)
                {
                    try
                    {
                        if (recorderService.isRecording() && !recorderService.isPaused())
                        {
                            long lcount = recorderService.getRecordSamples();

                            // The count is printed as mm:ss: 125 gives minutes 2 and seconds 5, so
                            // "02:05", and 7 gives "00:07". Minutes are not capped, so 6000 gives
                            // "100:00".
                            long minutes = lcount / 60;
                            if (minutes > 0)
                            {
                                long seconds = lcount - (minutes * 60);
                                timeTxt.setText((minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds);
                            }
                            else
                            {
                                timeTxt.setText("00:" + (lcount < 10 ? "0" : "") + lcount);
                            }

                            // At the limit the record button is clicked in code; since recording
                            // is active and not paused, that click pauses, and showButtons then
                            // hides the record button.
                            if (RecordFileManager.limitRecordTime > 0 && lcount >= RecordFileManager.limitRecordTime)
                            {
                                if (recorderService.isRecording())
                                {
                                    recordBtn.callOnClick();
                                }
                            }
                        }
                    }
                    catch (RemoteException ex)
                    {

                    }
                }


            }
            else if (msg.what == 2)
            {
                if (recorderService != null)
                {
                    try
                    {
                        // Volume is drawn only while actively recording; otherwise the wave is set
                        // flat with 0.
                        if (recorderService.isRecording() && !recorderService.isPaused())
                        {
                            waveLineView.setVolume(msg.arg1);
                        }
                        else
                        {
                            waveLineView.setVolume(0);
                        }
                    }
                    catch (RemoteException ex)
                    {

                    }
                }
            }
            else if (msg.what == 3)
            {
                // An error always shows the side buttons and the message; codes 5 and 6 also start
                // the save flow.
                String message = (String) msg.obj;
                recordBtn.setText(getResources().getString(R.string.continueRecord));
                recordBtn.setTextColor(Color.parseColor("#FF665C"));
                showButtons();

                switch (msg.arg1)
                {
                    case 5:
                        Save();
                        break;
                    case 6:
                        Save();
                        break;
                    default:
                        break;
                }
                showMessage(message);
            }

            return true;
        }
    });

    /**
     * Binder callbacks may arrive on threads other than the main one, so each one only posts a
     * message to the handler.
     */
    private IRecordListener recordListener = new IRecordListener.Stub()
    {
        @Override
        public void onUpdateVolume(int voiceValue) throws RemoteException
        {
            handler.obtainMessage(2, voiceValue, 0).sendToTarget();
        }

        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException
        {

        }

        @Override
        public void onRecordError(int iCode, String strErrMsg) throws RemoteException
        {
            handler.obtainMessage(3, iCode, 0, strErrMsg).sendToTarget();
        }
    };

    private Timer timer = new Timer();
    private TimerTask timerTask = new TimerTask()
    {
        @Override
        public void run()
        {
            handler.obtainMessage(1).sendToTarget();
        }
    };

    /**
     * The listener is unregistered while the service is still bound, then the service is unbound;
     * the timer, wake lock, wave view and phone listener are released along the way.
     */
    @Override
    public void onDestroy()
    {
        releaseLock();
        timer.cancel();
        timer = null;

        if (recorderService != null)
        {
            try
            {
                //主动销毁Activity，取消监听
                recorderService.unregisterListener(recordListener);

            }
            catch (RemoteException ex)
            {

            }
        }
        this.unbindService(recordServiceConnection);

        waveLineView.release();

        telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        mInstance = null;
        super.onDestroy();
    }

    /**
     * With permission, back goes through Save, which may ask for a name or close the screen;
     * without it the default back runs.
     */
    @Override
    public void onBackPressed()
    {
        if (isRecordPermit)
        {
            Save();
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Closes with a slide-out to the right.
     */
    private void popBackStack()
    {
        finish();
        overridePendingTransition(R.anim.slide_still, R.anim.slide_out_right);
    }

    /**
     * Runs on the main thread from onPostExecute. It broadcasts the parent and sub classify ids,
     * and when the id is non-empty it reloads the sub classify, finds the new file by id and opens
     * PlayActivity on that index with needplay false. The screen finishes with RESULT_OK either
     * way, including when no file id came back.
     */
    public void OnSaveFileFinish(String fileid)
    {
        loadingDialog.dismiss();

        //发送清单被改变的通知
        DataBroadcast.SendBroadcast(this, "ltd.onestep.jzy.ACTION_CLSCHANGED", subClassify.getParent().getPathid());
        DataBroadcast.SendBroadcast(this, "ltd.onestep.jzy.ACTION_SUBCLSCHANGED", subClassify.getPathid());

        // TextUtils.isEmpty treats null and "" alike, so a failed create with either result skips
        // the player.
        if (!TextUtils.isEmpty(fileid))
        {
            //更新当前文件夹信息
            subClassify = RecordFileManager.getInstance().findSubClassify(subClassify.getPathid());

            int index = -1;
            for (int i = 0; i < subClassify.getFiles().size(); i++)
            {
                if (((Fileinfo) subClassify.getFiles().get(i)).getFileid().equals(fileid))
                {
                    index = i;
                    break;
                }
            }

            // If the id is not found in the reloaded list, index stays -1 and no player is opened.
            if (index > -1)
            {
                AudioPlayer.getInstance(this).setPlayList(subClassify.getFiles(), index);
                Intent intent = new Intent(this, PlayActivity.class);
                intent.putExtra("needplay", false);
                this.startActivityForResult(intent, 5);
            }
        }

        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_still);
    }

    /**
     * A static nested class with a weak reference, so a running save does not keep a finished
     * activity alive.
     */
    static class SaveFileTask extends AsyncTask<String, Void, Void>
    {
        private WeakReference<RecordActivity> listenerWeakReference;
        private String strID;
        private SubClassify subClassify;

        public SaveFileTask(RecordActivity listener, SubClassify subClassify)
        {
            this.listenerWeakReference = new WeakReference<RecordActivity>(listener);
            this.subClassify = subClassify;
        }

        @Override
        protected Void doInBackground(String... params)
        {
            synchronized (this)
            {
                String srcFileName = params[0];
                String newFileName = params[1];
                // createFile gets the source name, new name, ".mp3" extension and folder, and its
                // returned id is kept for onPostExecute.
                this.strID = RecordFileManager.getInstance().createFile(srcFileName, newFileName, ".mp3", subClassify);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // If the activity has already been collected, the result is dropped and no dialog or
            // navigation happens.
            if (this.listenerWeakReference.get() != null)
            {
                this.listenerWeakReference.get().OnSaveFileFinish(strID);
            }
        }
    }
}
