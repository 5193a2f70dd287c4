/*
 * Records camera video with audio into the current folder of RecordFileManager, with pause and
 * resume, then saves it under a name the user enters. The surface callbacks open and release the
 * legacy Camera. The record button drives pauseRecord, which either starts a new MediaRecorder or
 * toggles pause. On API 24 and later (unless Constants.debugOldRecord is set) the recorder pauses
 * natively. Otherwise each pause stops the recorder and moves its output to a numbered .part file,
 * and SaveFileTask later joins those parts with mp4parser. A Timer posts one tick per second to a
 * main-thread Handler, which counts seconds and enforces RecordFileManager.limitRecordTime.
 */
package ltd.onestep.jzy.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.common.AudioPlayer;
import ltd.onestep.jzy.common.CustomerVideoView;
import ltd.onestep.jzy.common.DataBroadcast;
import ltd.onestep.jzy.common.ToolUtils;
import ltd.onestep.jzy.config.Constants;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Fileinfo;
import ltd.onestep.jzy.database.models.SubClassify;

import org.apache.commons.io.FileUtils;

/**
 * Only one live instance is tracked at a time through mInstance, and camera, recorder, timer and
 * button state are all kept in fields shared by the callbacks below.
 */
public class VideoActivity extends AppCompatActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while an instance exists.
     */
    public static VideoActivity mInstance = null;
    private SubClassify subClassify;

    /**
     * Index 0 also gets continuous video focus in initCamera and orientation hint 90 in
     * setConfigRecord; index 1 gets hint 270; the top-bar button flips between them.
     */
    private int indexCamera = 0; //摄像头索引
    private String TAG = "VideoActivity";
    @BindView(R.id.timetxt)
    TextView timeTxt;
    @BindView(R.id.recordbtn)
    QMUIRoundButton recordBtn;

    @BindView(R.id.surfaceview)
    SurfaceView surfaceView;

    @BindView(R.id.backgroundimg)
    ImageView bgImg;

    @BindView(R.id.buttonpanel)
    RelativeLayout buttonpanel;

    private Camera mCamera; //相机对象

    private SurfaceHolder mSurfaceHolder; //预览画布

    private MediaRecorder mediaRecorder; //录制对象

    /**
     * Built in startRecord as "<pathid>.<filename>.mp4"; on the pre-24 path it is renamed to a
     * .part file at each pause and recreated on resume.
     */
    private File mVecordFile; //视频文件

    private QMUITipDialog tipDialog;
    private QMUITipDialog loadingDialog;

    private int mCurrentDialogStyle = ltd.onestep.jzy.R.style.QMUI_Dialog;

    /**
     * Pre-24 segments in the order they were recorded; each is named ".part" plus the list size at
     * the time it is moved, so they become .part0, .part1 and so on, which is the order
     * SaveFileTask scans for.
     */
    private List<File>  arrTemp = new ArrayList<File>();

    @BindView(R.id.topbar)
    QMUITopBar mTopBar;

    //视频录制按钮
    @BindView(R.id.finishbtn)
    Button finishBtn;
    @BindView(R.id.resetbtn)
    Button resetBtn;
    @BindView(R.id.videoview)
    CustomerVideoView mVideoView;

    /**
     * Directory from RecordFileManager.getCurrentPath(), created in onCreate if missing;
     * SaveFileTask reads the same path again from the manager.
     */
    private String filePath;

    /**
     * Base name from getNewName, used for every on-disk file of this recording and as the default
     * text of the save dialog.
     */
    private String filename;

    private TelephonyManager telephony = null;

    /**
     * Registered in onCreate for call-state changes and unregistered in onDestroy.
     */
    private PhoneStateListener phoneStateListener = null;

    /**
     * Ties the camera's lifetime to the preview surface: the camera opens when the surface exists
     * and is released when it is destroyed.
     */
    private SurfaceHolder.Callback mCallBack = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            initCamera();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Nothing happens on size changes; the preview size is fixed once in initCamera.
            if (mSurfaceHolder.getSurface() == null) {
                return;
            }

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            stopCamera();
        }
    };

    /**
     * Registers the surface callback and sizes the preview to 9:16 portrait, centred vertically.
     * For example, with a width of 1080 and a real height of 2340, the height is 1920 and the gap
     * is (2340-1920)/2 = 210; that is above 50, so the top margin becomes 230.
     */
    private void initSurface() {
        mSurfaceHolder = surfaceView.getHolder();
        mSurfaceHolder.addCallback(mCallBack);

        RelativeLayout.LayoutParams para;
        para = new RelativeLayout.LayoutParams(surfaceView.getLayoutParams());
        DisplayMetrics  dm   = new  DisplayMetrics();
        WindowManager w = (WindowManager) getSystemService(WINDOW_SERVICE);
        int w_screen = w.getDefaultDisplay().getWidth();
        // getRealMetrics reports the full display height including system bar areas, so the
        // centring uses the whole screen height while the width comes from getWidth.
        w.getDefaultDisplay().getRealMetrics(dm);
        int h_screen  = dm.heightPixels;
        para.width = w_screen;
        //按照9:16比例设置高度
        para.height = (para.width * 16)/9;

        // If the 16/9 height is taller than the screen, this becomes negative and the preview
        // extends past both edges.
        int topMargin = (h_screen- para.height)/2;
        Log.d(TAG, "高差值：" + topMargin);
        para.topMargin = topMargin;
        if(topMargin > 50)
            para.topMargin = topMargin + 20;

        surfaceView.setLayoutParams(para);
    }

    /**
     * Safe to call repeatedly (surfaceDestroyed and onDestroy both call it) because the camera
     * field is nulled after release.
     */
    private void stopCamera() {
        Log.i(TAG, "stopCamera");
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Needs an open camera. It builds a fresh recorder on a fresh output file, then arms the
     * one-second tick. The pre-24 resume path calls it again for each new segment.
     */
    private void startRecord() {
        Log.i(TAG, "startRecord");


        //增加文件名扩展名
        mVecordFile = new File(filePath, subClassify.getPathid() + "." + filename + ".mp4");

        // On the pre-24 path the previous segment has already been moved to a .part file, so
        // anything left under this name is stale.
        if (mVecordFile.exists()) {
            mVecordFile.delete();
        }
        // The camera has to be unlocked before MediaRecorder.setCamera can use it; the failure
        // branch relocks it so the preview owns it again.
        mCamera.unlock();
        setConfigRecord();

        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            // The failed recorder is released and nulled, so the next record press takes the
            // first-start branch of pauseRecord again.
            mediaRecorder.release();
            mediaRecorder = null;
            mCamera.lock();
            return;
        }
        // Set only after start() succeeded; the Handler counts seconds only while this is true.
        isRecording = true;

        //如果清空了计数器，需要重建，否则初始化就可以了
        if(timerTask == null)
            timerTask = new java.util.TimerTask()
            {
                public void run()
                {
                    handler.obtainMessage(1).sendToTarget();
                }
            };
        // Always restarts the count at zero; the pre-24 resume in pauseRecord puts back the saved
        // sumTime after this call.
        secs = 0;
        timeTxt.setVisibility(View.VISIBLE);
        //判断计数器是否还存在，如果不存在，新建定时器
        if(timer == null)
            timer = new java.util.Timer();
        // The first tick comes after 1000 ms and then one every 1000 ms, so secs is the number of
        // whole seconds recorded.
        timer.schedule(timerTask, 1000, 1000);


    }

    /**
     * Acts as the record button's single action. With no recorder it starts recording; otherwise
     * it toggles between paused and recording. stopRecord releases the recorder without nulling
     * the field, so only the first press, or the first press after a reset nulls it, reaches
     * startRecord here.
     */
    public void pauseRecord() {

        //第一次没有启动录制
        if(mediaRecorder == null)
        {
            startRecord();
            changeButtons();
            return;
        }

        if(Build.VERSION.SDK_INT >= 24 && !Constants.debugOldRecord){ //>24

            if (isRecording) {
                Log.i(TAG, "pauseRecord");
                // showButtons only acts while isRecording is still true, so it is called before
                // the flag is cleared; the same order holds in the pre-24 branch, where stopRecord
                // clears it.
                showButtons();
                // The Timer keeps firing while paused, but the Handler ignores ticks while
                // isRecording is false, so paused time is not counted.
                mediaRecorder.pause();
                isRecording = false;
            } else {
                Log.i(TAG, "resumeRecord");
                mediaRecorder.resume();
                hideButtons();
                isRecording = true;
            }
        }
        else{//<24
            // Before API 24 MediaRecorder cannot pause, so a pause finalises the current file as a
            // separate segment and a resume records a new one.
            if (isRecording) {
                Log.i(TAG, "pauseRecord and get temp");
                showButtons();
                // startRecord resets secs to zero, so the elapsed total is saved here and restored
                // after the restart at resume.
                sumTime = secs;
                stopRecord();
                try {
                    // For example, on the second pause arrTemp already holds one file, so this
                    // segment becomes "<pathid>.<filename>.part1".
                    File filemove = new File(filePath, subClassify.getPathid() + "." + filename + ".part" + arrTemp.size());
                    if (filemove.exists()) {
                        filemove.delete();
                    }
                    FileUtils.moveFile(mVecordFile, filemove);
                    arrTemp.add(filemove);
                }
                catch(Exception e2)
                {
                    Log.e(TAG, "move temp error:", e2);
                }
            } else {
                Log.i(TAG, "resumeRecord");
                startRecord();
                hideButtons();
                secs = sumTime;
            }
        }
    }

    /**
     * Acts only when both a recorder and a timer exist. After one stop the timer is null, so later
     * calls (the back button, onDestroy, reset) do nothing instead of touching a released
     * recorder. A recorder paused on API 24+ still has its timer and is stopped.
     */
    private void stopRecord() {
        Log.i(TAG, "stopRecord");
        if (mediaRecorder != null && timer != null) {
                mediaRecorder.setOnErrorListener(null);
                // Listeners and the preview surface are detached before stop(), so callbacks do
                // not arrive on a recorder that is being torn down.
                mediaRecorder.setPreviewDisplay(null);
                // stop
                mediaRecorder.stop();
                // reset
                mediaRecorder.reset();
                //释放资源
                mediaRecorder.release();
                isRecording = false;
                Log.i(TAG,"stop:"+mVecordFile.toString());
                // Both are nulled so startRecord builds new ones and so the timer null check above
                // marks the recorder as already stopped.
                timer.cancel();
                timer = null;
                timerTask.cancel();
                timerTask = null;
        }

    }

    /**
     * Uses the usual Camera rotation formula. For example, a back camera mounted at 90 degrees on
     * a phone at ROTATION_0 gives (90-0+360)%360 = 90. A front camera at 270 gives (270+0)%360 =
     * 270, which is mirrored to (360-270)%360 = 90.
     */
    public void setCameraDisplayOrientation()
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(indexCamera, info);
        // 获得手机的方向
        int rotation = getWindowManager().getDefaultDisplay()
                .getRotation();
        int degree = 0;
        // 根据手机的方向计算相机预览画面应该选择的角度
        switch (rotation) {
            case Surface.ROTATION_0:
                degree = 0;
                break;
            case Surface.ROTATION_90:
                degree = 90;
                break;
            case Surface.ROTATION_180:
                degree = 180;
                break;
            case Surface.ROTATION_270:
                degree = 270;
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degree) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (info.orientation - degree + 360) % 360;
        }
        Log.i(TAG, "setDisplayOrientation:" + result);
        mCamera.setDisplayOrientation(result);
    }

    private int currenCameraWidth = 0;
    private int currenCameraHeight = 0;

    /**
     * Prefers exactly 1920x1080 when it is a supported preview size, otherwise the widest one.
     * With 3840x2160 and 1920x1080 listed, 1920x1080 is used. Each call chooses again for the open
     * camera and stores the result in the fields.
     */
    private void initCamera() {
        int cameraCount = 0;
        cameraCount = Camera.getNumberOfCameras();
        Log.d(TAG, "camera count:" + cameraCount);

        try {
            // Any failure here or below is only logged, leaving no preview.
            // onRequestPermissionsResult retries when the camera is still null after a grant.
            mCamera = Camera.open(indexCamera);
            setCameraDisplayOrientation();

            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.cancelAutoFocus();

            Camera.Parameters parameter = mCamera.getParameters();

            parameter.getSupportedPreviewSizes();

            currenCameraWidth = 0;
            currenCameraHeight = 0;
            int maxWidth = 0;
            int maxHeight = 0;
            for (int i = 0; i < parameter.getSupportedPreviewSizes().size(); i++) {
                Log.d(TAG, "支持的分辨率有：" + parameter.getSupportedPreviewSizes().get(i).width + "*" + parameter.getSupportedPreviewSizes().get(i).height);
                // The comparison is strict, so among sizes of equal width the first listed keeps
                // the widest slot.
                if(maxWidth < parameter.getSupportedPreviewSizes().get(i).width) {
                    maxWidth = parameter.getSupportedPreviewSizes().get(i).width;
                    maxHeight = parameter.getSupportedPreviewSizes().get(i).height;
                }
                if(parameter.getSupportedPreviewSizes().get(i).width == 1920 && parameter.getSupportedPreviewSizes().get(i).height == 1080){
                    currenCameraWidth = 1920;
                    currenCameraHeight = 1080;
                }
            }

            if(currenCameraWidth == 0 || currenCameraHeight == 0){
                currenCameraWidth = maxWidth;
                currenCameraHeight = maxHeight;
            }

            Log.i(TAG, "使用分辨率：" + currenCameraWidth + "*" + currenCameraHeight);
            parameter.setPreviewSize(currenCameraWidth, currenCameraHeight);
            // Continuous video focus is set only for index 0.
            if(indexCamera == 0)
                parameter.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            // The recording hint tells the camera driver to tune the preview for video, which can
            // speed up the later MediaRecorder start.
            parameter.setRecordingHint(true);
            if(parameter.isVideoStabilizationSupported()) {
                parameter.setVideoStabilization(true);
            }
            mCamera.setParameters(parameter);
            mCamera.startPreview();
        } catch (Exception ex) {
            Log.e(TAG,  "Error starting camera preview: " + ex.getMessage());
        }
    }

    /**
     * Builds the recorder for startRecord on the camera it just unlocked. The calls follow
     * MediaRecorder's required order: sources, then output format, then encoders and sizes, then
     * output file, all before prepare.
     */
    private void setConfigRecord() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.reset();
        mediaRecorder.setCamera(mCamera);
        mediaRecorder.setOnErrorListener(onErrorListener);
        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mediaRecorder, int i, int i1) {

                // When setMaxDuration's limit is hit, pressing the record button while recording
                // runs the pause branch of pauseRecord. The isRecording check stops a second press
                // if the Handler's own limit check got there first.
                if(i == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
                    if(isRecording){
                        recordBtn.callOnClick();
                    }
                }
            }
        });

        // The hint is fixed by camera index and does not follow the display rotation computed in
        // setCameraDisplayOrientation.
        if(indexCamera == 1)
            mediaRecorder.setOrientationHint(270);
        else
            mediaRecorder.setOrientationHint(90);

        mediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // Bitrate and frame rate come from the 720p profile, while the frame size is the preview
        // size from initCamera. A 1920x1080 preview is therefore encoded at the 720p bitrate.
        CamcorderProfile mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        mediaRecorder.setVideoEncodingBitRate(mProfile.videoBitRate);
        mediaRecorder.setVideoFrameRate(mProfile.videoFrameRate);
        // Falls back to 1280x720 when initCamera never chose a size, for example when opening the
        // camera failed.
        if(currenCameraWidth == 0 || currenCameraHeight == 0){
            currenCameraWidth = 1280;
            currenCameraHeight = 720;
        }
        mediaRecorder.setVideoSize(currenCameraWidth, currenCameraHeight);
        if(RecordFileManager.limitRecordTime > 0){
            // limitRecordTime is in seconds and setMaxDuration takes milliseconds, so 60 becomes
            // 60000.
            mediaRecorder.setMaxDuration(RecordFileManager.limitRecordTime * 1000);
        }

        mediaRecorder.setOutputFile(mVecordFile.getAbsolutePath());
    }

    /**
     * Only resets the failing recorder; isRecording, the timer and the buttons are left as they
     * were.
     */
    private MediaRecorder.OnErrorListener onErrorListener = new MediaRecorder.OnErrorListener() {
        //发生错误时重置录制
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            Log.i(TAG, "Error listener: " + what);
            if (mr != null) {
                try {
                    mr.reset();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Seconds of the current recording, raised only by the Handler below and shown by setTimeText.
     */
    private long secs =  0L;
    /**
     * Created on the main thread with the activity, so Timer ticks from the Timer's background
     * thread run here on the UI thread, where the views can be updated.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isRecording == true) {//正在录制
                Log.d(TAG, "Recording:" + secs);
                secs++;
                setTimeText();
                // A second enforcement of the limit next to setMaxDuration. The button press
                // pauses recording, and showButtons then hides the record button because secs has
                // reached the limit.
                if(RecordFileManager.limitRecordTime > 0 && secs >= RecordFileManager.limitRecordTime){ //停止录制
                    recordBtn.callOnClick();
                }
            }
            return true;
        }
    });

    private Timer timer = null;
    /**
     * Initial task used by the first startRecord; later ones are rebuilt there after stopRecord
     * nulls this field.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            handler.obtainMessage(1).sendToTarget();
        }
    };

    /**
     * False until all four permissions in checkPermission are granted; the record button checks
     * again on each press until this is true.
     */
    private boolean isRecordPermit = false;

    private LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<>();
    /**
     * With a core size of 0, at most one thread and an unbounded queue, save tasks run one at a
     * time in submission order, and the idle thread ends after 1000 ms.
     */
    private ExecutorService imgexec = new ThreadPoolExecutor(0,1,1000, TimeUnit.MILLISECONDS, blockingQueue);


    /**
     * Formats secs as minutes:seconds with at least two digits each. For example, 125 gives shh=2
     * and ssx=5, so "02:05"; 6000 gives "100:00".
     */
    private void setTimeText(){
        long shh = secs /60l;
        long ssx = secs - shh*60l;
        timeTxt.setText(new StringBuilder().append(shh < 10 ? "0" : "").append(shh).append(":").append(ssx < 10 ? "0" : "").append(ssx).toString());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The animations need on-screen button positions, which exist only after layout, so they
        // are built on the first focus gain; the null check keeps it to one build.
        if(hasFocus && showResetBtnAni == null){
            InitAnimations();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen pauses an active recording. On API 24+ the recorder pauses; before
        // it, the segment is closed into a .part file.
        if(isRecording){
            pauseRecord();
        }

    }

    /**
     * Posts to the main looper so it can be called from any thread, and dismisses the dialog after
     * 1500 ms. The delayed dismiss closes whichever dialog the shared tipDialog field holds at
     * that moment.
     */
    public void showMessage(final String strMsg){
        Handler handler = new Handler(getMainLooper());

        handler.post(new Runnable() {
            public void run() {
                tipDialog = new QMUITipDialog.Builder(VideoActivity.this)
                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                        .setTipWord(strMsg)
                        .create(true);
                tipDialog.show();
            }
        });

        handler.postDelayed(new Runnable() {
            public void run() {
                if(tipDialog != null && tipDialog.isShowing())
                    tipDialog.dismiss();
            }
        }, 1500L);
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;

        //状态栏透明
        QMUIStatusBarHelper.translucent(this);
        // 修改状态栏字体颜色
        QMUIStatusBarHelper.setStatusBarDarkMode(this);

        // The layout is inflated and bound by ButterKnife before setContentView, so the views are
        // usable while listeners are set up below.
        View mView = LayoutInflater.from(this).inflate(R.layout.activity_video, null);
        ButterKnife.bind(this, mView);

        //判断权限是否授予，如果没有授予权限，则请求权限
        if (!checkPermission()) {
            requestPermission();
        }else{
            isRecordPermit = true;
        }

        subClassify = RecordFileManager.getInstance().getCurrentSubClassify();
        filename = RecordFileManager.getInstance().getNewName(getResources().getString(R.string.newvideo),subClassify);
        filePath = RecordFileManager.getInstance().getCurrentPath();

        File path = new File(filePath);
        if (!path.exists()) {
            path.mkdirs();
        }
        // Only registers the surface callback here; the camera opens when the surface is created
        // after setContentView.
        initSurface();


        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On API 24+ the recorder may be paused and still open, so it is finalised before
                // saving. On the older path the segment was already stopped and moved when the
                // pause showed this button.
                if(Build.VERSION.SDK_INT >= 24 && !Constants.debugOldRecord){
                    stopRecord();
                }
                Save();
            }
        });

        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if(isRecordPermit == false) {
                        // Permission may have been granted after onCreate, for example from the
                        // settings screen, so it is checked again on each press; if it is still
                        // missing, the press does nothing.
                        if(checkPermission())
                            isRecordPermit = true;
                        else {
                            return;
                        }
                    }

                    if (isRecordPermit) {
                        pauseRecord();
                    } else {
                        showMessage(getString(R.string.cantrecord));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "begin record error:", e);
                }
            }
        });

        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final QMUIDialog.MessageDialogBuilder messageDialogBuilder = new QMUIDialog.MessageDialogBuilder(VideoActivity.this);
                messageDialogBuilder.setMessage(getResources().getString(R.string.confirmreset));
                messageDialogBuilder.addAction(getResources().getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                });
                messageDialogBuilder.addAction(0, getResources().getString(R.string.resetRecord), QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        // Counters go back to zero and the buttons to their initial state. The
                        // segment list is cleared so the next recording's parts start again at
                        // .part0.
                        secs = 0;
                        sumTime = 0;
                        setTimeText();
                        resetButtons();
                        // A paused recorder (API 24+) is stopped and dropped, so the next start
                        // makes a new one rather than resuming into the deleted file.
                        stopRecord();
                        // With the field null, the next press takes the first-start branch of
                        // pauseRecord and builds a new recorder.
                        mediaRecorder = null;
                        //删除磁盘上的文件
                        for(File file: arrTemp){
                            if(file.exists()){
                                file.delete();
                            }
                        }

                        arrTemp.clear();

                        if(mVecordFile != null && mVecordFile.exists()){
                            mVecordFile.delete();
                        }
                    }
                });
                messageDialogBuilder.create(ltd.onestep.jzy.R.style.QMUI_Dialog).show();

            }
        });

        mVideoView.setMediaController(new MediaController(this));
        // Restarts playback on completion, so a preview loops.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mVideoView.start();
            }
        });

        // Shown by the save dialog's confirm action and dismissed in OnSaveFileFinish when
        // SaveFileTask completes.
        loadingDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord(getString(R.string.loading)).create(false);

        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finalises any recorder that still has a timer before leaving; files already on
                // disk are not deleted on this path.
                stopRecord();
               popBackStack();
            }
        });

        ImageButton btn = mTopBar.addRightImageButton(R.drawable.ic_camera_change, R.layout.activity_video);
        btn.setOnClickListener(new  View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Log.i(TAG,"切换camre");
                // Switching is refused while recording, and while a paused recorder still holds
                // the camera.
                if(isRecording || timer != null)
                    return;

                // The old camera is released before the other one is opened, since the same device
                // cannot be held twice. initCamera then reassigns mCamera and restarts the preview
                // on the existing holder.
                if (mCamera != null) {
                    mCamera.stopPreview(); //关闭预览
                    mCamera.release();
                }

                if(indexCamera == 0){//切换成前置
                    indexCamera = 1;
                    initCamera();

                }else{
                    indexCamera = 0;
                    initCamera();
                }

            }
        });

        // Keeps the screen on for as long as this window is shown, so long recordings are not cut
        // by screen timeout.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(mView);


        telephony = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener(){
            // Only the ringing state is handled: an active recording is paused, and other states
            // are ignored.
            public void onCallStateChanged(int state,String incomingNumber){
                Log.i("ybyAndroid", "[Listener]电话号码:" + incomingNumber);
                switch(state){
                    case TelephonyManager.CALL_STATE_RINGING:
                        Log.i("ybyAndroid", "[Listener]等待接电话:" + incomingNumber);
                        if(isRecording)
                            pauseRecord();
                        break;
                    default:
                        break;
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

    }

    //检查权限
    private boolean checkPermission() {
        // Returns true only when storage write, audio, storage read and camera are all granted.
        int r0 = ToolUtils.checkPermisstion(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int r1 = ToolUtils.checkPermisstion(getApplicationContext(), Manifest.permission.RECORD_AUDIO);
        int r2 = ToolUtils.checkPermisstion(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int r3 = ToolUtils.checkPermisstion(getApplicationContext(), Manifest.permission.CAMERA);

        if (PackageManager.PERMISSION_GRANTED == r0 && PackageManager.PERMISSION_GRANTED == r1  && PackageManager.PERMISSION_GRANTED == r2 && PackageManager.PERMISSION_GRANTED == r3) {
            return true;
        } else {
            return false;
        }
    }

    //申请权限
    private void requestPermission() {
        // Request code 1 is the only code onRequestPermissionsResult handles.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA}, 1);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 1) {
            return;
        }
        if (permissions.length > 0) {

            for (int i=0; i<permissions.length;i++) {

                // The first denied permission shows a single dialog and returns. Its action opens
                // this app's settings page, finishes the activity and ends the process.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        final QMUIDialog.MessageDialogBuilder messageDialogBuilder1 = new QMUIDialog.MessageDialogBuilder(VideoActivity.this);
                        messageDialogBuilder1.setMessage(getResources().getString(R.string.recordnotpermit));
                        messageDialogBuilder1.addAction(0, getResources().getString(R.string.gosetup), 0, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                                Intent intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                VideoActivity.this.startActivity(intent);
                                VideoActivity.this.finish();
                                System.exit(0);
                            }
                        });

                        messageDialogBuilder1.create(ltd.onestep.jzy.R.style.QMUI_Dialog).show();

                    return;
                }
            }

            // Covers the case where the surface was created before the grant and Camera.open
            // failed, which left the camera null. The preview is started now instead of waiting
            // for a new surface.
            if (mCamera == null && mSurfaceHolder != null && mSurfaceHolder.getSurface().isValid()) {
                initCamera();
            }
        }
    }

    /**
     * Asks for a final name and hands the recorded files to SaveFileTask. Cancel instead deletes
     * every segment and the current file and leaves the screen.
     */
    private void Save(){
        // With this debug flag the dialog and the save are skipped and the screen closes with
        // RESULT_OK.
        if(Constants.debugCreateFileFail){

            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_still);
            return;
        }
        final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(this);
        builder.setTitle(getResources().getString(R.string.savefile2))
                .setDefaultText(filename)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setCanceledOnTouchOutside(false)
                .addAction(getResources().getString(R.string.cancel),new QMUIDialogAction.ActionListener(){

                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        secs = 0;
                        sumTime = 0;
                        setTimeText();
                        resetButtons();
                        //删除磁盘上的文件
                        for(File file: arrTemp){
                            if(file.exists()){
                                file.delete();
                            }
                        }

                        arrTemp.clear();

                        if(mVecordFile != null && mVecordFile.exists()){
                            mVecordFile.delete();
                        }
                        popBackStack();
                    }
                })
                .addAction(getResources().getString(R.string.confirm), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        CharSequence charSequence = builder.getEditText().getText();
                        // Empty names are rejected. Names over 64 characters are rejected,
                        // although the input filter below already caps typing at 64. Names that
                        // already exist in the sub-classify are also rejected, and each case shows
                        // a message and keeps the dialog open.
                        if (!TextUtils.isEmpty(charSequence)) {

                            if(charSequence.length() > 64){//文件名不能超过64个字符
                                showMessage(getString(R.string.filenametoolong));
                                return;
                            }
                            //检查文件名是否重复
                            if( RecordFileManager.getInstance().checkFileExist(charSequence.toString(), subClassify)){
                                showMessage(getString(R.string.filenameexist));
                                return;
                            }

                            // On API 24+ the finish button has already stopped the recorder, so
                            // this mostly catches a recording still running when the dialog is
                            // confirmed.
                            if(isRecording)
                                stopRecord();

                            loadingDialog.show();
                            // The first parameter is the on-disk base name used by every segment
                            // and the second is the chosen name; both go to
                            // RecordFileManager.createFile.
                            new SaveFileTask(VideoActivity.this, subClassify).executeOnExecutor(imgexec, filename, charSequence.toString());

                            dialog.dismiss();
                        }else{
                            showMessage(getString(R.string.filenamerequire));
                        }
                    }
                })
                .create(mCurrentDialogStyle).show();

        builder.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});

        // Moves the cursor after the default name once the field has been laid out; any exception
        // from setSelection is swallowed.
        builder.getEditText().postDelayed(new  Runnable(){

            @Override
            public void run() {
                try {
                    builder.getEditText().setSelection(filename.length());
                }catch (Exception e){}
            }
        }, 300);
    }


    private AnimationSet hideResetBtnAni;
    private AnimationSet showFinishBtnAni;
    private AnimationSet hideFinishBtnAni;
    private AnimationSet showResetBtnAni;

    /**
     * Builds the show and hide animations for the reset and finish buttons, sliding them to and
     * from the record button's x position. For example, with reset at x=100 and record at x=400,
     * hiding moves reset by +300 while fading out, and showing starts at +300 and moves back to 0
     * while fading in.
     */
    private void InitAnimations(){
        //<--暂停
        final int[] resetbtnpos = new int[2];
        final int[] firstbtnpos = new int[2];
        final int[] finishbtnpos = new int[2];
        resetBtn.getLocationInWindow(resetbtnpos); //获取在整个屏幕内的绝对坐标
        recordBtn.getLocationInWindow(firstbtnpos);
        finishBtn.getLocationInWindow(finishbtnpos);

        hideResetBtnAni = new AnimationSet(false);
        hideResetBtnAni.setDuration(500);
        hideResetBtnAni.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
        TranslateAnimation ta = new TranslateAnimation(0, firstbtnpos[0] - resetbtnpos[0], 0, 0);
        Log.e("animation", resetBtn.getX() + ":" + recordBtn.getX() + ":" + resetBtn.getY() + ":" + resetBtn.getY());
        hideResetBtnAni.addAnimation(aa);
        hideResetBtnAni.addAnimation(ta);
        hideResetBtnAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // If the button is GONE when a hide starts, it is made visible but disabled so the
                // animation can be seen and it cannot be pressed.
                if (resetBtn.getVisibility() == View.GONE) {
                    resetBtn.clearAnimation();
                    resetBtn.setVisibility(View.VISIBLE);
                    resetBtn.setEnabled(false);
                    resetBtn.invalidate();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // fillAfter would keep the faded state, so the end callback also makes the button
                // GONE and clears the animation.
                resetBtn.setVisibility(View.GONE);
                resetBtn.clearAnimation();
                resetBtn.invalidate();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        //<--继续
        showResetBtnAni = new AnimationSet(false);
        showResetBtnAni.setDuration(500);
        showResetBtnAni.setFillAfter(true);
        aa = new AlphaAnimation(0.0f, 1.0f);
        ta = new TranslateAnimation(firstbtnpos[0] - resetbtnpos[0], 0, 0, 0);
        showResetBtnAni.addAnimation(aa);
        showResetBtnAni.addAnimation(ta);

        //-->继续
        hideFinishBtnAni = new AnimationSet(false);
        hideFinishBtnAni.setDuration(500);
        hideFinishBtnAni.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        aa = new AlphaAnimation(1.0f, 0.0f);
        ta = new TranslateAnimation(0, firstbtnpos[0] - finishbtnpos[0], 0, 0);
        Log.e("animation", finishBtn.getX() + ":" + recordBtn.getX() + ":" + finishBtn.getY() + ":" + finishBtn.getY());
        hideFinishBtnAni.addAnimation(aa);
        hideFinishBtnAni.addAnimation(ta);
        hideFinishBtnAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (finishBtn.getVisibility() == View.GONE) {
                    finishBtn.clearAnimation();
                    finishBtn.setVisibility(View.VISIBLE);
                    finishBtn.setEnabled(false);
                    finishBtn.invalidate();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finishBtn.setVisibility(View.GONE);
                finishBtn.clearAnimation();
                finishBtn.invalidate();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        //<--完成
        showFinishBtnAni = new AnimationSet(false);
        showFinishBtnAni.setDuration(500);
        showFinishBtnAni.setFillAfter(true);
        aa = new AlphaAnimation(0.0f, 1.0f);
        ta = new TranslateAnimation(firstbtnpos[0] - finishbtnpos[0], 0, 0, 0);
        showFinishBtnAni.addAnimation(aa);
        showFinishBtnAni.addAnimation(ta);

        // Both buttons start hidden; only the record button is shown until the first pause.
        resetBtn.setVisibility(View.GONE);
        finishBtn.setVisibility(View.GONE);
    }


    /**
     * Runs only while isRecording is still true, so callers must call it before clearing the flag.
     * Once the time limit is reached, the record button is hidden and disabled, leaving only reset
     * and finish. For example, with a limit of 60 and secs at 60, the record button disappears.
     */
    private void showButtons(){
        if(isRecording){//在录像中

            if(RecordFileManager.limitRecordTime > 0){

                if(secs >= RecordFileManager.limitRecordTime){
                    recordBtn.setVisibility(View.GONE);
                    recordBtn.setEnabled(false);
                }else {
                    recordBtn.setVisibility(View.VISIBLE);
                    recordBtn.setText(getResources().getString(R.string.continueRecord));
                }
            }else{
                recordBtn.setText(getResources().getString(R.string.continueRecord));
            }

            resetBtn.clearAnimation();
            resetBtn.setVisibility(View.VISIBLE);
            resetBtn.setEnabled(true);
            resetBtn.invalidate();
            finishBtn.clearAnimation();
            finishBtn.setVisibility(View.VISIBLE);
            finishBtn.setEnabled(true);
            finishBtn.invalidate();
            resetBtn.startAnimation(showResetBtnAni);
            finishBtn.startAnimation(showFinishBtnAni);
        }
    }

    /**
     * The resume counterpart of showButtons: the record button again reads stop, and the reset and
     * finish buttons are made visible and enabled so their hide animations play from the shown
     * state.
     */
    private void hideButtons(){
        if(RecordFileManager.limitRecordTime > 0){

            if(secs >= RecordFileManager.limitRecordTime){
                recordBtn.setVisibility(View.GONE);
                recordBtn.setEnabled(false);
            }else {
                recordBtn.setVisibility(View.VISIBLE);
                recordBtn.setText(getResources().getString(R.string.stopRecord));
            }

        }else{
            recordBtn.setText(getResources().getString(R.string.stopRecord));
        }
        timeTxt.setVisibility(View.VISIBLE);

        resetBtn.clearAnimation();
        resetBtn.setVisibility(View.VISIBLE);
        resetBtn.setEnabled(true);
        resetBtn.invalidate();
        finishBtn.clearAnimation();
        finishBtn.setVisibility(View.VISIBLE);
        finishBtn.setEnabled(true);
        finishBtn.invalidate();


        resetBtn.startAnimation(hideResetBtnAni);
        finishBtn.startAnimation(hideFinishBtnAni);

    }


    /**
     * Read by the tick Handler, the info listener, the phone listener, onPause and onBackPressed
     * to decide whether a press should pause.
     */
    public boolean isRecording = false;

    private void playPreview(){
        if(mVecordFile != null && mVecordFile.exists()) {
            mVideoView.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.GONE);
            mVideoView.setVideoPath(mVecordFile.getAbsolutePath());
            mVideoView.start();
        }
    }

    /**
     * Pre-24 total seconds carried across segments; saved at each pause and restored at each
     * resume.
     */
    private long sumTime = 0;

    /**
     * Used only for the first start: it changes the label and shows the timer, while reset and
     * finish stay hidden until a pause.
     */
    private void changeButtons(){
        timeTxt.setVisibility(View.VISIBLE);
        recordBtn.setText(getResources().getString(R.string.stopRecord));
    }

    /**
     * Returns the screen to its before-recording state. The buttons are disabled after their hide
     * animations start so they cannot be pressed while fading out.
     */
    private void resetButtons(){
        timeTxt.setVisibility(View.GONE);
        mVideoView.stopPlayback();
        mVideoView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
        recordBtn.setText(getResources().getString(R.string.startRecord));
        recordBtn.setTextColor(Color.parseColor("#87E265"));
        recordBtn.setVisibility(View.VISIBLE);
        recordBtn.setEnabled(true);
        resetBtn.clearAnimation();
        finishBtn.clearAnimation();
        resetBtn.startAnimation(hideResetBtnAni);
        finishBtn.startAnimation(hideFinishBtnAni);
        resetBtn.setEnabled(false);
        finishBtn.setEnabled(false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {

        // The recorder is stopped before the camera is released because it uses that camera. The
        // phone listener is removed so it no longer calls into this instance.
        stopRecord();
        stopCamera();
        telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        mInstance = null;

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While recording, back works like the record button and pauses instead of leaving.
        if(isRecordPermit && isRecording){//录制中按返回键直接使用录制，不返回
            recordBtn.callOnClick();
        }else {
            popBackStack();
        }
    }

    private void popBackStack(){
        VideoActivity.this.finish();
        overridePendingTransition(R.anim.slide_still, R.anim.slide_out_right);
    }

    /**
     * Runs on the main thread from SaveFileTask.onPostExecute. It sends broadcasts for the parent
     * and the sub-classify. If fileID is empty, as when the debug flag makes the task return
     * early, playback is skipped, but the screen always closes with RESULT_OK.
     */
    public void OnSaveFileFinish(String fileID){
            loadingDialog.dismiss();

            DataBroadcast.SendBroadcast(this, "ltd.onestep.jzy.ACTION_CLSCHANGED", subClassify.getParent().getPathid());
            //发送分类列表更新广播
            DataBroadcast.SendBroadcast(this, "ltd.onestep.jzy.ACTION_SUBCLSCHANGED",subClassify.getPathid());

            if(!TextUtils.isEmpty(fileID)) {
                int index = -1;
                // The sub-classify is looked up again by path id so the search covers its current
                // file list, which should include the file createFile just added.
                subClassify = RecordFileManager.getInstance().findSubClassify(subClassify.getPathid());
                for(int i=0; i<subClassify.getFiles().size();i++){
                    if(((Fileinfo) subClassify.getFiles().get(i)).getFileid().equals(fileID)){
                        index = i;
                        break;
                    }
                }

                if (index > -1) {
                    // The player gets the whole folder as its playlist, starting at the saved
                    // file, before PlayActivity opens with needplay set.
                    AudioPlayer.getInstance(VideoActivity.this).setPlayList(subClassify.getFiles(), index);
                    Intent intent = new Intent(VideoActivity.this, PlayActivity.class);
                    intent.putExtra("needplay", true);
                    startActivityForResult(intent, 5);
                }
            }

                setResult(RESULT_OK);
                finish();


                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_still);

    }

    /**
     * Static and holding the activity only through a WeakReference, so a finished activity can be
     * collected; if it is gone, the result is dropped in onPostExecute.
     */
    static  class SaveFileTask extends AsyncTask<String, Void, Void> {

        private WeakReference<VideoActivity> listenerWeakReference;
        private String mStrID;
        private SubClassify subClassify;

        public SaveFileTask(VideoActivity videoActivity, SubClassify subClassify){
            listenerWeakReference = new WeakReference<VideoActivity>(videoActivity);
            this.subClassify = subClassify;
        }

        @Override
        protected Void doInBackground(String... params) {
            synchronized (this) {
                String strOldName = params[0];
                String strNewName = params[1];

                RecordFileManager mgr = RecordFileManager.getInstance();

                if(Constants.debugCreateFileFail){
                    return null;
                }

                try {
                    // Same name startRecord wrote to. On API 24+ it already holds the whole
                    // recording; before that, it is rebuilt here from the part files.
                    File fileOrgin = new File(mgr.getCurrentPath(), subClassify.getPathid() + "." + strOldName + ".mp4");
                    if (Build.VERSION.SDK_INT < 24 || Constants.debugOldRecord) { //小于7.0，合并文件
                        List<File> temp = new ArrayList<File>();
                        int iCount = 0;
                        File tempFile = null;
                        // Scans .part0, .part1 and so on until the first missing index. With part0
                        // to part2 present, three files are collected; a gap ends the scan early.
                        do {
                            tempFile = new File(mgr.getCurrentPath(), subClassify.getPathid() + "." + strOldName + ".part" + iCount);
                            if (tempFile.exists()) {
                                temp.add(tempFile);
                                iCount++;
                            }
                        } while (tempFile.exists());

                        // A single part is simply renamed to the .mp4 name. Zero parts is only
                        // logged, and two or more are concatenated by joinVideo.
                        if (temp.size() == 1) { //证明只有一个part+num
                            FileUtils.moveFile(temp.get(0), fileOrgin);
                        } else if (temp.size() == 0) {
                            //出现错误
                            Log.e("VideoActivity", "join file with 0 error!!!");

                        } else {
                            joinVideo(temp, fileOrgin);
                        }
                    }
                }catch (Exception ex){
                    Log.e("VideoActivity", "save file error:", ex);
                }
                // Runs whether or not the merge above threw, because the exception is caught and
                // logged; its return value becomes the id passed to OnSaveFileFinish.
                mStrID = mgr.createFile(strOldName, strNewName,".mp4", subClassify);

                return null;
            }
        }

        @Override
        protected void onPostExecute(Void v) {
            if (listenerWeakReference.get() != null) {
                listenerWeakReference.get().OnSaveFileFinish(mStrID);
            }
        }

        /**
         * Concatenates MP4 files in list order into targetFile. A null or empty list throws
         * IllegalArgumentException, and a single file returns true without writing anything. It
         * returns false on any error, leaving the source files in place; they are deleted only
         * after a successful write.
         */
        public static boolean joinVideo(List<File> filePaths,  File targetFile ) {
            if (filePaths==null || filePaths.size()<=0)
            {
                throw  new IllegalArgumentException();
            }

            if (filePaths.size()==1)
            {
                //文件中只有一个文件

                return true;
            }
            boolean bfinish = false;
            try {
                Movie[] inMovies = new Movie[filePaths.size()];
                for (int i = 0; i < filePaths.size(); i++) {
                    File file = filePaths.get(i);
                     Log.w("VideoActivity", "***filePaths=" +file.getAbsolutePath());
                    if(file.exists())
                        inMovies[i] = MovieCreator.build(file.getAbsolutePath());
                }
                List<Track> videoTracks = new LinkedList<Track>();
                List<Track> audioTracks = new LinkedList<Track>();
                // Tracks are split by handler type, so all audio tracks are joined into one
                // AppendTrack and all video tracks into another, each in file order.
                for (Movie m : inMovies) {
                    for (Track t : m.getTracks()) {
                        if (t.getHandler().equals("soun")) {
                            audioTracks.add(t);
                        }
                        if (t.getHandler().equals("vide")) {
                            videoTracks.add(t);
                        }
                    }
                }
                Movie result = new Movie();
                if (audioTracks.size() > 0) {
                    result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks
                            .size()])));
                }
                if (videoTracks.size() > 0) {
                    result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks
                            .size()])));
                }

                Container outContainer = new DefaultMp4Builder().build(result);

                // RandomAccessFile in "rw" mode does not truncate an existing file, so an older,
                // longer file would leave trailing bytes after the new data.
                if (targetFile.exists() && targetFile.isFile()) {
                    //存在则删除文件
                    targetFile.delete();
                }

                FileChannel fc = new RandomAccessFile(targetFile, "rw").getChannel();
                try {
                    outContainer.writeContainer(fc);
                } finally {
                    // The channel is closed even if writing fails; the exception then goes to the
                    // outer catch and the method returns false.
                    fc.close();
                }

                for(File f: filePaths){
                    f.delete();
                }
                bfinish = true;
            }catch(Exception ex){
                Log.e("VideoActivity", "join file error:", ex);
            }
            return bfinish;
        }
    }

}
