/*
 * Fills AddSubClsView's four view fields by looking up their ids in a source view, and nulls them
 * again on unbind. The one-argument constructor uses the target itself as the source, matching
 * ButterKnife.bind(this) in the view's constructor.
 */
package ltd.onestep.jzy.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import ltd.onestep.jzy.R;

public class AddSubClsView_ViewBinding implements Unbinder {
    private AddSubClsView target;

    @UiThread
    public AddSubClsView_ViewBinding(AddSubClsView target) {
        this(target, target);
    }

    @UiThread
    public AddSubClsView_ViewBinding(AddSubClsView target, View source) {
        this.target = target;

        // Each lookup fails with an exception naming the field if the id is absent or the view has
        // another type.
        target.back_btn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'back_btn'", TextView.class);
        target.addBtn = Utils.findRequiredViewAsType(source, R.id.add_btn, "field 'addBtn'", QMUIRoundButton.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.subcls_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
        target.showLayout = Utils.findRequiredViewAsType(source, R.id.input_panel, "field 'showLayout'", QMUILinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AddSubClsView target = this.target;
        // A second unbind throws, since the target reference is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.back_btn = null;
        target.addBtn = null;
        target.mRecyclerView = null;
        target.showLayout = null;
    }
}
