/*
 * Fills the view fields of an EditUesrinfoView by looking up each resource id in a source view,
 * and clears those fields again on unbind(). Each field is assigned from exactly one id, checked
 * against the field's expected type.
 */
package ltd.onestep.jzy.common;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import ltd.onestep.jzy.R;

public class EditUesrinfoView_ViewBinding implements Unbinder {
  private EditUesrinfoView target;

  public EditUesrinfoView_ViewBinding(EditUesrinfoView target) {
    // Uses the target view itself as the tree to search, which is the form ButterKnife.bind(this)
    // relies on.
    this(target, target);
  }

  public EditUesrinfoView_ViewBinding(EditUesrinfoView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong type, and names
    // the quoted field in the message.
    target.photoImg = Utils.findRequiredViewAsType(source, R.id.photo_img, "field 'photoImg'", QMUIRadiusImageView.class
    );
    target.nameEdit = Utils.findRequiredViewAsType(source, R.id.name_edit, "field 'nameEdit'", EditText.class);
    target.phoneEdit = Utils.findRequiredViewAsType(source, R.id.phone_edit, "field 'phoneEdit'", EditText.class);
    target.emailEdit = Utils.findRequiredViewAsType(source, R.id.email_edit, "field 'emailEdit'", EditText.class);
    target.addEdit = Utils.findRequiredViewAsType(source, R.id.add_edit, "field 'addEdit'", EditText.class);
    target.showLayout = Utils.findRequiredViewAsType(source, R.id.input_panel, "field 'showLayout'", QMUILinearLayout
            .class);
    target.finishBtn = Utils.findRequiredViewAsType(source, R.id.finish_btn, "field 'finishBtn'", Button.class);
    target.closeBtn = Utils.findRequiredViewAsType(source, R.id.close_btn, "field 'closeBtn'", Button.class);
    target.curVersion = Utils.findRequiredViewAsType(source, R.id.txt_cur_version, "field 'curVersion'", TextView
            .class);
  }

  @Override
  public void unbind() {
    EditUesrinfoView target = this.target;
    // unbind() works only once; a second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binder drops its reference first, then nulls every bound field, so the views are no
    // longer held through the target.
    this.target = null;

    target.photoImg = null;
    target.nameEdit = null;
    target.phoneEdit = null;
    target.emailEdit = null;
    target.addEdit = null;
    target.showLayout = null;
    target.finishBtn = null;
    target.closeBtn = null;
    target.curVersion = null;
  }
}
