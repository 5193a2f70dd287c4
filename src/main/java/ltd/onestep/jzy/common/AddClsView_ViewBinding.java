/*
 * Links AddClsView's six view fields, covering the panel, top bar, close and add buttons, name
 * field and color radio group, to the child views with matching ids. unbind sets all of them back
 * to null. The one-argument constructor searches the target itself, and the two-argument one
 * searches the given source view. Each lookup is required, so a missing id or a mismatched view
 * type fails with an error naming the field.
 */
package ltd.onestep.jzy.common;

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

public class AddClsView_ViewBinding implements Unbinder {
  private AddClsView target;

  public AddClsView_ViewBinding(AddClsView target) {
    this(target, target);
  }

  public AddClsView_ViewBinding(AddClsView target, View source) {
    this.target = target;

    target.showLayout = Utils.findRequiredViewAsType(source, R.id.input_panel, "field 'showLayout'", QMUILinearLayout.class);
    target.toplayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'toplayout'", LinearLayout.class);
    target.closeBtn = Utils.findRequiredViewAsType(source, R.id.close_btn, "field 'closeBtn'", ImageButton.class);
    target.addBtn = Utils.findRequiredViewAsType(source, R.id.add_btn, "field 'addBtn'", QMUIRoundButton.class);
    target.clsEdit = Utils.findRequiredViewAsType(source, R.id.edit_cls_name, "field 'clsEdit'", EditText.class);
    target.color_check = Utils.findRequiredViewAsType(source, R.id.color_check, "field 'color_check'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    AddClsView target = this.target;
    // Because target is set to null on the first call, any second unbind throws an
    // IllegalStateException.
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
