/*
 * Connects a ShareListFragment to its layout: construction looks up the recycler view and the
 * empty view by id and stores them in the fragment's fields, and unbind clears those fields again.
 * Each binding can be unbound only once.
 */
package ltd.onestep.jzy.fragment.user;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUIEmptyView;

import ltd.onestep.jzy.R;

public class ShareListFragment_ViewBinding implements Unbinder {
  private ShareListFragment target;

  public ShareListFragment_ViewBinding(ShareListFragment target) {
    // Passes the target itself as the root view to search, so the target must also be a View.
    this(target, target);
  }

  public ShareListFragment_ViewBinding(ShareListFragment target, View source) {
    this.target = target;

    target.recycleFileRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recycleFileRecyclerView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", QMUIEmptyView.class);
  }

  @Override
  public void unbind() {
    ShareListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycleFileRecyclerView = null;
    target.emptyView = null;
  }
}
