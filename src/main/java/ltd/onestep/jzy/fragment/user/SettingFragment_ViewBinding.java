/*
 * Attaches SettingFragment's seven view fields to ids in the setting layout: the top bar, the
 * checkbox, three text views, the sync button and the loading view. It nulls all seven on unbind.
 * Each lookup is required, so the layout must contain every id with a matching view class, or
 * binding throws. The lookup names the field, so the failure message shows which view was not
 * found.
 */
package ltd.onestep.jzy.fragment.user;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUILoadingView;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import ltd.onestep.jzy.R;

public class SettingFragment_ViewBinding implements Unbinder {
  private SettingFragment target;

  /**
   * Runs while onCreateView binds, so every field is set before that method attaches listeners or
   * calls reloadUI.
   */
  public SettingFragment_ViewBinding(SettingFragment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'mCheckBox'", CheckBox.class);
    target.mTextLastSync = Utils.findRequiredViewAsType(source, R.id.txt_last_sync, "field 'mTextLastSync'", TextView.class);
    target.mTextFileNumber = Utils.findRequiredViewAsType(source, R.id.txt_file, "field 'mTextFileNumber'", TextView.class);
    target.mTextFreeSize = Utils.findRequiredViewAsType(source, R.id.txt_free, "field 'mTextFreeSize'", TextView.class);
    target.mBtnSync = Utils.findRequiredViewAsType(source, R.id.btn_sync, "field 'mBtnSync'", QMUIRoundButton.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loadView, "field 'loadingView'", QMUILoadingView.class);
  }

  @Override
  public void unbind() {
    SettingFragment target = this.target;
    // Refuses a second unbind instead of silently nulling again; the target reference is cleared
    // first so the binding no longer holds the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mCheckBox = null;
    target.mTextLastSync = null;
    target.mTextFileNumber = null;
    target.mTextFreeSize = null;
    target.mBtnSync = null;
    target.loadingView = null;
  }
}
