/*
 * Binds SendCodeView's seven view fields by looking up their layout ids in a source view, and
 * clears them again in unbind. Construction must happen after the layout is inflated into the
 * source, and unbind can run only once.
 */
package ltd.onestep.jzy.common;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import ltd.onestep.jzy.R;

public class SendCodeView_ViewBinding implements Unbinder {
  private SendCodeView target;

  @UiThread
  public SendCodeView_ViewBinding(SendCodeView target) {
    // With one argument, the target view is itself the view searched for the ids.
    this(target, target);
  }

  @UiThread
  public SendCodeView_ViewBinding(SendCodeView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, and the
    // quoted field name appears in that error.
    target.showLayout = Utils.findRequiredViewAsType(source, R.id.input_panel, "field 'showLayout'", QMUILinearLayout.class);
    target.toplayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'toplayout'", LinearLayout.class);
    target.closeBtn = Utils.findRequiredViewAsType(source, R.id.close_btn, "field 'closeBtn'", ImageButton.class);
    target.sendBtn = Utils.findRequiredViewAsType(source, R.id.send_btn, "field 'sendBtn'", QMUIRoundButton.class);
    target.codeBtn = Utils.findRequiredViewAsType(source, R.id.btn_code, "field 'codeBtn'", QMUIRoundButton.class);
    target.phoneEdit = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'phoneEdit'", EditText.class);
    target.codeEdit = Utils.findRequiredViewAsType(source, R.id.edit_code, "field 'codeEdit'", EditText.class);
  }

  @Override
  public void unbind() {
    SendCodeView target = this.target;
    // target is set to null just below, so a second unbind call fails here with
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.showLayout = null;
    target.toplayout = null;
    target.closeBtn = null;
    target.sendBtn = null;
    target.codeBtn = null;
    target.phoneEdit = null;
    target.codeEdit = null;
  }
}
