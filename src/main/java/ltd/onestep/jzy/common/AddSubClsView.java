/*
 * A full-window overlay panel that lists the current classify's sub-classifies and lets the user
 * pick one, add one through an inline editor row, or rename or delete one from a long-press popup
 * menu. Show() attaches the view to the activity's decor view and slides the panel in. Hide()
 * discards an unfinished draft row, slides the panel out and detaches the view when the animation
 * ends. The view, its adapter and RecordFileManager share one list, classify.getSubClassifies(). A
 * draft entry with status 100 is inserted at index 0, and the adapter renders it as an edit row.
 * The done and cancel callbacks take the draft out of the list again before saving or discarding
 * it. Picks and deletion fallbacks are reported to the caller through OnSubClsLisenter.
 */
package ltd.onestep.jzy.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDirection;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.popup.QMUIListPopup;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Classify;
import ltd.onestep.jzy.database.models.SubClassify;
import ltd.onestep.jzy.decorator.SpaceItemDecoration;

public class AddSubClsView extends LinearLayout {

    /**
     * Classify whose sub-classify list is shown and changed. It is reread from RecordFileManager
     * in the constructor, in Show(), and when the add button finds the adapter's list out of step
     * with it.
     */
    private Classify classify;

    @BindView(R.id.back_btn)
    TextView back_btn;

    @BindView(R.id.add_btn)
    QMUIRoundButton addBtn;

    @BindView(R.id.subcls_recyclerview)
    RecyclerView mRecyclerView;

    @BindView(R.id.input_panel)
    QMUILinearLayout showLayout;

    /**
     * Adapter over classify's live list, so adding to or removing from that list changes the rows
     * once notifyDataSetChanged runs.
     */
    private SubClsAdapter mItemAdapter;
    private OnSubClsLisenter lisenter;

    /**
     * Corner radius in pixels (8dp) for the panel's top corners.
     */
    private int mRadius;
    /**
     * Draft entry being added. While non-null it is the status-100 row at index 0, and the add
     * button reuses it instead of inserting a second one.
     */
    private SubClassify addSubClassify;
    /**
     * Popup built on the first long press and reused afterwards.
     */
    private QMUIListPopup mListPopup;
    /**
     * Row last long-pressed. The popup's rename and delete actions read it when they run, which is
     * later than the press.
     */
    private SubClassify selectedSubClassify;

    /**
     * Returns true when RecordFileManager reports the name already used under this classify, which
     * blocks adding the draft.
     */
    private boolean isNameExist(String name) {
        return RecordFileManager.getInstance().checkSubClassifyName(classify, name);
    }

    public AddSubClsView(Context context, OnSubClsLisenter listener) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.sub_cls_layout, this);
        ButterKnife.bind(this);

        lisenter = listener;

        classify = RecordFileManager.getInstance().getCurrentClassify();

        // The row tap reports true as the listener's second argument, while the delete fallback
        // reports false.
        mItemAdapter = new SubClsAdapter(classify.getSubClassifies(), new SubClsViewHolder.SubClsClickListener() {
            @Override
            public void OnSubClsClick(int pos) {
                // Hides any keyboard opened for the draft editor before the pick is handed to the
                // caller.
                mItemAdapter.hideInput();
                lisenter.OnSubClsSelected(classify.getSubClassifies().get(pos), true);
            }

            @Override
            public void OnSubClsLongClick(int pos, View view) {
                mItemAdapter.hideInput();
                selectedSubClassify = classify.getSubClassifies().get(pos);
                // Anchors the popup at the pressed row and its title view.
                showMenu(view, view.findViewById(R.id.title_txt));
            }
        }, new SubClsEditViewHolder.SubClsDoneListener() {
            @Override
            public void OnSubClsDone(int pos, String text) {
                // On a duplicate name the draft row and its typed text stay in place, so the user
                // can correct it.
                if(isNameExist(text)){
                    DataBroadcast.showMessage(getContext(), getResources().getString(R.string.subclsnameexist));
                    return;
                }
                addSubClassify.setClsname(text);

                // The draft leaves the in-memory list before it is saved. On success its status
                // changes from 100 to 1, so getItemViewType would render it as a normal row.
                classify.getSubClassifies().remove(addSubClassify);
                if(RecordFileManager.getInstance().addSubClassify(addSubClassify, true)){
                    addSubClassify.setStatus(1);
                    addSubClassify=null;
                    reloadData();
                }else{
                    DataBroadcast.showMessage(getContext(), getResources().getString(R.string.alertWritefileFailed));
                    // Both branches clear the draft so that the next add press creates a fresh
                    // one.
                    addSubClassify=null;
                    reloadData();
                }
            }

            @Override
            public void OnSubClsCancel() {
                // Reached when Done is pressed with empty text: the draft row is dropped, the
                // keyboard hidden and the list redrawn.
                classify.getSubClassifies().remove(addSubClassify);
                addSubClassify = null;
                mItemAdapter.hideInput();
                mItemAdapter.notifyDataSetChanged();
            }
        }, getContext());
        mRecyclerView.setAdapter(mItemAdapter);
        // Adds a SpaceItemDecoration built from 0 and 16dp converted to pixels between rows.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(0, ToolUtils.dip2px(getContext(),16)));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRadius = QMUIDisplayHelper.dp2px(getContext(), 8);
        // Rounds the panel with the bottom side's radius hidden, so only the top corners curve as
        // it slides up from the bottom.
        showLayout.setRadius(mRadius, QMUILinearLayout.HIDE_RADIUS_SIDE_BOTTOM);
    }

    /**
     * Posts the refresh to the main looper, so it can be called from any thread while
     * notifyDataSetChanged still runs on the UI thread.
     */
    public void reloadData() {
        new Handler(getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mItemAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Builds the two-item menu on the first call, with index 0 for rename and index 1 for delete
     * shown in clscolor2. Later calls reuse it, so the handlers read selectedSubClassify at click
     * time.
     */
    private void showMenu(View targetView, View targetTitle) {
        if (mListPopup == null) {
            String[] listItems = new String[]{getResources().getString(R.string.changetitle), getResources().getString(R.string.delete),};
            List<String> data = new ArrayList<>();
            Collections.addAll(data, listItems);

            FileContextArrayAdapter adapter = new FileContextArrayAdapter(getContext(), data);
            adapter.setItemColor(1, ContextCompat.getColor(getContext(), R.color.clscolor2));
            mListPopup = new QMUIListPopup(getContext(), 2, adapter);
            mListPopup.create(QMUIDisplayHelper.dp2px(getContext(), 100), QMUIDisplayHelper.dp2px(getContext(), 200), new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Rename: opens a text dialog prefilled with the current name.
                    if (i == 0) {
                        QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(getContext());
                        builder.setTitle(getResources().getString(R.string.modifytitle)).setInputType(InputType.TYPE_CLASS_TEXT)
                                .setDefaultText(selectedSubClassify.getClsname())
                                .addAction(getResources().getString(R.string.modify), new QMUIDialogAction.ActionListener() {
                                    @Override
                                    public void onClick(QMUIDialog dialog, int index) {
                                        CharSequence text = builder.getEditText().getText();
                                        // Whitespace-only input such as "  " trims to length 0.
                                        // The dialog then stays open and shows the filenamerequire
                                        // message.
                                        if (text != null && text.toString().trim().length() > 0) {
                                            dialog.dismiss();
                                            String newName = text.toString().trim();
                                            // The trimmed name is checked against the item's
                                            // parent classify. A clash shows a message after the
                                            // dialog has already closed.
                                            if (RecordFileManager.getInstance().checkSubClassifyName(selectedSubClassify.getParent(), newName)) {
                                                DataBroadcast.showMessage(getContext(), getResources().getString(R.string.clsnameexist));
                                            } else {
                                                // Updates the in-memory name first, then saves the
                                                // rename by pathid.
                                                selectedSubClassify.setClsname(newName);
                                                RecordFileManager.getInstance().renameSubClassic(selectedSubClassify.getPathid(), newName, true);
                                                reloadData();
                                            }
                                        } else {
                                            DataBroadcast.showMessage(getContext(), getResources().getString(R.string.filenamerequire));
                                        }
                                    }
                                })
                                .create(R.style.QMUI_Dialog).show();
                        // Caps input at 64 characters. The filter is set after show(), once the
                        // dialog's edit text exists.
                        builder.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
                        // After 300ms the cursor moves to the end of the prefilled name. Any
                        // exception from setSelection is ignored.
                        builder.getEditText().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    builder.getEditText().setSelection(selectedSubClassify.getClsname().length());
                                } catch (Exception ignored) {
                                }
                            }
                        }, 300);

                    } else if (i == 1) {
                        // Delete: asks for confirmation with cancel and delete actions.
                        new QMUIDialog.MessageDialogBuilder(getContext())
                                .setMessage(getResources().getString(R.string.confirmdelete))
                                .addAction(getResources().getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                                    @Override
                                    public void onClick(QMUIDialog dialog, int index) {
                                        dialog.dismiss();
                                    }
                                })
                                .addAction(0, getResources().getString(R.string.delete), QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                                    @Override
                                    public void onClick(QMUIDialog dialog, int index) {
                                        dialog.dismiss();
                                        RecordFileManager fm = RecordFileManager.getInstance();
                                        // The in-memory list changes only when RecordFileManager
                                        // reports that the removal succeeded.
                                        if(fm.removeSubClassify(selectedSubClassify.getPathid(),false)){
                                            Classify classify=fm.getCurrentClassify();
                                            selectedSubClassify.getParent().getSubClassifies().remove(selectedSubClassify);
                                            SubClassify subClassify=(SubClassify) fm.getCurrentSubClassify();
                                            // When RecordFileManager reports no current
                                            // sub-classify, the first entry of the current
                                            // classify is picked and reported with false.
                                            if(subClassify==null){
                                                subClassify=classify.getSubClassifies().get(0);
                                                lisenter.OnSubClsSelected(subClassify,false);
                                            }
                                            selectedSubClassify = null;
                                            reloadData();
                                            // Tells other components through this action string
                                            // that the sub-classify list changed.
                                            DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_SUBCLSCHANGED");
                                        }
                                    }
                                })
                                .create(R.style.QMUI_Dialog).show();

                    }
                    // The popup closes whichever item was chosen.
                    mListPopup.dismiss();
                }
            });
        }
        // Offsets, animation style and preferred direction are set again on every show, including
        // reuse.
        mListPopup.setPositionOffsetYWhenBottom(-QMUIDisplayHelper.dp2px(getContext(),10));
        mListPopup.setPositionOffsetYWhenTop(QMUIDisplayHelper.dp2px(getContext(),20));
        mListPopup.setAnimStyle(3);
        mListPopup.setPreferredDirection(1);
        mListPopup.show(targetView, targetTitle);
    }

    /**
     * Registers both button listeners on each call, reloads the list from the current classify,
     * then attaches and animates the panel.
     */
    public void Show() {
        back_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemAdapter.hideInput();
                Hide();
            }
        });
        addBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no draft yet, this creates one under classify with status 100 and inserts
                // it at index 0. The 450ms delay gives the RecyclerView time to bind the edit row,
                // so addClsEditor refers to it when the keyboard opens.
                if (addSubClassify == null) {
                    addSubClassify = new SubClassify();
                    addSubClassify.setParent(classify);
                    addSubClassify.setStatus(100);
                    classify.getSubClassifies().add(0, addSubClassify);
                    mItemAdapter.notifyDataSetChanged();

                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mItemAdapter.showInput();
                        }
                    }, 450);
                } else {

                    // A size mismatch means the adapter holds a different list than classify does.
                    // In that case classify is fetched again and the adapter is pointed at its
                    // list before the redraw.
                    if (classify.getSubClassifies().size() != mItemAdapter.mData.size()) {
                        classify = RecordFileManager.getInstance().getCurrentClassify();

                        mItemAdapter.setList(classify.getSubClassifies());
                    }
                    mItemAdapter.notifyDataSetChanged();
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mItemAdapter.showInput();
                        }
                    }, 450);
                }
            }
        });
        // Refetches the current classify on every show, so the panel reflects changes made since
        // it was last open.
        classify = RecordFileManager.getInstance().getCurrentClassify();
        mItemAdapter.setList(classify.getSubClassifies());
        mItemAdapter.notifyDataSetChanged();

        setId(R.id.pop_view);
        // Removes the view from any earlier parent first, because a view can have only one parent
        // and addView would otherwise throw.
        ViewGroup contentView = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Adds the view at MATCH_PARENT (-1) in both directions and brings it in front, so it
        // covers the activity's content.
        contentView.addView(this, -1, -1);
        contentView.bringChildToFront(this);

        // Slides the panel up from the bottom over 300ms. The animation callbacks do nothing.
        QMUIViewHelper.slideIn(showLayout, 300, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }, true, QMUIDirection.BOTTOM_TO_TOP);

    }

    /**
     * Drops the draft only while it is still in edit state (status 100), then slides the panel
     * down over 300ms. The view is removed from the decor view only when the animation ends, so
     * Show() can attach it again.
     */
    public void Hide() {

        if (addSubClassify != null && addSubClassify.getStatus().equals(100)) {
            classify.getSubClassifies().remove(addSubClassify);
            addSubClassify = null;
            mItemAdapter.notifyDataSetChanged();
        }

        QMUIViewHelper.slideOut(showLayout, 300, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ViewGroup contentView = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
                contentView.removeView(AddSubClsView.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }, true, QMUIDirection.TOP_TO_BOTTOM);

    }

    /**
     * Renders normal rows and the single draft edit row. setList only swaps the list reference, so
     * callers must call notifyDataSetChanged afterwards.
     */
    static class SubClsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * EditText of the most recently bound edit row. Until one is bound it is null, and
         * hideInput and showInput then do nothing.
         */
        private EditText addClsEditor;
        private List<SubClassify> mData;
        private SubClsViewHolder.SubClsClickListener lisenter;
        private SubClsEditViewHolder.SubClsDoneListener editListener;
        private Context context;

        public void hideInput() {
            if (addClsEditor == null) return;

            // Hides the soft keyboard for the editor's window. A missing InputMethodManager is
            // skipped.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(addClsEditor.getWindowToken(), 0);
            }

        }


        public void showInput() {
            if (addClsEditor == null) return;
            QMUIKeyboardHelper.showKeyboard(addClsEditor, true);
        }

        public SubClsAdapter(List<SubClassify> dataList, SubClsViewHolder.SubClsClickListener listener, SubClsEditViewHolder.SubClsDoneListener doneListener, Context ctx) {
            mData = dataList;
            lisenter = listener;
            editListener = doneListener;
            context = ctx;
        }

        public void setList(List<SubClassify> dataList) {
            mData = dataList;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // View type 0 gives a normal row and view type 1 the edit row, as decided by
            // getItemViewType.
            if (viewType == 0) {
                return new SubClsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.subclassify_item_layout, parent, false), lisenter);
            } else if (viewType == 1) {
                return new SubClsEditViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.subclassify_edit_item_layout, parent, false), editListener);
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // status 100 marks the entry being edited
            if (mData.get(position).getStatus() == 100) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
            SubClassify item = mData.get(position);
            if (h instanceof SubClsViewHolder) {
                SubClsViewHolder holder = (SubClsViewHolder) h;
                holder.setTitle(item.getClsname());

                // The row whose pathid matches RecordFileManager's current sub-classify gets the
                // parent's background colour and a white title. Other rows get #DDDDDD with the
                // title colour, set after setBGcolor has forced white.
                if (!(item == null) && !TextUtils.isEmpty(item.getPathid()) && item.getPathid().equals(RecordFileManager.getInstance().getCurrentSubClassify().getPathid())){
                    holder.setBGcolor(item.getParent().getBgColor());
                    holder.title_txt.setTextColor(ContextCompat.getColor(context,R.color.white));
                }
                else{
                    holder.setBGcolor("#DDDDDD");
                    holder.title_txt.setTextColor(ContextCompat.getColor(context,R.color.title));
                }
                // Subtitle built as the file count, the itemcount string, "/" and the total size.
                // For example, 3 files give "3" + itemcount + "/" + getMbSize(totalsize).
                holder.setTime_txt(item.getFiles().size() + context.getResources().getString(R.string.itemcount) + '/' + ToolUtils.getMbSize(item.getTotalsize()));
                // The default marker shows only at position 0. While a draft occupies index 0 that
                // position binds the edit row, so no normal row shows the marker.
                if(position==0){
                    holder.setDefault(true);
                }else{
                    holder.setDefault(false);
                }

            } else if (h instanceof SubClsEditViewHolder) {
                SubClsEditViewHolder holder = (SubClsEditViewHolder) h;
                holder.setBGcolor("#DDDDDD");
                // Every bind focuses and clears the editor and tints its hint with the parent's
                // colour. It also records the editor for showInput and hideInput.
                holder.title_txt.requestFocus();
                holder.title_txt.setText("");
                holder.title_txt.setTextColor(ContextCompat.getColor(context, R.color.title));
                holder.title_txt.setHintTextColor(Color.parseColor(item.getParent().getBgColor()));
                addClsEditor = holder.title_txt;
            }
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }

    /**
     * Rounded 6dp card with a 14dp shadow at 0.8 alpha. Taps and long presses report
     * getLayoutPosition() to the listener.
     */
    static class SubClsViewHolder extends RecyclerView.ViewHolder {
        private float mShadowAlpha = 0.8f;
        private int mShadowElevationDp = 14;
        private TextView title_txt;
        private TextView time_txt;
        private FrameLayout select_layout;
        private ImageView select_img;
        private TextView select_txt;
        private QMUILinearLayout viewlayout;

        private int mRadius;

        public SubClsViewHolder(View view, SubClsClickListener lisenter) {
            super(view);
            title_txt = view.findViewById(R.id.title_txt);
            time_txt = view.findViewById(R.id.time_txt);
            select_layout = view.findViewById(R.id.select_layout);
            select_img = select_layout.findViewById(R.id.select_img);
            select_txt = select_layout.findViewById(R.id.select_txt);
            viewlayout = view.findViewById(R.id.view_layout);

            mRadius = QMUIDisplayHelper.dp2px(view.getContext(), 6);
            viewlayout.setRadiusAndShadow(mRadius, QMUIDisplayHelper.dp2px(view.getContext(), mShadowElevationDp), mShadowAlpha);

            viewlayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (lisenter != null) {
                        lisenter.OnSubClsClick(getLayoutPosition());
                    }
                }
            });

            viewlayout.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (lisenter != null) {
                        lisenter.OnSubClsLongClick(getLayoutPosition(), view);
                    }
                    // Returns true to consume the long press, so no tap follows it.
                    return true;
                }
            });
        }

        public void setTitle(String title) {
            title_txt.setText(title);
        }



        public void setTime_txt(String time) {
            time_txt.setText(time);
        }

        public void setDefault(boolean isdefault){
            if(isdefault)select_layout.setVisibility(VISIBLE);
            else select_layout.setVisibility(GONE);
        }

        /**
         * Also forces the title to white, so a caller that wants another text colour must set it
         * afterwards.
         */
        public void setBGcolor(String color) {
            title_txt.setTextColor(Color.WHITE);
            viewlayout.setBackgroundColor(Color.parseColor(color));
        }

        /**
         * Paints the card grey (#888888).
         */
        public void Reset() {
            viewlayout.setBackgroundColor(Color.parseColor("#888888"));
        }

        public interface SubClsClickListener {
            void OnSubClsClick(int position);
            void OnSubClsLongClick(int position, View view);
        }
    }

    /**
     * Editor row for the draft. Pressing Done with empty text cancels the add, and otherwise
     * reports the row position and the typed text.
     */
    static class SubClsEditViewHolder extends RecyclerView.ViewHolder {
        private float mShadowAlpha = 0.8f;
        private int mShadowElevationDp = 14;
        public EditText title_txt;
        private QMUILinearLayout viewlayout;

        private int mRadius;

        public SubClsEditViewHolder(View view, SubClsDoneListener lisenter) {
            super(view);
            title_txt = view.findViewById(R.id.title_txt);

            viewlayout = view.findViewById(R.id.view_layout);

            mRadius = QMUIDisplayHelper.dp2px(view.getContext(), 6);
            viewlayout.setRadiusAndShadow(mRadius, QMUIDisplayHelper.dp2px(view.getContext(), mShadowElevationDp), mShadowAlpha);

            title_txt.setFocusable(true);
            title_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (i == EditorInfo.IME_ACTION_DONE) {
                        if(TextUtils.isEmpty(textView.getText().toString())){
                            lisenter.OnSubClsCancel();
                        }else{
                            lisenter.OnSubClsDone(getLayoutPosition(), textView.getText().toString());
                        }
                    }
                    // Returns false so the keyboard's default Done handling still runs.
                    return false;
                }
            });
        }

        public void setTitle(String title) {
            title_txt.setText(title);
        }
        public void setBGcolor(String color) {

            viewlayout.setBackgroundColor(Color.parseColor(color));
        }

        public interface SubClsDoneListener {
            void OnSubClsDone(int position, String text);
            void OnSubClsCancel();
        }
    }

    /**
     * Receives the picked sub-classify. The flag is true from a row tap and false from the
     * fallback after a deletion.
     */
    public interface OnSubClsLisenter {
        void OnSubClsSelected(SubClassify obj, boolean changelistoP);
    }

}
