/*
 * Shows the classifies under the currently selected root classify as a vertical list that ends in
 * one extra blank row, and lets the user add, rename, delete and open them. reloadData reads the
 * current root from RecordFileManager and refills mData in place. ItemAdapter holds that same
 * Vector, so a notifyDataSetChanged posted by reloadItemData redraws it. Edits go through
 * AddClsView and a long-press popup, which write through fileManager and then refresh. Switching
 * root goes through AddRootClsView. Broadcasts in ReceiveBroadcast drive reloads, and reloadData
 * does nothing until mainActivity reports that loading is done.
 */
package ltd.onestep.jzy.fragment.home;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.popup.QMUIListPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.activity.PlayActivity;
import ltd.onestep.jzy.base.ClassifyItemViewHolder;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.common.AddClsView;
import ltd.onestep.jzy.common.AddRootClsView;
import ltd.onestep.jzy.common.AudioPlayer;
import ltd.onestep.jzy.common.DataBroadcast;
import ltd.onestep.jzy.common.FileContextArrayAdapter;
import ltd.onestep.jzy.common.SharePreferenceUtils;
import ltd.onestep.jzy.common.StringUtils;
import ltd.onestep.jzy.common.ToolUtils;
import ltd.onestep.jzy.config.Constants;
import ltd.onestep.jzy.database.RecordDbManager;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Classify;
import ltd.onestep.jzy.database.models.DbChangeInfo;
import ltd.onestep.jzy.database.models.RootClassify;
import ltd.onestep.jzy.database.models.SubClassify;
import ltd.onestep.jzy.database.models.Userinfo;
import ltd.onestep.jzy.decorator.SpaceItemDecoration;
import ltd.onestep.jzy.fragment.classify.FiledetailFragment;
import ltd.onestep.jzy.services.ScreenRecordFloatWinService;
import ltd.onestep.jzy.userprofile.UserState;

public class IndexController extends HomeController{
    /**
     * The root whose classifies are listed; reloadData, the root picker and the root-changed
     * broadcast replace it.
     */
    private RootClassify rootClassify;
    /**
     * Set on long press; the popup's rename and delete entries and the edit branch of AddClsView
     * act on it, and a successful delete sets it back to null.
     */
    private Classify selectedClassify;
    private Classify addClassify;
    /**
     * Spare id swapped onto the RecyclerView while this view's state is saved or restored.
     */
    private int mDiffRecyclerViewSaveStateId = QMUIViewHelper.generateViewId();
    private RecordFileManager fileManager;
    /**
     * ItemAdapter keeps this exact instance, so after initRecyclerView it must be changed in place
     * with clear/addAll/remove. Assigning a new Vector would leave the adapter drawing the old
     * one.
     */
    private Vector<Classify> mData = new Vector<>();
    private ItemAdapter mItemAdapter;

    /**
     * Built on the first long press and reused for later ones.
     */
    private QMUIListPopup mListPopup;

    private AddRootClsView addRootClsView;
    private AddClsView addClsView;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.clsname)
    TextView txtCls;
    @BindView(R.id.add_btn)
    ImageButton addbtn;

    @BindView(R.id.home_title_layout)
    LinearLayout titleLayout;

    @BindView(R.id.add_cls_btn)
    ImageButton addClsbtn;
    public IndexController(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.home_layout,this);
        // Binding must follow the inflate, because it looks the views up inside the inflated
        // layout.
        ButterKnife.bind(this);

        fileManager = RecordFileManager.getInstance();
        if(addClsView == null){
            addClsView = new AddClsView(getContext(), new AddClsView.AddClassifyListener() {
                @Override
                public boolean OnAddClassify(String clsName, String color,Integer coverIndex,boolean isAdd) {
                    if(TextUtils.isEmpty(clsName)){
                        DataBroadcast.showMessage(getContext(),getResources().getString(R.string.filenamerequire));
                        return false;
                    }else {
                        if(isAdd){
                            //check name
                            if (RecordFileManager.getInstance().checkClassifyName(rootClassify, clsName)) {
                                DataBroadcast.showMessage(getContext(), getResources().getString(R.string.subclsnameexist));
                                return false;
                            }
                            addClassify = new Classify();
                            // Colors are stored without '#', so "#FF8800" is kept as "FF8800".
                            addClassify.setBgColor(color.replace("#",""));
                            addClassify.setClsname(clsName);
                            addClassify.setCoverfile(Constants.getCoverName(coverIndex));
                            addClassify.setParent(rootClassify);

                            // Creating a classify takes two steps: the classify itself, then a
                            // SubClassify as its root path. Only when both succeed is a
                            // create-path change record written for the new path id, sync flagged
                            // and the list reloaded from the root. Each failure shows its own
                            // message.
                            if(fileManager.addClassify(addClassify,false)){
                                //create root path
                                SubClassify subClassify = new SubClassify();
                                subClassify.setParent(addClassify);
                                if(fileManager.addSubClassify(subClassify,false)){
                                    //write changeinfo
                                    DbChangeInfo changeInfo = new DbChangeInfo();
                                    changeInfo.setFileid(subClassify.getPathid());
                                    changeInfo.setStatus(DbChangeInfo.STATUS_CREATE_PATH);
                                    RecordDbManager.getInstance(getContext()).createChangeinfo(changeInfo);

                                    //set need sync
                                    fileManager.setNeedSync(true);

                                    reloadData();
                                }else{
                                    mainActivity.showMessage(getResources().getString(R.string.alertWritefileFailed));
                                }
                            }else {
                                mainActivity.showMessage(getResources().getString(R.string.addclsfailed));
                            }
                        }else {
                            // The duplicate check runs only when the name changed, so saving an
                            // unchanged name does not collide with itself.
                            if(!selectedClassify.getClsname().equals(clsName)) {
                                //check name
                                if (RecordFileManager.getInstance().checkClassifyName(rootClassify, clsName)) {
                                    DataBroadcast.showMessage(getContext(), getResources().getString(R.string.subclsnameexist));
                                    return false;
                                }
                            }

                            //set new cover image
                            if(selectedClassify.getCoverfile().indexOf("DefaultImg") > -1 && !selectedClassify.getCoverfile().equals("DefaultImg/Cover_illegal.jpg")){
                                //defualt image not need delete
                                selectedClassify.setCoverfile(Constants.getCoverName(coverIndex));
                                // Any cover outside "DefaultImg", and the illegal-cover image, is
                                // kept even when a different cover index was picked.
                                fileManager.changeClassicCover(selectedClassify.getPathid(),Constants.getCoverName(coverIndex),false);
                            }
                            // The in-memory classify is updated so the next notify shows the new
                            // values. renameClassic receives the color as passed in, with any '#'
                            // still present.
                            selectedClassify.setClsname(clsName);
                            selectedClassify.setBgColor(color.replace("#",""));
                            fileManager.renameClassic(selectedClassify.getPathid(),clsName,color,true);
                        }
                        // Both branches end here. This only redraws rows and does not re-read the
                        // root.
                        reloadItemData();
                        return true;
                    }
                }
            });
        }

        ((FrameLayout.LayoutParams)titleLayout.getLayoutParams()).setMargins(0, QMUIStatusBarHelper.getStatusbarHeight(getContext()) + QMUIDisplayHelper.dp2px(getContext(),16),0,0);
        // Passing null opens the dialog with no classify, whereas the popup's rename entry passes
        // selectedClassify.
        addbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                addClsView.Show(null);
            }
        });
        // The title text and the add-classify button both open the root-classify picker.
        txtCls.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                extendClassList();
            }
        });
        addClsbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                extendClassList();
            }
        });

        mData = new Vector<>();
        // mData was just recreated, so the adapter built here wraps this instance.
        initRecyclerView();
    }
    /**
     * The popup has two entries: index 0 renames and index 1 deletes, with the delete entry
     * colored. Offsets, animation and direction are reapplied on every call.
     */
    private void showMenu(View view, View titleView){
        if (mListPopup == null) {
            List<String> data = new ArrayList<>();
            data.add(getResources().getString(R.string.changetitle));
            data.add(getResources().getString(R.string.delete));
            FileContextArrayAdapter adapter = new FileContextArrayAdapter(getContext(),data);
            adapter.setItemColor(1,ContextCompat.getColor(getContext(),R.color.clscolor2));
            mListPopup = new QMUIListPopup(getContext(), 2, adapter);
            mListPopup.create(QMUIDisplayHelper.dp2px(getContext(), 100), QMUIDisplayHelper.dp2px(getContext(), 200), new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i == 0){
                        //change title
                        addClsView.Show(selectedClassify);
                    }else if (i == 1){
                        //delete
                        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(getContext())
                                .setMessage(getResources().getString(R.string.confirmdelete))
                                .addAction(getResources().getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                                    @Override
                                    public void onClick(QMUIDialog dialog, int index) {
                                        dialog.dismiss();
                                    }
                                }).addAction(0,getResources().getString(R.string.delete) , 2, new QMUIDialogAction.ActionListener() {
                                    @Override
                                    public void onClick(QMUIDialog dialog, int index) {
                                        dialog.dismiss();
                                        //dele select file
                                        if(fileManager.removeClassify(selectedClassify.getPathid(),false)){
                                            //reload list
                                            mData.remove(selectedClassify);
                                            selectedClassify = null;
                                            reloadItemData();
                                        }
                                    }
                                });
                        builder.create(R.style.QMUI_Dialog).show();
                    }
                    // The popup closes after either choice. For delete, the confirmation dialog is
                    // already open by this point.
                    mListPopup.dismiss();
                }
            });
        }
        mListPopup.setPositionOffsetYWhenBottom(-QMUIDisplayHelper.dp2px(getContext(), 10));
        mListPopup.setPositionOffsetYWhenTop(QMUIDisplayHelper.dp2px(getContext(), 20));
        mListPopup.setAnimStyle(3);
        mListPopup.setPreferredDirection(1);
        mListPopup.show(view, titleView);
    }

    private void extendClassList(){
        Log.i("show view","begin");
        // The picker and its listener are created on the first call only.
        if(addRootClsView == null){
            addRootClsView = new AddRootClsView(getContext(), new AddRootClsView.OnRootClsLisenter() {
                @Override
                public void OnClsSelected(RootClassify cls,boolean isHidePop) {
                    // A null selection changes nothing.
                    if(cls == null)
                        return;
                    fileManager.setCurrentRootClassify(cls.getPathid());
                    rootClassify = cls;

                    Userinfo userinfo = fileManager.getUserinfo();
                    // The saved select id is the root's path id, or "" when the root has none.
                    // Userinfo is written back on every selection.
                    if(rootClassify != null && rootClassify.getPathid() != null){
                        txtCls.setText(rootClassify.getClsname());
                        userinfo.setSelectid(rootClassify.getPathid());
                    }else {
                        userinfo.setSelectid("");
                    }
                    fileManager.writeUserinfo(userinfo);

                    reloadData();

                    // The picker stays open unless the caller asks for it to be hidden.
                    if(isHidePop){
                        addRootClsView.Hide();
                    }
                }
            });
            Log.i("show view","create done");
        }
        addRootClsView.Show();
        Log.i("show view","show");
    }
    private void reloadItemData(){
        // Posting to the main looper lets callers on any thread trigger the redraw.
        Handler handler = new Handler(getContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(mItemAdapter != null)
                    mItemAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void ReceiveBroadcast(String actionStr,String message) {
        if (actionStr.equals("ltd.onestep.jzy.ACTION_ROOTCLSCHANGED")) {
            // Root changes are ignored until loading is done, and also while no root has been set
            // here yet.
            if(mainActivity.getLoadDone()){
                Log.d("IndexController", "ReceiveBroadcast:" + actionStr + "(" + message + ")");
                if (rootClassify != null) {
                    // The list reloads only when the manager's current root differs from the one
                    // shown. The title is refreshed either way, and an open picker reloads its
                    // roots.
                    if (!rootClassify.equals(fileManager.getCurrentRootClassfiy())) {
                        rootClassify = fileManager.getCurrentRootClassfiy();
                        reloadData();
                    }
                    txtCls.setText(rootClassify.getClsname());

                    if (addRootClsView != null && addRootClsView.isShow) {
                        Log.i("root check", "ROOTCLS_CHANGE:" + fileManager.getAllRootClassify().size());
                        addRootClsView.reloadData();
                    }
                }
            }
        }else if(actionStr.equals("ltd.onestep.jzy.ACTION_RELOAD_DONE")){
            Log.d("IndexController", "ReceiveBroadcast:" + actionStr + "(" + message + ")");
            // The first reload-done marks loading finished, which unblocks reloadData and later
            // root-change broadcasts.
            if(!mainActivity.getLoadDone())
                mainActivity.setLoadDone(true);
            reloadData();

            // Recovers a screen recording left over from a failed save. Both preference values
            // must be non-empty and the path id must match a known SubClassify.
            String fileName = SharePreferenceUtils.getString("recScreenFileFail","");
            String pathId = SharePreferenceUtils.getString("recScreenFileFailPathId","");
            Log.e("appAndroid","oncreate recScreenFileFail = "+fileName);
            // While the service is up it is still recording that file, and saves it itself.
            if (ScreenRecordFloatWinService.mInstance != null) {
                return;
            }
            if(StringUtils.isEmpty(fileName) || StringUtils.isEmpty(pathId)){
                return;
            }
            SubClassify subClassify = RecordFileManager.getInstance().findSubClassify(pathId);
            if(subClassify == null){
                return;
            }
            // A fresh name is generated inside the sub classify. The title is the file name
            // without ".mp4", so "/a/rec1.mp4" gives "rec1". The size comes from File.length,
            // which is 0 for a missing file.
            String fileNewName = RecordFileManager.getInstance().getNewName(getResources().getString(R.string.newscreen), subClassify);
            File f = new File(fileName);
            String title = f.getName().replace(".mp4","");
            RecordFileManager.getInstance().saveInfoToDB(fileNewName,".mp4",subClassify,title,f.length());

            // Plays the sub classify's files from index 0. FLAG_ACTIVITY_NEW_TASK is needed
            // because getContext() need not be an Activity.
            AudioPlayer.getInstance(getContext()).setPlayList(subClassify.getFiles(),0);
            Intent intent = new Intent(getContext(), PlayActivity.class);
            intent.putExtra("needplay",true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);

            // Hands the sub classify to MainActivity's handler as the message object.
            Message msg = new Message();
            msg.obj = subClassify;
            MainActivity.mInstance.handler.sendMessage(msg);
        } else if(actionStr.equals("ltd.onestep.jzy.ACTION_CLSCHANGED")){
            // With a classify id in the message, the redraw is skipped if that classify belongs to
            // another root. An empty message, an unknown id or a parentless classify still
            // redraws.
            if(!TextUtils.isEmpty(message)){
                //check root id
                Classify cls = fileManager.findClassify(message);
                if(cls != null && cls.getParent() != null && !cls.getParent().equals(this.rootClassify)){
                    return;
                }
            }
            Log.d("IndexController", "ReceiveBroadcast:" + actionStr + "(" + message + ")");
            reloadItemData();
        }else if(actionStr.equals("ltd.onestep.jzy.ACTION_RELOADSTATE")){
            checkHeight();
        }
    }
    /**
     * Bottom padding is 44dp when the user is logged out or cannot sync, and 0 otherwise. Padding
     * and layout are touched only when the value changes.
     */
    private void checkHeight(){
        int h;
        UserState userState = UserState.getInstance(getContext());
        if(!userState.isLogin()){
            h = QMUIDisplayHelper.dp2px(getContext(),44);
        }else {
            if(!userState.checkCanSync()){
                h = QMUIDisplayHelper.dp2px(getContext(),44);
            }else {
                h = 0;
            }
        }
        if(titleLayout.getPaddingBottom() != h){
            titleLayout.setPadding(0,0,0,h);
            titleLayout.requestLayout();
        }
    }
    @Override
    protected  String getTitle(){
        return getContext().getResources().getString(R.string.Index);
    }
    /**
     * Does nothing before loading is done. Otherwise it takes the root fresh from the manager, so
     * an earlier rootClassify value is overwritten.
     */
    public void reloadData(){
        if(mainActivity.getLoadDone()){
            Log.i("IndexController","**reload current root**");
            rootClassify = RecordFileManager.getInstance().getCurrentRootClassfiy();
            //upadte title
            if(rootClassify != null){
                txtCls.setText(rootClassify.getClsname());
            }
            if(mData == null){
                mData = new Vector<>();
            }else{
                mData.clear();
            }
            // With no root or no classifies the list stays empty, and the adapter still shows its
            // one blank row.
            if(rootClassify != null && rootClassify.getClassifies() != null){
                mData.addAll(rootClassify.getClassifies());
            }
            reloadItemData();
            checkHeight();
        }
    }
    private void initRecyclerView(){
        // The adapter, listener, decoration and layout manager are set up once, because repeated
        // calls would stack item decorations.
        if(mItemAdapter == null){
            mItemAdapter = new ItemAdapter(getContext(),mData);
            mItemAdapter.setOnClassifyItemClickListener(new ClassifyItemViewHolder.OnClassifyItemClickListener() {
                @Override
                public void OnClassifyItemClick(int position) {
                    // Positions index mData directly. The trailing blank row's holder gets no
                    // listener, so it never reaches these callbacks.
                    Classify cls = mData.get(position);

                    // The current classify is set in the manager before the detail fragment
                    // starts.
                    fileManager.setCurrentClassify(cls.getPathid());

                    FiledetailFragment fragment = new FiledetailFragment();
                    startFragment(fragment);
                }

                @Override
                public void OnClassifyItemLongClick(int position, View v) {
                    selectedClassify = mData.get(position);
                    View titleView = v.findViewById(R.id.title_txt);
                    showMenu(v,titleView);
                }

                @Override
                public void OnImportClick(View view,int position) {
                    Classify cls = mData.get(position);
                    // Import and record act on the classify's first sub classify, which is the
                    // root path created together with the classify. get(0) throws if the list is
                    // empty.
                    fileManager.setCurrentSubClassify(cls.getSubClassifies().get(0).getPathid());
                    mainActivity.showImportDialog(view);
                }

                @Override
                public void OnRecClick(View view,int position) {
                    Classify cls = mData.get(position);
                    fileManager.setCurrentSubClassify(cls.getSubClassifies().get(0).getPathid());
                    mainActivity.showRecDialog(view,QMUIDisplayHelper.dp2px(getContext(),100),cls.getSubClassifies().get(0));
                }
            });
            mRecyclerView.setAdapter(mItemAdapter);
            mRecyclerView.addItemDecoration(new SpaceItemDecoration(0, ToolUtils.dip2px(getContext(),16)));
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(manager);
        }
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Saving under the spare id keeps this RecyclerView's state apart from any other view that
        // has the same id.
        int id = mRecyclerView.getId();
        // save under a different id so the RecyclerView's own state is kept apart
        mRecyclerView.setId(mDiffRecyclerViewSaveStateId);
        super.dispatchSaveInstanceState(container);
        mRecyclerView.setId(id);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        int id = mRecyclerView.getId();
        // Restore must swap ids the same way as save, or the saved state would not be found under
        // its key.
        mRecyclerView.setId(mDiffRecyclerViewSaveStateId);
        super.dispatchRestoreInstanceState(container);
        mRecyclerView.setId(id);
    }
    @Override
    public void onLeaveControl() {
    }
    @Override
    public void onEnterControl(int direction) {
        // Direction 2 checks the login panel at once; other directions wait scrollAnima first.
        // Padding is rechecked on every entry.
        if(direction == 2){
            mainActivity.checkLoginPanel();
        }else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mainActivity.checkLoginPanel();
                }
            }, scrollAnima);
        }
        checkHeight();
    }
    /**
     * Shows one row per classify plus a trailing blank row.
     */
    static class ItemAdapter extends RecyclerView.Adapter<ClassifyItemViewHolder>{
        private List<Classify> list;
        private LayoutInflater mInflater;
        private Context context;
        private ClassifyItemViewHolder.OnClassifyItemClickListener listener;

        public ItemAdapter(Context context,List<Classify> list){
            this.list = list;
            mInflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getItemViewType(int position) {
            // With 3 classifies the count is 4: positions 0 to 2 are type 1 and position 3 is type
            // 0. An empty list gives a count of 1 with only the blank row.
            if(position == getItemCount() -1){
                return 0;
            }else
                return 1;
        }

        @NonNull
        @Override
        public ClassifyItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // Both types use the same layout, but the type-0 holder gets a null listener.
            if(viewType == 1){
                return new ClassifyItemViewHolder(mInflater.inflate(R.layout.classify_item_layout, viewGroup, false),context,listener);
            }else {
                return new ClassifyItemViewHolder(mInflater.inflate(R.layout.classify_item_layout, viewGroup, false),context,null);
            }

        }

        @Override
        public void onBindViewHolder(@NonNull ClassifyItemViewHolder viewHolder,int position) {
            // The trailing row stays unbound, so list.get is never called past the end.
            if(position == getItemCount() - 1)
                return;
            Classify cls = list.get(position);
            viewHolder.setTitle(cls.getClsname());
            // An empty color string leaves the holder's background as it is.
            if(!cls.getBgColor().equals(""))
                viewHolder.setBgColor(cls.getBgColor());
            viewHolder.setImage();
            // Non-empty classifies show their file count, the item-count label, " / " and the
            // total size; empty ones show the empty-folder text.
            if(cls.getFilesCount() > 0)
                viewHolder.setSpaceTxt(cls.getFilesCount() + context.getResources().getString(R.string.itemcount) + " / " + ToolUtils.getMbSize(cls.getTotalsize()));
            else
                viewHolder.setSpaceTxt(context.getResources().getString(R.string.fileempty));
        }

        @Override
        public int getItemCount() {
            return list.size() + 1;
        }
        public void setOnClassifyItemClickListener(ClassifyItemViewHolder.OnClassifyItemClickListener listener){
            this.listener = listener;
        }
    }
}
