/*
 * A settings screen with one switch that shows or hides a floating screen-record window and stores
 * that choice under the "switch_rec_screen" preference. onCreateView inflates the layout, binds
 * the views, then sets up the top bar and the switch. When the switch is turned on and the record
 * service instance exists, the request goes through openFloat, which checks the overlay permission
 * first. When it is turned off, any floating window is removed and false is stored.
 */
package ltd.onestep.jzy.fragment.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.widget.QMUITopBar;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.base.BaseFragment;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.common.SharePreferenceUtils;
import ltd.onestep.jzy.services.ScreenRecordFloatWinService;

public class SetFragment extends BaseFragment {
    QMUITopBar mTopBar;
    Switch      switchRecScreen;

    /**
     * Request code that tags the overlay-permission settings request started in openFloat.
     */
    public static final int OVERLAY_PERMISSION_RESULT_CODE = 9;

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_set, null);
        // Binding fills mTopBar and switchRecScreen, which initTopBar and initUI dereference, so
        // it must come first.
        ButterKnife.bind(this, view);

        initTopBar();
        initUI();

        return view;
    }

    @Override
    public void onResume(){
        // Each time the screen resumes, the host is cast to MainActivity so it can refresh its
        // login panel; any other host activity would throw ClassCastException.
        super.onResume();
        ((MainActivity)getActivity()).checkLoginPanel();
    }

    private void initTopBar() {
        mTopBar.removeCenterViewAndTitleView();
        mTopBar.setTitle(R.string.set);
        mTopBar.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        mTopBar.addLeftImageButton(R.drawable.ic_navigate_before_orange, R.id.qmui_topbar_item_left_back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popBackStack();
                    }
                });
    }

    private void  initUI(){
        // The default of true means the switch starts checked when nothing has been stored yet.
        boolean switchStatus = SharePreferenceUtils.getBoolean("switch_rec_screen", true);

        // The state is set before the listener is attached, so restoring it neither rewrites the
        // preference nor opens a window.
        switchRecScreen.setChecked(switchStatus);
        switchRecScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //打开显示前需要判断权限，否则崩溃。
                    if (ScreenRecordFloatWinService.mInstance != null) {
                        // With the service running, openFloat decides whether the window can
                        // appear now; without it, only the choice is saved.
                        openFloat();
                    } else {
                        SharePreferenceUtils.putBoolean("switch_rec_screen", true);
                    }
                } else {
                    //关闭隐藏
                    if (ScreenRecordFloatWinService.mInstance != null) {
                        // The window is removed only when the service exists, but false is stored
                        // either way.
                        ScreenRecordFloatWinService.mInstance.removeFloatWindow();
                    }
                    SharePreferenceUtils.putBoolean("switch_rec_screen", false);

                }

            }
        });
    }
    /**
     * Requires ScreenRecordFloatWinService.mInstance to be non-null, since it is dereferenced when
     * permission is already held.
     */
    private void openFloat() {
        //6.0及以上需要动态申请权限
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(getActivity())){
            ScreenRecordFloatWinService.mInstance.addFloatWindow();

            SharePreferenceUtils.putBoolean("switch_rec_screen", true);
        } else {
            // Unchecking re-enters the listener with false, which stores false; the user must flip
            // the switch again after granting permission in system settings.
            switchRecScreen.setChecked(false);

            startActivityForResult(new Intent( Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getActivity().getPackageName())), OVERLAY_PERMISSION_RESULT_CODE);
            Log.i("ybyAndroid", "打开应用设置悬浮窗权限" + getActivity().getPackageName());
        }



    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Answers true to the base class's drag-back query, while ShareFragment answers false.
     */
    @Override
    protected boolean canDragBack() {
        return true;
    }
}
