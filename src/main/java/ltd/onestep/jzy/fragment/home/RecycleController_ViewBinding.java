/*
 * Binds RecycleController's four view fields to child views by id and clears them on unbind. The
 * controller is itself a view, so the one-argument constructor searches the controller as its own
 * root. Every lookup is required, so a missing id or a view of another type makes construction
 * fail.
 */
package ltd.onestep.jzy.fragment.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ltd.onestep.jzy.R;

public class RecycleController_ViewBinding implements Unbinder {
  private RecycleController target;

  @UiThread
  public RecycleController_ViewBinding(RecycleController target) {
    this(target, target);
  }

  @UiThread
  public RecycleController_ViewBinding(RecycleController target, View source) {
    this.target = target;

    target.editBtn = Utils.findRequiredViewAsType(source, R.id.recycle_edit_btn, "field 'editBtn'", TextView.class);
    target.titleTxt = Utils.findRequiredViewAsType(source, R.id.recycle_title_txt, "field 'titleTxt'", TextView.class);
    target.recycleFileRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerecyclerView, "field 'recycleFileRecyclerView'", RecyclerView.class);
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.recycle_title_layout, "field 'titleLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecycleController target = this.target;
    // Unbind may run only once: after the first call target is null, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editBtn = null;
    target.titleTxt = null;
    target.recycleFileRecyclerView = null;
    target.titleLayout = null;
  }
}
