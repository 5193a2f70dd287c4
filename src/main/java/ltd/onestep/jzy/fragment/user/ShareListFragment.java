/*
 * A FrameLayout page that lists shares in a RecyclerView, with an empty-state view when there are
 * none. The constructor inflates share_layout into this view, binds the child views and builds an
 * adapter over mData. Tapping an item opens its web URL with an ACTION_VIEW intent. reloadData
 * swaps in a new list and picks the empty message.
 */
package ltd.onestep.jzy.fragment.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUIEmptyView;

import java.util.ArrayList;
import java.util.List;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.common.ShareListAdapter;
import ltd.onestep.jzy.common.ShareListItemHolder;
import ltd.onestep.jzy.decorator.ListDecoration;
import ltd.onestep.jzy.model.Share;

public class ShareListFragment extends FrameLayout {

    QMUIEmptyView emptyView;
    RecyclerView recycleFileRecyclerView;

    private ShareListAdapter mRecyclerViewAdapter;
    /**
     * Each instance gets its own generated id, used while saving and restoring so that two pages
     * inflated from the same layout do not share one RecyclerView id.
     */
    private int mDiffRecyclerViewSaveStateId = QMUIViewHelper.generateViewId();

    private List<Share> mData;

    public ShareListFragment(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.share_layout, this);
        // Binds with this view as the root, so recycleFileRecyclerView is set before it is
        // configured below.
        ButterKnife.bind(this);

        mData           = new ArrayList<>();
        mRecyclerViewAdapter = new ShareListAdapter(context, mData);
        mRecyclerViewAdapter.setOnFileItemClickListener(new ShareListItemHolder.OnFileItemClickListener() {
            @Override
            public void OnFileItemClick(int position) {
                // position indexes mData, which reloadData also hands to the adapter, so the two
                // stay aligned.
                Share item = ShareListFragment.this.mData.get(position);

                item.getExpiredDate();

                // 在浏览器中打开分享页面
                final Intent intent = new Intent();
                intent.setData(Uri.parse(item.getWeburl()));
                intent.setAction("android.intent.action.VIEW");
                // If no app handles the URL, startActivity throws ActivityNotFoundException.
                ShareListFragment.this.getContext().startActivity(intent);

            }

            @Override
            public void OnFileItemLongClick(int position, View v) {

            }
        });
        recycleFileRecyclerView.setAdapter(mRecyclerViewAdapter);
        recycleFileRecyclerView.addItemDecoration(new ListDecoration(context, LinearLayoutManager.VERTICAL, new ColorDrawable(Color.parseColor("#C8C8C8")), 16, 0));
        recycleFileRecyclerView.setLayoutManager(new LinearLayoutManager(context));
    }


    public void reloadData(List<Share> data) {
        // The list is kept by reference, so later changes to the caller's list also show up here.
        mData = data;
        mRecyclerViewAdapter.setList(mData);

        // A non-empty list hides the empty view; an empty list shows the active-tab message only
        // when ShareFragment exists and its pager is on position 0, and the expired message
        // otherwise.
        if (mData.size() > 0) {
            emptyView.hide();
        }
        else if (ShareFragment.mInstance != null && ShareFragment.mInstance.getCurrentItem() == 0) {
            emptyView.show(getResources().getString(R.string.shareempty), getResources().getString(R.string.shareemptysub));
        }
        else {
            emptyView.show(getResources().getString(R.string.shareempty_passed), getResources().getString(R.string.shareemptysub));
        }
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        int id = recycleFileRecyclerView.getId();
        // The RecyclerView's id is swapped to this page's unique id while state is written, so the
        // two pages save under different keys in the shared container.
        recycleFileRecyclerView.setId(mDiffRecyclerViewSaveStateId);

        super.dispatchSaveInstanceState(container);

        // The original id is put back so lookups by the layout id still work.
        recycleFileRecyclerView.setId(id);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        int id = recycleFileRecyclerView.getId();
        // The same swap as in saving, so the state is read from the key this page wrote.
        recycleFileRecyclerView.setId(mDiffRecyclerViewSaveStateId);

        super.dispatchRestoreInstanceState(container);

        recycleFileRecyclerView.setId(id);
    }
}
