/*
 * Binds the five view fields of SearchController: the constructor finds each one by id under a
 * source view and assigns it, and unbind clears them again.
 */
package ltd.onestep.jzy.fragment.home;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUIEmptyView;

import ltd.onestep.jzy.R;

public class SearchController_ViewBinding implements Unbinder {
    private SearchController target;

    /**
     * Uses the controller itself as the view to search for the ids.
     */
    public SearchController_ViewBinding(SearchController target) {
        this(target, target);
    }

    public SearchController_ViewBinding(SearchController target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if a view with that id is missing or has the wrong type,
        // so the layout must contain all five views.
        target.titleTxt = Utils.findRequiredViewAsType(source, R.id.search_title_txt, "field 'titleTxt'", TextView.class);
        target.searchView = Utils.findRequiredViewAsType(source, R.id.edit_query, "field 'searchView'", SearchView.class);
        target.searchRecycleView = Utils.findRequiredViewAsType(source, R.id.searchrecyclerView, "field 'searchRecycleView'", RecyclerView.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", QMUIEmptyView.class);
        target.recycleBox = Utils.findRequiredViewAsType(source, R.id.recycleBox, "field 'recycleBox'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        SearchController target = this.target;
        // A second unbind throws, because the first one cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleTxt = null;
        target.searchView = null;
        target.searchRecycleView = null;
        target.emptyView = null;
        target.recycleBox = null;
    }
}
