/*
 * Binds EditRootClsView's five @BindView fields to views found by id, and nulls them on unbind.
 * The one-argument constructor searches the view itself, which suits a view that inflated its
 * layout into itself.
 */
package ltd.onestep.jzy.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import ltd.onestep.jzy.R;

public class EditRootClsView_ViewBinding implements Unbinder {
  private EditRootClsView target;

  @UiThread
  public EditRootClsView_ViewBinding(EditRootClsView target) {
    this(target, target);
  }

  @UiThread
  public EditRootClsView_ViewBinding(EditRootClsView target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the found view has another type, naming the field
    // in the error.
    target.photoImg = Utils.findRequiredViewAsType(source, R.id.photo_img, "field 'photoImg'", QMUIRadiusImageView.class);
    target.nameEdit = Utils.findRequiredViewAsType(source, R.id.name_edit, "field 'nameEdit'", EditText.class);
    target.showLayout = Utils.findRequiredViewAsType(source, R.id.input_panel, "field 'showLayout'", QMUILinearLayout.class);
    target.finishBtn = Utils.findRequiredViewAsType(source, R.id.finish_btn, "field 'finishBtn'", Button.class);
    target.closeBtn = Utils.findRequiredViewAsType(source, R.id.close_btn, "field 'closeBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditRootClsView target = this.target;
    // A second unbind throws, because the first one cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photoImg = null;
    target.nameEdit = null;
    target.showLayout = null;
    target.finishBtn = null;
    target.closeBtn = null;
  }
}
