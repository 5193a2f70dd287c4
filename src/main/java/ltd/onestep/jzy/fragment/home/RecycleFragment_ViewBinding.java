/*
 * ButterKnife binding: the constructor looks up the three required views by id in the inflated
 * layout and assigns them to the fragment's fields. unbind nulls those fields and clears the
 * stored target.
 */
package ltd.onestep.jzy.fragment.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBar;

import ltd.onestep.jzy.R;

public class RecycleFragment_ViewBinding implements Unbinder {
  private RecycleFragment target;

  public RecycleFragment_ViewBinding(RecycleFragment target, View source) {
    this.target = target;

    target.recycleFileRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerecyclerView, "field 'recycleFileRecyclerView'", RecyclerView.class);
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", QMUIEmptyView.class);
  }

  @Override
  public void unbind() {
    RecycleFragment target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycleFileRecyclerView = null;
    target.mTopBar = null;
    target.emptyView = null;
  }
}
