/*
 * Wires the views of a FiledetailFragment's inflated layout into that fragment's fields and later
 * clears them. The constructor looks up each view by its layout id in the given root view and
 * assigns it, so it must run after the layout is inflated. unbind() reverses this by nulling the
 * same fields, and it can be called only once per binding.
 */
package ltd.onestep.jzy.fragment.classify;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUICollapsingTopBarLayout;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import ltd.onestep.jzy.R;

public class FiledetailFragment_ViewBinding implements Unbinder {
  /**
   * Kept so unbind() knows which fragment's fields to clear; null means the bindings have already
   * been released.
   */
  private FiledetailFragment target;

  public FiledetailFragment_ViewBinding(FiledetailFragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception that names the quoted field if the id is absent from the
    // source view or has an incompatible type, so a layout change shows up at bind time.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mCollapsingTopBarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_topbar_layout, "field 'mCollapsingTopBarLayout'", QMUICollapsingTopBarLayout.class);
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.subList = Utils.findRequiredViewAsType(source, R.id.subcls_list, "field 'subList'", QMUIRoundButton.class);
    target.photoImg = Utils.findRequiredViewAsType(source, R.id.photo_img2, "field 'photoImg'", QMUIRadiusImageView.class);
    target.coverImg = Utils.findRequiredViewAsType(source, R.id.cover_img, "field 'coverImg'", ImageView.class);
    target.editPanel = Utils.findRequiredViewAsType(source, R.id.edit_panel, "field 'editPanel'", RelativeLayout.class);
    target.shareBtn = Utils.findRequiredViewAsType(source, R.id.share_btn, "field 'shareBtn'", Button.class);
    target.deleteBtn = Utils.findRequiredViewAsType(source, R.id.delete_btn, "field 'deleteBtn'", Button.class);
  }

  @Override
  public void unbind() {
    FiledetailFragment target = this.target;
    // A second unbind() call throws here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so any later call sees null and
    // stops at the check above.
    this.target = null;

    target.mRecyclerView = null;
    target.mCollapsingTopBarLayout = null;
    target.mTopBar = null;
    target.subList = null;
    target.photoImg = null;
    target.coverImg = null;
    target.editPanel = null;
    target.shareBtn = null;
    target.deleteBtn = null;
  }
}
