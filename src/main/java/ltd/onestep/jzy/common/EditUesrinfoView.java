/*
 * Shows a full-screen overlay panel for editing the stored user profile (name, phone, email,
 * address) and the cover photo, and saves the changes locally and, when logged in, to the server.
 * The constructor inflates and binds the views, loads the current cover and wires the buttons.
 * Show() attaches the view to the Activity's decor view, slides the panel in and loads the profile
 * from RecordFileManager. The finish button or the Done key on the address field writes the
 * profile back, tells the listener about the new name, posts it to the server if possible, and
 * then calls Hide(). Hide() slides the panel out and detaches the view. Show() must run before
 * saving, because it is the only place that sets userinfo, and the Context must be an Activity for
 * Show() and Hide() to work.
 */
package ltd.onestep.jzy.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDirection;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import java.io.File;
import java.util.HashMap;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.activity.PlayActivity;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.config.Constants;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Userinfo;
import ltd.onestep.jzy.networks.HttpHelper;
import ltd.onestep.jzy.userprofile.UserState;

/**
 * Implements OnImageSelectedListener so that MainActivity or PlayActivity can hand the picked
 * image back to OnSelectedImg.
 */
public class EditUesrinfoView extends LinearLayout implements MainActivity.OnImageSelectedListener {

    @BindView(R.id.photo_img) QMUIRadiusImageView photoImg;
    @BindView(R.id.name_edit) EditText nameEdit;
    @BindView(R.id.phone_edit) EditText phoneEdit;
    @BindView(R.id.email_edit) EditText emailEdit;
    @BindView(R.id.add_edit) EditText addEdit;
    @BindView(R.id.input_panel) QMUILinearLayout showLayout;
    @BindView(R.id.finish_btn) Button finishBtn;
    @BindView(R.id.close_btn) Button closeBtn;

    @BindView(R.id.txt_cur_version) TextView curVersion;

    private RecordFileManager fileManager;
    private Userinfo userinfo;

    /**
     * With both Glide caches off, the cover is read from disk on every load, so a new image
     * written to the same file path shows up instead of an older cached copy.
     */
    private RequestOptions noCacheOptions = RequestOptions.centerCropTransform()
            .diskCacheStrategy(DiskCacheStrategy.NONE) // 禁止Glide磁盘缓存
            .skipMemoryCache(true); // 禁止Glide内存缓存

    /**
     * OnUerImgChanged receives the picked file and returns the file that should be displayed.
     * OnUsernameChanged is called only with a non-empty name.
     */
    public interface OnEditUserListener {
        File OnUerImgChanged(File file);
        void OnUsernameChanged(String username);
    }

    private OnEditUserListener listener;

    public EditUesrinfoView(Context context, OnEditUserListener listener) {
        super(context);
        this.listener = listener;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the layout's children to this LinearLayout, so the ids
        // exist before ButterKnife.bind looks them up.
        inflater.inflate(R.layout.userinfo_edit_layout, this);
        ButterKnife.bind(this);
        finishBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 保存userinfo
                String name = nameEdit.getText().toString();
                String phone = phoneEdit.getText().toString();
                String email = emailEdit.getText().toString();
                String add = addEdit.getText().toString();

                // An empty name skips the listener, but the empty string is still stored on
                // userinfo below.
                if (!TextUtils.isEmpty(name)) {
                    listener.OnUsernameChanged(name);
                }
                // Relies on Show() having filled userinfo, either from storage or with defaults.
                userinfo.setName(name);
                userinfo.setAddress(add);
                userinfo.setPhone(phone);
                userinfo.setEmail(email);

                fileManager.writeUserinfo(userinfo);

                // The local write above happens in every case. The server update is sent only for
                // a logged-in user with a non-empty UnionID, and its result is only logged, so a
                // failed request leaves local and remote data different.
                UserState userState = UserState.getInstance(getContext());
                if (userState.isLogin()) {
                    String uid = userState.getLoginData().getLoginData().getUnionID();
                    if (!TextUtils.isEmpty(uid)) {
                        HashMap<String, String> params = userState.getBaseParm();
                        params.put("NickName", name);
                        params.put("Email", email);
                        params.put("Address", add);
                        params.put("Phone", phone);
                        params.put("UnionID", uid);

                        HttpHelper.getInstance().postAsyncRequest(Constants.UPDATE_USERINFO_URL, params, new
                                HttpHelper.HttpRequestListener() {

                                    @Override
                                    public void onSuccess(String responseBody) {
                                        Log.i("EditUserinfoView", "editUserInfo:" + responseBody);
                                    }

                                    @Override
                                    public void onFailure(Exception error) {
                                        Log.e("EditUserinfoView", "editUserInfo error:", error);
                                    }
                                }, null, getContext());

                    } else {
                        Log.e("EditUserinfoView", "editUserInfo error:不正确的UID");
                    }
                }

                // 隐藏界面
                Hide();
            }
        });
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Hide();
            }
        });

        // 初始化显示内容
        fileManager = RecordFileManager.getInstance();
        File imgFile = fileManager.getCurrentCover();
        // If no cover file exists yet, the round launcher icon is shown instead.
        if (imgFile.exists()) {
            Glide.with(getContext()).load(imgFile)
                    .apply(noCacheOptions)
                    .into(photoImg);
        } else {
            Glide.with(getContext()).load(R.mipmap.ic_launcher_round)
                    .apply(noCacheOptions)
                    .into(photoImg);
        }

        photoImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only these two activities offer the picture chooser; with any other context,
                // tapping the photo does nothing.
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).showChoosePicDialog(EditUesrinfoView.this);
                } else if(getContext() instanceof PlayActivity){
                    ((PlayActivity) getContext()).showChoosePicDialog(EditUesrinfoView.this);
                }
            }
        });
        nameEdit.setFocusable(true);

        addEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the last field hides the keyboard and then goes through the same save
                // path as the finish button. Returning false lets the default editor action run as
                // well.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    finishBtn.callOnClick();
                }
                return false;
            }
        });

    }

    @Override
    public void OnSelectedImg(File file) {
        // The displayed image is whatever file the listener returns, not necessarily the file that
        // was picked.
        File target = listener.OnUerImgChanged(file);
        // 更新用户界面
        Glide.with(getContext()).load(target)
                .apply(noCacheOptions)
                .into(photoImg);
    }

    public void Show() {
        this.setId(R.id.pop_view);
        ViewGroup decorView = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        // addView throws if the view already has a parent, so any earlier parent is detached
        // first, which makes repeated Show() calls possible.
        if (this.getParent() != null) {
            ((ViewGroup) this.getParent()).removeView(this);
        }
        decorView.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        decorView.bringChildToFront(this);

        // The panel slides up from the bottom over 300 ms; the animation callbacks do nothing.
        QMUIViewHelper.slideIn(showLayout, 300, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }, true, QMUIDirection.BOTTOM_TO_TOP);
        // 初始化用户信息
        userinfo = fileManager.getUserinfo();
        if (userinfo != null) {
            nameEdit.setText(userinfo.getName());
            emailEdit.setText(userinfo.getEmail());
            phoneEdit.setText(userinfo.getPhone());
            addEdit.setText(userinfo.getAddress());
        } else {
            // 初始化用户数据
            userinfo = new Userinfo();
            // 初始化所有字段为缺省值
            userinfo.setRole(0);
            userinfo.setSex(0);
            userinfo.setName("未命名");
            userinfo.setToken("");
            userinfo.setOpenid("");
            userinfo.setExpires("");
            userinfo.setEmail("");
            userinfo.setPhone("");
            userinfo.setAddress("");
        }
        // 设置版本信息
        PackageManager packageManager = getContext().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Shows the version name and code from the app's own package. If the lookup fails, the
            // error is only printed and the label keeps its previous text.
            packageInfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);
            // 显示版本号
            curVersion.setText(getResources().getString(R.string.cur_version, packageInfo.versionName, packageInfo
                    .versionCode));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Hide() {

        // The view stays attached for the 300 ms slide-down and is removed from the decor view
        // only when the animation ends.
        QMUIViewHelper.slideOut(showLayout, 300, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ViewGroup decorView = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
                decorView.removeView(EditUesrinfoView.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }, true, QMUIDirection.TOP_TO_BOTTOM);
    }


}
