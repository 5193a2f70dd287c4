/*
 * Links four fields of AddRootClsView to the child views with matching ids: a back TextView, an
 * add button, a RecyclerView and the panel layout. unbind sets them back to null. Each lookup is
 * required, so a missing id or the wrong view type fails at construction with the field name.
 */
package ltd.onestep.jzy.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import ltd.onestep.jzy.R;

public class AddRootClsView_ViewBinding implements Unbinder {
  private AddRootClsView target;

  public AddRootClsView_ViewBinding(AddRootClsView target) {
    this(target, target);
  }

  public AddRootClsView_ViewBinding(AddRootClsView target, View source) {
    this.target = target;

    target.back_btn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'back_btn'", TextView.class);
    target.addBtn = Utils.findRequiredViewAsType(source, R.id.add_btn, "field 'addBtn'", QMUIRoundButton.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.subcls_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.showLayout = Utils.findRequiredViewAsType(source, R.id.input_panel, "field 'showLayout'", QMUILinearLayout.class);
  }

  @Override
  public void unbind() {
    AddRootClsView target = this.target;
    // Because target is set to null on the first call, any second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back_btn = null;
    target.addBtn = null;
    target.mRecyclerView = null;
    target.showLayout = null;
  }
}
