/*
 * Runs a foreground service that records the screen into a video file. A MediaProjection feeds a
 * VirtualDisplay, the display mirrors the screen onto a MediaRecorder surface, and a draggable
 * overlay window and a custom notification offer pause, stop, restart and close controls.
 * onStartCommand builds the projection from the intent extras and MainActivity's projection
 * manager, prepares the recorder, creates the display and starts both the recorder and a
 * once-per-second handler tick. Overlay clicks and notification broadcasts share the
 * isScreenRecording, isRemoveView and recScreenFile flags, so each UI branch reads them before
 * recScreenSwitch or a stop path changes them. stopRecordScreen saves the file but keeps the
 * projection and display for a restart; stopAllRecordScreen saves, opens the player and tears
 * everything down.
 */
package ltd.onestep.jzy.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.activity.PlayActivity;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.common.AudioPlayer;
import ltd.onestep.jzy.common.SharePreferenceUtils;
import ltd.onestep.jzy.common.ToastUtils;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.SubClassify;

public class ScreenRecordFloatWinService extends Service {
    private static final int MSG_TYPE_COUNT_DOWN = 110;     //倒计时
    private static final int mMaxRecSeconds = 10 * 60;      //录屏的最大时长（秒）
    /**
     * Elapsed recording time in seconds, advanced only by MyHandler ticks; it is reset to zero by
     * the stop and restart notification actions so the next take counts from 00:00.
     */
    private int mRecordSeconds = 0;
    private ImageView img_rec_pause = null;
    private MyHandler myHandler = null;
    private int mStartX;    //触摸点的坐标，用于判断是否移动
    private int mStartY;
    private int mStopX;      //触摸点的坐标，用于判断是否移动
    private int mStopY;
    LayoutInflater inflater;   //录屏悬浮窗需要自定义布局

    public int screenW = 0;     //屏幕的宽
    public int screenH = 0;     //屏幕的高
    public int mScreenDensity;  //屏幕的密度来创建virtualDisplay
    private int statusBarHeight = 0;   //状态栏的高度
    private int navMenuHeight = 0;     //导航栏（虚拟按键）高度
    private boolean isMove;
    WindowManager mWindowManager;
    WindowManager.LayoutParams wmParams;   //悬浮窗的窗口设置
    private int mTouchStartX;
    private int mTouchStartY;
    private int mTouchCurrentX ;
    private int mTouchCurrentY ;
    private LinearLayout linearHint;
    /**
     * True while the MediaRecorder is capturing and false while paused or stopped; the pause
     * handlers read it to choose between pausing and resuming before recScreenSwitch flips it.
     */
    private boolean isScreenRecording = false;
    private Animation animation = null;
    private File savePath = null;
    private long promptSize = 5 * 1024; //单位KB,5M bytes
    private long stopSize = 2 * 1024;   //单位KB，2M bytes
    private boolean isVideoSd = false;  //是否是标清画质
    public String recScreenFile = null; //录屏的视频名称加上绝对文件路径

    private SubClassify subClassify = null;   //当前正在录屏的子分类
    private MediaProjection mMediaProjection;      //录屏的MediaProjection
    private MediaRecorder mMediaRecorder;          //录屏用的MediaRecorder
    private VirtualDisplay mVirtualDisplay;        //录屏需要先创建VirtualDisplay
    private MediaProjectionCallback mMediaProjectionCallback;
    private Surface surface = null;                //录屏要以Surface为源头
    private NotificationManager manager = null;    //用于显示录屏时间的通知
    TextView recordTime;
    ImageView recordHintButton;
    LinearLayout linearPause;
    LinearLayout linearStop;
    LinearLayout mlayout;      //悬浮窗
    private RemoteViews remoteView = null;
    private int notificationId = 10001;
    private NotificationClickReceiver mNotificationClickReceiver = null;
    private Notification notification = null;
    private TelephonyManager telephony = null;
    private PhoneStateListener mPhoneStateListener = null;
    /**
     * Handles recorder errors reported during capture: the recorder is reset first, then the file
     * path is cleared so the full stop below neither saves the broken file to the database nor
     * opens it in the player.
     */
    private MediaRecorder.OnErrorListener onErrorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            if(mr != null){
                try{
                    mr.reset();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Must happen before stopAllRecordScreen, which saves and plays the file only when
                // recScreenFile is non-null.
                recScreenFile = null;
                stopAllRecordScreen();
            }
        }
    };
    /**
     * Holds the running service between onCreate and onDestroy, where it is cleared again.
     */
    public static ScreenRecordFloatWinService mInstance;
    /**
     * Guards every access to the overlay views: recordTime, linearPause, linearHint and the other
     * overlay views exist only after addFloatWindow, and code paths skip them while this is true.
     */
    private boolean isRemoveView = true;    //默认悬浮窗是不显示可以移除

    private boolean audioSourceMic = false;

    //防止重复点击停止录屏
    private boolean isStopRec = false ;
    //最近一次触摸悬浮窗的时间，超过2秒没有触摸则收起按钮
    private long mLastMoveTime = 0 ;

    /**
     * Used only to feed the gesture detector from FloatingListener; a confirmed single tap merely
     * logs when the touch was not a drag.
     */
    class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if(!isMove){
                System.out.println("onclick");
            }
            return super.onSingleTapConfirmed(e);
        }
    }
    GestureDetector mGestureDetector;
    FloatingListener mFloatingListener;

    //只监听rawX和rawY
    private class FloatingListener implements View.OnTouchListener
    {
        /**
         * Drags the overlay by applying raw screen deltas to wmParams on each move, and on release
         * records in isMove whether the finger moved, so the click listeners can ignore a drag.
         * Touch listeners run before the view's own click handling, so isMove is already set when
         * onClick reads it. Every touch also refreshes mLastMoveTime, which keeps the overlay
         * expanded.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastMoveTime = new Date().getTime() ;
                    isMove = false ;
                    mTouchStartX =(int) event.getRawX();
                    mTouchStartY =(int) event.getRawY();
                    mStartX = (int)event.getX();
                    mStartY=(int) event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    mLastMoveTime = new Date().getTime() ;
                    mTouchCurrentX =(int) event.getRawX();
                    mTouchCurrentY =(int) event.getRawY();
                    //限制窗口上下移动

                    if(mTouchCurrentY < statusBarHeight){
                        // Clamps the finger position vertically: above the status bar it is pinned
                        // to y = 100, below the navigation bar to screenH - 100, so the window
                        // cannot be dragged under the system bars.
                        mTouchCurrentY = 100 ;
                    }else if(mTouchCurrentY > (screenH -  navMenuHeight) ) {
                        mTouchCurrentY = (screenH - 100) ;
                    }

                    // Gravity is LEFT|TOP, so x and y are offsets from the top-left corner; for a
                    // move from raw (200, 500) to (230, 480), x grows by 30 and y shrinks by 20.
                    wmParams.x += mTouchCurrentX - mTouchStartX;
                    wmParams.y += mTouchCurrentY - mTouchStartY;
                    if(mlayout != null)
                        mWindowManager.updateViewLayout(mlayout, wmParams);
                    // Moving the start point to the current point makes the next move event apply
                    // only its own increment.
                    mTouchStartX=mTouchCurrentX;
                    mTouchStartY=mTouchCurrentY;
                    break;
                case MotionEvent.ACTION_UP:
                    mStopX = (int)event.getX();
                    mStopY = (int)event.getY();
                    // Compares view-local coordinates of press and release; since they are ints,
                    // any difference of at least one pixel on either axis counts as a move.
                    if ((Math.abs(mStartX - mStopX) >= 0.5) || (Math.abs(mStartY - mStopY) >= 0.5) ) {
                        isMove = true;
                    }else{
                        isMove = false ;
                    }
                    Log.e("ybyAndroid","isMove = " + isMove);
                    break;
            }
            // The gesture detector's result is returned so that, when it does not consume the
            // event, the view still handles it and click listeners fire.
            return mGestureDetector.onTouchEvent(event);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mRecordSeconds = 0;
        mInstance = this;

        myHandler = new MyHandler();
        telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Pauses an active recording when a call starts ringing. The overlay is expanded to full
        // opacity with its buttons shown, the recorder is paused, the flicker stops and the time
        // ticks are removed so the counter freezes.
        telephony.listen(mPhoneStateListener = new PhoneStateListener(){
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                Log.i("ybyAndroid","[Listener]电话号码:" + incomingNumber);
                if(state == TelephonyManager.CALL_STATE_RINGING){ //来电
                    Log.i("ybyAndroid","[Listener]等待接电话:" + incomingNumber);
                    //来电暂停录屏
                    if (isScreenRecording == true) {
                        // MediaRecorder.pause exists only from API 24, so on older systems the
                        // ringing call leaves the recording running.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            if (mlayout != null) {
                                mlayout.setAlpha(1.0f);
                                linearPause.setVisibility(View.VISIBLE);
                                linearHint.setVisibility(View.VISIBLE);
                                recordHintButton.setImageResource(R.drawable.ic_rec_screen_stop);
                            }
                            mMediaRecorder.pause();
                            isScreenRecording = false;
                            if (animation != null) {
                                animation.cancel();
                            }
                            myHandler.removeMessages(0);
                            //录屏时间计数事件
                            if (img_rec_pause != null) {
                                img_rec_pause.setImageResource(R.drawable.ic_rec_screen_start);
                            }
                        }

                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);

        // Screen metrics are read before initNotification, which chooses the notification layout
        // from screenH, and before the recorder is built, which sizes the video from screenW and
        // screenH.
        screenW  = QMUIDisplayHelper.getScreenWidth(this.getApplicationContext());
        screenH = QMUIDisplayHelper.getScreenHeight(this.getApplicationContext());
        mScreenDensity = (int)QMUIDisplayHelper.DENSITY;
        statusBarHeight = QMUIDisplayHelper.getStatusBarHeight(this.getApplicationContext());
        navMenuHeight = QMUIDisplayHelper.getNavMenuHeight(this.getApplicationContext()) ;

        // Kept for the per-second free-space check in MyHandler.
        savePath = new File( RecordFileManager.getInstance().getCurrentPath());
        initNotification();
        // The overlay is shown only when the preference is on (default true); otherwise the
        // service records with the notification alone and the overlay views stay uninitialised.
        if (SharePreferenceUtils.getBoolean("switch_rec_screen", true) == true) {
            addFloatWindow();
        } else {
            isRemoveView = true;
        }
        isStopRec  = false ;
    }


    /**
     * Registers the receiver for the four notification actions, builds the custom-view
     * notification, promotes the service to the foreground and binds each notification button to a
     * broadcast handled by NotificationClickReceiver.
     */
    private void initNotification() {
        mNotificationClickReceiver = new NotificationClickReceiver() ;
        IntentFilter filter=new IntentFilter();
        filter.addAction("ltd.onestep.jzy.PAUSE_REC_SCREEN");
        filter.addAction("ltd.onestep.jzy.STOP_REC_SCREEN");
        filter.addAction("ltd.onestep.jzy.RESTART_REC_SCREEN");
        filter.addAction("ltd.onestep.jzy.CLOSE_REC_SCREEN");

        // From API 33 a runtime receiver can be registered as not exported; the button intents are
        // addressed to this package, so they still arrive.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mNotificationClickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mNotificationClickReceiver, filter);
        }

        manager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);

        boolean isLargeNotification = false ;
        // Picks the larger layout only above API 23 and when the screen is taller than 1500
        // pixels; for example a 1080x2340 screen on API 28 gets rec_screen_notification, a
        // 720x1280 screen gets the _6 variant.
        if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.M && screenH > 1500) {
            isLargeNotification = true;
        } else {
            isLargeNotification = false;
        }
        if (isLargeNotification) {
            remoteView = new RemoteViews(getPackageName(), R.layout.rec_screen_notification);
        } else {
            remoteView = new RemoteViews(getPackageName(), R.layout.rec_screen_notification_6) ;
        }

        // From API 26 a notification needs a channel; the package name serves as the channel id.
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId = getPackageName();
            NotificationChannel channel = new NotificationChannel(channelId,getString(R.string.app_name),NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);

            notification = new NotificationCompat.Builder(this,channelId).setSmallIcon(R.mipmap.ic_launcher_round)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setCustomContentView(remoteView)
                    .setAutoCancel(true)
                    .setCategory("service")
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setDefaults(8)
                    .build();
            if (Build.VERSION.SDK_INT >= 29) {
                Log.i("ybyAndroid","录屏通知栏：1");
                // From API 29 a service holding a MediaProjection must run in the foreground with
                // the media projection type, which is why this happens here in onCreate, before
                // onStartCommand requests the projection.
                startForeground(notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
            } else {
                Log.i("ybyAndroid","录屏通知栏：2");
                startForeground(notificationId, notification);
            }
        } else {
            // Below API 26 the notification is built without a channel and without
            // startForeground; it is shown by the notify call at the end of this method.
            notification = new NotificationCompat.Builder(this).setSmallIcon(R.mipmap.ic_launcher_round) //设置通知图标
                    .setPriority(Notification.PRIORITY_MAX) //设置该通知优先级
                    .setCustomContentView(remoteView)
                    .setAutoCancel(true)
                    .setCategory("service")
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setDefaults(8)
                    .build();
        }

        //通知按钮的点击广播在NotificationClickReceiver的onReceive()中处理
        Intent pauseIntent = new Intent("ltd.onestep.jzy.PAUSE_REC_SCREEN");
        // Restricting the intent to this package makes the broadcast reach only this app's
        // receiver.
        pauseIntent.setPackage(getPackageName());
        // Each button uses its own request code (10000 to 10003) so the four PendingIntents stay
        // separate.
        PendingIntent broadcastPause = PendingIntent.getBroadcast(this, 10000, pauseIntent, PendingIntent.FLAG_IMMUTABLE);
        // contentView is the RemoteViews set through setCustomContentView, so later edits to
        // remoteView followed by manager.notify change the visible notification.
        notification.contentView.setOnClickPendingIntent(R.id.notification_img_pause, broadcastPause);

        Intent StopIntent = new Intent("ltd.onestep.jzy.STOP_REC_SCREEN");
        StopIntent.setPackage(getPackageName());

        PendingIntent broadcastStop = PendingIntent.getBroadcast(this, 10001, StopIntent, PendingIntent.FLAG_IMMUTABLE);
        notification.contentView.setOnClickPendingIntent(R.id.notification_img_stop, broadcastStop);

        Intent CloseIntent = new Intent("ltd.onestep.jzy.CLOSE_REC_SCREEN");
        CloseIntent.setPackage(getPackageName());
        PendingIntent broadcastClose = PendingIntent.getBroadcast(this, 10002, CloseIntent, PendingIntent.FLAG_IMMUTABLE);
        notification.contentView.setOnClickPendingIntent(R.id.notification_img_close, broadcastClose);

        //重新录制
        Intent RestartIntent = new Intent("ltd.onestep.jzy.RESTART_REC_SCREEN");
        RestartIntent.setPackage(getPackageName());
        PendingIntent broadcastRestart =
                PendingIntent.getBroadcast(getApplicationContext(), 10003, RestartIntent, PendingIntent.FLAG_IMMUTABLE);
        notification.contentView.setOnClickPendingIntent(R.id.notification_img_restart, broadcastRestart);

        // Posts the notification again so the button intents attached above take effect.
        manager.notify(notificationId, notification);
        Log.i("ybyAndroid","显示录屏通知栏 ,screenH = " + screenH);
    }

    /**
     * 收起通知栏
     */
    public void collapseStatusBar() {
        // Collapses the notification shade through the hidden StatusBarManager by reflection; if
        // the service or method is unavailable it returns or only prints the exception.
        Object statusBarService = getSystemService("statusbar");
        if (statusBarService == null) {
            return;
        }
        try {
            Class<?> clazz = Class.forName("android.app.StatusBarManager");
            Method collapse ;
            // API 16 and lower expose the method as collapse; newer systems name it
            // collapsePanels.
            if (Build.VERSION.SDK_INT <= 16)
                collapse = clazz.getMethod("collapse");
            else
                collapse = clazz.getMethod("collapsePanels");

            collapse.setAccessible(true);
            collapse.invoke(statusBarService);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drives the recording clock on the thread that created it, here the main thread from
     * onCreate. Each message of type 0 advances the counter by one second and schedules the next
     * one, so removeMessages(0) pauses or stops the clock and sendEmptyMessage(0) restarts it.
     */
    private class MyHandler extends Handler {

        public MyHandler() {

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The counter advances before formatting, so the first tick after start shows 00:01.
            mRecordSeconds++;

            int sec = mRecordSeconds;
            String strMin = "";
            String strSec = "";
            // Formats as mm:ss with zero padding; 125 seconds gives min 2, sec 5 and "02:05", 7
            // seconds gives "00:07", 600 gives "10:00".
            if (mRecordSeconds >= 60) {
                int min = mRecordSeconds / 60;
                sec = mRecordSeconds % 60;
                strMin = (min >= 10) ? (min + "") : ("0" + min);
                strSec = (sec >= 10) ? (sec + "") : ("0" + sec);
            } else {
                strMin = "00" ;
                strSec = (sec >= 10) ? (sec + "") : ("0" + sec);
            }

            String str = strMin + ":" + strSec;
            // The overlay text is updated only while the overlay is attached.
            if (!isRemoveView) {
                recordTime.setText(str);
            }

            // manager is nulled once stopAllRecordScreen cancels the notification, which stops
            // updates to it here.
            if(manager != null) {
                notification.contentView.setTextViewText(R.id.notification_time, str);
                manager.notify(notificationId, notification);
            }

            //检测一下磁盘空间
            long showFree = savePath.getFreeSpace() ;
            // Free space in KB compared with 5120 KB and 2048 KB; for 3,000,000 free bytes, 2929
            // KB shows the warning but keeps recording, while 1,500,000 bytes (1464 KB) stops it.
            long availableBytes = showFree / 1024 ;
            if (availableBytes < promptSize) {
                //空间小于5M时提示
                ToastUtils.showLong(getString(R.string.sd_not_space_prompt));
                //空间小于2M时停止录屏
                if (availableBytes < stopSize) {
                    stopAllRecordScreen();
                    myHandler.removeMessages(0);
                    return;
                }
            }

            //超过2秒没有触摸悬浮窗，则收起按钮并变为半透明
            long nowTime = new Date().getTime() ;
            // When the overlay has not been touched for more than 2000 ms, its pause and hint
            // buttons are hidden and it fades to 30% opacity; a tap on the stop button then
            // re-expands it instead of stopping.
            if ( !isRemoveView
                        && (nowTime - mLastMoveTime) > 2000) {
                linearPause.setVisibility(View.GONE);
                linearHint.setVisibility(View.GONE);
                recordHintButton.setImageResource(R.drawable.ic_rec_screen_stop_hint);
                mlayout.setAlpha(0.3f);
            }
            // Re-posting here keeps the tick chain going; the early return above ends it when disk
            // space runs out.
            myHandler.sendEmptyMessageDelayed(0, 1000);   //每秒更新一次录屏时间
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand starts a recording only when the intent carries the projection result and
        // MainActivity's projection manager is available; otherwise it only returns the default
        // start mode.
        mMediaProjectionCallback = new MediaProjectionCallback();

        Log.i("ybyAndroid","mMediaProjectionManager 2 = " + (MainActivity.mInstance != null ? MainActivity.mInstance.mMediaProjectionManager : null));
        // The "code" and "data" extras are expected to hold the result code and data intent from
        // the screen capture permission request.
        if (intent != null && MainActivity.mInstance != null && MainActivity.mInstance.mMediaProjectionManager != null) {
            mMediaProjection = MainActivity.mInstance.mMediaProjectionManager.getMediaProjection(intent.getIntExtra("code", -1),
                    (Intent) intent.getParcelableExtra("data"));

            // The registered callback has an empty onStop, so a projection ended by the system
            // leaves the service state unchanged.
            mMediaProjection.registerCallback(mMediaProjectionCallback, null);
            // The recorder is prepared before the display is created because the display needs the
            // recorder's input surface; if preparing fails, a full stop is done with no file to
            // save.
            mMediaRecorder = createMediaRecorder();
            if (mMediaRecorder == null) {
                stopAllRecordScreen();
                return super.onStartCommand(intent, flags, startId);
            }
            // Creating the display starts mirroring the screen into the recorder surface.
            mVirtualDisplay = createVirtualDisplay();
            mMediaRecorder.setOnErrorListener(onErrorListener);
            //启动计时器
            myHandler.sendEmptyMessage(0);
            // The clock is already ticking when recording starts, so the first second counts from
            // this point.
            mMediaRecorder.start();

            isScreenRecording = true;
            subClassify = RecordFileManager.getInstance().getCurrentSubClassify();

            //记录当前录屏文件，录屏中途失败时可据此处理
            SharePreferenceUtils.putString("recScreenFileFail",recScreenFile);
            // The current file path and the sub-category path id are stored so an interrupted
            // recording can be found later; stopRecordScreen clears both after a normal save.
            SharePreferenceUtils.putString("recScreenFileFailPathId", subClassify.getPathid());
            Log.e("ybyAndroid","mMediaRecorder");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Needed only for registerCallback; the empty onStop takes no action when the projection ends.
     */
    private class MediaProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
        }
    }

    /**
     * Mirrors the whole screen at screenW x screenH and the display density onto the recorder's
     * surface; the surface is kept in a field so the stop paths can release it.
     */
    private VirtualDisplay createVirtualDisplay() {
        surface = mMediaRecorder.getSurface();
        return mMediaProjection.createVirtualDisplay("MainActivity",
                screenW, screenH, mScreenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                surface, null /*Callbacks*/, null
                /*Handler*/);
    }

    /**
     * Builds and prepares a recorder for one take, writing to a new file in the current folder, or
     * returns null when preparing fails. Setters follow the order MediaRecorder requires: sources,
     * then output format, then output file, size, encoders and rates, then prepare.
     */
    private MediaRecorder createMediaRecorder() {
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").
                               format(new Date(System.currentTimeMillis())).replace(" ","");

        boolean mIsOurPlayer = isVideoSd ;

        Log.i("ybyAndroid", "Create MediaRecorder");
        MediaRecorder mediaRecorder = new MediaRecorder();

        AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Audio is taken from the default source; video comes from a surface, which
        // createVirtualDisplay obtains through getSurface.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

        File tmpFile = new File(RecordFileManager.getInstance().getCurrentPath());
        if(! tmpFile.exists()){
            tmpFile.mkdirs();
        }

        // Each take gets a random hyphen-free UUID file name with an .mp4 suffix in the current
        // folder, which the stop paths later strip to form the database file name.
        String outFile = tmpFile.getAbsolutePath() + "/" +  UUID.randomUUID().toString().replace("-","") + ".mp4";
        recScreenFile = outFile ;


        mediaRecorder.setOutputFile(recScreenFile);
        Log.e("ybyAndroid","createMediaRecorder 开始录屏 screenW :" + screenW + "，" + screenH);
        //修改宽和高为2的倍数
        if (screenW % 2 != 0) {
            // The H.264 encoder needs even dimensions, so an odd size is rounded down, e.g. 1081
            // to 1080; the fields themselves change, so the virtual display created afterwards
            // uses the same even size.
            screenW -= 1 ;
        }
        if (screenH % 2 != 0) {
            screenH -= 1 ;
        }
        mediaRecorder.setVideoSize(screenW, screenH);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        //标清
        if (mIsOurPlayer == true) {
            // Bit rate scales with pixel count: at 1080x2340 the standard-definition branch gives
            // 2,527,200 bps at 30 fps and the other branch 12,636,000 bps at 60 fps.
            mediaRecorder.setVideoEncodingBitRate(screenW * screenH);
            mediaRecorder.setVideoFrameRate(30);
        } else {
            //增加码率提高视频质量
            mediaRecorder.setVideoEncodingBitRate(5 * screenW * screenH);
            mediaRecorder.setVideoFrameRate(60);
        }
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
            // The recorder is released on failure, and every caller answers the null return with
            // stopAllRecordScreen.
            mediaRecorder.release();
            return null;
        }
        return mediaRecorder;
    }
    //关闭录屏
    public synchronized void stopAllRecordScreen(){
        // Ends the session completely: stops the clock, removes the overlay, releases the display,
        // recorder and projection, saves and plays the file if one was being written, and removes
        // the notification. It is synchronized with stopRecordScreen, and isStopRec keeps the
        // overlay stop button from starting it twice.
        myHandler.removeMessages(0);
        if (!isRemoveView) {
            removeFloatWindow();
        }
        // The display is released before the recorder is reset so nothing is still drawing into
        // the surface being torn down.
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if(mMediaRecorder != null) {
            // Clearing the error listener first keeps reset and release from calling back into
            // this method through onErrorListener.
            mMediaRecorder.setOnErrorListener(null);
            if (surface != null) {
                surface.release();
                surface = null;
            }
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            // Only a take with a live file path is saved: its display name comes from getNewName,
            // the file name without .mp4 and the file length go to the database, and the
            // sub-category's files become the player's list starting at index 0.
            if(recScreenFile != null) {
                String newName = RecordFileManager.getInstance().getNewName(getResources().getString(R.string.newscreen), subClassify);
                File files = new File(recScreenFile);
                String fileName = files.getName().replace(".mp4", "");
                RecordFileManager.getInstance().saveInfoToDB(newName, ".mp4", subClassify, fileName, files.length());

                //直接弹出播放录屏的文件窗口
                AudioPlayer.getInstance(this.getApplicationContext()).setPlayList(subClassify.getFiles(), 0);
                Intent intent = new Intent(this.getApplicationContext(), PlayActivity.class);
                intent.putExtra("needplay", true);
                // The activity is started from a service context, which requires a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                // Tells MainActivity's handler which sub-category changed so it can refresh; the
                // message carries only obj.
                Message message = new Message();
                message.obj = subClassify;
                MainActivity.mInstance.handler.sendMessage(message);
            }
        }

        // Stopping the projection ends the session; a restart is no longer possible after this.
        if(mMediaProjection != null){
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        isScreenRecording = false;

        //取消掉通知栏
        if (manager != null) {
            // The notification is cancelled and manager nulled, which stops tick updates to it.
            manager.cancel(notificationId);
            manager = null ;
        }
    }
    //移除悬浮窗
    public void removeFloatWindow(){
        try {
            // Setting isRemoveView before removeView keeps the flag consistent even if removal
            // throws because the view is not attached.
            if (mlayout != null && !isRemoveView) {
                Log.e("ybyAndroid", "移除悬浮窗口");
                isRemoveView = true;
                mWindowManager.removeView(mlayout);
            }
        } catch (Exception e){
            Log.e("ybyAndroid","not attached to window manager");
        }
    }

    //显示悬浮窗
    public void addFloatWindow(){
        //悬浮窗
        if (isRemoveView) {
            // Adds the overlay only when none is attached and wires its views; isRemoveView
            // becomes false only after both steps succeed.
            Log.i("ybyAndroid", "添加悬浮窗口");
            initWindow();
            initFloating();
            isRemoveView = false;
        }
    }

    /**
     * Unlike stopAllRecordScreen, this keeps the projection, the virtual display, the notification
     * and the floating window. The restart action reuses the projection and the virtual display.
     */
    public synchronized void stopRecordScreen(){
        // The display keeps running with no surface, so a restart can attach a new recorder's
        // surface to it.
        myHandler.removeMessages(0);
        if(mVirtualDisplay != null) {
            mVirtualDisplay.setSurface(null);
        }
        if(mMediaRecorder != null) {
            mMediaRecorder.setOnErrorListener(null);
            if (surface != null) {
                surface.release();
                surface = null;
            }
            mMediaRecorder.reset();
            mMediaRecorder.release();

            mMediaRecorder = null;
            // Saves the take the same way as stopAllRecordScreen but does not open the player, and
            // clears the interrupted-recording record afterwards; recScreenFile itself is cleared
            // by the caller.
            if(recScreenFile != null) {
                String newName = RecordFileManager.getInstance().getNewName(getResources().getString(R.string.newscreen), subClassify);
                File files = new File(recScreenFile);
                String fileName = files.getName().replace(".mp4", "");
                RecordFileManager.getInstance().saveInfoToDB(newName, ".mp4", subClassify, fileName, files.length());

                //录屏已保存，清除录屏中断的记录
                SharePreferenceUtils.putString("recScreenFileFail","");
                SharePreferenceUtils.putString("recScreenFileFailPathId","");
            }

        }
        isScreenRecording = false;
    }

    @Override
    public void onDestroy() {
        // The full stop must run while the receiver and phone listener are still registered state
        // is intact; afterwards the call listener and notification receiver are unregistered.
        stopAllRecordScreen();
        telephony.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        mInstance = null ;
        if(mNotificationClickReceiver != null)
            unregisterReceiver(mNotificationClickReceiver);
        super.onDestroy();
    }

    //设置窗口显示
    private void initWindow(){
        // 获取WindowManager
        if (mWindowManager == null)
            mWindowManager = (WindowManager) getApplication().getSystemService(WINDOW_SERVICE);

        // wmParams, the window manager, the inflater and the inflated layout are kept across
        // remove and add cycles, so re-adding reuses the same view tree.
        wmParams =  getParams(wmParams);
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The overlay starts 10 pixels from the left, just below the status bar.
        wmParams.x = 10;
        wmParams.y = statusBarHeight ;

        if (inflater == null)
            inflater = LayoutInflater.from(getApplication());
        if (mlayout == null)
            mlayout = (LinearLayout) inflater.inflate(R.layout.record_screen_time_float, null);
        // 添加mFloatLayout
        mWindowManager.addView(mlayout, wmParams);
    }

    /**
     * Fills in overlay parameters, creating them when null: an overlay window type suited to the
     * API level, wrap-content size, and flags that leave focus and outside touches to the windows
     * beneath.
     */
    public WindowManager.LayoutParams getParams(WindowManager.LayoutParams params) {
        if (params == null) {
            params = new WindowManager.LayoutParams();
        }

        // Both overlay types need the draw-over-other-apps permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //从Android 8.0（API 26）开始，应用程序悬浮窗使用TYPE_APPLICATION_OVERLAY
            params.type= WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        params.format = 1;  //PixelFormat.RGBA_8888
        //悬浮窗不获取焦点，窗口外的触摸事件传递给下层窗口
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return params;
    }

    /**
     * Looks up the overlay's controls, starts the red-dot flicker and attaches click listeners
     * plus the shared drag listener. Each click listener checks isMove so that releasing a drag
     * over a button does not count as a click.
     */
    private void initFloating() {
        // 悬浮球 所需成员变量
        recordTime = (TextView) mlayout.findViewById(R.id.record_time);
        recordHintButton = (ImageView) mlayout.findViewById(R.id.record_hint_button);
        setFlickerAnimation(recordHintButton);
        linearPause = (LinearLayout) mlayout.findViewById(R.id.linear_pause);
        img_rec_pause = (ImageView) mlayout.findViewById(R.id.img_rec_pause);

        // The pause button toggles between pausing and resuming and keeps the notification's
        // button icon and title in step with the overlay.
        linearPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    //暂停和恢复录屏需要API24
                    ToastUtils.showLong(getResources().getString(R.string.fail_os_version_not_support));
                    return;
                }
                // The branch is chosen from isScreenRecording before recScreenSwitch flips it, so
                // a false value here means the recording is paused and is about to resume.
                if (!isMove) {
                    // Resuming refreshes the idle time so the overlay stays expanded for two
                    // seconds, restarts the flicker and the clock, and shows the pause icon in the
                    // notification.
                    if (isScreenRecording == false) {
                        mLastMoveTime = new Date().getTime();
                        setFlickerAnimation(recordHintButton);
                        myHandler.sendEmptyMessage(0);
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            remoteView.setImageViewResource(R.id.notification_img_pause, R.drawable.rec_screen_notification_pause);
                        } else {
                            remoteView.setImageViewResource(R.id.notification_img_pause, R.drawable.rec_screen_notification_pause_png);
                        }
                        remoteView.setTextViewText(R.id.txt_title, getString(R.string.notification_title_pause));
                    } else {
                        // Pausing keeps the overlay fully visible, stops the flicker and the
                        // clock, and shows the continue icon in the notification.
                        ScreenRecordFloatWinService.this.mlayout.setAlpha(1.0f);
                        animation.cancel();

                        myHandler.removeMessages(0);

                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            remoteView.setImageViewResource(R.id.notification_img_pause, R.drawable.rec_screen_notification_continue);
                        } else {
                            remoteView.setImageViewResource(R.id.notification_img_pause, R.drawable.rec_screen_notification_continue_png);
                        }
                        remoteView.setTextViewText(R.id.txt_title, getString(R.string.notification_title_continue));
                    }
                    manager.notify(notificationId, notification);

                    // Switches the recorder last, after the UI state has been chosen from the old
                    // flag value.
                    recScreenSwitch() ;
                }
            }
        });

        linearStop = (LinearLayout) mlayout.findViewById(R.id.stop_record);
        linearStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                // A first tap on a faded overlay only expands it; the stop happens on a tap while
                // it is fully opaque, and isStopRec allows only one full stop per service
                // instance.
                if(!isMove) {
                    //如果mlayout透明说明是收起状态，则先恢复显示按钮
                    if(ScreenRecordFloatWinService.this.mlayout.getAlpha() < 1.0f){
                        ScreenRecordFloatWinService.this.mlayout.setAlpha(1.0f);
                        linearPause.setVisibility(View.VISIBLE);
                        linearHint.setVisibility(View.VISIBLE);
                        recordHintButton.setImageResource(R.drawable.ic_rec_screen_stop);
                    }else {
                        if (!isStopRec) {
                            isStopRec = true;   //防止重复停止录屏
                            stopAllRecordScreen();
                        }
                    }
                }
            }
        });
        linearHint = (LinearLayout) mlayout.findViewById(R.id.linear_hint);
        linearHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isMove) {
                    // Removes only the overlay; recording continues and the notification still
                    // controls it.
                    if (mlayout != null && !isRemoveView) {
                        Log.e("ybyAndroid", "移除悬浮窗口");
                        isRemoveView = true;
                        mWindowManager.removeView(mlayout);
                    }
                }
            }
        });
        if(mGestureDetector == null){
            mGestureDetector = new GestureDetector(this, new MyOnGestureListener());
        }
        if(mFloatingListener == null){
            mFloatingListener = new FloatingListener();
        }
        // The drag listener is attached to the layout and to each button, so the window can be
        // dragged from any part of it and every drag sets isMove.
        mlayout.setOnTouchListener(mFloatingListener);
        linearStop.setOnTouchListener(mFloatingListener);
        img_rec_pause.setOnTouchListener(mFloatingListener);
        linearPause.setOnTouchListener(mFloatingListener);
        linearHint.setOnTouchListener(mFloatingListener);
        mLastMoveTime = new Date().getTime();
    }

    /**
     * Flips the recorder between paused and recording and updates the overlay icon when it is
     * attached. Pause and resume exist only from API 24; on older systems the call changes
     * nothing.
     */
    public void recScreenSwitch() {
        if (isScreenRecording == true) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                if(!isRemoveView){
                    img_rec_pause.setImageResource(R.drawable.ic_rec_screen_start);
                }
                mMediaRecorder.pause();
                isScreenRecording = false;
            }
        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                if(!isRemoveView){
                    img_rec_pause.setImageResource(R.drawable.ic_rec_screen_pause);
                }
                mMediaRecorder.resume();
                isScreenRecording = true;
            }
        }
    }

    private void setFlickerAnimation(ImageView img) {
        // A new animation is created on each call and stored in the field so pause and stop
        // handlers can cancel the current one.
        animation = new AlphaAnimation((float)1.0f, (float)0.0f);
        animation.setDuration(500); //设置持续时间
        animation.setInterpolator(new LinearInterpolator()); //不停顿
        animation.setRepeatCount(Animation.INFINITE); //重复次数
        // Fading 1 to 0 over 500 ms with reverse repeat makes the button blink once per second
        // indefinitely.
        animation.setRepeatMode(Animation.REVERSE); //反向执行
        img.setAnimation(animation);
    }
    /**
     * Handles the notification buttons, collapsing the shade first. Pause mirrors the overlay
     * pause button; stop saves the take but keeps the session for a restart; close ends
     * everything; restart records a new take on the existing projection.
     */
    public class NotificationClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("ybyAndroid","NotificationClickReceiver action = " + intent.getAction());
            //还要保持状态的修改一致
            collapseStatusBar();
            // Same toggle as the overlay pause button, but each overlay view is touched only while
            // the overlay is attached.
            if ("ltd.onestep.jzy.PAUSE_REC_SCREEN".equals(intent.getAction())) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    ToastUtils.showLong(getResources().getString(R.string.fail_os_version_not_support));
                    return;
                }
                // Checked before recScreenSwitch flips the flag, so true here means the recording
                // is about to pause.
                if(isScreenRecording == true){
                    if(!isRemoveView) {
                        ScreenRecordFloatWinService.this.mlayout.setAlpha(1.0f);
                        animation.cancel();
                        linearPause.setVisibility(View.VISIBLE);
                        linearHint.setVisibility(View.VISIBLE);
                    }

                    myHandler.removeMessages(0);

                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        remoteView.setImageViewResource(R.id.notification_img_pause, R.drawable.rec_screen_notification_continue);
                    } else {
                        remoteView.setImageViewResource(R.id.notification_img_pause, R.drawable.rec_screen_notification_continue_png);
                    }
                    remoteView.setTextViewText(R.id.txt_title, getString(R.string.notification_title_continue));
                }else{
                    if(!isRemoveView) {
                        mLastMoveTime = new Date().getTime();
                        setFlickerAnimation(recordHintButton);
                    }
                    myHandler.sendEmptyMessage(0);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        remoteView.setImageViewResource(R.id.notification_img_pause, R.drawable.rec_screen_notification_pause);
                    } else {
                        remoteView.setImageViewResource(R.id.notification_img_pause, R.drawable.rec_screen_notification_pause_png);
                    }
                    remoteView.setTextViewText(R.id.txt_title, getString(R.string.notification_title_pause));
                }
                manager.notify(notificationId, notification);

                // The recorder switch comes after the notification update, so both UIs are decided
                // from the old state.
                recScreenSwitch() ;
            }else if ("ltd.onestep.jzy.STOP_REC_SCREEN".equals(intent.getAction())) {
                //录屏没有开始就不能点击
                if (recScreenFile == null) {
                    // Without a file path there is no take to stop, so only a toast is shown.
                    ToastUtils.showShort("没有开始录屏");
                    return;
                }
                // The notification swaps its pause button for restart, since the recorder is about
                // to be released.
                remoteView.setViewVisibility(R.id.notification_img_pause,View.GONE);
                remoteView.setViewVisibility(R.id.notification_img_restart,View.VISIBLE);
                remoteView.setTextViewText(R.id.txt_title,getString(R.string.notification_title_start));
                manager.notify(notificationId, notification);

                // Saves the take while leaving the projection, virtual display, overlay and
                // notification in place for a restart.
                stopRecordScreen();
                ToastUtils.showLong(getString(R.string.rec_screen_saved));
                // The overlay shows 00:00, fades and disables its stop button until a restart
                // enables it again.
                if (!isRemoveView) {
                    animation.cancel();
                    recordTime.setText("00:00");
                    linearStop.setClickable(false);
                    linearHint.setVisibility(View.GONE);
                    linearPause.setVisibility(View.GONE);
                    mlayout.setAlpha(0.3f);
                }
                notification.contentView.setTextViewText(R.id.notification_time, "00:00");
                manager.notify(notificationId, notification);

                // Clearing the path makes a later close take the no-recording branch and a second
                // stop only show the toast; the counter starts from zero on restart.
                recScreenFile = null;
                mRecordSeconds = 0;
            }else if ("ltd.onestep.jzy.CLOSE_REC_SCREEN".equals(intent.getAction())) {
                //关闭通知栏
                if (recScreenFile != null) {
                    //正在录屏的时候需要先关闭录屏
                    stopAllRecordScreen();
                } else {
                    // With no take in progress the close only removes the overlay and
                    // notification, then notifies MainActivity; the projection and service are
                    // left running.
                    try {
                        if (mlayout != null && !isRemoveView) {
                            Log.e("ybyAndroid", "移除悬浮窗口");
                            isRemoveView = true;
                            mWindowManager.removeView(mlayout);
                        }
                    } catch (Exception e){
                        Log.e("ybyAndroid","not attached to window manager");
                    }
                    // Nulling manager afterwards also stops tick updates to the notification.
                    manager.cancel(notificationId);
                    manager = null ;

                    Message message = new Message();
                    message.obj = subClassify;
                    MainActivity.mInstance.handler.sendMessage(message);
                }
            }else if("ltd.onestep.jzy.RESTART_REC_SCREEN".equals(intent.getAction())){//重新录制按钮被点击
                //录屏已经停止，需要重新创建MediaRecorder和VirtualDisplay
                remoteView.setViewVisibility(R.id.notification_img_pause,View.VISIBLE);
                // Brings back the pause button and hides restart before a new recorder is created.
                remoteView.setViewVisibility(R.id.notification_img_restart,View.GONE);
                manager.notify(notificationId, notification);
                // Each restart writes to a new random file name and reuses the projection and the
                // virtual display obtained in onStartCommand.
                mMediaRecorder = createMediaRecorder();
                // The new recorder writes to a new random file; if preparing fails, the session is
                // torn down.
                if (mMediaRecorder == null) {
                    stopAllRecordScreen();
                    return;
                }
                surface = mMediaRecorder.getSurface();
                // Attaching the new surface to the display kept alive by stopRecordScreen resumes
                // mirroring without asking for a new projection.
                mVirtualDisplay.setSurface(surface);
                mMediaRecorder.setOnErrorListener(onErrorListener);
                mMediaRecorder.start();

                // The counter restarts at zero and the clock resumes just after the recorder
                // starts.
                mRecordSeconds = 0;
                myHandler.sendEmptyMessage(0);
                isScreenRecording = true;

                //记录当前录屏文件，录屏中途失败时可据此处理
                SharePreferenceUtils.putString("recScreenFileFail",recScreenFile);
                // Records the new take as the possibly interrupted recording, like onStartCommand.
                SharePreferenceUtils.putString("recScreenFileFailPathId", subClassify.getPathid());
                // The overlay gets its flicker, clickable stop button and pause and hint buttons
                // back only when it is attached.
                if(!isRemoveView){
                    setFlickerAnimation(recordHintButton);
                    linearStop.setClickable(true);
                    linearHint.setVisibility(View.VISIBLE);
                    linearPause.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
