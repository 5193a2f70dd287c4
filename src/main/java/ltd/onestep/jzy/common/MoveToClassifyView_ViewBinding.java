/*
 * Connects MoveToClassifyView's five view fields to the views with matching ids in its inflated
 * layout, and clears them again on unbind.
 */
package ltd.onestep.jzy.common;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBar;

import ltd.onestep.jzy.R;

public class MoveToClassifyView_ViewBinding implements Unbinder
{

    private MoveToClassifyView target;

    /**
     * The view is both the target and the lookup root, because it inflated its layout into itself.
     */
    public MoveToClassifyView_ViewBinding(MoveToClassifyView target)
    {
        this(target, target);
    }

    public MoveToClassifyView_ViewBinding(MoveToClassifyView target, View source)
    {
        this.target = target;

        // findRequiredViewAsType throws if an id is missing or its view has another type, so a
        // layout mismatch shows up when the view is bound.
        target.clsTopbar = Utils.findRequiredViewAsType(source, R.id.cls_topBar, "field 'clsTopbar'", QMUITopBar.class);
        target.subclsTopbar = Utils.findRequiredViewAsType(source, R.id.sub_cls_topBar, "field 'subclsTopbar'", QMUITopBar.class);
        target.contentlayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentlayout'", ConstraintLayout.class);
        target.clsRecyclerview = Utils.findRequiredViewAsType(source, R.id.cls_recyclerView, "field 'clsRecyclerview'", RecyclerView.class);
        target.subclsRecyclerview = Utils.findRequiredViewAsType(source, R.id.sub_cls_recyclerView, "field 'subclsRecyclerview'", RecyclerView.class);

    }

    @Override
    public void unbind()
    {
        MoveToClassifyView target = this.target;
        // A second unbind call throws, because target has already been set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.clsTopbar = null;
        target.subclsTopbar = null;
        target.contentlayout = null;
        target.clsRecyclerview = null;
        target.subclsRecyclerview = null;
    }
}
