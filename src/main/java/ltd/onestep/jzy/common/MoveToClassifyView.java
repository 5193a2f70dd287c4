/*
 * Builds a full-screen overlay that moves one Fileinfo into a different SubClassify of a
 * RootClassify. A ConstraintLayout holds two panels: the first-level Classify list and the
 * second-level SubClassify list. Two ConstraintSets swap which panel has width, and tapping a
 * classify loads its subclassifies into the second adapter and switches sets. The adapters and
 * holders report taps through the small listener interfaces back to the view, which keeps the
 * current choice in selectedClassify and selectedSubClassify. Show attaches the view to the
 * Activity window's decor view and slides it up; Hide slides it down and detaches it when the
 * animation ends.
 */
package ltd.onestep.jzy.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.transition.TransitionManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDirection;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.List;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Classify;
import ltd.onestep.jzy.database.models.Fileinfo;
import ltd.onestep.jzy.database.models.RootClassify;
import ltd.onestep.jzy.database.models.SubClassify;
import ltd.onestep.jzy.decorator.SpaceItemDecoration;

public class MoveToClassifyView extends FrameLayout
{

    /**
     * Filled by ButterKnife.bind in the constructor; null until then.
     */
    QMUITopBar clsTopbar;
    QMUITopBar subclsTopbar;
    ConstraintLayout contentlayout;
    RecyclerView clsRecyclerview;
    RecyclerView subclsRecyclerview;


    /**
     * Target of the move; null means nothing is chosen, and then the choose button shows a prompt
     * instead of moving.
     */
    private SubClassify selectedSubClassify = null;
    /**
     * Classify whose subclassifies fill the second list; set by a first-level tap and read when a
     * subclassify row is picked.
     */
    private Classify selectedClassify = null;
    private Fileinfo fileinfo;
    private RootClassify rootClassify;
    /**
     * Layout state that shows the first-level panel, cloned from the inflated layout; subclsSet is
     * the same state with the left panel collapsed to width 0 and the right panel given the left
     * panel's original width.
     */
    private ConstraintSet clsSet;
    private ConstraintSet subclsSet;
    private ClsAdapter clsadapter;
    private SubClsAdapter subClsAdapter;
    private RecordFileManager fileManager;


    /**
     * The Context must be an Activity because Show and Hide cast it to one. rootClassify must have
     * at least one classify, since the second adapter starts with the first classify's
     * subclassifies.
     */
    public MoveToClassifyView(Context context, Fileinfo fileinfo, RootClassify rootClassify)
    {
        super(context);
        this.fileinfo = fileinfo;
        this.rootClassify = rootClassify;
        fileManager = RecordFileManager.getInstance();
        LayoutInflater.from(context).inflate(R.layout.move_cls_layout, this);
        // Binding has to come before the ConstraintSet clones below, which read contentlayout.
        ButterKnife.bind(MoveToClassifyView.this);
        clsSet = new ConstraintSet();
        clsSet.clone(contentlayout);
        subclsSet = new ConstraintSet();
        subclsSet.clone(clsSet);
        subclsSet.constrainWidth(R.id.leftlayout, 0);
        // Collapsing the left panel and giving the right one the left's width puts the subclassify
        // list into the same space when subclsSet is applied.
        subclsSet.constrainWidth(R.id.rightlayout, contentlayout.findViewById(R.id.leftlayout).getLayoutParams().width);

        //一级分类列表配置
        clsadapter = new ClsAdapter(getContext(), rootClassify.getClassifies(), new OnClsItemListener()
        {
            @Override
            public void OnClsItemClick(int position)
            {
                selectedSubClassify = null;

                // Positions index the same list handed to ClsAdapter, so the position maps
                // straight onto the classify.
                selectedClassify = rootClassify.getClassifies().get(position);
                // A classify with exactly one subclassify has it preselected, so the choose button
                // can move without a further tap.
                if (selectedClassify.getSubClassifies().size() == 1)
                    selectedSubClassify = selectedClassify.getSubClassifies().get(0);

                // setData also clears the adapter's highlighted row, which matches the selection
                // reset above.
                subClsAdapter.setData(selectedClassify.getSubClassifies());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    // On KITKAT and later the constraint change is animated; below it the panels
                    // switch at once.
                    android.support.transition.TransitionManager.beginDelayedTransition(contentlayout);
                }
                subclsSet.applyTo(contentlayout);
            }
        });
        clsRecyclerview.setAdapter(this.clsadapter);
        clsRecyclerview.addItemDecoration(new SpaceItemDecoration(0, ToolUtils.dip2px(getContext(), 16)));
        clsRecyclerview.setLayoutManager(new LinearLayoutManager(getContext()));

        //二级分类配置
        subClsAdapter = new SubClsAdapter(getContext(), rootClassify.getClassifies().get(0).getSubClassifies(), new OnSubClsItemListener()
        {
            @Override
            public void OnSubClsItemSelected(int position)
            {
                // The position comes from the second list, whose data is selectedClassify's
                // subclassifies as set by the first-level tap.
                selectedSubClassify = selectedClassify.getSubClassifies().get(position);
            }
        });
        subclsRecyclerview.setAdapter(subClsAdapter);
        subclsRecyclerview.addItemDecoration(new SpaceItemDecoration(0, ToolUtils.dip2px(getContext(), 16)));
        subclsRecyclerview.setLayoutManager(new LinearLayoutManager(getContext()));

        //返回按钮
        Button close = clsTopbar.addLeftTextButton(R.string.close, QMUIViewHelper.generateViewId());
        close.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        close.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Hide();
            }
        });
        clsTopbar.setTitle(R.string.classify);

        //二级分类列表返回按钮配置
        QMUIAlphaImageButton returnbutton = subclsTopbar.addLeftBackImageButton();
        returnbutton.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent));
        returnbutton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Going back drops the subclassify choice, so a later press of choose cannot use a
                // pick made under another classify.
                selectedSubClassify = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    android.support.transition.TransitionManager.beginDelayedTransition(contentlayout);
                }
                clsSet.applyTo(contentlayout);
            }
        });

        //选择按钮
        Button choose = subclsTopbar.addRightTextButton(R.string.movetochoosecls, QMUIViewHelper.generateViewId());
        choose.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        choose.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //没有选择
                if (selectedSubClassify == null)
                {
                    // Nothing is moved and the overlay stays open so the user can still pick.
                    DataBroadcast.showMessageWithResource(getContext(), R.string.chooseclsrequire);
                } else
                {
                    //执行移动
                    if (fileinfo.getParent() != selectedSubClassify) //选择的文件分类id不是文件当前的分类id
                    {
                        try
                        {
                            // The old parent's path id is read before moveFileTo, so the first
                            // broadcast names the classify the file left and the second the one it
                            // joined.
                            String pathid = fileinfo.getParent().getPathid();

                            fileManager.moveFileTo(fileinfo, selectedSubClassify);
                            DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_SUBCLSCHANGED", pathid);
                            DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_SUBCLSCHANGED", selectedSubClassify.getPathid());
                        } catch (Exception e)
                        {
                            // Any exception from the move or the broadcasts shows a generic error
                            // message; the overlay still hides below.
                            DataBroadcast.showMessageWithResource(getContext(), R.string.changeerror);
                        }
                        Hide();
                    } else
                    {
                        //没有改动
                        Hide();
                    }
                }

            }
        });

    }

    /**
     * Resets to the first-level panel and detaches the view from any earlier parent so repeated
     * calls do not add it twice. It then adds the view full-size on top of the Activity's decor
     * view and slides the content up over 300 ms.
     */
    public void Show()
    {

        this.setId(R.id.pop_view);
        clsSet.applyTo(contentlayout);
        ViewGroup parent = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        if (getParent() != null)
        {
            ((ViewGroup) getParent()).removeView(this);
        }
        parent.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parent.bringChildToFront(this);

        QMUIViewHelper.slideIn(contentlayout, 300, new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        }, true, QMUIDirection.BOTTOM_TO_TOP);

    }

    /**
     * Slides the content down over 300 ms and removes the whole view from the decor view only when
     * the animation ends, so the slide stays visible.
     */
    public void Hide()
    {
        QMUIViewHelper.slideOut(contentlayout, 300, new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                ViewGroup parent = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
                parent.removeView(MoveToClassifyView.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        }, true, QMUIDirection.TOP_TO_BOTTOM);
    }

    /**
     * Adapter for first-level classifies; it holds the list reference it was given and forwards
     * row taps through the listener.
     */
    static class ClsAdapter extends RecyclerView.Adapter<ClsViewHolder>
    {

        private Context context;
        private List<Classify> data;
        private OnClsItemListener listener;

        public ClsAdapter(Context context, List<Classify> data, OnClsItemListener listener)
        {
            this.listener = listener;
            this.context = context;
            this.data = data;
        }

        @Override
        public ClsViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new ClsViewHolder(LayoutInflater.from(context).inflate(R.layout.move_cls_item, parent, false), listener);
        }

        @Override
        public void onBindViewHolder(ClsViewHolder holder, int position)
        {
            Classify classify = data.get(position);
            holder.setText(classify.getClsname());

            // getBgColor must return a string that Color.parseColor accepts, such as #RRGGBB, or
            // binding throws IllegalArgumentException.
            holder.setBgColor(classify.getBgColor());
        }

        @Override
        public int getItemCount()
        {
            return data.size();
        }
    }

    /**
     * Row for a classify. The inflated item root must be a QMUILinearLayout, which gets 6 dp
     * rounded corners and a 14 dp shadow at 0.8 alpha.
     */
    static class ClsViewHolder extends RecyclerView.ViewHolder
    {

        private TextView titleView;
        private int mRadius;
        private float mShadowAlpha = 0.8f;
        private int mShadowElevationDp = 14;
        private OnClsItemListener listener;
        private QMUILinearLayout viewlayout;

        public ClsViewHolder(View view, OnClsItemListener listener)
        {
            super(view);
            titleView = view.findViewById(R.id.title);

            mRadius = QMUIDisplayHelper.dp2px(view.getContext(), 6);
            viewlayout = (QMUILinearLayout) view;
            viewlayout.setRadiusAndShadow(mRadius, QMUIDisplayHelper.dp2px(view.getContext(), mShadowElevationDp), mShadowAlpha);
            this.listener = listener;
            this.viewlayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (ClsViewHolder.this.listener != null)
                    {
                        // getLayoutPosition gives the row as currently laid out, and the view uses
                        // it to index rootClassify's list.
                        ClsViewHolder.this.listener.OnClsItemClick(getLayoutPosition());
                    }
                }
            });
        }

        public void setText(String text)
        {
            titleView.setText(text);
        }


        public void setBgColor(String colorstring)
        {
            viewlayout.setBackgroundColor(Color.parseColor(colorstring));
        }

    }


    /**
     * Callback from a classify row to the view, carrying the tapped position.
     */
    interface OnClsItemListener
    {
        void OnClsItemClick(int position);
    }

    /**
     * 二级分类单选列表
     */
    static class SubClsAdapter extends RecyclerView.Adapter<SubClsviewHolder>
    {

        private Context context;
        private List<SubClassify> data;
        /**
         * Index of the highlighted row, or -1 for none; every setData resets it.
         */
        private int selectedIndex = -1;
        private OnSubClsItemListener listener;

        public SubClsAdapter(Context context, List<SubClassify> data, OnSubClsItemListener listener)
        {
            this.listener = listener;
            this.context = context;
            this.data = data;
        }

        public void setData(List<SubClassify> data)
        {
            this.data = data;
            selectedIndex = -1;
            notifyDataSetChanged();
        }

        @Override
        public SubClsviewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Each holder gets a wrapper listener that updates the highlight before passing the
            // position on to the outer listener.
            return new SubClsviewHolder(LayoutInflater.from(context).inflate(R.layout.move_sub_cls_item, parent, false), new OnSubClsItemListener()
            {
                @Override
                public void OnSubClsItemSelected(int position)
                {
                    // Example: moving from row 0 to row 2 keeps 0 here, sets selectedIndex to 2
                    // and rebinds rows 2 and 0, so only the new row is highlighted. From no
                    // selection, only the new row is rebound.
                    int oldindex = selectedIndex != -1 ? selectedIndex : -1;
                    selectedIndex = position;
                    listener.OnSubClsItemSelected(position);
                    notifyItemChanged(selectedIndex);
                    if (oldindex != -1) notifyItemChanged(oldindex);
                }
            });
        }

        @Override
        public void onBindViewHolder(SubClsviewHolder holder, int position)
        {
            SubClassify classify = data.get(position);
            holder.titleView.setText(classify.getClsname());
            if (position == selectedIndex)
            {
                //选中
                holder.titleView.setTextColor(Color.WHITE);
                // The selected row takes its parent classify's colour, so it matches the
                // first-level tile it came from.
                holder.setBgColor(classify.getParent().getBgColor());

            } else
            {
                holder.titleView.setTextColor(Color.DKGRAY);

                // Holders are reused, so unselected rows go back to the drawable background, which
                // replaces any colour set while they were selected.
                holder.viewlayout.setBackgroundResource(R.drawable.radiu_select);
            }
        }


        @Override
        public int getItemCount()
        {
            return data.size();
        }
    }

    /**
     * Same rounded, shadowed row as ClsViewHolder, but its views are public so SubClsAdapter can
     * restyle them for selection.
     */
    static class SubClsviewHolder extends RecyclerView.ViewHolder
    {

        public TextView titleView;
        private float mShadowAlpha = 0.8f;
        private int mShadowElevationDp = 14;
        public QMUILinearLayout viewlayout;
        private int mRadius;
        private OnSubClsItemListener listener;


        private SubClsviewHolder(View view, OnSubClsItemListener listener)
        {
            super(view);
            titleView = view.findViewById(R.id.title);
            mRadius = QMUIDisplayHelper.dp2px(view.getContext(), 6);
            viewlayout = (QMUILinearLayout) view;
            viewlayout.setRadiusAndShadow(mRadius, QMUIDisplayHelper.dp2px(view.getContext(), mShadowElevationDp), mShadowAlpha);
            this.listener = listener;
            this.viewlayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (SubClsviewHolder.this.listener != null)
                    {
                        SubClsviewHolder.this.listener.OnSubClsItemSelected(getLayoutPosition());
                    }
                }
            });
        }

        /**
         * Same parse rule as in ClsViewHolder: a colour string that cannot be parsed throws.
         */
        public void setBgColor(String colorstring)
        {
            viewlayout.setBackgroundColor(Color.parseColor(colorstring));
        }

    }

    /**
     * Callback from a subclassify row, carrying the tapped position.
     */
    interface OnSubClsItemListener
    {
        void OnSubClsItemSelected(int position);
    }
}
