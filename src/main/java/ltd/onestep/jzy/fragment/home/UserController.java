/*
 * Builds the account page of the home screen: the constructor inflates the layout, binds the views
 * and wires the click handlers, and reloadUI, bindUI and checkHeight keep the page in step with
 * the shared UserState singleton. bindUI switches between a logged-out panel (three login buttons
 * and a hint) and a logged-in panel (avatar, name, membership or trial text, storage bar). It may
 * start downLoadImage, which saves a remote avatar into RecordFileManager's cover file and then
 * runs bindUI again on the main thread. Refreshes are triggered by entering the page
 * (onEnterControl) and by the app's login, logout, timeout and reload-state broadcasts
 * (ReceiveBroadcast); the logout handler itself sends the logout broadcast that this class
 * receives to redraw.
 */
package ltd.onestep.jzy.fragment.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.common.AudioPlayer;
import ltd.onestep.jzy.common.DataBroadcast;
import ltd.onestep.jzy.common.EditUesrinfoView;
import ltd.onestep.jzy.common.ToolUtils;
import ltd.onestep.jzy.database.RecordDbManager;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.DbChangeInfo;
import ltd.onestep.jzy.fragment.user.MemberFragment;
import ltd.onestep.jzy.fragment.user.SetFragment;
import ltd.onestep.jzy.fragment.user.SettingFragment;
import ltd.onestep.jzy.fragment.user.ShareFragment;
import ltd.onestep.jzy.fragment.user.WebFragment;
import ltd.onestep.jzy.userprofile.UserState;
import ltd.onestep.jzy.wxapi.qqUtils;

import org.apache.commons.io.FileUtils;

public class UserController extends HomeController {
    /**
     * The three login containers get a rounded shadow in the constructor, and their click
     * listeners are attached to each container's first child rather than to the container itself.
     */
    @BindView(R.id.loginbtn_wx)
    QMUILinearLayout btnWeixin;
    @BindView(R.id.loginbtn_qq)
    QMUILinearLayout btnQQ;
    @BindView(R.id.loginbtn_phone)
    QMUILinearLayout btnPhone;
    @BindView(R.id.btn_logout)
    TextView btnLogout;
    @BindView(R.id.btn_edituser)
    ImageButton btnEdit;
    @BindView(R.id.user_photo)
    QMUIRadiusImageView photoImg;
    @BindView(R.id.login_info)
    TextView txtInfo;
    @BindView(R.id.txt_wx)
    TextView txtWeixin;
    @BindView(R.id.txt_qq)
    TextView txtQQ;
    @BindView(R.id.txt_phone)
    TextView txtPhone;
    @BindView(R.id.image_vip)
    ImageView imageVip;
    @BindView(R.id.main_layout)
    LinearLayout mainLayout;
    @BindView(R.id.username)
    TextView username;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.userinfo)
    TextView userinfo;
    @BindView(R.id.setting_sync)
    LinearLayout setting_sync;
    @BindView(R.id.setting_contect)
    LinearLayout setting_contect;
    @BindView(R.id.setting_share)
    LinearLayout setting_share;
    @BindView(R.id.setting_web)
    LinearLayout setting_web;
    @BindView(R.id.setting_account)
    LinearLayout setting_account;
    @BindView(R.id.setting_rate)
    LinearLayout setting_rate;
    @BindView(R.id.setting_vip)
    LinearLayout setting_vip;
    @BindView(R.id.setting_privacy)
    LinearLayout setting_privacy;
    @BindView(R.id.setting_terms)
    LinearLayout setting_terms;
    @BindView(R.id.setting_delete)
    LinearLayout setting_delete;
    @BindView(R.id.scrollview)
    ScrollView scrollView;
    @BindView(R.id.setting_myshare)
    LinearLayout setting_myshare;
    @BindView(R.id.linear_set)
    LinearLayout linear_set;
    /**
     * Created lazily on the first avatar or edit-button click and reused afterwards, so its
     * listener is built only once per page instance.
     */
    private EditUesrinfoView editUesrinfoView;
    /**
     * Both singletons are fetched in the constructor before any listener is registered; the click
     * handlers and bindUI read userState directly, so they depend on this assignment.
     */
    private RecordFileManager fileManager;
    private UserState userState;

    public UserController(Context context) {
        super(context);
        // Inflating into this view must come before ButterKnife.bind, because binding looks up
        // each annotated field by id inside the inflated layout; every later line uses those bound
        // fields.
        LayoutInflater.from(context).inflate(R.layout.user_layout,this);
        ButterKnife.bind(this);
        fileManager = RecordFileManager.getInstance();
        userState = UserState.getInstance(context);
        // Corner radius 28dp, shadow elevation 12dp and shadow alpha 0.8, converted to pixels for
        // the current screen density; the other two login containers use the same values.
        btnWeixin.setRadiusAndShadow(QMUIDisplayHelper.dp2px(getContext(),28), QMUIDisplayHelper.dp2px(getContext(),12),0.8f);
        btnWeixin.getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.beginWeixinLogin();
            }
        });

        btnQQ.setRadiusAndShadow(QMUIDisplayHelper.dp2px(getContext(),28), QMUIDisplayHelper.dp2px(getContext(),12),0.8f);
        btnQQ.getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.beginQQLogin();
            }
        });

        btnPhone.setRadiusAndShadow(QMUIDisplayHelper.dp2px(getContext(),28), QMUIDisplayHelper.dp2px(getContext(),12),0.8f);
        btnPhone.getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.beginPhoneLogin();
            }
        });

        btnLogout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logout dialog has a cancel action that only dismisses and a positive confirm
                // action that performs the logout.
                new QMUIDialog.MessageDialogBuilder(context)
                        .setMessage(UserController.this.getResources().getString(R.string.wechatlogout))
                        .addAction(UserController.this.getResources().getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                            }
                        })
                        .addAction(0, UserController.this.getResources().getString(R.string.confirm), QMUIDialogAction.ACTION_PROP_POSITIVE, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                // The steps run in order: sync is stopped, accounts with role 1
                                // also call qqUtils.loginOut, the play list is cleared, UserState
                                // is reset, the account is emptied and reloaded, and the broadcast
                                // goes last so receivers see the logged-out state when they
                                // redraw.
                                dialog.dismiss();
                                mainActivity.stopSync();
                                if(RecordFileManager.getInstance().getUserinfo().getRole()==1)
                                    qqUtils.loginOut(mainActivity);
                                AudioPlayer.getInstance(getContext()).clearPlayList();
                                UserState.getInstance(context).setLogin(false);
                                UserState.getInstance(context).setLoginData(null);
                                // An empty account is set before beginReload so RecordFileManager
                                // reloads with no account selected.
                                RecordFileManager.getInstance().setAccount("");
                                RecordFileManager.getInstance().beginReload();
                                DataBroadcast.SendBroadcast(getContext(),"ltd.onestep.jzy.ACTION_WXONLOGINOUT");
                            }
                        })
                        .create(R.style.QMUI_Dialog).show();
            }
        });

        // One listener is shared by the avatar image and the edit button, so both open the same
        // edit view.
        View.OnClickListener editListen = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editUesrinfoView==null) {
                    editUesrinfoView = new EditUesrinfoView(UserController.this.getContext(), new EditUesrinfoView.OnEditUserListener() {
                        @Override
                        public void OnUsernameChanged(String newName) {
                            username.setText(newName);
                        }

                        @Override
                        public File OnUerImgChanged(File file) {
                            try {
                                File f = fileManager.getCurrentCover();
                                // The old cover is deleted first because commons-io
                                // FileUtils.moveFile throws when the destination already exists.
                                if(f.exists())
                                    f.delete();
                                FileUtils.moveFile(file,f);

                                // record the new head image so it gets synced
                                RecordDbManager dbManager = RecordDbManager.getInstance(UserController.this.getContext());
                                // A pending cover-head change for this account is looked up; an
                                // empty file id is treated as no pending change, so only then is
                                // one created and the sync flag raised, which keeps repeated
                                // avatar edits from queuing duplicate change rows.
                                DbChangeInfo changeInfo = dbManager.getChangeWithStatus(RecordFileManager.getAccount(),DbChangeInfo.STATUS_COVER_HEAD,DbChangeInfo.STATUS_COVER_HEAD);
                                if(TextUtils.isEmpty(changeInfo.getFileid())) {
                                    changeInfo.setFileid(RecordFileManager.getAccount());
                                    changeInfo.setStatus(DbChangeInfo.STATUS_COVER_HEAD);
                                    RecordDbManager.getInstance(UserController.this.getContext()).createChangeinfo(changeInfo);
                                    RecordFileManager.getInstance().setNeedSync(true);
                                }

                                // Disk and memory caches are skipped because the cover always
                                // lives at the same path, so a cached entry for that path would
                                // show the previous image.
                                RequestOptions mOptions = new RequestOptions()
                                        .error(R.mipmap.ic_launcher)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true);
                                Glide.with(UserController.this.getContext()).load(f).apply(mOptions).into(photoImg);
                                return f;
                            }
                            catch (Exception e) {
                                Log.e("UserController","OnUerImgChanged:",e);
                            }

                            return file;
                        }
                    });
                }
                editUesrinfoView.Show();
            }
        };

        photoImg.setOnClickListener(editListen);
        btnEdit.setOnClickListener(editListen);

        // Pushes the content below the status bar: the top margin is the status bar height plus
        // 16dp, e.g. a 63px bar at 3x density gives 63 + 48 = 111px.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainLayout.getLayoutParams();
        params.setMargins(0, QMUIStatusBarHelper.getStatusbarHeight(getContext())+QMUIDisplayHelper.dp2px(getContext(),16),0,0);

        // Membership, sync settings and my-shares all open their fragment only for a logged-in
        // user; otherwise a one-button dialog asks the user to log in.
        setting_vip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userState.isLogin()) {
                    MemberFragment frag = new MemberFragment();
                    startFragment(frag);
                }
                else
                    new QMUIDialog.MessageDialogBuilder(context)
                            .setMessage(UserController.this.getResources().getString(R.string.loginrequired))
                            .addAction(UserController.this.getResources().getString(R.string.confirm), new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    dialog.dismiss();
                                }
                            })
                            .create(R.style.QMUI_Dialog).show();
            }
        });

        setting_account.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The account and rate rows are hidden and their click handlers do nothing.
        setting_account.setVisibility(View.GONE);

        // Opens the address in whatever activity handles ACTION_VIEW for it, usually a browser.
        setting_web.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setData(Uri.parse("https://www.vendor.example"));
                intent.setAction(Intent.ACTION_VIEW);
                UserController.this.getContext().startActivity(intent);
            }
        });

        setting_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare("https://www.vendor.example");
            }
        });

        setting_sync.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userState.isLogin()) {
                    SettingFragment frag = new SettingFragment();
                    startFragment(frag);
                }
                else
                    new QMUIDialog.MessageDialogBuilder(context)
                            .setMessage(UserController.this.getResources().getString(R.string.loginrequired))
                            .addAction(UserController.this.getResources().getString(R.string.confirm), new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    dialog.dismiss();
                                }
                            })
                            .create(R.style.QMUI_Dialog).show();
            }
        });

        setting_myshare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userState.isLogin()) {
                    ShareFragment frag = new ShareFragment();
                    startFragment(frag);
                }
                else
                    new QMUIDialog.MessageDialogBuilder(context)
                            .setMessage(UserController.this.getResources().getString(R.string.loginrequired))
                            .addAction(UserController.this.getResources().getString(R.string.confirm), new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    dialog.dismiss();
                                }
                            })
                            .create(R.style.QMUI_Dialog).show();
            }
        });

        setting_rate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        setting_rate.setVisibility(View.GONE);

        // The recycle page opens without a login check, unlike the membership and sync rows.
        setting_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RecycleFragment frag = new RecycleFragment();
                startFragment(frag);
            }
        });

        setting_privacy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // WebFragment receives the page address and the title through the "url" and
                // "title" argument keys; the terms row below uses the same keys.
                Bundle bund = new Bundle();
                bund.putString("url","https://www.vendor.example/privacy");
                bund.putString("title",getResources().getString(R.string.settingprivacy));
                WebFragment frag = new WebFragment();
                frag.setArguments(bund);
                startFragment(frag);
            }
        });

        setting_terms.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bund = new Bundle();
                bund.putString("url","https://www.vendor.example/terms");
                bund.putString("title",getResources().getString(R.string.settingterms));
                WebFragment frag = new WebFragment();
                frag.setArguments(bund);
                startFragment(frag);
            }
        });

        // The contact dialog has two actions; each dismisses the dialog, copies a fixed text to
        // the clipboard and shows a short message through DataBroadcast.showMessage.
        setting_contect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new QMUIDialog.MessageDialogBuilder(UserController.this.getContext())
                        .setMessage(UserController.this.getResources().getString(R.string.contact_info))
                        .addAction("\u590d\u5236\u5fae\u4fe1\u53f7", new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog qmuiDialog, int i) {
                                qmuiDialog.dismiss();
                                ClipboardManager clipboard = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText(null,"wx_contact_example");
                                clipboard.setPrimaryClip(clip);
                                DataBroadcast.showMessage(UserController.this.getContext(),"\u5fae\u4fe1\u53f7\u5df2\u7ecf\u590d\u5236\u5230\u526a\u8d34\u677f\u4e86");
                            }
                        })
                        .addAction("\u590d\u5236QQ\u53f7", new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog qmuiDialog, int i) {
                                qmuiDialog.dismiss();
                                ClipboardManager clipboard = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText(null,"10000000");
                                clipboard.setPrimaryClip(clip);
                                DataBroadcast.showMessage(UserController.this.getContext(),"QQ\u53f7\u5df2\u7ecf\u590d\u5236\u5230\u526a\u8d34\u677f\u4e86");
                            }
                        })
                        .create(R.style.QMUI_Dialog).show();
            }
        });

        // The settings row opens SetFragment with no login check.
        linear_set.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SetFragment frag = new SetFragment();
                startFragment(frag);
            }
        });
    }

    /**
     * Sets two bottom paddings: the scroll view gets 68dp when mainActivity.playIsShow is true and
     * 0 otherwise, and mainLayout gets 44dp when the user is logged out or is logged in but
     * checkCanSync fails, otherwise 0.
     */
    private void checkHeight() {
        UserState state = UserState.getInstance(getContext());
        int h = 0;
        if(!state.isLogin())
            h = QMUIDisplayHelper.dp2px(getContext(),44);
        else if(!state.checkCanSync())
            h = QMUIDisplayHelper.dp2px(getContext(),44);

        if(mainActivity.playIsShow)
            scrollView.setPadding(0,0,0,QMUIDisplayHelper.dp2px(getContext(),68));
        else
            scrollView.setPadding(0,0,0,0);

        // mainLayout is re-padded and relaid out only when the value changes; e.g. a logged-in
        // user who can sync moves from 44dp to 0 once, and later calls with the same state do
        // nothing.
        if(mainLayout.getPaddingBottom()!=h) {
            mainLayout.setPadding(0, 0, 0, h);
            mainLayout.requestLayout();
        }
    }

    /**
     * Sends the text through a system chooser titled with the app name, leaving the choice of
     * target app to the user.
     */
    private void showShare(String strurl) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, strurl);
        mainActivity.startActivity(Intent.createChooser(intent, getResources().getString(R.string.app_name)));
    }

    /**
     * Runs the Glide file download from a new background thread; submit() starts the request
     * without a view target, and the listener does the work once the file is ready.
     */
    public void downLoadImage(final Context context,final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.with(context).asFile().load(url).listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object o, Target<File> target, boolean b) {
                        // Failure is only logged; the page keeps the default icon that bindUI
                        // already loaded.
                        Log.e("UserController","download image error:"+e.getLocalizedMessage()+" url:"+url);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File file, Object o, Target<File> target, DataSource dataSource, boolean b) {
                        Log.i("UserController","download image OK");
                        try {
                            // The downloaded file is moved into the cover path, deleting any
                            // existing cover first because moveFile refuses an existing
                            // destination.
                            File f = fileManager.getCurrentCover();
                            if (f.exists()) {
                                f.delete();
                            }
                            FileUtils.moveFile(file, f);
                            // bindUI is posted to the main looper because this callback is not
                            // guaranteed to run on the UI thread. The cover file now exists, so
                            // this second bindUI loads it locally and does not start another
                            // download; if the move fails, nothing is posted.
                            new Handler(UserController.this.getContext().getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    bindUI();
                                }
                            });
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            Log.e("UserController","download image error:"+e.getLocalizedMessage()+" url:"+url);
                        }
                        // Both callbacks return false so Glide carries on with its own handling of
                        // the result.
                        return false;
                    }
                }).submit();
            }
        }).start();
    }


    /**
     * Full refresh used on entering the page and on login: it updates the login panel, redraws and
     * re-pads, then, only for a logged-in user with login data, asks RecordFileManager for tasks
     * and updated user info.
     */
    private void reloadUI() {
        mainActivity.checkLoginPanel();
        bindUI();
        checkHeight();
        if(userState!=null && userState.isLogin()) {
            if(userState.getLoginData()!=null) {
                RecordFileManager.getInstance().getTask();
                RecordFileManager.getInstance().updateUserInfo(true);
            }
        }
    }

    /**
     * With a login flag and login data it fills the logged-in panel; in any other case it shows
     * the login widgets and also resets UserState to logged out with no data, so a login flag
     * without data is cleared here.
     */
    private void bindUI() {
        boolean login = userState.isLogin();
        Integer image_user = R.mipmap.ic_launcher;
        if(login && userState.getLoginData()!=null){
            // Used space is total minus free; e.g. total 1000 and free 400 give 600 used. free is
            // clamped to 0 after size has been computed.
            Long total = userState.getLoginData().getLoginData().getTotalSize();
            Long size = total-userState.getLoginData().getLoginData().getFreeSize();
            Long free = userState.getLoginData().getLoginData().getFreeSize();
            if(free<0)
                free = 0L;
            username.setText(fileManager.getUserName());
            userinfo.setTextSize(10);
            userinfo.setTextColor(ContextCompat.getColor(this.getContext(),R.color.filenameback));
            // SDK levels above 23 load the vector badge and older ones the PNG variant; the
            // not-member badge is set first and swapped below only for a current member.
            if(Build.VERSION.SDK_INT>23)
                imageVip.setImageDrawable(getResources().getDrawable(R.drawable.ic_badge_notvip));
            else
                imageVip.setImageDrawable(getResources().getDrawable(R.drawable.ic_badge_notvip_png));
            String str = "";
            // A member whose expiration time is still in the future gets the member badge and the
            // number of whole days left from getTimeDistance; anyone else sees the remaining trial
            // count.
            if(userState.getLoginData().getLoginData().getExpirationTime().after(new Date())) {
                if(Build.VERSION.SDK_INT>23)
                    imageVip.setImageDrawable(getResources().getDrawable(R.drawable.ic_badge_vip));
                else
                    imageVip.setImageDrawable(getResources().getDrawable(R.drawable.ic_badge_vip_png));
                str += "\u4f1a\u5458\u5269\u4f59 ";
                str += getTimeDistance(userState.getLoginData().getLoginData().getExpirationTime(),new Date())+" \u5929 ";
            }
            else {
                str += "\u5206\u4eab\u5269\u4f59 ";
                str += userState.getLoginData().getLoginData().getTrial()+" \u6b21  ";
            }

            // A negative used size shows only the total; otherwise the text shows used / total,
            // both formatted by ToolUtils.getMbSize.
            if(size<0)
                str += "  "+ToolUtils.getMbSize(total);
            else
                str += "  "+ToolUtils.getMbSize(size)+" / "+ToolUtils.getMbSize(total);
            userinfo.setText(str);

            btnWeixin.setVisibility(View.GONE);
            btnQQ.setVisibility(View.GONE);
            btnPhone.setVisibility(View.GONE);
            txtWeixin.setVisibility(View.GONE);
            txtQQ.setVisibility(View.GONE);
            txtPhone.setVisibility(View.GONE);
            txtInfo.setVisibility(View.GONE);
            photoImg.setVisibility(View.VISIBLE);
            username.setVisibility(View.VISIBLE);
            userinfo.setVisibility(View.VISIBLE);
            imageVip.setVisibility(View.VISIBLE);
            btnLogout.setVisibility(View.VISIBLE);
            btnEdit.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            // Percentage used, truncated to an int: 600 of 1000 gives 0.6 * 100 = 60; a total of 0
            // keeps the progress at 0.
            int progress=0;
            if(total>0)
                progress = (int)((float)size/total*100);
            progressBar.setMax(100);
            progressBar.setProgress(progress);
            // A local cover file is loaded first. Without one, the launcher icon is shown and the
            // head image URL is downloaded, but only when it is non-empty and not "user.jpg".
            File uf = fileManager.getCurrentCover();
            if(uf.exists()) {
                RequestOptions mOptions = new RequestOptions()
                        .error(R.mipmap.ic_launcher)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true);
                Glide.with(getContext()).load(uf).apply(mOptions).into(photoImg);
            }
            else {
                Glide.with(getContext()).load(image_user).into(photoImg);
                String url = UserState.getInstance(getContext()).getLoginData().getLoginData().getHeadImgUrl();
                if(!TextUtils.isEmpty(url) && !url.equals("user.jpg")) {
                    downLoadImage(getContext(),url);
                }
            }
        }
        else {
            photoImg.setVisibility(View.GONE);
            username.setVisibility(View.GONE);
            userinfo.setVisibility(View.GONE);
            imageVip.setVisibility(View.GONE);
            btnLogout.setVisibility(View.GONE);
            btnEdit.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            btnWeixin.setVisibility(View.VISIBLE);
            btnQQ.setVisibility(View.VISIBLE);
            btnPhone.setVisibility(View.VISIBLE);
            txtWeixin.setVisibility(View.VISIBLE);
            txtQQ.setVisibility(View.VISIBLE);
            txtPhone.setVisibility(View.VISIBLE);
            txtInfo.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(image_user).into(photoImg);
            userState.setLogin(false);
            userState.setLoginData(null);
        }
    }

    // whole days between the two dates, ignoring the time of day
    private long getTimeDistance(Date date1, Date date2) {
        // Both dates are moved to midnight in the default time zone before subtracting, so 23:00
        // today and 01:00 two days later count as 2 days apart.
        Calendar c = Calendar.getInstance();
        c.setTime(date1);
        c.set(Calendar.HOUR_OF_DAY, c.getMinimum(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, c.getMinimum(Calendar.MINUTE));
        c.set(Calendar.SECOND, c.getMinimum(Calendar.SECOND));
        c.set(Calendar.MILLISECOND, c.getMinimum(Calendar.MILLISECOND));

        Calendar c1 = Calendar.getInstance();
        c1.setTime(date2);
        // Calendar minimums do not depend on the date, so reading them from c also clears the time
        // fields of c1.
        c1.set(Calendar.HOUR_OF_DAY, c.getMinimum(Calendar.HOUR_OF_DAY));
        c1.set(Calendar.MINUTE, c.getMinimum(Calendar.MINUTE));
        c1.set(Calendar.SECOND, c.getMinimum(Calendar.SECOND));
        c1.set(Calendar.MILLISECOND, c.getMinimum(Calendar.MILLISECOND));
        // The absolute value makes the argument order irrelevant, and integer division drops any
        // leftover hours.
        return Math.abs((c1.getTime().getTime() - c.getTime().getTime()) / (1000 * 60 * 60 * 24));
    }

    @Override
    public void ReceiveBroadcast(String action, String data) {
        // Login runs the full reloadUI, which also fetches tasks and user info, then hides any
        // popup; logout and timeout only redraw and update the login panel; reload-state redraws
        // without touching the login panel; any other action is ignored.
        if (action.equals("ltd.onestep.jzy.ACTION_WXONLOGIN")) {
            Log.d("UserController","ReceiveBroadcast:"+action);
            reloadUI();
            mainActivity.checkLoginPanel();
            ToolUtils.hidePopView(mainActivity);
        }
        else if (action.equals("ltd.onestep.jzy.ACTION_WXONLOGINOUT")) {
            Log.d("UserController","ReceiveBroadcast:"+action);
            bindUI();
            checkHeight();
            mainActivity.checkLoginPanel();
        }
        else if(action.equals("ltd.onestep.jzy.ACTION_WXONLOGINTIMEOUT")) {
            Log.d("UserController","ReceiveBroadcast:"+action);
            bindUI();
            checkHeight();
            mainActivity.checkLoginPanel();
        }
        else if(action.equals("ltd.onestep.jzy.ACTION_RELOADSTATE")) {
            Log.d("UserController","ReceiveBroadcast:"+action+ "("+data+")");
            bindUI();
            checkHeight();
        }
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    public void onEnterControl(int c) {
        // A value of 2 refreshes at once; any other value delays the refresh by scrollAnima
        // milliseconds through postDelayed.
        if(c==2) {
            this.reloadUI();
        }
        else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    UserController.this.reloadUI();
                }
            },scrollAnima);
        }
    }

    @Override
    public void onLeaveControl() {

    }
}
