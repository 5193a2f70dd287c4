/*
 * Assigns the five view fields of an AgreementView from the children with matching ids inside a
 * source view, and clears them again on unbind.
 */
package ltd.onestep.jzy.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;

import ltd.onestep.jzy.R;

public class AgreementView_ViewBinding implements Unbinder {
  private AgreementView target;

  @UiThread
  public AgreementView_ViewBinding(AgreementView target) {
    // The target serves as its own source, so the lookups run among its own children.
    this(target, target);
  }

  @UiThread
  public AgreementView_ViewBinding(AgreementView target, View source) {
    this.target = target;

    // Each lookup fails when the id is missing or the view has another type, and the error message
    // names the field.
    target.showLayout = Utils.findRequiredViewAsType(source, R.id.input_panel, "field 'showLayout'", QMUILinearLayout.class);
    target.txtInfo = Utils.findRequiredViewAsType(source, R.id.txtInfo, "field 'txtInfo'", QMUISpanTouchFixTextView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    target.btnNO = Utils.findRequiredViewAsType(source, R.id.btnNO, "field 'btnNO'", QMUIRoundButton.class);
    target.btnYES = Utils.findRequiredViewAsType(source, R.id.btnYES, "field 'btnYES'", QMUIRoundButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AgreementView target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the target's references to its child views.
    target.showLayout = null;
    target.txtInfo = null;
    target.txtTitle = null;
    target.btnNO = null;
    target.btnYES = null;
  }
}
