/*
 * Attaches SetFragment's top bar and record-screen switch to views in the inflated layout by id,
 * and clears them on unbind. A missing id or wrong view class throws at bind time.
 */
package ltd.onestep.jzy.fragment.user;

import android.view.View;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBar;

import ltd.onestep.jzy.R;

public class SetFragment_ViewBinding implements Unbinder {
  private SetFragment target;

  public SetFragment_ViewBinding(SetFragment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.switchRecScreen = Utils.findRequiredViewAsType(source, R.id.switch_rec_screen, "field 'switchRecScreen'", Switch.class);
  }

  @Override
  public void unbind() {
    SetFragment target = this.target;
    // A second unbind throws; the target is dropped before its fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.switchRecScreen = null;
  }
}
