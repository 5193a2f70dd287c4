/*
 * ButterKnife binding for IndexController. The constructor finds five views by id under the source
 * view, checks their types and assigns them to the controller's fields. unbind nulls those fields
 * and can run once.
 */
package ltd.onestep.jzy.fragment.home;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ltd.onestep.jzy.R;

public class IndexController_ViewBinding implements Unbinder {
  private IndexController target;

  @UiThread
  public IndexController_ViewBinding(IndexController target) {
    // The controller is itself a View, so it serves as its own search root.
    this(target, target);
  }

  @UiThread
  public IndexController_ViewBinding(IndexController target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing or the view has another type. The field
    // name is used in that error message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.txtCls = Utils.findRequiredViewAsType(source, R.id.clsname, "field 'txtCls'", TextView.class);
    target.addbtn = Utils.findRequiredViewAsType(source, R.id.add_btn, "field 'addbtn'", ImageButton.class);
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.home_title_layout, "field 'titleLayout'", LinearLayout.class);
    target.addClsbtn = Utils.findRequiredViewAsType(source, R.id.add_cls_btn, "field 'addClsbtn'", ImageButton.class);
  }

  @Override
  public void unbind() {
    IndexController target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.txtCls = null;
    target.addbtn = null;
    target.titleLayout = null;
    target.addClsbtn = null;
  }
}
