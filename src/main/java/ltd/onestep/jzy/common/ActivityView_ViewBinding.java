/*
 * Links ActivityView's seven view fields to the child views with matching ids, and clears them
 * again on unbind. The one-argument constructor searches the target itself, while the two-argument
 * one searches any given source view. Each lookup is required, so a missing id or a view of the
 * wrong type stops construction with an error that names the field.
 */
package ltd.onestep.jzy.common;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.layout.QMUILinearLayout;

import ltd.onestep.jzy.R;

public class ActivityView_ViewBinding implements Unbinder {
  private ActivityView target;

  public ActivityView_ViewBinding(ActivityView target) {
    this(target, target);
  }

  public ActivityView_ViewBinding(ActivityView target, View source) {
    this.target = target;

    target.showLayout = Utils.findRequiredViewAsType(source, R.id.input_panel, "field 'showLayout'", QMUILinearLayout.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    target.btnBegin = Utils.findRequiredViewAsType(source, R.id.btnBegin, "field 'btnBegin'", Button.class);
    target.btnClose = Utils.findRequiredViewAsType(source, R.id.btnClose, "field 'btnClose'", ImageView.class);
    target.txtInfo = Utils.findRequiredViewAsType(source, R.id.txtInfo, "field 'txtInfo'", TextView.class);
    target.txtInfo2 = Utils.findRequiredViewAsType(source, R.id.txtInfo2, "field 'txtInfo2'", TextView.class);
    target.txtDate = Utils.findRequiredViewAsType(source, R.id.txtDate, "field 'txtDate'", TextView.class);
  }

  @Override
  public void unbind() {
    ActivityView target = this.target;
    // Because target is set to null on the first call, a second unbind throws instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.showLayout = null;
    target.txtTitle = null;
    target.btnBegin = null;
    target.btnClose = null;
    target.txtInfo = null;
    target.txtInfo2 = null;
    target.txtDate = null;
  }
}
