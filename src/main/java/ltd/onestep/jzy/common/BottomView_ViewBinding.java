/*
 * Binds both BottomView buttons by id from the source view into the target's fields, throwing if
 * either is missing. unbind nulls the fields and the target, and a second call throws
 * IllegalStateException.
 */
package ltd.onestep.jzy.common;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ltd.onestep.jzy.R;

public class BottomView_ViewBinding implements Unbinder {
  private BottomView target;

  public BottomView_ViewBinding(BottomView target) {
    this(target, target);
  }

  public BottomView_ViewBinding(BottomView target, View source) {
    this.target = target;

    target.leftBtn = Utils.findRequiredViewAsType(source, R.id.left_btn, "field 'leftBtn'", Button.class);
    target.rightBtn = Utils.findRequiredViewAsType(source, R.id.right_btn, "field 'rightBtn'", Button.class);
  }

  @Override
  public void unbind() {
    BottomView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.leftBtn = null;
    target.rightBtn = null;
  }
}
