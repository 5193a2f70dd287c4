/*
 * Serves as the app's main screen: it hosts the fragment stack and lays a floating panel over the
 * content view that holds login prompts, notices and a mini player driven by the shared
 * AudioPlayer through onPlayListener. After data loading completes, setLoadDone binds the sync
 * service; onServiceConnected then refreshes user data and scans the current folder for leftover
 * recordings. showRecoverInfo and OnSaveFileFinish work through those recordings one at a time,
 * saving each via SaveFileTask on taskexec, and start a sync once the queue is empty. The activity
 * also maps permission groups to request codes, launches the audio, video, screen and text
 * recorders, imports picked files, and routes activity results such as picture choice and
 * cropping. checkLoginPanel is the single place that rebuilds the panel's visibility and margins,
 * and most state changes end by calling it.
 */
package ltd.onestep.jzy.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.span.QMUITouchableSpan;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIProgressBar;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;
import com.soundcloud.android.crop.Crop;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ltd.onestep.jzy.IOssSynaListener;
import ltd.onestep.jzy.MainApplication;
import ltd.onestep.jzy.OssSynaInterface;
import ltd.onestep.jzy.R;
import ltd.onestep.jzy.base.BaseFragmentActivity;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.common.ActivityView;
import ltd.onestep.jzy.common.AgreementView;
import ltd.onestep.jzy.common.AudioPlayer;
import ltd.onestep.jzy.common.DataBroadcast;
import ltd.onestep.jzy.common.FileUtils;
import ltd.onestep.jzy.common.RoundProgressBar;
import ltd.onestep.jzy.common.SendCodeView;
import ltd.onestep.jzy.common.ShareHelper;
import ltd.onestep.jzy.common.SharePreferenceUtils;
import ltd.onestep.jzy.common.ToastUtils;
import ltd.onestep.jzy.common.ToolUtils;
import ltd.onestep.jzy.common.WriteTagTask;
import ltd.onestep.jzy.config.Constants;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Fileinfo;
import ltd.onestep.jzy.database.models.SubClassify;
import ltd.onestep.jzy.database.models.Userinfo;
import ltd.onestep.jzy.fragment.classify.FiledetailFragment;
import ltd.onestep.jzy.fragment.home.HomeFragment;
import ltd.onestep.jzy.fragment.home.RecycleFragment;
import ltd.onestep.jzy.fragment.user.MemberFragment;
import ltd.onestep.jzy.fragment.user.ShareFragment;
import ltd.onestep.jzy.networks.HttpHelper;
import ltd.onestep.jzy.services.OssSynaService;
import ltd.onestep.jzy.services.ScreenRecordFloatWinService;
import ltd.onestep.jzy.upgrade.EasyUpgrade;
import ltd.onestep.jzy.userprofile.UserState;
import ltd.onestep.jzy.view.popupwindow.ListPopupWindow;
import ltd.onestep.jzy.wxapi.qqUtils;
import ltd.onestep.jzy.wxapi.wxLoginInfo;
import ltd.onestep.jzy.wxapi.wxUtils;

import org.json.JSONObject;

/**
 * 应用程序入口
 *
 */
public class MainActivity extends BaseFragmentActivity implements WriteTagTask.OnWriteTagListener {

    /**
     * Obtained lazily from the system service just before each screen-capture intent, both in
     * beginRecordScreen and in the overlay-permission retry in onActivityResult; once set it is
     * reused.
     */
    public MediaProjectionManager mMediaProjectionManager ;

    /**
     * One leftover recording found by checkRecovorFile: the sub-classify matched from the
     * 32-character prefix, the middle part of the name and the extension (mp3, mp4 or part0).
     * Instances queue in arrRecover and are consumed from the head by showRecoverInfo and
     * OnSaveFileFinish.
     */
    public class RecoverFile{
        public SubClassify subClassify;
        public String fileName;
        public String fileExt;
        public RecoverFile(SubClassify subClassify,String fileName,String fileExt){
            this.subClassify=subClassify;
            this.fileName=fileName;
            this.fileExt=fileExt;
        }
    }


    /**
     * Built on the first missing file in checkFileExists and reused afterwards;
     * checkDownloadingState returns at once while this is still null.
     */
    private QMUIDialog downloadDialog;
    private ProgressDialog progressDialog;
    /**
     * Remote interface of the bound sync service, null until onServiceConnected and reset to null
     * on disconnect; every wrapper below checks it before calling through.
     */
    public OssSynaInterface ossService;
    /**
     * Shared player fetched in onStart and again in onResume if still null; the panel's click
     * handlers dereference it, so they depend on one of those having run.
     */
    private AudioPlayer player;

    /**
     * Shows the dialog when hidden, then sets max before progress, so a progress value above the
     * previous maximum is not clamped by the bar.
     */
    public void setAPKProgress(int progress,int max){

        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
        progressDialog.setMax(max);
        progressDialog.setProgress(progress);

    }
    public void hideProgress(){
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }
    /**
     * Hands the file id to the sync service. A null service is only logged, and remote errors are
     * caught and logged, so the caller gets no signal that nothing started.
     */
    public void beginDownload(String fileid){
        try{
            if (ossService != null){
                Log.i("ybyAndroid","beginDownload fileid:"+fileid);
                ossService.beginDownload(fileid);
            }
            else{
                Log.i("ybyAndroid","beginDownload ossService is null");
            }
        }
        catch (Exception ex){
            Log.e("ybyAndroid","beginDownload error:",ex);
        }
    }
    /**
     * Read by beginSync: a sync is only started once this is true and the user is logged in.
     */
    private boolean loadDone;
    public boolean getLoadDone(){
        return loadDone;
    }
    /**
     * Stores the flag and then binds the sync service regardless of the value passed;
     * BIND_AUTO_CREATE creates the service if it is not running, and the connection callback below
     * does the follow-up work.
     */
    public void setLoadDone(boolean value){

        loadDone=value;
        Log.i("ybyAndroid","BindService");
        Intent bindIntent = new Intent(this, OssSynaService.class);
        bindService(bindIntent, ossServiceConnection, BIND_AUTO_CREATE);
    }


    /**
     * On connect, the listener is registered first, then user info, order state and tasks are
     * refreshed and the recovery scan runs; a RemoteException from any step silently skips the
     * steps after it. killApp nulls this field after unbinding, so a second killApp does not try
     * to unbind again.
     */
    private ServiceConnection ossServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ossService = OssSynaInterface.Stub.asInterface(iBinder);
            try {
                ossService.registerListener(ossListener);
                RecordFileManager rfm=RecordFileManager.getInstance();
                rfm.updateUserInfo(false);
                rfm.checkOrder();
                rfm.getTask();
                checkRecovorFile();
            } catch (RemoteException e) {
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            ossService=null;
        }
    };

    /**
     * Both sync callbacks are empty; the listener is registered with the service but reacts to
     * nothing here.
     */
    private IOssSynaListener ossListener=new IOssSynaListener.Stub(){

        @Override
        public void onSyncSuccess() throws RemoteException {
        }

        @Override
        public void onSyncError(int error, String fileid) throws RemoteException {
        }
    };

    /**
     * Same guard as beginDownload: a null service is logged and any exception from the remote call
     * is caught, so sync failures never reach callers.
     */
    public void syncOss(){
        try{
            if (ossService != null){
                ossService.syncOss();
            }
            else{
                Log.i("ybyAndroid","syncOss ossService is null");
            }
        }
        catch (Exception ex){
            Log.e("ybyAndroid","syncOSS error:",ex);
        }
    }
    /**
     * Mirrors syncOss with stopSync; it is guarded and swallows errors the same way.
     */
    public void stopSync(){
        try{
            if (ossService != null){
                ossService.stopSync();
            }
            else{
                Log.i("ybyAndroid","syncOss ossService is null");
            }
        }
        catch (Exception ex){
            Log.e("ybyAndroid","syncOSS error:",ex);
        }
    }
    /**
     * Returns true when the local file is present. Otherwise the download dialog is built or
     * reused, filled by checkDownloadingState with isfirst set so the bar jumps without animation,
     * shown if hidden, and false tells the caller to stop.
     */
    public boolean checkFileExists(Fileinfo fileinfo){
        if (fileinfo.getFile().exists()){
            return true;
        }
        else{
            if(downloadDialog==null){
                QMUIDialog.CustomDialogBuilder builder = new QMUIDialog.CustomDialogBuilder(this);
                builder.setLayout(R.layout.download_layout);
                downloadDialog=builder.create();
            }
            checkDownloadingState(fileinfo,true);
            if (!downloadDialog.isShowing()){
                downloadDialog.show();
            }
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Order matters: the chat and QQ SDK handles are registered before any login button can be
        // tapped, mInstance is set before services reach for it, and the overlay is inflated
        // before initPanel looks up its views.
        super.onCreate(savedInstanceState);

        wxUtils.wx_Api= WXAPIFactory.createWXAPI(this,wxUtils.wx_APP_ID);
        wxUtils.wx_Api.registerApp(wxUtils.wx_APP_ID);

        mInstance=this;
        qqUtils.qq_Api= Tencent.createInstance(qqUtils.qq_APP_ID,this.getApplicationContext());
        // 第一次初始化
        if (savedInstanceState == null) {
            // 这里需要设置默认要显示那个fragment
            HomeFragment homeFragment = new HomeFragment();// home fragment
            // The home page is added only on a fresh start; after recreation the fragment manager
            // restores the stack itself, so adding it again would stack a second home page. It is
            // pushed to the back stack under its class simple name.
            getSupportFragmentManager().beginTransaction()
                    .add(getContextViewId(), homeFragment, homeFragment.getClass().getSimpleName())
                    .addToBackStack(homeFragment.getClass().getSimpleName())
                    .commit();
        }
        FrameLayout fl=(FrameLayout)this.findViewById(android.R.id.content);

        // With attachToRoot true, inflate returns the parent passed in, so rootView is the content
        // FrameLayout and later findViewById calls search the whole content tree, including the
        // fragment container.
        rootView = LayoutInflater.from(this).inflate(R.layout.play_panel_layout, fl,true);

        // initPanel fills pannel and the player views, which checkLoginPanel and changePlayPanel
        // use when onResume runs; reloadData then checks permissions and starts loading.
        this.initPanel();
        this.initProgressDialog();
        reloadData();
    }

    /**
     * Horizontal style is what gives setAPKProgress a determinate bar; the dialog is created here
     * but is only shown by setAPKProgress.
     */
    private void initProgressDialog(){

        progressDialog=new ProgressDialog(this);
        progressDialog.setTitle("正在下载");
        progressDialog.setProgress(0);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }
    /**
     * The overlay's constraint layout; checkLoginPanel clones it, rewrites child visibilities and
     * the bottom margin, and applies the result back to it.
     */
    private ConstraintLayout pannel;

    private ConstraintLayout playLayout;
    private ConstraintSet normalSet = new ConstraintSet();
    private View rootView;
    private ConstraintLayout loginLayout;
    private ImageButton nextBtn;
    private ImageButton playBtn;
    private TextView filenameTxt;
    private TextView clsnameTxt;
    private ImageButton playmodeBtn;
    private RoundProgressBar progressBar;
    private QMUIRadiusImageView coverImg;
    private ImageButton closeBtn;
    private TextureView surfaceView;
    /**
     * Wraps the TextureView's SurfaceTexture while it is available; handed to the player for MP4
     * playback, and released and nulled when the texture is destroyed.
     */
    private Surface currentSurface;
    private SendCodeView sendCodeView;
    /**
     * Wires every overlay control once per onCreate: detail and contact buttons, the login row,
     * the mini player and the video surface.
     */
    private void initPanel(){
        TextView mDetailView=rootView.findViewById(R.id.btn_detail);
        mDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // From the home page the member page is pushed on top; from any other page
                // startFragmentAndDestroyCurrent is used instead. The same routing is repeated in
                // showDialogMessage.
                QMUIFragment targetFragment = getCurrentFragment();
                MemberFragment memberFragment=new MemberFragment();
                if (targetFragment.getClass().equals(HomeFragment.class)){
                    startFragment(memberFragment);
                }
                else{
                    startFragmentAndDestroyCurrent(memberFragment,false);
                }
            }
        });
        TextView mknowView=rootView.findViewById(R.id.btn_know);
        mknowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the contact flag, rebuilds the panel and broadcasts a reload so other
                // screens pick up the new state.
                UserState.getInstance(MainActivity.this).setShowContact(false);
                checkLoginPanel();
                DataBroadcast.SendBroadcast(MainActivity.this, "ltd.onestep.jzy.ACTION_RELOADSTATE");

            }
        });
        QMUISpanTouchFixTextView contactView = rootView.findViewById(R.id.txtContact);
        // The default movement method makes the touchable spans clickable; forcing events to the
        // parent lets taps outside the spans still reach the parent.
        contactView.setMovementMethodDefault();
        contactView.setNeedForceEventToParent(true);
        String strText = getString(R.string.contact_info);
        contactView.setText(generateSp(strText));

        // normalSet keeps a snapshot of the panel's inflated constraints; checkLoginPanel clones
        // the live state instead.
        pannel = (ConstraintLayout)rootView.findViewById(R.id.pannel_layout);
        normalSet = new ConstraintSet();
        normalSet.clone(pannel);

        playLayout = (ConstraintLayout)rootView.findViewById(R.id.play_view_layout);

        // The activity button's visibility is decided in checkLoginPanel from the first task's
        // limit; a tap goes through showActivity's own checks.
        btnActivity=rootView.findViewById(R.id.btnActivity);
        btnActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showActivity();
            }
        });
        Button btnCancel=rootView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapses the expanded login buttons back to the compact prompt; checkLoginPanel
                // reads showButton.
                showButton=false;
                checkLoginPanel();
            }
        });
        QMUILinearLayout weixinBtn=rootView.findViewById(R.id.btnweixin);
        // Each login tile gets a 28 dp corner radius, a 12 dp shadow and 0.8 shadow alpha; the
        // click handler sits on the tile's first child rather than on the tile.
        weixinBtn.setRadiusAndShadow(QMUIDisplayHelper.dp2px(this, 28), QMUIDisplayHelper.dp2px(this, 12), 0.8f);
        weixinBtn.getChildAt(0).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                beginWeixinLogin();
            }
        });
        QMUILinearLayout QQBtn=rootView.findViewById(R.id.btnqq);
        QQBtn.setRadiusAndShadow(QMUIDisplayHelper.dp2px(this, 28), QMUIDisplayHelper.dp2px(this, 12), 0.8f);
        QQBtn.getChildAt(0).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {

                beginQQLogin();
            }
        });
        QMUILinearLayout PhoneBtn=rootView.findViewById(R.id.btnphone);
        PhoneBtn.setRadiusAndShadow(QMUIDisplayHelper.dp2px(this, 28), QMUIDisplayHelper.dp2px(this, 12), 0.8f);
        PhoneBtn.getChildAt(0).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                beginPhoneLogin();
            }
        });


        loginLayout = (ConstraintLayout)rootView.findViewById(R.id.login_view_layout);
        // Shared by the back view and the avatar: both expand the compact login prompt into the
        // button row.
        View.OnClickListener showLoginListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showButton=true;
                checkLoginPanel();
            }
        };
        View viewBack=loginLayout.findViewById(R.id.view_back);
        QMUIRadiusImageView imageView=loginLayout.findViewById(R.id.photo_img);
        viewBack.setOnClickListener(showLoginListener);
        imageView.setOnClickListener(showLoginListener);
        closeBtn = (ImageButton)playLayout.findViewById(R.id.close_btn);
        coverImg = (QMUIRadiusImageView) playLayout.findViewById(R.id.title_img);
        surfaceView = (TextureView)playLayout.findViewById(R.id.surfaceView);
        filenameTxt=playLayout.findViewById(R.id.name_txt);
        clsnameTxt=playLayout.findViewById(R.id.cls_txt);
        playmodeBtn=playLayout.findViewById(R.id.play_mode_btn);
        playBtn=playLayout.findViewById(R.id.play_btn);
        nextBtn=playLayout.findViewById(R.id.next_btn);
        progressBar = playLayout.findViewById(R.id.circleProgressBar);

        // Tapping the mini player opens the full player with needplay false, so the screen opens
        // on what is already playing.
        playLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(MainActivity.this,PlayActivity.class);
                intent.putExtra("needplay",false);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_still);
            }
        });
        // Raised above its siblings, then hidden until checkLoginPanel shows it based on
        // playIsShow.
        playLayout.bringToFront();
        playLayout.setVisibility(View.GONE);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HidePlayPanel();
            }
        });
        playmodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles Once to Repeat_Self to Repeat_List and back to Once; any other mode is
                // left unchanged. The icon is not set here but in OnPlayModeChanged.
                if (player.getPlaymode()==AudioPlayer.Play_Mode_Once){
                    player.setPlaymode(AudioPlayer.Play_Mode_Repeat_Self);
                }
                else if(player.getPlaymode()==AudioPlayer.Play_Mode_Repeat_Self){
                    player.setPlaymode(AudioPlayer.Play_Mode_Repeat_List);
                }
                else if(player.getPlaymode()==AudioPlayer.Play_Mode_Repeat_List){
                    player.setPlaymode(AudioPlayer.Play_Mode_Once);
                }

            }
        });
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A current file whose data is gone hides the panel and shows a tip instead of
                // toggling; a null current file skips this check and falls through to the toggle.
                Fileinfo fileinfo=player.getCurrentPlayFile();
                if(fileinfo != null && !fileinfo.getFile().exists()){
                    HidePlayPanel();
                    showMessage(getString(R.string.filedontexist));
                    return;
                }
                if (player.isPlaying()){
                    player.PausePlay();
                }
                else
                {
                    player.StartPlay();
                }

            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                player.playNextFile();
            }
        });
        this.surfaceView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                Log.i("ybyAndroid","******onSurfaceTextureAvailable");
                // Each time the texture becomes available a new Surface wraps it and is handed to
                // the player, so video resumes drawing after the view is recreated.
                currentSurface=new Surface(surface);
                player.setSurface(currentSurface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                Log.i("ybyAndroid","******onSurfaceTextureDestroyed");
                // The player's surface is cleared only if it is this view's surface, so a surface
                // set by another screen is left alone. Returning true tells the TextureView to
                // release the SurfaceTexture itself.
                if (player != null && player.getSurface()!=null && player.getSurface().equals(currentSurface)){
                    player.setSurface(null);
                }
                if (currentSurface != null){
                    currentSurface.release();
                }
                currentSurface=null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        // Clips the video view to a rectangle with 8 dp rounded corners.
        this.surfaceView.setOutlineProvider(new TextureVideoViewOutlineProvider(QMUIDisplayHelper.dp2px(this, 8)));
        this.surfaceView.setClipToOutline(true);
    }
    /**
     * Scans the contact text for every occurrence of each of two fixed strings and puts a
     * touchable span on each; tapping one copies that string to the clipboard and shows a tip. The
     * search resumes at the end of each match, so a match at index 10 with length L covers [10,
     * 10+L) and the next search starts at 10+L.
     */
    private SpannableString generateSp(String text) {
        int normalTextColor = ContextCompat.getColor(this, R.color.clscolor5);
        int pressedTextColor = ContextCompat.getColor(this, R.color.agreement_yes);
        SpannableString sp = new SpannableString(text);
        int start=0;
        final String wxInfo="example_wechat_01";
        final String qqInfo="100000001";
        int index=0;
        while((index=text.indexOf(wxInfo,start))> -1){
            start=index+wxInfo.length();
            final int curStart=index;
            final int curEnd=start;
            sp.setSpan(new QMUITouchableSpan(normalTextColor, pressedTextColor, ContextCompat.getColor(this, R.color.loginback), ContextCompat.getColor(this, R.color.loginback)) {
                @Override
                public void onSpanClick(View widget) {
                    ClipboardManager cm=(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText(null,wxInfo));
                    DataBroadcast.showMessage(MainActivity.this,"微信号已经复制到剪贴板了");

                }
            }, curStart, curEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        start=0;
        while((index=text.indexOf(qqInfo,start))> -1) {
            start=index+qqInfo.length();
            final int curStart=index;
            final int curEnd=start;
            sp.setSpan(new QMUITouchableSpan(normalTextColor, pressedTextColor, ContextCompat.getColor(this, R.color.loginback), ContextCompat.getColor(this, R.color.loginback)) {
                @Override
                public void onSpanClick(View widget) {
                    ClipboardManager cm=(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText(null,qqInfo));
                    DataBroadcast.showMessage(MainActivity.this,"QQ号已经复制到剪贴板了");

                }
            }, curStart, curEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }

    /**
     * Supplies a rounded outline sized from the view's visible rectangle rather than its full
     * bounds, with the given corner radius.
     */
    public class TextureVideoViewOutlineProvider extends ViewOutlineProvider {

        private float mRadius;

        public TextureVideoViewOutlineProvider(float radius) {
            mRadius = radius;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            int leftMargin = 0;
            int topMargin = 0;
            // Both margins are 0, so the outline starts at the view's origin. A visible rectangle
            // from (100,200) to (400,370) gives an outline of (0,0,300,170); a view that is partly
            // off screen gets a smaller outline.
            Rect selfRect = new Rect(leftMargin, topMargin,
                    rect.right - rect.left - leftMargin, rect.bottom - rect.top - topMargin);
            outline.setRoundRect(selfRect, mRadius);
        }
    }
    @Override
    protected void onStart(){
        super.onStart();
        // Each start re-fetches the shared player and registers the listener, which onPause
        // removes again.
        player=AudioPlayer.getInstance(MainActivity.this);
        player.addListener(onPlayListener);

    }

    /**
     * Translates player events into mini-player updates and broadcasts a playing-file change so
     * other screens can refresh their own state.
     */
    private AudioPlayer.OnPlayListener onPlayListener=new AudioPlayer.OnPlayListener() {
        @Override
        public void OnPlayStart(Fileinfo fileinfo) {

            updateInformation();
            updatePlayBtn();
            changePlayPanel();
            DataBroadcast.SendBroadcast(MainActivity.this, "ltd.onestep.jzy.ACTION_PLAYINGFILECHANGED");

        }

        @Override
        public void OnPlayStop(Fileinfo fileinfo) {

            updatePlayBtn();
            // On stop the player is rewound to 0 and the ring is cleared, so the next play starts
            // from the beginning.
            player.seekToPlay(0);
            progressBar.setProgress(0);
            changePlayPanel();
            DataBroadcast.SendBroadcast(MainActivity.this, "ltd.onestep.jzy.ACTION_PLAYINGFILECHANGED");

        }

        @Override
        public void OnPlayFileChange(Fileinfo fileinfo) {
            // The video surface and cover are only swapped while the panel is visible;
            // ShowPlayPanel does the same swap when the panel is opened later.
            if (playLayout.getVisibility()== View.VISIBLE){
                Log.i("ybyAndroid","coverImg change visible");
                if(fileinfo.isMP4()){
                    player.setSurface(currentSurface);
                    surfaceView.setVisibility(View.VISIBLE);
                    coverImg.setVisibility(View.GONE);
                }
                else{
                    surfaceView.setVisibility(View.GONE);
                    coverImg.setVisibility(View.VISIBLE);
                }
                changeCover();
            }
            DataBroadcast.SendBroadcast(MainActivity.this, "ltd.onestep.jzy.ACTION_PLAYINGFILECHANGED");

        }

        @Override
        public void OnPrepared() {

        }

        @Override
        public void OnPlayFinish() {
            // The text reset and panel hide are posted to the main looper, so they run on the UI
            // thread whatever thread delivers this callback.
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    filenameTxt.setText("");
                    clsnameTxt.setText("");
                    HidePlayPanel();
                }
            });
            DataBroadcast.SendBroadcast(MainActivity.this, "ltd.onestep.jzy.ACTION_PLAYINGFILECHANGED");
        }

        @Override
        public void OnPlayTimeChange(int currentTime, int totalTime) {
            // Max is updated before progress on every tick, so a duration that becomes known late
            // still scales the ring correctly.
            progressBar.setMaxValue(totalTime);
            progressBar.setProgress(currentTime);
        }

        @Override
        public void OnVideoChange(int width, int height) {

        }

        @Override
        public void OnPlayModeChanged(int mode) {

            updatePlayModeBtn(mode);

        }

        @Override
        public void OnPlayPaused() {

            updatePlayBtn();
            changePlayPanel();
            DataBroadcast.SendBroadcast(MainActivity.this, "ltd.onestep.jzy.ACTION_PLAYINGFILECHANGED");
        }
    };
    public void reloadData(){
        // Group 1 covers storage read and write plus phone state. When any is missing they are
        // requested, and the REQ_PERMISSION_WRITE branch of onRequestPermissionsResult calls
        // reloadData again once all are granted.
        if(!checkPermission(1))
        {
            this.requestPermission(1);
        }
        else{

            // The account id is empty when nobody is logged in; the file manager is pointed at
            // that account before the reload starts, and the agreement check follows.
            UserState state=UserState.getInstance(this);
            String userId="";
            wxLoginInfo dataBean=state.getLoginData();
            if (dataBean != null){
                userId=dataBean.getLoginData().getAcctID();
            }
            RecordFileManager.getInstance().setAccount(userId);
            RecordFileManager.getInstance().beginReload();
            this.checkAgree();
        }
    }

    ActivityView activityView=null;
    private ImageView btnActivity;
    private QMUITipDialog tipDialog;

    /**
     * Shows the activity view only when the task list is non-empty and its first task has a
     * non-empty code and a positive limit. The view is created once and shown only while it has no
     * parent, so repeated taps do not add it twice.
     */
    public void showActivity(){
        UserState state=UserState.getInstance(this);
        String strCode="";
        if (state.getArrTask()!=null && state.getArrTask().size()>0){
            strCode=state.getArrTask().get(0).strCode;
        }
        if (state.getArrTask()!=null
                && state.getArrTask().size()>0
                && !TextUtils.isEmpty(strCode)
                && state.getArrTask().get(0).intLimit>0){

            if(activityView==null){
                activityView=new ActivityView(this);
            }
            if (activityView.getParent() ==null )
            {
                activityView.Show();
            }
        }
    }

    AgreementView agreementView=null;



    /**
     * The agreement view is shown when no user info exists yet, when the user info says it has not
     * been shown, or when the debug flag forces it; the parent check keeps it from being added
     * twice.
     */
    private void checkAgree(){
        boolean isNeedShow=true;
        RecordFileManager rfm=RecordFileManager.getInstance();
        Userinfo userinfo=rfm.getUserinfo();
        if (userinfo!=null){
            isNeedShow=!userinfo.isShowagree();
        }

        if (Constants.debugShowAgree ||isNeedShow){
            if(agreementView==null){
                agreementView=new AgreementView(MainActivity.this);
            }
            if (agreementView.getParent() ==null )
            {
                agreementView.Show();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only the first key-down of the back key is handled here; repeats and other keys go
        // straight to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {

            // An open popup is closed first and consumes the press, so the exit logic only runs
            // once no popup is left.
            if (ToolUtils.hidePopView(this)) {
                Log.i("ybyAndroid","hidePopView");
                return true;
            }
            QMUIFragment currentFragment = getCurrentFragment();
            Log.i("ybyAndroid","dispatchKeyEvent,"+currentFragment.toString());
            if (currentFragment instanceof HomeFragment) {

                // 两秒内再按一次返回键退出应用
                long currentTime = System.currentTimeMillis();
                Log.i("ybyAndroid","dispatchKeyEvent");
                // Two presses within 2000 ms are needed to leave. A first press at t=10000 stores
                // the time and shows a toast; a second at t=11500 (1500 ms later) goes on to exit;
                // one at t=12500 (2500 ms later) restarts the window with another toast.
                if (currentTime - backPressTime > 2000) {
                    backPressTime = currentTime;
                    ToastUtils.showLong(this.getString(R.string.backApplication));
                    return true;
                }
                // Before exiting, any pending screen-recording file is deleted and the two
                // recorded-failure preferences are cleared, so the next start does not treat them
                // as a recording to recover.
                if(ScreenRecordFloatWinService.mInstance!=null){
                    if(ScreenRecordFloatWinService.mInstance.recScreenFile!=null){
                        File f=new File(ScreenRecordFloatWinService.mInstance.recScreenFile);
                        if(f.exists()){
                            f.delete();
                        }
                    }
                    ScreenRecordFloatWinService.mInstance.recScreenFile=null;
                    SharePreferenceUtils.putString("recScreenFileFail","");
                    SharePreferenceUtils.putString("recScreenFileFailPathId","");
                }
                killApp();
            }
        }
        return super.dispatchKeyEvent(event);
    }
    private long backPressTime = 0;
    /**
     * An empty id always refreshes the mini-player text; a non-empty id refreshes only when
     * nothing is current or it matches the current file's id.
     */
    public void fileChange(String fileid){

        if (TextUtils.isEmpty(fileid)){
            updateInformation();
        }
        else{
            if (player.getCurrentPlayFile() == null || player.getCurrentPlayFile().getFileid().equals(fileid)){
                updateInformation();
            }
        }
    }
    private void updatePlayBtn(){
        if (player.isPlaying()){
            playBtn.setImageResource(R.drawable.ic_miniplayer_pause);
        }
        else{
            playBtn.setImageResource(R.drawable.ic_miniplayer_play);
        }
    }
    /**
     * Maps modes 0, 1 and 2 to the off, single-loop and list-loop icons; any other value leaves
     * the icon as it was.
     */
    private void updatePlayModeBtn(int mode){
        if (mode==0){
            playmodeBtn.setImageResource(R.drawable.ic_player_loop_off);
        }
        else if(mode==1){
            playmodeBtn.setImageResource(R.drawable.ic_player_loop_single);
        }
        else if(mode==2){
            playmodeBtn.setImageResource(R.drawable.ic_player_loop_list);
        }
    }
    /**
     * With no current file nothing changes. Exceptions are caught, so if getClassify() returned
     * null, the file name would already be set while the class name and maximum stay stale.
     */
    private void updateInformation(){
        try{
            Fileinfo fileinfo=player.getCurrentPlayFile();

            if (fileinfo !=null){
                filenameTxt.setText(fileinfo.getFilename());
                clsnameTxt.setText(fileinfo.getClassify().getClsname());
                progressBar.setMaxValue(player.getCurrentDuration());
            }
        }
        catch (Exception ex){
            Log.e("ybyAndroid","updateInformation error:",ex);
        }
    }
    private void changeCover(){
        if(player.getCurrentPlayFile() != null){
            // Loads the current file's 96-pixel cover bitmap into the round image through Glide.
            Glide.with(this).load(player.getCurrentPlayFile().getCoverBitmap(96)).into(coverImg);
        }
    }
    /**
     * Read by checkLoginPanel to decide whether the mini player is visible; set by ShowPlayPanel
     * and HidePlayPanel.
     */
    public boolean playIsShow=false;
    private boolean showButton=false;

    /**
     * Rebuilds the whole overlay in one pass: it clones the panel's live constraints, rewrites
     * visibilities and the bottom margin, and applies them with a transition. Cloning first keeps
     * every constraint not touched here.
     */
    public void checkLoginPanel(){

        ConstraintSet conSet = new ConstraintSet();
        conSet.clone(pannel);
        UserState state = UserState.getInstance(this);
        Boolean isShowLogin = !state.isLogin();
        // The expanded button row needs both the showButton request and a logged-out user; the
        // compact prompt only needs the user to be logged out.
        boolean isShowButton = showButton && !state.isLogin();

        boolean isShowActivity = false;
        if(state.getArrTask() != null && state.getArrTask().size() > 0){
            isShowActivity = state.getArrTask().get(0).intLimit> 0;
        }
        QMUIFragment targetFragment = getCurrentFragment();
        int margins=this.getResources().getDimensionPixelSize(R.dimen.home_tab_height);
        // The bottom margin equals the tab-bar height on the home page, on the file detail page
        // while its edit panel is visible, and on the recycle page while its bottom view shows;
        // other pages get 0. The share page leaves whatever margin was cloned. The home page's own
        // login page hides both login prompts.
        if(targetFragment.getClass().equals(HomeFragment.class)){
            HomeFragment homeFragment=(HomeFragment)targetFragment;
            if(homeFragment.isLoginPage()){
                isShowLogin=false;
                isShowButton=false;
            }
            conSet.setMargin(R.id.view_margin, ConstraintSet.BOTTOM, margins);
        }
        else if(targetFragment.getClass().equals(FiledetailFragment.class)){
            FiledetailFragment fragment=(FiledetailFragment)targetFragment;
            if (fragment.editPanel !=null && fragment.editPanel.getVisibility() == View.VISIBLE){
                conSet.setMargin(R.id.view_margin, ConstraintSet.BOTTOM,margins);
            }
            else{
                conSet.setMargin(R.id.view_margin, ConstraintSet.BOTTOM,0);
            }
        }
        else if(targetFragment.getClass().equals(RecycleFragment.class)){
            RecycleFragment fragment=(RecycleFragment)targetFragment;
            if (fragment.bottomView !=null && fragment.bottomView.isShowing){
                conSet.setMargin(R.id.view_margin, ConstraintSet.BOTTOM,margins);
            }
            else{
                conSet.setMargin(R.id.view_margin, ConstraintSet.BOTTOM,0);
            }
        }
        else if(targetFragment.getClass().equals(ShareFragment.class)){

        }
        else{

            conSet.setMargin(R.id.view_margin, ConstraintSet.BOTTOM,0);
        }
        // The button row and the compact prompt are never both visible; when the row is requested
        // it wins and the compact prompt is hidden.
        if(isShowButton){
            conSet.setVisibility(R.id.button_view_layout, View.VISIBLE);
            conSet.setVisibility(R.id.login_view_layout, View.GONE);
        }
        else{
            conSet.setVisibility(R.id.button_view_layout, View.GONE);
            if (isShowLogin){
                conSet.setVisibility(R.id.login_view_layout, View.VISIBLE);
            }
            else{
                conSet.setVisibility(R.id.login_view_layout, View.GONE);
            }
        }

        conSet.setVisibility(R.id.contact_view_layout, View.GONE);

        // Both notices share one view: the expiry text is set when sync is not allowed, and the
        // free-space check runs after it, so when both fail the view shows the space tip.
        if (!state.checkCanSync()){

            TextView txt=rootView.findViewById(R.id.txtTipsToUpgrade);
            txt.setText(R.string.exp);
            conSet.setVisibility(R.id.info_view_layout, View.VISIBLE);


        }
        else{

            conSet.setVisibility(R.id.info_view_layout, View.GONE);
        }
        if (!state.checkFreeSpace()){

            TextView txt=rootView.findViewById(R.id.txtTipsToUpgrade);
            txt.setText(R.string.NotEnoughSpaceTip);
            conSet.setVisibility(R.id.info_view_layout, View.VISIBLE);
        }

        if(isShowActivity){
            conSet.setVisibility(R.id.btnActivity, View.VISIBLE);
        }
        else{
            conSet.setVisibility(R.id.btnActivity,View.GONE);
        }
        if(!playIsShow){
            conSet.setVisibility(R.id.play_view_layout,View.GONE);
        }
        else
        {
            conSet.setVisibility(R.id.play_view_layout,View.VISIBLE);
        }
        // The transition is started before applyTo so the visibility and margin changes animate
        // instead of jumping.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition(pannel);
        }
        // Each rebuild re-registers a logged-in user's nickname and account id with the
        // application object.
        if ( state.isLogin()){
            MainApplication.mainApplication.userRegister(state.getLoginData().getLoginData().getNickName(),state.getLoginData().getLoginData().getAcctID());
        }
        conSet.applyTo(pannel);
    }
    /**
     * While playing, the close button shrinks to 1 px with no left margin and the next and mode
     * buttons become 32 dp; while paused the sizes are swapped. 1 px is used rather than 0 because
     * a size of 0 means match-constraint in ConstraintSet.
     */
    public void changePlayPanel(){
        Log.i("ybyAndroid","changePlayPanel:"+player.isPlaying());
        ConstraintSet playSet=new ConstraintSet();
        playSet.clone(playLayout);
        // The listener is registered again here because onPause removes it.
        player.addListener(onPlayListener);
        if(player.isPlaying()){
            playSet.constrainWidth(R.id.close_btn,1);
            playSet.constrainHeight(R.id.close_btn,1);
            playSet.setMargin(R.id.close_btn, ConstraintSet.LEFT, 0);
            playSet.constrainWidth(R.id.next_btn, QMUIDisplayHelper.dp2px(this,32));
            playSet.constrainHeight(R.id.next_btn,QMUIDisplayHelper.dp2px(this,32));
            playSet.setMargin(R.id.next_btn, ConstraintSet.RIGHT, QMUIDisplayHelper.dp2px(this,8));
            playSet.constrainWidth(R.id.play_mode_btn, QMUIDisplayHelper.dp2px(this,32));
        }
        else
        {
            playSet.constrainWidth(R.id.close_btn, QMUIDisplayHelper.dp2px(this,32));
            playSet.constrainHeight(R.id.close_btn,QMUIDisplayHelper.dp2px(this,32));
            playSet.setMargin(R.id.close_btn, ConstraintSet.LEFT, QMUIDisplayHelper.dp2px(this,12));
            playSet.constrainWidth(R.id.next_btn, 1);
            playSet.constrainHeight(R.id.next_btn,1);
            playSet.setMargin(R.id.next_btn, ConstraintSet.RIGHT, 0);
            playSet.constrainWidth(R.id.play_mode_btn,1);
        }
        playSet.applyTo(playLayout);
    }

    /**
     * Marks the panel visible and rebuilds the overlay first, then picks video surface or cover
     * for the current file and refreshes text, buttons, mode icon and cover. With no current file
     * only the visibility and button layout change.
     */
    public void ShowPlayPanel(){
        player.addListener(onPlayListener);
        Fileinfo fileinfo=player.getCurrentPlayFile();
        playIsShow=true;
        checkLoginPanel();
        if (fileinfo != null){
            Log.i("ybyAndroid","coverImg change visible");
            if(fileinfo.isMP4()){
                player.setSurface(currentSurface);
                surfaceView.setVisibility(View.VISIBLE);
                coverImg.setVisibility(View.GONE);
            }
            else{
                surfaceView.setVisibility(View.GONE);
                coverImg.setVisibility(View.VISIBLE);
            }
            updateInformation();
            updatePlayBtn();
            updatePlayModeBtn(player.getPlaymode());
            changeCover();

        }

        changePlayPanel();
    }
    /**
     * Clears the flag, rebuilds the overlay without the player and broadcasts a reload so other
     * screens can update.
     */
    public void HidePlayPanel(){
        playIsShow=false;
        checkLoginPanel();
        DataBroadcast.SendBroadcast(MainActivity.this, "ltd.onestep.jzy.ACTION_RELOADSTATE");

    }


    @Override
    protected void onDestroy() {

        // Shares the unbind and service-stop cleanup with the back-key exit; mInstance is cleared
        // before the superclass runs.
        killApp();
        mInstance=null;
        super.onDestroy();
    }
    /**
     * Static handle used by other classes and by the screen-record intent built in
     * onActivityResult; set in onCreate, cleared in onDestroy.
     */
    public static MainActivity mInstance=null;
    /**
     * Unbinds once and nulls the connection, stops the screen-record service if this activity
     * started it, dismisses the progress dialog, then finishes.
     */
    private void killApp(){
        if(ossServiceConnection != null) {
            Log.i("ybyAndroid","UnBindService");
            unbindService(ossServiceConnection);
            ossServiceConnection = null;
        }
        if(mScreenRecordFloatWinService!=null){
            stopService(mScreenRecordFloatWinService);
            mScreenRecordFloatWinService=null;
        }
        if(progressDialog != null){
            progressDialog.dismiss();
        }

        finish();
    }

    @Override
    protected void onResume(){
        super.onResume();
        Log.i("ybyAndroid","onResume");
        // Server parameters are fetched only for a logged-in user and only while the application's
        // flag says they have not been updated yet.
        if (UserState.getInstance(this).isLogin() && !MainApplication.mainApplication.isUpdateParams){
            MainApplication.mainApplication.syncGetParams();
        }

        if (player==null)
        {
            player=AudioPlayer.getInstance(MainActivity.this);
        }
        player.addListener(onPlayListener);
        // The surface is handed back to the player because onPause detaches it.
        if (currentSurface != null ){

            player.setSurface(currentSurface);
        }

        // While playing, the full panel is opened via showAndPlayer; otherwise only the overlay
        // and button layout are refreshed.
        if (!player.isPlaying()){

            checkLoginPanel();
            changePlayPanel();
        }
        else{

            showAndPlayer();
        }
        this.isCurrentActivity=true;
        // When the service is already bound, each resume rescans for leftover recordings; the
        // first scan otherwise comes from onServiceConnected.
        if(ossService !=null){

            checkRecovorFile();
        }

        if (UserState.getInstance(this).isLogin()){
            // The clipboard manager is fetched on the main thread and then passed to the worker
            // thread that checks for rewards.
            final ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    RecordFileManager.getInstance().getReword(cm);
                }
            }).start();
        }
    }
    /**
     * Queue filled by checkRecovorFile and consumed from the head; null until the first scan.
     */
    List<RecoverFile> arrRecover=null;
    /**
     * Cleared in onPause and set in onResume; showMessage and showDialogMessage do nothing while
     * it is false.
     */
    public boolean isCurrentActivity=true;
    /**
     * Set to true before an import save and to false before a recovery save; OnSaveFileFinish
     * reads it.
     */
    boolean isImport=false;
    /**
     * Rebuilds the queue from the current folder on every call and then always calls
     * showRecoverInfo, even when nothing was found.
     */
    public void checkRecovorFile(){
        arrRecover=new ArrayList<RecoverFile>();
        File curPath=new File(RecordFileManager.getInstance().getCurrentPath());

        if(curPath.exists() && curPath.listFiles()!=null){
            File[] arrFiles=curPath.listFiles();
            for (File file : arrFiles) {
                String filename=file.getName();
                if (filename.equals(".info.json")){
                    continue;
                }
                // A name must split into at least three dot-separated parts: "<id>.My.talk.mp4"
                // gives id, name "My.talk" and extension "mp4", while "x.mp3" has only two parts
                // and is skipped.
                String[] arr=filename.split("\\.");
                if (arr.length>2){
                    String pathid=arr[0];
                    String fileName="";
                    for(int i=1;i<arr.length-1;i++){
                        if (i!=1){
                            fileName+=".";
                        }
                        fileName+=arr[i];
                    }
                    String fileExt=arr[arr.length-1];
                    // The prefix must be 32 characters and match a sub-classify with a non-empty
                    // name. Only mp3, mp4 and part0 qualify, so a multi-part recording is queued
                    // once, through its part0 file.
                    if (pathid.length()==32){
                        SubClassify subClassify=RecordFileManager.getInstance().findSubClassify(pathid);
                        if (subClassify!=null && !TextUtils.isEmpty(subClassify.getClsname())){

                            if(fileExt.equals("mp3") || fileExt.equals("mp4") || fileExt.equals("part0")){
                                arrRecover.add(new RecoverFile(subClassify,fileName,fileExt));
                            }
                        }
                    }
                }
            }
        }
        this.showRecoverInfo();
    }
    /**
     * Static, and holding the activity only through a WeakReference, so a save still running does
     * not keep a destroyed activity alive; onPostExecute calls back only if the activity is still
     * reachable.
     */
    static class SaveFileTask extends AsyncTask<String,Void,Void>{
        private WeakReference<MainActivity> listenerWeakReference;
        private SubClassify subClassify;
        public SaveFileTask(MainActivity listener,SubClassify subClassify){
            listenerWeakReference=new WeakReference<MainActivity>(listener);
            this.subClassify=subClassify;
        }
        @Override
        protected Void doInBackground(String... strings) {


            synchronized (this) {
                RecordFileManager manager=RecordFileManager.getInstance();
                // Arguments arrive in the order old name, new name, extension, as passed by
                // showRecoverInfo and importFile.
                String oldfile=strings[0];
                String newfile=strings[1];
                String strext = strings[2];
                Log.i("ybyAndroid","SaveFileTask doInBackground："+"oldfile = "+oldfile +"，newfile = " +newfile +"， strext = " +strext );
                // An MP3 goes straight to createFile; MP4 and part files may first be merged.
                if (strext.equals("mp3"))
                {
                    manager.createFile(oldfile, newfile, ".mp3",this.subClassify);
                }
                else if(strext.equals("mp4") || strext.equals("part0")){
                    try{
                        // Segments are only merged below Android N or with the debug flag. Files
                        // <pathid>.<old>.part0, part1 and so on are collected until the first
                        // missing index: part0 and part1 present with part2 absent gives two
                        // parts, which are joined into <pathid>.<old>.mp4.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || Constants.debugOldRecord) {
                            List<File> partFiles = new ArrayList<File>();

                            File partFile = null;
                            int nIndex = 0;
                            do {
                                partFile = new File(manager.getCurrentPath(), subClassify.getPathid()+ "." + oldfile + ".part" + nIndex);
                                if (partFile.exists()) {
                                    partFiles.add(partFile);
                                    nIndex++;
                                }
                            } while (partFile.exists());
                            File targetFile = new File(manager.getCurrentPath(), subClassify.getPathid() + "." + oldfile + ".mp4");
                            // A single segment is moved into place rather than remuxed; with none
                            // found only an error is logged.
                            if (partFiles.size() == 1) {
                                Log.i("ybyAndroid", "SaveFileTask doInBackground moveFile ：" + "temp = " + partFiles.get(0).getAbsolutePath()+ "，target = " + targetFile.getAbsolutePath());
                                FileUtils.moveFile(partFiles.get(0), targetFile);
                            } else if (partFiles.size() == 0) {
                                Log.e("VideoActivity", "join file with 0 error!!!");
                            } else {
                                joinVideo(partFiles, targetFile);
                            }
                        }
                    }
                    catch (Exception ex){
                        Log.e("VideoActivity", "save file error:", ex);
                    }
                    // createFile runs after the merge attempt even if it threw, since the
                    // exception is caught just above.
                    manager.createFile(oldfile, newfile, ".mp4",this.subClassify);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            if (listenerWeakReference.get() !=null){
                listenerWeakReference.get().OnSaveFileFinish();
            }
        }
        /**
         * Concatenates MP4 segments in list order. The sound and video tracks of every file go
         * into one AppendTrack each, and the result is written to the target path. The sources are
         * deleted only after a successful write; any failure is logged and returns false.
         */
        public static boolean joinVideo(List<File> filePaths, File targePath) {
            if (filePaths == null || filePaths.size() <= 0) {
                throw new IllegalArgumentException();
            }
            // A single file is reported as success without being copied or moved; SaveFileTask
            // handles that case itself with moveFile.
            if ( filePaths.size() == 1) {
                return true;
            }
            boolean bRet=false;
            try {

                Movie[] inMovies = new Movie[filePaths.size()];
                for (int i = 0; i < filePaths.size(); i++) {
                    File f=filePaths.get(i);
                    Log.w("VideoActivity","***filePaths="+f.getAbsolutePath());
                    if(f.exists()) {
                        // A file missing at this point leaves its slot null, and the track loop
                        // below then throws; that is caught at the end and the method returns
                        // false.
                        inMovies[i] = MovieCreator.build(f.getAbsolutePath());
                    }
                }
                List<Track> videoTracks = new LinkedList<Track>();
                List<Track> audioTracks = new LinkedList<Track>();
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
                    result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
                }
                if (videoTracks.size() > 0) {
                    result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
                }

                Container out = new DefaultMp4Builder().build(result);
                //先删除已有的目标文件
                if (targePath.exists() && targePath.isFile()) {
                    targePath.delete();
                }
                RandomAccessFile ra = null;
                try {
                    ra = new RandomAccessFile(targePath, "rw");
                } catch (FileNotFoundException e) {
                    // Rethrown so the outer catch logs it and the method returns false.
                    throw e;
                }
                FileChannel fc = ra.getChannel();
                try {
                    out.writeContainer(fc);
                } finally {
                    fc.close();
                    ra.close();
                }
                //删除原来的分段视频
                for (File f : filePaths) {
                    f.delete();
                }
                bRet=true;
            } catch (Exception ex) {
                Log.e("VideoActivity", "join file error:", ex);
            }
            return bRet;
        }

    }
    /**
     * Shows the head of the queue in an editable dialog prefilled with its recovered name. Discard
     * deletes the file and moves on to the next entry. Save validates the name and starts a
     * SaveFileTask; OnSaveFileFinish then advances the queue.
     */
    public void showRecoverInfo(){
        if (arrRecover.size()>0){
            RecoverFile recoverFile= arrRecover.get(0);
            final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(this);
            builder.setTitle(getResources().getString(R.string.findrecoverfile))
                    .setDefaultText(recoverFile.fileName)
                    .setInputType(InputType.TYPE_CLASS_TEXT)
                    .setCanceledOnTouchOutside(false)
                    .addAction(0,getResources().getString(R.string.giveup), QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {


                            dialog.dismiss();
                            if (arrRecover.size()>0) {
                                // Discard deletes <pathid>.<name>.<ext>; for a part0 entry only
                                // that first segment file is removed.
                                File oldFile = new File(RecordFileManager.getInstance().getCurrentPath(), recoverFile.subClassify.getPathid() + "." + recoverFile.fileName + "." + recoverFile.fileExt);
                                if(oldFile.exists()){
                                    oldFile.delete();
                                }
                                arrRecover.remove(0);
                            }
                            showRecoverInfo();
                        }
                    })
                    .addAction(getResources().getString(R.string.save), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            CharSequence text = builder.getEditText().getText();
                            // The name must be non-empty, at most 64 characters and not already
                            // used in the same sub-classify; each failure shows a tip and keeps
                            // the dialog open.
                            if (!TextUtils.isEmpty(text)) {
                                if(text.length()>64){

                                    showMessage(getString(R.string.filenametoolong));
                                    return;
                                }
                                if (RecordFileManager.getInstance().checkFileExist(text.toString(), recoverFile.subClassify)) {
                                    showMessage(getString(R.string.filenameexist));
                                } else {
                                    try {
                                        isImport = false;
                                        // Passes the recovered name as the old name and the typed
                                        // text as the new name; the save runs on taskexec.
                                        new SaveFileTask(MainActivity.this, recoverFile.subClassify).executeOnExecutor(taskexec, recoverFile.fileName, text.toString(), recoverFile.fileExt);
                                    } catch (Exception ex) {
                                        Log.e("RecordActivity", "SaveFileTask Error:", ex);
                                    }
                                    dialog.dismiss();

                                }
                            } else {
                                showMessage(getString(R.string.filenamerequire));
                            }
                        }
                    });
            // A dialog still showing is dismissed before the new one is created, so only one
            // recovery prompt is on screen.
            if (this.dialogRecover != null && this.dialogRecover.isShowing()){

                this.dialogRecover.dismiss();
            }
            this.dialogRecover = builder.create(R.style.QMUI_Dialog);
            this.dialogRecover.show();
            // The filter caps typing at 64 characters, matching the save check.
            builder.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
            final QMUIDialog.EditTextDialogBuilder finalBuilder = builder;
            // The caret is moved to the end of the default name after a 300 ms delay; any failure
            // there is ignored.
            builder.getEditText().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                        finalBuilder.getEditText().setSelection(recoverFile.fileName.length());
                    }
                    catch (Exception ex){

                    }
                }
            }, 300);
        }
        else{
            // An empty queue on the first check only clears the flag; later empty checks start a
            // sync, subject to beginSync's login and load checks.
            if (firstCheckRecoverFile){
                firstCheckRecoverFile=false;
            }
            else{
                beginSync();
            }
        }
    }
    private boolean firstCheckRecoverFile=true;

    QMUIDialog dialogRecover;

    /**
     * Called from SaveFileTask on the UI thread. It closes the prompt, broadcasts class and
     * sub-class changes for the head entry and removes it. An empty queue then hides the loading
     * state and starts a sync; otherwise the next entry is shown.
     */
    public void OnSaveFileFinish() {

        boolean isimport = isImport;
        if (dialogRecover != null && dialogRecover.isShowing()){

            dialogRecover.dismiss();
        }
        if (arrRecover.size()>0) {

            RecoverFile recoverFile=arrRecover.get(0);
            DataBroadcast.SendBroadcast(MainActivity.this, "ltd.onestep.jzy.ACTION_CLSCHANGED", recoverFile.subClassify.getParent().getPathid());
            DataBroadcast.SendBroadcast(MainActivity.this,"ltd.onestep.jzy.ACTION_SUBCLSCHANGED",recoverFile.subClassify.getPathid());
            arrRecover.remove(0);
        }
        if (arrRecover.size() == 0){
            DataBroadcast.SendBroadcast(this,"ltd.onestep.jzy.ACTION_UI_HIDDEN_LOADING");
            beginSync();
        }
        else{
            this.showRecoverInfo();
        }
    }
    /**
     * Needs both a logged-in user and a completed load; otherwise the call does nothing.
     */
    public void beginSync(){
        UserState userState=UserState.getInstance(this);
        if (userState.isLogin() && getLoadDone()){
            syncOss();
        }
    }

    @Override
    protected void onPause() {
        // The flag is cleared first so messages posted during pause are dropped. The listener is
        // removed and the surface detached so the player stops updating and drawing into this
        // hidden screen.
        this.isCurrentActivity=false;
        super.onPause();
        if (player != null){
            player.removeListener(onPlayListener);
            player.removeSurface(this.currentSurface);
        }
    }

    /**
     * Group 0 needs storage read and write, audio and camera; 1 needs storage and phone state; 2
     * needs storage and audio; 4 needs storage, audio and phone state. Any other value, such as
     * the 3 used by beginRecordVideo, falls into the last branch: storage, camera and audio.
     */
    public boolean checkPermission(int group){
        int perm_write_external_storage;
        int perm_read_external_storage;
        int perm_record_audio;
        int perm_camera;
        int perm_read_phone;
        perm_write_external_storage = ToolUtils.checkPermisstion(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        perm_record_audio = ToolUtils.checkPermisstion(getApplicationContext(), Manifest.permission.RECORD_AUDIO);
        perm_read_external_storage = ToolUtils.checkPermisstion(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        perm_camera = ToolUtils.checkPermisstion(getApplicationContext(), Manifest.permission.CAMERA);
        perm_read_phone=ToolUtils.checkPermisstion(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        if(group==0){
            if (perm_write_external_storage == PackageManager.PERMISSION_GRANTED &&
                    perm_record_audio == PackageManager.PERMISSION_GRANTED &&
                    perm_read_external_storage == PackageManager.PERMISSION_GRANTED &&
                    perm_camera==PackageManager.PERMISSION_GRANTED){

                return true;
            }
        }
        else if(group==1){
            if (perm_write_external_storage == PackageManager.PERMISSION_GRANTED &&
                    perm_read_external_storage == PackageManager.PERMISSION_GRANTED &&
                    perm_read_phone==PackageManager.PERMISSION_GRANTED){

                return true;
            }
        }
        else if(group==2){
            if (perm_write_external_storage == PackageManager.PERMISSION_GRANTED &&
                    perm_record_audio == PackageManager.PERMISSION_GRANTED &&
                    perm_read_external_storage == PackageManager.PERMISSION_GRANTED) {

                return true;
            }
        }
        else if(group==4){
            if (perm_write_external_storage == PackageManager.PERMISSION_GRANTED &&
                    perm_record_audio == PackageManager.PERMISSION_GRANTED &&
                    perm_read_external_storage == PackageManager.PERMISSION_GRANTED &&
                    perm_read_phone == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        else {
            if (perm_write_external_storage == PackageManager.PERMISSION_GRANTED &&
                    perm_camera == PackageManager.PERMISSION_GRANTED &&
                    perm_read_external_storage == PackageManager.PERMISSION_GRANTED &&
                    perm_record_audio == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
    /**
     * Requests the same set checkPermission tests for each group and tags it with a result code: 0
     * with REQ_PERMISSION_ALL, 1 with WRITE, 2 with AUDIO, 4 with REC_SCREEN, and anything else,
     * including 3, with VIDEO.
     */
    public void requestPermission(int group){

        if (group==0){
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA},REQ_PERMISSION_ALL);
        }
        else if(group==1){
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE ,
                            Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE},REQ_PERMISSION_WRITE);
        }
        else if(group==2){
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE ,
                            Manifest.permission.RECORD_AUDIO ,
                            Manifest.permission.READ_EXTERNAL_STORAGE},REQ_PERMISSION_AUDIO);
        }
        else if(group==4){
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE},REQ_PERMISSION_REC_SCREEN);
        }
        else{
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE ,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO},REQ_PERMISSION_VIDEO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // For each known code a single denial opens the settings prompt and returns before the
        // fragment is told. When all are granted the blocked action is retried: reload, audio,
        // video or screen recording.
        if (requestCode == REQ_PERMISSION_WRITE) {
            // An empty permissions array, as when the request is interrupted, skips the retry but
            // still reaches the fragment below.
            if (permissions.length > 0 ) {
                //  如果没有获取权限，那么可以提示用户去设置界面--->应用权限管理--->开启权限
                for(int i=0;i<permissions.length;i++){
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        gotoSetting();
                        return;
                    }
                }
                this.reloadData();
            }
        }
        else if (requestCode == REQ_PERMISSION_AUDIO){
            if (permissions.length > 0){
                for(int i=0;i<permissions.length;i++){
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        gotoSetting();
                        return;
                    }
                }
                this.beginRecordAudio();
            }

        }
        else if (requestCode == REQ_PERMISSION_VIDEO){
            if (permissions.length > 0){
                for(int i=0;i<permissions.length;i++){
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        gotoSetting();
                        return;
                    }
                }
                this.beginRecordVideo();
            }
        }
        else if (requestCode == REQ_PERMISSION_REC_SCREEN){
            if (permissions.length > 0){
                for(int i=0;i<permissions.length;i++){
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        gotoSetting();
                        return;
                    }
                }
                this.beginRecordScreen();
            }
        }
        // Every result that was not a denial in the branches above, including REQ_PERMISSION_ALL,
        // is also forwarded to the current fragment.
        QMUIFragment targetFragment = getCurrentFragment();
        targetFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }
    private void gotoSetting(){

        // The prompt cannot be dismissed; its only action opens the app's system details page in a
        // new task and finishes this activity.
        QMUIDialog.MessageDialogBuilder DialogBuilder = new QMUIDialog.MessageDialogBuilder(MainActivity.this).setCancelable(false).setCanceledOnTouchOutside(false);
        DialogBuilder.setMessage(getResources().getString(R.string.recordnotpermit))
                .addAction(0,getResources().getString(R.string.gosetup), QMUIDialogAction.ACTION_PROP_POSITIVE, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();

                        Intent mIntent=new Intent();
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        mIntent.setData(Uri.fromParts("package", MainActivity.this.getPackageName(), null));
                        startActivity(mIntent);
                        finish();
                    }
                }).create(R.style.QMUI_Dialog).show();
    }


    public void beginRecordAudio(){
        // Audio recording is refused with a toast while a screen recording is in progress.
        if (ScreenRecordFloatWinService.mInstance!=null && ScreenRecordFloatWinService.mInstance.recScreenFile!=null){

            ToastUtils.showLong(getString(R.string.rec_screen_ing_toast));
            return;
        }
        // Playback is stopped, and a screenshot of the current screen is passed along when one
        // could be taken.
        if (checkPermission(2)) {
            if(player != null){
                if(player.isPlaying()){
                    player.StopPlay();
                }
            }
            byte[] screenbuffer=ToolUtils.ScreenShotBuffer(this);

            Intent intent = new Intent(MainActivity.this, RecordActivity.class);
            if(screenbuffer != null) {
                intent.putExtra("screenshot", screenbuffer);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_still);
        }
        else{
            requestPermission(2);
        }
    }
    public void beginRecordVideo(){
        // Group 3 has no branch of its own, so it checks and requests the camera, audio and
        // storage set.
        if (checkPermission(3)){
            if(player != null){
                if(player.isPlaying()){
                    player.StopPlay();
                }
            }
            byte[] screenbuffer=ToolUtils.ScreenShotBuffer(this);
            Intent intent = new Intent(MainActivity.this, VideoActivity.class);
            if(screenbuffer != null) {
                intent.putExtra("screenshot", screenbuffer);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_still);
        }
        else{
            requestPermission(3);
        }
    }

    /**
     * Intent used to start the screen-record service, kept so the service can be stopped later;
     * null when this activity has not started one.
     */
    public Intent mScreenRecordFloatWinService=null;

    // 停止录屏服务并清除录屏失败的记录
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mScreenRecordFloatWinService != null) {
                stopService(mScreenRecordFloatWinService);
                mScreenRecordFloatWinService = null;
            }
            SharePreferenceUtils.putString("recScreenFileFail", "");
            SharePreferenceUtils.putString("recScreenFileFailPathId", "");
            super.handleMessage(msg);
        }
    };

    public void beginRecordScreen(){
        // Playback is stopped before any checks so nothing is playing while the prompts below are
        // shown.
        if(player != null){
            if(player.isPlaying()){
                player.StopPlay();
            }
        }
        // While a recording is running, the only options are to cancel or to stop the service; a
        // new recording is not started.
        if (ScreenRecordFloatWinService.mInstance!=null && ScreenRecordFloatWinService.mInstance.recScreenFile!=null){

            QMUIDialog.MessageDialogBuilder builder=new QMUIDialog.MessageDialogBuilder(MainActivity.this);
            builder.setMessage(getString(R.string.rec_screen_ing))
                    .addAction(getResources().getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    })
                    .addAction(0,getResources().getString(R.string.stopRecord), QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                            stopService(mScreenRecordFloatWinService);
                            mScreenRecordFloatWinService=null;
                        }
                    }).create(R.style.QMUI_Dialog).show();
            return;
        }
        // Notifications must be enabled first; otherwise the notification settings open and the
        // flow ends there.
        if(!checkNotifySetting()){
            openNotifySetting();
            return;
        }
        if (checkPermission(4)){
            // With the switch on and Android M or later, overlay permission is required before the
            // capture intent. Without it the overlay settings open and onActivityResult retries.
            // With the switch off, the capture intent starts directly.
            if(SharePreferenceUtils.getBoolean("switch_rec_screen",true)){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if (Settings.canDrawOverlays(this)){
                        if (mMediaProjectionManager == null) {
                            mMediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                        }
                        Intent mediaProjectIntent = mMediaProjectionManager.createScreenCaptureIntent();
                        startActivityForResult(mediaProjectIntent, SCREEN_REC_RESULT_CODE);

                    }
                    else{
                        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), OVERLAY_PERMISSION_RESULT_CODE);
                        Log.i("ybyAndroid","打开应用设置悬浮窗权限"+getPackageName());

                    }
                }
                else{
                    if (mMediaProjectionManager == null) {
                        mMediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                    }
                    Intent mediaProjectIntent = mMediaProjectionManager.createScreenCaptureIntent();
                    startActivityForResult(mediaProjectIntent, SCREEN_REC_RESULT_CODE);
                }
            }
            else{

                if (mMediaProjectionManager == null) {
                    mMediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                }
                Intent mediaProjectIntent = mMediaProjectionManager.createScreenCaptureIntent();
                startActivityForResult(mediaProjectIntent, SCREEN_REC_RESULT_CODE);
            }

        }
        else{
            requestPermission(4);
        }
    }
    public void txtToAudio(SubClassify subClassify){
        Intent intent = new Intent(MainActivity.this, TxtToAudioActivity.class);
        // The text-to-audio screen only receives the sub-classify's path id.
        intent.putExtra("pathId",subClassify.getPathid());
        startActivity(intent);

    }

    public void showChoosePicDialog(OnImageSelectedListener listener){
        // The listener is held in a plain field until the picture or crop result delivers a file,
        // then cleared, so each listener is called at most once.
        onImageSelectedListenerWeakReference=listener;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("image/*");
        startActivityForResult(intent,CHOOSE_PICTURE);
    }

    public void showImportDialog(View view)
    {
        // Two entries: index 0 imports audio and index 1 imports video.
        List<Map<String, String>> dataList  = new ArrayList<>();
        Map<String, String> map=new HashMap<>();
        map.put("txt",getString(R.string.importaudio));
        dataList.add(map);
        map=new HashMap<>();
        map.put("txt",getString(R.string.importvideo));
        dataList.add(map);

        ListPopupWindow listPopupWindow = new ListPopupWindow(this, dataList);

        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                listPopupWindow.dismiss();
                if(i==0){
                    showImportAudio();
                }
                else if(i==1){
                    showImportVideo();
                }
            }
        });

        listPopupWindow.setWidth(QMUIDisplayHelper.dp2px(this, 120));
        int[] viewOnScrren=new int[2];
        view.getLocationOnScreen(viewOnScrren);
        // Shown 120 dp wide and anchored below the view.
        listPopupWindow.show(view, Gravity.BOTTOM);

    }
    public void showRecDialog(View view, final float yOffset, final SubClassify subClassify)
    {
        // Four entries in fixed order; the click handler below maps indices 0 to 3 to audio,
        // video, screen and text-to-audio.
        List<Map<String, String>> dataList  = new ArrayList<>();
        Map<String, String> map=new HashMap<>();
        map.put("txt",getString(R.string.record));
        dataList.add(map);
        map=new HashMap<>();
        map.put("txt",getString(R.string.recordvideo));
        dataList.add(map);
        map=new HashMap<>();
        map.put("txt",getString(R.string.recordscreen));
        dataList.add(map);

        map=new HashMap<>();
        map.put("txt",getString(R.string.txtToAudio));
        dataList.add(map);
        ListPopupWindow listPopupWindow = new ListPopupWindow(this, dataList);

        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                listPopupWindow.dismiss();
                if(i==0){
                    beginRecordAudio();
                }
                else if(i==1){
                    beginRecordVideo();
                }
                else if(i==2){
                    beginRecordScreen();
                }
                else if(i==3){
                    txtToAudio(subClassify);
                }
            }
        });

        listPopupWindow.setWidth(QMUIDisplayHelper.dp2px(this,150));
        // Shown below the anchor, shifted by the caller's vertical offset.
        listPopupWindow.show(view, Gravity.BOTTOM,yOffset);
    }

    /**
     * Shared by save and share tasks. With no core threads and an unbounded queue, the pool starts
     * a single worker when the first task is queued and never grows to its maximum of 2, so tasks
     * run one at a time in order; an idle worker ends after 3 s.
     */
    private LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<>();
    protected ExecutorService taskexec = new ThreadPoolExecutor(0, 2 , 3000, TimeUnit.MILLISECONDS , blockingQueue);
    private void showImportAudio(){


        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Asks the picker for MP3 audio only; the result arrives under IMPORT_AUDIO.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setType("audio/mp3");

        startActivityForResult(intent, IMPORT_AUDIO);
    }
    public void showImportVideo(){

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Asks the picker for MP4 video only; the result arrives under IMPORT_VIDEO.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setType("video/mp4");

        startActivityForResult(intent, IMPORT_VIDEO);
    }
    public MainActivity(){

    }
    public void showAndPlayer(){
        // Opens the mini player and then tells other screens the playing file may have changed.
        ShowPlayPanel();
        DataBroadcast.SendBroadcast(MainActivity.this, "ltd.onestep.jzy.ACTION_PLAYINGFILECHANGED");
    }

    /**
     * Codes tagging permission requests; requestPermission maps each group to one of them, and
     * onRequestPermissionsResult branches on them.
     */
    private final int REQ_PERMISSION_ALL=1;
    private final int REQ_PERMISSION_WRITE=2;
    private final int REQ_PERMISSION_AUDIO=3;
    private final int REQ_PERMISSION_VIDEO=4;
    private final int REQ_PERMISSION_REC_SCREEN=5;

    /**
     * Codes for startActivityForResult; the crop request uses the crop library's own code instead.
     */
    protected static final int CHOOSE_PICTURE = 0;
    protected static final int TAKE_PICTURE = 1;
    public static final int SHOW_PLAYER = 5;
    public static final int IMPORT_AUDIO = 6;
    public final static int IMPORT_VIDEO = 7;
    public static final int SCREEN_REC_RESULT_CODE = 8;
    public static final int OVERLAY_PERMISSION_RESULT_CODE = 9;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The two fixed request codes are forwarded to the Tencent SDK with the QQ login listener
        // before, and regardless of, the result check below.
        if (requestCode == 10100) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqUtils.loginListener);
        }
        else if(requestCode == 11101){
            Tencent.onActivityResultData(requestCode, resultCode, data, qqUtils.loginListener);
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_PICTURE:
                    // The picked image is compressed into .tmp.jpg in the current folder and given
                    // to the waiting listener. On failure a tip is shown and the listener stays
                    // set.
                    String path=FileUtils.getPath(this,data.getData());

                    File imgFile = new File(RecordFileManager.getInstance().getCurrentPath(), ".tmp.jpg");
                    boolean isSuccess=ToolUtils.saveCompressResource(path,imgFile);
                    if (isSuccess){
                        if (this.onImageSelectedListenerWeakReference!=null){
                            this.onImageSelectedListenerWeakReference.OnSelectedImg(imgFile);
                            this.onImageSelectedListenerWeakReference=null;
                        }
                    }
                    else{
                        DataBroadcast.showMessage(this,"图片保存失败");
                    }
                    break;
                case TAKE_PICTURE:
                    // The camera image in .tmp.jpg goes to cropping; TAKE_PICTURE is passed along,
                    // so startPhotoZoom keeps the plain file URI.
                    startPhotoZoom(
                            Uri.fromFile(new File(RecordFileManager.getInstance().getCurrentPath(), ".tmp.jpg")), requestCode);
                    break;
                case Crop.REQUEST_CROP:
                    if (this.onImageSelectedListenerWeakReference!=null){
                        this.onImageSelectedListenerWeakReference.OnSelectedImg(new File(Crop.getOutput(data).getPath()));
                        this.onImageSelectedListenerWeakReference=null;
                    }
                    break;
                case IMPORT_AUDIO:
                    // A second resolver is tried when the first returns no path. Without either,
                    // the import is refused with a tip.
                    String audiopath= FileUtils.getPath(this,data.getData());
                    if (audiopath==null){
                        audiopath= FileUtils.getFilePathFromURI(this,data.getData());
                    }
                    if (audiopath==null){
                        this.showMessage("此音频文件暂不支持导入");
                        return;
                    }
                    this.importFile("mp3",audiopath);
                    break;
                case IMPORT_VIDEO:
                    String videopath= FileUtils.getPath(this,data.getData());
                    if (videopath==null){
                        videopath= FileUtils.getFilePathFromURI(this,data.getData());
                    }
                    if (videopath==null){
                        this.showMessage("此视频文件暂不支持导入");
                        return;
                    }
                    this.importFile("mp4",videopath);
                    break;
                case SHOW_PLAYER:
                    showAndPlayer();
                    break;
                case SCREEN_REC_RESULT_CODE:
                    try {
                        Log.i("ybyAndroid","mMediaProjectionManager = "+mMediaProjectionManager);
                        // The service receives the capture result code and data it needs to start
                        // projection; on Android O and later it is started as a foreground
                        // service.
                        mScreenRecordFloatWinService=new Intent(MainActivity.mInstance, ScreenRecordFloatWinService.class);
                        mScreenRecordFloatWinService.putExtra("code", resultCode);
                        mScreenRecordFloatWinService.putExtra("data", data);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Log.e("ybyAndroid","startForegroundService");
                            startForegroundService(mScreenRecordFloatWinService);
                        } else {
                            Log.e("ybyAndroid","startService");
                            startService(mScreenRecordFloatWinService);
                        }

                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                        ToastUtils.showLong("record screen fail :"+ex.getLocalizedMessage());
                        Log.e("ybyAndroid","record screen fail :"+ex.getLocalizedMessage());
                    }

                    break;
            }
        } else if (requestCode == OVERLAY_PERMISSION_RESULT_CODE) {

            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {


                    // 再次检测悬浮窗权限
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(getApplicationContext())) {
                            if (mMediaProjectionManager == null) {
                                mMediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                            }
                            Intent mediaProjectIntent = mMediaProjectionManager.createScreenCaptureIntent();
                            startActivityForResult(mediaProjectIntent, SCREEN_REC_RESULT_CODE);
                        } else {
                            ToastUtils.showLong(getString(R.string.authorize_recscreen_fail));
                        }
                    } else {
                        if (mMediaProjectionManager == null) {
                            mMediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                        }
                        Intent mediaProjectIntent = mMediaProjectionManager.createScreenCaptureIntent();
                        startActivityForResult(mediaProjectIntent, SCREEN_REC_RESULT_CODE);
                    }
                    super.handleMessage(msg);
                }
            };
            handler.sendEmptyMessageDelayed(0, 500);
        }
    }
    /**
     * For "/sdcard/Music/song.mp3" with "mp3": the extension is "mp3" and the base name "song",
     * the file is copied to song.tmp.mp3 in the current folder, and SaveFileTask receives
     * ("song.tmp", "song", "mp3"). The extension match is case-sensitive, so "SONG.MP3" is
     * rejected.
     */
    private void importFile(String strExt,String filePath){

        File file=new File(filePath);
        String fileName=file.getName();
        int nIndex=fileName.lastIndexOf(".");
        if (nIndex==-1){
            showDialog(fileName+" 导入的文件格式不正确");
            return;
        }
        String strext=fileName.substring(nIndex+1);
        String oldfile=fileName.substring(0,nIndex);
        if(!strExt.equals(strext)){
            showDialog(oldfile+"导入的文件格式不正确");
            return;
        }
        if (!new File(filePath).exists()){
            DataBroadcast.showDialog(MainActivity.this,filePath+" 文件不存在");
            return;
        }
        // A temporary file left from an earlier import is deleted before the new copy is written.
        File tempFile=new File(RecordFileManager.getInstance().getCurrentPath(),oldfile+".tmp."+strExt);
        if(tempFile.exists()){
            tempFile.delete();
        }
        boolean isSuccess=ToolUtils.saveCompressResource(filePath,tempFile);
        if (isSuccess){
            // A name like ".mp3" gives an empty base name; it is rejected only after the copy has
            // been made.
            if(!TextUtils.isEmpty(oldfile)){

                if(oldfile.length()>64){

                    showMessage(getString(R.string.filenametoolong));
                    return;
                }
                SubClassify subClassify=RecordFileManager.getInstance().getCurrentSubClassify();
                // Imports go into the current sub-classify; without one, or with an empty path id,
                // the import stops with an error tip.
                if (subClassify==null || TextUtils.isEmpty(subClassify.getPathid())){
                    showMessage(getString(R.string.importerror));
                    return;
                }
                try {
                    isImport = true;
                    new SaveFileTask(MainActivity.this, subClassify).executeOnExecutor(taskexec, oldfile + ".tmp", oldfile, strExt);
                } catch (Exception ex) {
                    Log.e("ybyAndroid", "SaveFileTask Error:", ex);
                }
            }
            else {
                showMessage(getString(R.string.filenamerequire));
            }
        }
    }
    /**
     * 裁剪图片
     */
    protected void startPhotoZoom(Uri uri, int requestCode) {
        // A null URI ends the crop request silently.
        if (uri == null) {
            return;
        }
        // The crop output always overwrites .tmp.jpg in the current folder, which is also where a
        // camera image is read from.
        File imgFile = new File(RecordFileManager.getInstance().getCurrentPath(), ".tmp.jpg");
        File realFile=null;
        Uri outUri = Uri.fromFile(imgFile);
        String realFilePath = FileUtils.getPath(this,uri);
        if (realFilePath!=null){
            realFile=new File(realFilePath);
        }
        else{
            // When no real path resolves, the URI's string form is used as a file path.
            realFile=new File(uri.toString());
        }
        try {
            // Only a picked picture is re-wrapped through the FileProvider on Android N and later;
            // the camera path keeps its file URI.
            if (requestCode == CHOOSE_PICTURE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //如果在Android7.0以上,使用FileProvider获取Uri
                    uri = FileProvider.getUriForFile(this, this.getPackageName() + Constants.fileProviderInfo, realFile);
                } else {
                    uri = Uri.fromFile(realFile);
                }
            }
            Crop.of(uri, outUri).asSquare().start(this);
        }
        catch (Exception ex){
            Log.e("ybyAndroid","startPhotoZoom error:",ex);
        }
    }

    /**
     * Shows the loading state and writes tags on the shared pool; OnWriteTagFinish hides the
     * loading state and opens sharing.
     */
    public void showShareAction(Fileinfo fileinfo){
        DataBroadcast.SendBroadcast(this,"ltd.onestep.jzy.ACTION_UI_SHOW_LOADING");
        WriteTagTask task=new WriteTagTask(this,this);
        task.executeOnExecutor(taskexec,fileinfo.getFileid());
    }


    /**
     * A confirm-only dialog that cannot be closed by touching outside.
     */
    public void showDialog(String strMsg){
        QMUIDialog.MessageDialogBuilder dialogBuilder = new QMUIDialog.MessageDialogBuilder(MainActivity.this);
        dialogBuilder.setCanceledOnTouchOutside(false);
        dialogBuilder.setMessage(strMsg).addAction(getResources().getString(R.string.confirm), new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int index) {

                dialog.dismiss();
            }
        }).create(R.style.QMUI_Dialog).show();
    }
    public void showMessage(String strMsg)
    {
        // Nothing is shown while the activity is paused. The tip is created on the main looper,
        // and a second post closes it after 1500 ms.
        if(!isCurrentActivity){
            return;
        }
        final Handler handler = new Handler(getMainLooper());
        final String finalStrMsg = strMsg;
        handler.post(new Runnable() {
            @Override
            public void run() {
                tipDialog = new QMUITipDialog.Builder(MainActivity.this)
                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                        .setTipWord(finalStrMsg)
                        .create(true);
                tipDialog.show();
            }
        });


        handler.postDelayed(new Runnable() {
            public void run() {
                // The dismiss reads the shared tipDialog field when it runs, so it closes
                // whichever tip is showing at that moment.
                if (tipDialog != null && tipDialog.isShowing())
                {
                    tipDialog.dismiss();
                }
            }
        }, 1500);
    }


    public void showDialogMessage(final String strMsg,final boolean isToBuy){


        // Dropped while paused. With isToBuy the dialog offers cancel and upgrade; upgrade routes
        // to the member page, pushing it from home and replacing the current page elsewhere.
        if(!this.isCurrentActivity){
            return;
        }
        Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                QMUIDialog.MessageDialogBuilder builder=null;
                if (!isToBuy){
                    builder=  new QMUIDialog.MessageDialogBuilder(MainActivity.this)
                            .setMessage(strMsg)
                            .addAction(0,getResources().getString(R.string.confirm), QMUIDialogAction.ACTION_PROP_POSITIVE, new QMUIDialogAction.ActionListener() {
                                        @Override
                                        public void onClick(QMUIDialog dialog, int index) {
                                            dialog.dismiss();
                                        }
                            });
                }
                else{
                    builder=  new QMUIDialog.MessageDialogBuilder(MainActivity.this)
                            .setMessage(strMsg)
                            .addAction(0,"取消", QMUIDialogAction.ACTION_PROP_POSITIVE, new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    dialog.dismiss();
                                }
                            })
                            .addAction(0,"去升级", QMUIDialogAction.ACTION_PROP_POSITIVE, new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    dialog.dismiss();

                                    QMUIFragment targetFragment = getCurrentFragment();
                                    MemberFragment memberFragment=new MemberFragment();
                                    if (targetFragment.getClass().equals(HomeFragment.class)){
                                        startFragment(memberFragment);
                                    }
                                    else{
                                        startFragmentAndDestroyCurrent(memberFragment,false);
                                    }
                                }
                            });
                }
                builder.create(R.style.QMUI_Dialog).show();
            }
        });

    }
    public void checkDownloadingState(final Fileinfo fileinfo, boolean isfirst){
        // Does nothing until checkFileExists has built the dialog, or when the file or its id is
        // missing.
        if (downloadDialog==null)
        {
            return ;
        }
        if (fileinfo == null || TextUtils.isEmpty(fileinfo.getFileid())){
            return;
        }

        TextView txtMsg=downloadDialog.findViewById(R.id.txtsize);
        txtMsg.setText(ToolUtils.getMbSize(fileinfo.getCurrentsize())+" / "+ ToolUtils.getMbSize(fileinfo.getOsssize()));
        // Progress is a whole percentage of the remote size: 3,000,000 of 12,000,000 bytes gives
        // 25, and a remote size of 0 gives 0. The bar animates except on the first fill.
        int percent=(fileinfo.getOsssize() > 0) ? (int)(fileinfo.getCurrentsize() * 100 / fileinfo.getOsssize()) : 0;
        QMUIProgressBar bar=downloadDialog.findViewById(R.id.seekbar);
        bar.setProgress(percent,!isfirst);

        QMUIRoundButton btnBegin=downloadDialog.findViewById(R.id.btnbegin);
        // The button reflects the sync state. Needs-download enables it and starts the download,
        // downloading disables it, and synced disables it with a dismiss handler. Any other state
        // leaves the button as it was.
        if (fileinfo.getOssstatus() == Fileinfo.FILE_OSS_STATE_NEED_DOWNLOAD) {
            btnBegin.setEnabled(true);
            btnBegin.setText(getResources().getString(R.string.downloadnow));
            btnBegin.setBackgroundColor(ContextCompat.getColor(this,R.color.buttonback));
            btnBegin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    beginDownload(fileinfo.getFileid());
                }
            });
        } else if (fileinfo.getOssstatus() == Fileinfo.FILE_OSS_STATE_DOWNLOADING) {
            btnBegin.setEnabled(false);
            btnBegin.setText(getResources().getString(R.string.downloading));
            btnBegin.setBackgroundColor(ContextCompat.getColor(this,R.color.white));
        } else if (fileinfo.getOssstatus()==Fileinfo.FILE_OSS_STATE_SYNC) {
            btnBegin.setEnabled(false);
            btnBegin.setText(getResources().getString(R.string.downloaded));
            btnBegin.setBackgroundColor(ContextCompat.getColor(this,R.color.white));
            btnBegin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    downloadDialog.dismiss();
                }
            });
        }
    }
    @Override
    protected int getContextViewId() {
        // Container view that every fragment transaction in this activity targets.
        return R.id.recorder;
    }

    public void dismiss() {

        // Closes the download dialog if it was created and is showing.
        if (downloadDialog != null && downloadDialog.isShowing()){
            downloadDialog.dismiss();
        }
    }
    public void beginWeixinLogin(){
        // The play list is cleared before each third-party login starts.
        player.clearPlayList();
        wxUtils.startLogin();
    }
    public void beginQQLogin(){
        player.clearPlayList();
        qqUtils.startLogin(this);
    }
    public void beginPhoneLogin(){

        // The phone login view is created on first use and reused after that.
        if(sendCodeView == null){
            sendCodeView = new SendCodeView(this);
        }
        sendCodeView.Show();
    }

    /**
     * 检测服务版本
     */
    public void checkServiceVersion(){

        // Posts with no parameters. The data object must contain version, display version, URL and
        // notes; a missing key or a parse error is only logged.
        HashMap<String,String> params=new HashMap<>();
        HttpHelper.getInstance().postAsyncRequest(Constants.GET_VERSION_URL, params, new HttpHelper.HttpRequestListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("ybyAndroid","checkServiceVersion error:",e);
            }

            @Override
            public void onSuccess(String response) {
                try{
                    JSONObject json =new JSONObject(response);
                    JSONObject data=json.getJSONObject("data");
                    if (!data.has("iVer") || !data.has("vcShowVer") || !data.has("vcAppUrl") || !data.has("vcContent")){
                        Log.e("ybyAndroid","checkServiceVersion json error: invalid data");
                        return;
                    }
                    int version=data.getInt("iVer");

                    String vcAppUrl=data.getString("vcAppUrl");
                    String vcShowVer=data.getString("vcShowVer");
                    String vcContent=data.getString("vcContent");

                    checkVersion(version,vcAppUrl,vcShowVer,vcContent);
                }
                catch (Exception ex){
                    Log.e("ybyAndroid","checkServiceVersion json error:",ex);
                }
            }

        },null,this);
    }
    private String appUrl;
    private String versionName;
    private String versionNote;
    /**
     * Stores the URL, name and notes for showUpgrade, then compares the server version with the
     * installed versionCode. It defaults to 1 when lookup fails or the code is not above 1.
     */
    public void checkVersion(int iVer,String vcAppUrl,String vcShowVer,String vcContent){

        this.appUrl=vcAppUrl;
        this.versionName=vcShowVer;
        this.versionNote=vcContent;
        int version=1;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);

            if (info != null && info.versionCode > 1) {
                // 当前应用的versionCode
                version= info.versionCode;
                // 当前应用的版本名称:versionName
                String versionName = info.versionName;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("ybyAndroid","版本号获取异常:",e);
        }
        // An installed code of 10 against server version 12 triggers the upgrade broadcast when a
        // URL is present, or an error tip when it is empty; equal or lower versions do nothing.
        if (iVer > version){

            if (!TextUtils.isEmpty(appUrl)){
                DataBroadcast.SendBroadcast(this, "ltd.onestep.jzy.CHECK_UPGRADE");
            }
            else
            {
                DataBroadcast.showMessage(this,getResources().getString(R.string.update_error));
            }
        }
    }

    public void showUpgrade(){
        // Relies on checkVersion having stored the version name, notes and URL. The dialog can
        // only be dismissed in debug builds; the update action starts EasyUpgrade from the stored
        // URL.
        QMUIDialog.MessageDialogBuilder dialogBuilder = new QMUIDialog.MessageDialogBuilder(MainActivity.this);
        dialogBuilder.setTitle("软件更新").setMessage("发现软件新版本:"+versionName+"，即将更新，请打开更新页面的'允许安装应用'开关。\n"+versionNote).setCanceledOnTouchOutside(Constants.isDebug).setCancelable(Constants.isDebug).addAction(getResources().getString(R.string.update), new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int index) {

                dialog.dismiss();
                EasyUpgrade.with(MainActivity.this).from(appUrl).upgrade();
            }
        }).create(R.style.QMUI_Dialog).show();
    }
    @Override
    public void OnWriteTagFinish(Fileinfo fileinfo){
        // Always hides the loading state started by showShareAction; sharing opens only when tag
        // writing returned a file.
        DataBroadcast.SendBroadcast(this, "ltd.onestep.jzy.ACTION_UI_HIDDEN_LOADING");
        if (fileinfo!=null){
            ShareHelper.getInstance(this).showShareAction(fileinfo);
        }
    }


    /**
     * Callback receiving the final image file from the picture-choice or crop result.
     */
    public interface OnImageSelectedListener{

        void OnSelectedImg(File imgFile);
    }
    /**
     * Set by showChoosePicDialog and cleared after one delivery in onActivityResult.
     */
    private OnImageSelectedListener onImageSelectedListenerWeakReference=null;

    /**
     * 打开系统通知设置界面
     */
    public void openNotifySetting(){
        try {
            // Sets both the platform extras and the older app_package and app_uid extras on the
            // notification-settings intent; if starting it throws, the app's general details page
            // opens instead.
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
            intent.putExtra("android.intent.extra.CHANNEL_ID", getApplicationInfo().uid);
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // 出现异常则跳转到应用设置界面
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        }
    }

    /**
     * 检查通知栏权限设置情况
     */
    private boolean checkNotifySetting() {

        // Returns whether the app may post notifications; beginRecordScreen requires this before
        // starting.
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        boolean isOpened = manager.areNotificationsEnabled();
        return isOpened;
    }
}
