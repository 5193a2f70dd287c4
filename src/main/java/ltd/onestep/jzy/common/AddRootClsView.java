/*
 * Shows a full-window overlay that lists the root classifications kept by RecordFileManager and
 * lets the user pick, add, rename, delete or re-cover one. The list in the RecyclerView is a copy
 * (mData) of the manager's root list, refreshed by reloadData after every change. Adding works in
 * two steps: a placeholder RootClassify is put at the front of the manager's list and shown as an
 * editable row, and only when a name is confirmed is it removed and written for real by
 * createRootPath. Long-press menu actions and cover changes work on the row last stored in
 * selectedClassify.
 */
package ltd.onestep.jzy.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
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

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDirection;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.popup.QMUIListPopup;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.database.RecordDbManager;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Classify;
import ltd.onestep.jzy.database.models.DbChangeInfo;
import ltd.onestep.jzy.database.models.RootClassify;
import ltd.onestep.jzy.database.models.SubClassify;
import ltd.onestep.jzy.database.models.Userinfo;
import ltd.onestep.jzy.decorator.SpaceItemDecoration;

/**
 * Is built with a listener that is told which root was chosen; Show attaches it to the activity's
 * decor view and Hide detaches it after the slide-out animation.
 */
public class AddRootClsView extends LinearLayout {
    TextView back_btn;
    QMUIRoundButton addBtn;
    RecyclerView mRecyclerView;
    QMUILinearLayout showLayout;

    /**
     * Set to true by Show and to false by Hide at their start, before the animations run.
     */
    public boolean isShow=false;

    private OnRootClsLisenter lisenter;
    private ClsAdapter mItemAdapter;
    /**
     * Is a copy of the manager's root list, not the same list, so it is rebuilt in reloadData and
     * the adapter reads only this copy.
     */
    private List<RootClassify> mData;
    private RecordFileManager fileManager;
    private QMUIListPopup mListPopup;

    /**
     * Holds the placeholder while a new root is being named; it is null at all other times, and
     * the adapter shows the edit row only for the item equal to it.
     */
    private RootClassify addClassify;
    /**
     * Is set by a long press or a cover tap and read later by the menu and picture callbacks, so
     * these always act on the most recent row chosen.
     */
    private RootClassify selectedClassify;

    private int mRadius;

    public AddRootClsView(Context context,OnRootClsLisenter lisenter) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.sum_cls_layout,this);
        ButterKnife.bind(this);

        this.lisenter=lisenter;
        fileManager=RecordFileManager.getInstance();
        mData=new ArrayList<>();
        // Fills the first list at once so the adapter has rows before the first reloadData runs.
        mData.addAll(fileManager.getAllRootClassify());

        for(int i=0;i<mData.size();i++){
            Log.i("ybyAndroid",mData.size()+",rootClassify:"+mData.get(i).getPathid());
        }

        // The first listener handles taps on normal rows and the second handles the edit row used
        // to name a new root; both close over mData and the fields above.
        mItemAdapter = new ClsAdapter(mData, new ClsViewHolder.ClsClickListener() {
            @Override
            public void OnClsClick(int position) {
                mItemAdapter.hideInput();
                // A plain tap reports the chosen root with finished set to true; the delete path
                // below reports false.
                lisenter.OnClsSelected(mData.get(position),true);

            }
            @Override
            public void OnClsLongClick(int position,View view) {
                mItemAdapter.hideInput();
                // The title view of the pressed row is passed as well, since showMenu uses it
                // together with the row to place the popup.
                selectedClassify=mData.get(position);
                showMenu(view,view.findViewById(R.id.title_txt));
            }

            @Override
            public void OnClsHeadClick(int position, QMUIRadiusImageView imgHead) {
                mItemAdapter.hideInput();
                selectedClassify=mData.get(position);
                // The picture dialog comes from MainActivity, so covers can only be changed when
                // the view was built with that activity as its context.
                if(getContext() instanceof MainActivity){
                    ((MainActivity)getContext()).showChoosePicDialog(new MainActivity.OnImageSelectedListener() {
                        @Override
                        public void OnSelectedImg(File file) {
                            Log.i("AddRootClsView","change head begin");
                            RecordFileManager fileManager=RecordFileManager.getInstance();
                            // The cover is named after the root's pathid and written into the
                            // manager's current path, so a root has one cover file that each new
                            // picture replaces.
                            String filename =selectedClassify.getPathid()+".jpg";
                            File dstFile=new File(fileManager.getCurrentPath(),filename);

                            try{
                                // The old cover is deleted first because commons-io moveFile
                                // throws when the target already exists.
                                if(dstFile.exists()){
                                    dstFile.delete();
                                }
                                org.apache.commons.io.FileUtils.moveFile(file,dstFile);
                                selectedClassify.setCoverfile(filename);

                                // The new file is decoded and loaded with 10dp rounded corners
                                // straight into the tapped image, so the row changes without
                                // waiting for a reload.
                                Bitmap bitmap= BitmapFactory.decodeFile(dstFile.getAbsolutePath());
                                RequestOptions requestOptions=RequestOptions.bitmapTransform(new RoundedCorners(QMUIDisplayHelper.dp2px(getContext(),10)));
                                Glide.with(getContext()).load(bitmap).apply(requestOptions).into(imgHead);

                                //通知界面变更
                                fileManager.changeRootClassicCover(selectedClassify,filename,true);
                            }catch (Exception e){
                                // A failed delete, move or decode lands here and only shows the
                                // write-failed message; the cover name may already have been set
                                // if the failure came after the move.
                                Log.i("AddRootClsView","change head error");
                                DataBroadcast.showMessageWithResource(getContext(),R.string.alertWritefileFailed);
                            }
                        }
                    });
                }
            }
        }, new ClsEditViewHolder.ClsDoneListener() {
            @Override
            public void OnClsDone(int position,String name) {
                // A duplicate name leaves addClassify and the edit row in place, so the user can
                // type again.
                if(fileManager.checkRootClassifyName(name)){
                    //如果已经存在，弹窗提示，并重新输入.
                    DataBroadcast.showMessageWithResource(getContext(),R.string.subclsnameexist);
                }else{
                    // The name is set on the placeholder itself, which createRootPath then removes
                    // from the list and adds back through addRootClassify.
                    addClassify.setClsname(name);
                    createRootPath();
                }
            }

            @Override
            public void OnClsCancel() {
                //删除对象
                fileManager.getAllRootClassify().remove(addClassify);
                // Clearing the placeholder lets the add button create a new one and makes
                // getItemViewType treat every row as a normal row again.
                addClassify=null;
                mItemAdapter.hideInput();
                reloadData();
            }
        },getContext());

        mRecyclerView.setAdapter(mItemAdapter);
        // Puts 16dp of space between rows.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(0,ToolUtils.dip2px(getContext(),16)));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        back_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemAdapter.hideInput();
                Hide();
            }
        });
        addBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one placeholder can exist at a time; further taps do nothing until it is
                // confirmed or cancelled.
                if(addClassify==null){
                    addClassify=new RootClassify();
                    addClassify.setCoverfile("DefaultImg/user.jpg");
                    addClassify.setNew(true);
                    // Inserting at index 0 of the manager's list puts the edit row at the top once
                    // reloadData copies the list.
                    fileManager.getAllRootClassify().add(0,addClassify);
                    reloadData();
                    // showInput does nothing until the edit row has been bound and addClsEditor
                    // set, so the keyboard call waits 450ms, past the posted reload.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mItemAdapter.showInput();
                        }
                    },450);
                }
            }
        });

        // The 8dp radius is used to round the corners of the sliding panel.
        mRadius=QMUIDisplayHelper.dp2px(getContext(),8);
        showLayout.setRadius(mRadius,3);
    }

    /**
     * Must only be called while addClassify holds a named placeholder; it ends by clearing
     * addClassify whether or not the write worked.
     */
    public void createRootPath(){
        //先移除临时创建目录
        fileManager.getAllRootClassify().remove(addClassify);

        // The placeholder is removed first, so a successful add leaves exactly one entry for it,
        // and a failed add leaves none.
        if(!fileManager.addRootClassify(addClassify,false)){
            DataBroadcast.showMessageWithResource(getContext(),R.string.alertWritefileFailed);
            addClassify=null;
            reloadData();
            return;
        }else{
            // Sorting after the add means the new root may no longer be at index 0 once the list
            // is reloaded.
            fileManager.SortRootClassify();
        }

        //为该类添加主目录
        Classify clsItem=new Classify();
        // Each new root gets one Classify under it and one SubClassify under that, so a new root
        // starts with a count of 1 in its row text.
        clsItem.setParent(addClassify);
        if(fileManager.addClassify(clsItem,false)){
            SubClassify subClsItem=new SubClassify();
            subClsItem.setParent(clsItem);
            // The change record and the sync flag are set only when both child levels were added;
            // if either fails the root itself stays added.
            if(fileManager.addSubClassify(subClsItem,false)){
                Log.i("AddRootClsView","添加3个目录");
                // The change record is keyed by the sub-classification's pathid, not the root's,
                // and marked as a root creation.
                DbChangeInfo changeinfo=new DbChangeInfo();
                changeinfo.setFileid(subClsItem.getPathid());
                changeinfo.setStatus(DbChangeInfo.STATUS_CREATE_ROOT);
                RecordDbManager.getInstance(getContext()).createChangeinfo(changeinfo);

                fileManager.setNeedSync(true);
            }
        }

        // The flag is cleared after the writes, then the field is released so the add button works
        // again.
        addClassify.setNew(false);
        addClassify=null;
        Log.i("root check","createRootPath:"+fileManager.getAllRootClassify().size());
        reloadData();
    }

    /**
     * Rebuilds mData from the manager's list on the main looper, so changes made to the manager's
     * list take effect in the list only when this runnable runs.
     */
    public void reloadData(){
        // Because the work is posted, code that runs right after reloadData still sees the old
        // mData and the old bound rows.
        new Handler(getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mData.clear();
                mData.addAll(fileManager.getAllRootClassify());
                mItemAdapter.notifyDataSetChanged();
            }
        });
    }

    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * The popup is built once and kept; its click handler reads selectedClassify when clicked, so
     * later long presses reuse it for the new row.
     */
    private void showMenu(View anchorView,View mLabelTitle){
        if(mListPopup==null){
            List<String > listItems=new ArrayList<>();
            listItems.add(getResources().getString(R.string.changetitle));
            listItems.add(getResources().getString(R.string.delete));

            FileContextArrayAdapter listItemAdapter=new FileContextArrayAdapter(getContext(),listItems);
            // Item 1 is the delete entry, which is given its own color.
            listItemAdapter.setItemColor(1, ContextCompat.getColor(getContext(),R.color.clscolor2));
            mListPopup=new QMUIListPopup(getContext(),2,listItemAdapter);
            mListPopup.create(QMUIDisplayHelper.dp2px(getContext(), 100), QMUIDisplayHelper.dp2px(getContext(), 200), new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Index 0 renames and index 1 deletes, in the order the items were added
                    // above.
                    if(i==0){
                        QMUIDialog.EditTextDialogBuilder builder=new QMUIDialog.EditTextDialogBuilder(getContext());
                        builder.setTitle(getResources().getString(R.string.modifytitle)).setInputType(InputType.TYPE_CLASS_TEXT)
                                .setDefaultText(selectedClassify.getClsname())
                                .addAction(getResources().getString(R.string.modify), new QMUIDialogAction.ActionListener() {
                                    @Override
                                    public void onClick(QMUIDialog dialog, int index) {
                                        CharSequence text = builder.getEditText().getText().toString().trim();
                                        // Text is trimmed first, then empty text is refused before
                                        // the duplicate-name check.
                                        if(!TextUtils.isEmpty(text)){
                                            dialog.dismiss();
                                            String newName=text.toString().trim();
                                            // Empty text is refused before this point; a duplicate
                                            // name shows a message after the dialog is already
                                            // closed, and nothing is changed.
                                            if(fileManager.checkRootClassifyName(newName)){
                                                DataBroadcast.showMessage(getContext(),getResources().getString(R.string.rootnameexist));
                                            }else{
                                                selectedClassify.setClsname(newName);
                                                // The name is set on the object first and then
                                                // passed with the root's pathid to the manager,
                                                // before the list is reloaded.
                                                RecordFileManager.getInstance().renameRootClassic(selectedClassify.getPathid(),newName,true);
                                                reloadData();
                                            }
                                        }else{
                                            DataBroadcast.showMessageWithResource(getContext(),R.string.filenamerequire);
                                        }
                                    }
                                }).create(R.style.QMUI_Dialog).show();
                        // The 64-character limit is set on the field after the dialog is shown,
                        // since the builder's EditText is used only after create.
                        builder.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
                        // After 300ms the cursor goes to the end of the default text; any error,
                        // such as a null name, is ignored and the cursor stays where it was.
                        builder.getEditText().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    builder.getEditText().setSelection(selectedClassify.getClsname().length());
                                }catch (Exception e){

                                }
                            }
                        },300);
                    }else if(i==1){
                        // Deletion needs a second confirm; cancel only closes the dialog.
                        new QMUIDialog.MessageDialogBuilder(getContext())
                                .setMessage(getResources().getString(R.string.confirmdelete))
                                .addAction(getResources().getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                                    @Override
                                    public void onClick(QMUIDialog dialog, int index) {
                                        dialog.dismiss();
                                    }
                                }).addAction(0, getResources().getString(R.string.delete), QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();

                                // Whether the deleted root is the current one is worked out before
                                // removing it, since removal may change what
                                // getCurrentRootClassfiy returns.
                                boolean needChange= fileManager.getCurrentRootClassfiy().equals(selectedClassify);
                                //需要删除，则切换
                                if(fileManager.removeRootClassify(selectedClassify)){
                                    // The row is also removed from the local copy so mData matches
                                    // at once, before the posted reload re-copies it.
                                    mData.remove(selectedClassify);
                                    // When the current root is deleted, the first remaining root
                                    // becomes current and is reported with finished set to false.
                                    if(needChange){
                                        selectedClassify=fileManager.getAllRootClassify().get(0);
                                        fileManager.setCurrentRootClassify(selectedClassify.getPathid());
                                        lisenter.OnClsSelected(selectedClassify,false);
                                    }else{
                                        selectedClassify=null;
                                    }
                                    reloadData();
                                }
                            }
                        }).create(R.style.QMUI_Dialog).show();
                    }
                    // The popup is closed after either choice, while any dialog it opened stays on
                    // screen.
                    mListPopup.dismiss();
                }
            });
        }
        // Offsets shift the popup 10dp up when it opens below the anchor and 20dp down when it
        // opens above.
        mListPopup.setPositionOffsetYWhenBottom(-QMUIDisplayHelper.dp2px(getContext(),10));
        mListPopup.setPositionOffsetYWhenTop(QMUIDisplayHelper.dp2px(getContext(),20));

        mListPopup.setAnimStyle(3);
        mListPopup.setPreferredDirection(1);
        mListPopup.show(anchorView,mLabelTitle);
    }

    /**
     * Can be called again while shown; the view is first detached from any parent, so it is never
     * added twice.
     */
    public void Show(){
        isShow=true;
        reloadData();
        setId(R.id.pop_view);
        ViewGroup vg=(ViewGroup)((Activity) getContext()).getWindow().getDecorView();
        if(getParent()!=null){
            ViewGroup parentview=(ViewGroup)getParent();
            parentview.removeView(this);
        }
        // Added full-size to the decor view and brought to front, so it covers the whole activity
        // window, including the action bar.
        vg.addView(this,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        vg.bringChildToFront(this);
        // The inner panel slides up over 300ms; the listener methods are empty.
        QMUIViewHelper.slideIn(showLayout,300, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        },true, QMUIDirection.BOTTOM_TO_TOP);
    }

    /**
     * Any unconfirmed placeholder is dropped first, so a half-added root is never left in the
     * manager's list after the panel closes.
     */
    public void Hide(){
        isShow=false;

        //如存在临时目录，移除
        if(addClassify!=null){
            fileManager.getAllRootClassify().remove(addClassify);
            addClassify=null;
            reloadData();
        }
        QMUIViewHelper.slideOut(showLayout, 300, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view leaves the decor view only after the 300ms slide-down ends, so it stays
                // on screen during the animation.
                ViewGroup vg=(ViewGroup)((Activity)getContext()).getWindow().getDecorView();
                vg.removeView(AddRootClsView.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        },true,QMUIDirection.TOP_TO_BOTTOM);
    }

    public interface OnRootClsLisenter{
        /**
         * finished is true for a direct tap and false when a delete forced a switch to another
         * root.
         */
        void OnClsSelected(RootClassify subCls,boolean finished);
    }

    /**
     * Row for an existing root, with title, cover, item counts and a marker for the selected root.
     */
    static class ClsViewHolder extends RecyclerView.ViewHolder{
        private TextView title_txt;
        private QMUIRadiusImageView imgHead;
        private QMUILinearLayout viewlayout;
        private FrameLayout select_layout;
        private ImageView select_img;
        private TextView select_txt;
        private TextView space_txt;

        private int mRadius;
        private int mShadowElevationDp = 14;
        private float mShadowAlpha = 0.8f;

        public ClsViewHolder(View itemView, ClsClickListener lisenter) {
            super(itemView);

            title_txt=itemView.findViewById(R.id.title_txt);
            imgHead=itemView.findViewById(R.id.imgHead);

            select_layout=itemView.findViewById(R.id.select_layout);
            select_img=select_layout.findViewById(R.id.select_img);
            select_txt=select_layout.findViewById(R.id.select_txt);
            space_txt=itemView.findViewById(R.id.space_txt);
            viewlayout=itemView.findViewById(R.id.view_layout);

            mRadius=QMUIDisplayHelper.dp2px(itemView.getContext(),6);
            viewlayout.setRadiusAndShadow(mRadius,QMUIDisplayHelper.dp2px(itemView.getContext(),mShadowElevationDp),mShadowAlpha);

            // Positions are read with getLayoutPosition at click time, so they match the rows the
            // user currently sees even after a reload.
            imgHead.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(lisenter!=null){
                        lisenter.OnClsHeadClick(ClsViewHolder.this.getLayoutPosition(),imgHead);
                    }
                }
            });
            viewlayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(lisenter!=null){
                        lisenter.OnClsClick(ClsViewHolder.this.getLayoutPosition());
                    }
                }
            });

            // The long press returns true, so the row's normal click does not also fire.
            viewlayout.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(lisenter!=null){
                        lisenter.OnClsLongClick(ClsViewHolder.this.getLayoutPosition(),v);
                    }
                    return true;
                }
            });
        }

        public void setTitle(String title){
            title_txt.setText(title);
        }

        /**
         * The cover value is checked as a file path; a null value or a missing file shows the
         * launcher icon.
         */
        public void setImgHead(String cover){
            File coverFile=cover!=null?new File(cover):null;
            if(coverFile!=null && coverFile.exists()){
                imgHead.setImageURI(Uri.fromFile(coverFile));
            }else{
                imgHead.setImageResource(R.mipmap.ic_launcher);
            }
        }

        /**
         * The select layout marks the root that matches the user's selectid; it is hidden on every
         * other row.
         */
        public void setDefault(boolean isDefault){
            if(isDefault){
                select_layout.setVisibility(VISIBLE);
            }else{
                select_layout.setVisibility(GONE);
            }
        }

        /**
         * Used only for the selected row, paired with white title text; Reset restores the plain
         * white and grey look for all others.
         */
        public void setBGcolor(String color){
            title_txt.setTextColor(Color.parseColor("#ffffff"));
            viewlayout.setBackgroundColor(Color.parseColor(color));
        }

        public void Reset(){
            viewlayout.setBackgroundColor(Color.parseColor("#ffffff"));
            title_txt.setTextColor(Color.parseColor("#888888"));
        }

        /**
         * Tap, long press and cover tap each pass the layout position; the cover tap also passes
         * the image view so the new picture can be shown in it.
         */
        public interface ClsClickListener{
            void OnClsClick(int position);
            void OnClsLongClick(int position,View view);
            void OnClsHeadClick(int position,QMUIRadiusImageView imgHead);
        }
    }

    /**
     * Editable row shown only for the placeholder being named; it reports done or cancel through
     * ClsDoneListener.
     */
    static class ClsEditViewHolder extends RecyclerView.ViewHolder{
        public EditText title_txt;
        private QMUIRadiusImageView imgHead;
        private QMUILinearLayout viewlayout;

        private int mRadius;
        private int mShadowElevationDp = 14;
        private float mShadowAlpha = 0.8f;

        public ClsEditViewHolder(View itemView, ClsDoneListener lisenter) {
            super(itemView);

            title_txt=itemView.findViewById(R.id.title_txt);
            imgHead=itemView.findViewById(R.id.imgHead);

            viewlayout=itemView.findViewById(R.id.view_layout);

            mRadius=QMUIDisplayHelper.dp2px(itemView.getContext(),6);
            viewlayout.setRadiusAndShadow(mRadius,QMUIDisplayHelper.dp2px(itemView.getContext(),mShadowElevationDp),mShadowAlpha);

            title_txt.setFocusable(true);
            // Only the IME Done action is handled: empty text cancels the add, any other text is
            // passed on for the duplicate check, untrimmed.
            title_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if(actionId== EditorInfo.IME_ACTION_DONE){
                        if(TextUtils.isEmpty(v.getText().toString())){
                            lisenter.OnClsCancel();
                        }else{
                            lisenter.OnClsDone(ClsEditViewHolder.this.getLayoutPosition(),v.getText().toString());
                        }
                    }
                    // Returning false leaves the event unconsumed, so the system still applies its
                    // own Done handling.
                    return false;
                }
            });
        }

        /**
         * Uses the same rule as the normal row: an existing file is shown, otherwise the launcher
         * icon.
         */
        public void setImgHead(String cover){
            File coverFile=cover!=null?new File(cover):null;
            if(coverFile!=null && coverFile.exists()){
                imgHead.setImageURI(Uri.fromFile(coverFile));
            }else{
                imgHead.setImageResource(R.mipmap.ic_launcher);
            }
        }

        public void setTitle(String title){
            title_txt.setText(title);
        }

        public void setBGcolor(String color){
            viewlayout.setBackgroundColor(Color.parseColor(color));
        }

        public interface ClsDoneListener{
            void OnClsDone(int positon,String name);
            void OnClsCancel();
        }
    }

    /**
     * Inner class so it can read addClassify and fileManager from the enclosing view; its list is
     * the same mData object, which reloadData refills in place.
     */
    class ClsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private List<RootClassify> mData;
        private ClsViewHolder.ClsClickListener lisenter;
        private ClsEditViewHolder.ClsDoneListener editListener;
        private Context context;
        private EditText addClsEditor;

        /**
         * Does nothing until an edit row has been bound; after that it hides the keyboard for the
         * last bound editor.
         */
        public void hideInput(){
            if(addClsEditor==null){
                return;
            }

            // Uses the enclosing view's context to look up the input method service.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(addClsEditor.getWindowToken(), 0);
            }
        }

        /**
         * Also a no-op before any edit row has been bound, which is why the add button delays this
         * call.
         */
        public void showInput(){
            if(addClsEditor==null){
                return;
            }

            QMUIKeyboardHelper.showKeyboard(addClsEditor,true);
        }

        public ClsAdapter(List<RootClassify> data, ClsViewHolder.ClsClickListener lisenter, ClsEditViewHolder.ClsDoneListener editListener, Context context){
            this.mData=data;
            this.lisenter=lisenter;
            this.editListener=editListener;
            this.context=context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Type 0 builds a normal row and type 1 the edit row; getItemViewType returns no other
            // value, so the null return is not reached by rows from this list.
            if(i==0){
                View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rootclassify_item_layout,viewGroup,false);
                ClsViewHolder holder=new ClsViewHolder(view,lisenter);
                return holder;
            }else if(i==1){
                View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rootclassify_edit_item_layout,viewGroup,false);
                ClsEditViewHolder holder=new ClsEditViewHolder(view,editListener);
                return holder;
            }

            return null;
        }

        @Override
        public int getItemViewType(int position) {
            RootClassify rootClassify=mData.get(position);
            // Rows are matched against the placeholder with equals, so only the placeholder
            // becomes an edit row.
            if(rootClassify.equals(addClassify)){
                return 1;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            RootClassify classify=mData.get(i);
            if(viewHolder instanceof ClsViewHolder){
                ClsViewHolder holder=(ClsViewHolder)viewHolder;
                holder.setTitle(classify.getClsname());
                // Counts sub-classifications across all of this root's classifications; for
                // example two with 3 and 2 children give a count of 5.
                int count=0;
                for(Classify clsItem:classify.getClassifies()){
                    count+=clsItem.getSubClassifies().size();
                }

                // With files the text reads count, the class label, file count, item label and the
                // size in MB; with a zero file count it shows the empty message instead.
                if(classify.getFilesCount().intValue() >0){
                    holder.space_txt.setText(count+context.getResources().getString(R.string.clscount)+"/"+
                            classify.getFilesCount()+context.getResources().getString(R.string.itemcount)+" / "+
                    ToolUtils.getMbSize(classify.getTotalsize().longValue()));
                }else{
                    holder.space_txt.setText(context.getResources().getString(R.string.fileempty));
                }

                Userinfo userinfo=fileManager.getUserinfo();
                // A root is shown as selected when its pathid equals the user's non-empty
                // selectid; the colors are reset on the else branch because rows are reused.
                if(!TextUtils.isEmpty(userinfo.getSelectid()) && userinfo.getSelectid().equals(classify.getPathid())){
                    holder.setBGcolor("#888888");
                    holder.setDefault(true);
                    holder.space_txt.setTextColor(Color.parseColor("#ffffff"));
                }else{
                    holder.Reset();
                    holder.setDefault(false);
                    holder.space_txt.setTextColor(Color.parseColor("#888888"));
                }

                holder.setImgHead(classify.getCoverfile());
            }else if(viewHolder instanceof ClsEditViewHolder){
                ClsEditViewHolder holder=(ClsEditViewHolder)viewHolder;
                // The edit row always starts with empty grey text on white and takes focus when
                // bound.
                holder.setBGcolor("#ffffff");
                holder.setTitle("");
                holder.title_txt.requestFocus();
                holder.title_txt.setTextColor(Color.parseColor("#888888"));
                holder.setImgHead(classify.getCoverfile());
                // Stores the bound editor so showInput and hideInput can reach it; it keeps
                // pointing at the last bound editor.
                addClsEditor=holder.title_txt;
            }
        }

        @Override
        public int getItemCount() {
            // Counts every row, including the placeholder while one exists.
            return mData.size();
        }
    }
}
