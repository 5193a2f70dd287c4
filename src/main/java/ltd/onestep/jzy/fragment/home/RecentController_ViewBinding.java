/*
 * Connects six views of the recent-list layout to the controller's fields by id, and clears them
 * again on unbind. Each lookup uses findRequiredViewAsType, which throws an exception naming the
 * field if the view is missing or is of another type. Unbind is meant to run once.
 */
package ltd.onestep.jzy.fragment.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUIEmptyView;

import ltd.onestep.jzy.R;

public class RecentController_ViewBinding implements Unbinder {
  private RecentController target;

  public RecentController_ViewBinding(RecentController target) {
    // The controller serves as its own view source, since it inflates its layout into itself.
    this(target, target);
  }

  public RecentController_ViewBinding(RecentController target, View source) {
    this.target = target;

    target.editBtn = Utils.findRequiredViewAsType(source, R.id.recent_edit_btn, "field 'editBtn'", TextView.class);
    target.titleTxt = Utils.findRequiredViewAsType(source, R.id.recent_title_txt, "field 'titleTxt'", TextView.class);
    target.recentFileRecyclerView = Utils.findRequiredViewAsType(source, R.id.recentrecyclerView, "field 'recentFileRecyclerView'", RecyclerView.class);
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.recent_title_layout, "field 'titleLayout'", LinearLayout.class);
    target.recycleBox = Utils.findRequiredViewAsType(source, R.id.recycleBox, "field 'recycleBox'", RelativeLayout.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", QMUIEmptyView.class);
  }

  @Override
  public void unbind() {
    RecentController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a second unbind hits the check above and throws.
    this.target = null;

    target.editBtn = null;
    target.titleTxt = null;
    target.recentFileRecyclerView = null;
    target.titleLayout = null;
    target.recycleBox = null;
    target.emptyView = null;
  }
}
