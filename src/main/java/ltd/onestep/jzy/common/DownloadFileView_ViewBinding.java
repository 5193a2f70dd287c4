/*
 * Binds DownloadFileView's six @BindView fields to views found by id, and clears them on unbind.
 * The one-argument constructor uses the view itself as the search root, which suits a view that
 * inflated its layout into itself before binding.
 */
package ltd.onestep.jzy.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import ltd.onestep.jzy.R;

public class DownloadFileView_ViewBinding implements Unbinder {
  private DownloadFileView target;

  @UiThread
  public DownloadFileView_ViewBinding(DownloadFileView target) {
    this(target, target);
  }

  @UiThread
  public DownloadFileView_ViewBinding(DownloadFileView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing under source or the view has a different
    // type. The quoted field name is used in that error message.
    target.showLayout = Utils.findRequiredViewAsType(source, R.id.input_panel, "field 'showLayout'", QMUILinearLayout.class);
    target.toplayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'toplayout'", LinearLayout.class);
    target.closeBtn = Utils.findRequiredViewAsType(source, R.id.close_btn, "field 'closeBtn'", ImageButton.class);
    target.addBtn = Utils.findRequiredViewAsType(source, R.id.add_btn, "field 'addBtn'", QMUIRoundButton.class);
    target.clsEdit = Utils.findRequiredViewAsType(source, R.id.edit_cls_name, "field 'clsEdit'", EditText.class);
    target.color_check = Utils.findRequiredViewAsType(source, R.id.color_check, "field 'color_check'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DownloadFileView target = this.target;
    // A second unbind throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.showLayout = null;
    target.toplayout = null;
    target.closeBtn = null;
    target.addBtn = null;
    target.clsEdit = null;
    target.color_check = null;
  }
}
