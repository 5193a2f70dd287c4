/*
 * Shows the sub-categories of one Classify in a list and opens follow-up screens from it.
 * setClassify must be called before the fragment builds its view, because onCreateView reads the
 * classify for the top bar title and initRecyclerView takes its sub-category list as the data. The
 * nested ItemAdapter renders each SubClassify through ClassifyItemViewHolder and hands the click
 * listener to every holder it creates. That listener opens a FiledetailFragment on a row tap or a
 * RecordFragment on the record button, and both look the item up by position in the same list.
 */
package ltd.onestep.jzy.fragment.classify;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.List;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.base.BaseFragment;
import ltd.onestep.jzy.base.ClassifyItemViewHolder;
import ltd.onestep.jzy.database.models.Classify;
import ltd.onestep.jzy.database.models.SubClassify;
import ltd.onestep.jzy.decorator.DividerItemDecoration;
import ltd.onestep.jzy.fragment.record.RecordFragment;

public class SubClsFragment extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    private Classify classify;
    private List<SubClassify> mData;
    private ItemAdapter mItemAdapter;

    public void setClassify(Classify classify)
    {
        this.classify = classify;
    }

    @Override
    protected View onCreateView() {
        // The view is inflated with no parent. ButterKnife then fills mTopBar and mRecyclerView
        // from it, so they must not be used before this point.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_subclassify, null);
        ButterKnife.bind(this, view);
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        mTopBar.setTitle(classify.getClsname());
        initRecyclerView();
        return view;
    }

    private void initRecyclerView() {
        // mData is the list held by the classify and is also given to the adapter, so click
        // positions index the same items the adapter shows.
        mData = classify.getSubClassifies();
        mItemAdapter = new ItemAdapter(getContext(), mData);
        mItemAdapter.setOnClassifyItemClickListener(new ClassifyItemViewHolder.OnClassifyItemClickListener() {
            @Override
            public void OnClassifyItemClick(int positon) {
                SubClassify clickedCls = mData.get(positon);
                FiledetailFragment filedetailFragment = new FiledetailFragment();
                // The detail screen receives the tapped sub-category's parent, not the
                // sub-category itself.
                filedetailFragment.setClassify(clickedCls.getParent());
                startFragment(filedetailFragment);
            }

            @Override
            public void OnClassifyItemLongClick(int postion, View view) {
            }

            @Override
            public void OnRecButtonClick(int postion) {
                SubClassify cls = mData.get(postion);
                RecordFragment recordFragment = new RecordFragment();
                Bundle args = new Bundle();
                // The receiving fragment has to read these two ints under the same keys,
                // "parentid" and "clsid".
                args.putInt("parentid", cls.getParentid());
                args.putInt("clsid", cls.getId());
                recordFragment.setArguments(args);
                startFragment(recordFragment);
            }
        });
        mRecyclerView.setAdapter(mItemAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    static class ItemAdapter extends RecyclerView.Adapter<ClassifyItemViewHolder> {
        private List<SubClassify> list;
        private LayoutInflater mInflater;
        private ClassifyItemViewHolder.OnClassifyItemClickListener listener;

        /**
         * The listener must be set before holders are created, because onCreateViewHolder attaches
         * it only at creation and earlier holders keep no listener.
         */
        public void setOnClassifyItemClickListener(ClassifyItemViewHolder.OnClassifyItemClickListener listener)
        {
            this.listener = listener;
        }

        public ItemAdapter(Context context, List<SubClassify> list)
        {
            this.list = list;
            mInflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public ClassifyItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ClassifyItemViewHolder holder = new ClassifyItemViewHolder(mInflater.inflate(R.layout.classify_item_layout, parent, false));
            if(listener != null)
            {
                holder.setOnClassifyItemClickListener(listener );
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ClassifyItemViewHolder holder, int position) {
            SubClassify classify = list.get(position);
            holder.setTitle( classify.getClsname());
            // The raw total size gets a bytes suffix appended, e.g. a total of 2048 shows as
            // "2048字节".
            String spaceText = classify.getTotalsize() + "字节";
            holder.setSpaceTxt(spaceText);
        }

        @Override
        public int getItemCount() {
            // The row count is the list size, so the list given to the constructor must not be
            // null.
            return list.size();
        }
    }
}
