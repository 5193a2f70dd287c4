/*
 * Shows the recent-recordings list on the home screen. Every file from RecordFileManager goes into
 * mOrgdata, and the RecyclerView adapter sees only mShowData, which is filled fifteen at a time
 * and grows by a page when the user scrolls to the bottom. A tap plays a file or, in edit mode,
 * toggles its selection; a long press opens a share, rename and delete popup; the bottom panel
 * shares or deletes every selected row. Deletes and multi-file shares run as background tasks
 * whose results come back through the two listener callbacks, and ReceiveBroadcast rebuilds or
 * redraws the list and bottom padding when app-wide broadcasts report changes.
 */
package ltd.onestep.jzy.fragment.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.popup.QMUIListPopup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.activity.PlayActivity;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.common.AudioPlayer;
import ltd.onestep.jzy.common.BottomView;
import ltd.onestep.jzy.common.DataBroadcast;
import ltd.onestep.jzy.common.FileContextArrayAdapter;
import ltd.onestep.jzy.common.FileListDeleteTask;
import ltd.onestep.jzy.common.FileListItemHolder;
import ltd.onestep.jzy.common.FileListShareTask;
import ltd.onestep.jzy.common.FlieListAdapter;
import ltd.onestep.jzy.common.ToastUtils;
import ltd.onestep.jzy.common.ToolUtils;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Fileinfo;
import ltd.onestep.jzy.userprofile.UserState;

public class RecentController extends HomeController implements FileListDeleteTask.OnFileListDeleteListener, FileListShareTask.OnFileListShareListener {
    @BindView(R.id.recent_edit_btn)
    TextView editBtn;
    @BindView(R.id.recent_title_txt)
    TextView titleTxt;
    @BindView(R.id.recentrecyclerView)
    RecyclerView recentFileRecyclerView;
    @BindView(R.id.recent_title_layout)
    LinearLayout titleLayout;
    @BindView(R.id.recycleBox)
    RelativeLayout recycleBox;
    @BindView(R.id.emptyView)
    QMUIEmptyView emptyView;

    private BottomView bottomView;
    private QMUIListPopup mListPopup;
    private FlieListAdapter mRecentViewAdapter;

    private AudioPlayer player;

    /**
     * Generated once per instance so that saving and restoring the list's state use the same key.
     */
    private int mDiffRecyclerViewSaveStateId = QMUIViewHelper.generateViewId();

    /**
     * Rows given to the adapter, built as the first page*pageCount entries of mOrgdata; the
     * adapter and the player's playlist both index into it.
     */
    private Vector<Fileinfo> mShowData=null;
    /**
     * Every file returned by RecordFileManager; pages are copied out of this list into mShowData.
     */
    private Vector<Fileinfo> mOrgdata=null;

    /**
     * Number of pages copied into mShowData so far, counted from 1.
     */
    private int page = 1;

    private int pageCount=15;

    /**
     * File that was last long-pressed; the popup's actions read it when a menu item is chosen, not
     * when the menu opens.
     */
    private Fileinfo selectedFile;

    public RecentController(final Context context) {
        super(context);

        LayoutInflater lf = LayoutInflater.from(context);
        lf.inflate(R.layout.recent_layout, this);
        ButterKnife.bind(this);
        player = AudioPlayer.getInstance(getContext());

        mOrgdata=new Vector<>();
        mShowData=new Vector<>();

        mOrgdata.addAll(RecordFileManager.getInstance().getAllFiles());

        // First page: with 40 files and pageCount 15 the loop copies indexes 0 to 14, while with
        // 10 files the first branch copies all 10.
        page = 1;
        if (mOrgdata!=null&&mOrgdata.size()<=pageCount){
            mShowData.addAll(mOrgdata);
        }
        else {
            for (int i = 0; i < page * pageCount; i++) {
                if (i >= mOrgdata.size()) {
                    break;
                }
                mShowData.add(mOrgdata.get(i));
            }
        }

        // Loads the next page only when scrolling stops with the last adapter row fully visible
        // and the latest scroll movement went downward. The listener uses mRecentViewAdapter,
        // which is assigned further down; scroll events only start once that adapter is attached.
        recentFileRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全显示的ItemPosition
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();
                    Log.i("ybyAndroid",lastVisibleItem+","+totalItemCount+","+isSlidingToLast);
                    // 判断是否滚动到底部，并且是向下滚动
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {

                        // Example with 40 files: the first trigger sets page 2 and appends indexes
                        // 15 to 29, the second sets page 3 and appends 30 to 39, and the third
                        // finds 45 >= 40 and only shows the toast. Appending starts at the current
                        // row count.
                        if (page * pageCount>=mOrgdata.size()){
                            ToastUtils.showLong("已全部加载完成");
                            return;
                        }
                        page++;

                        int startpos=mShowData.size();

                        for (int i=startpos;i<page*pageCount;i++){
                         if (i>=mOrgdata.size()){
                             break;
                         }
                         mShowData.add(mOrgdata.get(i));
                        }
                        mRecentViewAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 大于0表示正在向下滚动
                if (dy > 0) {
                    // onScrolled fires during movement, so the flag keeps the direction of the
                    // latest movement; an upward or zero-dy scroll that ends at the bottom loads
                    // nothing.
                    isSlidingToLast = true;
                } else {
                    isSlidingToLast = false;
                }
            }
        });

        mRecentViewAdapter = new FlieListAdapter(getContext(), mShowData);
        mRecentViewAdapter.setOnFileItemClickListener(new FileListItemHolder.OnFileItemClickListener() {
            @Override
            public void OnFileItemClick(int index) {
                // index is a position in mShowData, which backs the adapter; when checkFileExists
                // fails the tap does nothing more.
                Fileinfo fileinfo=mShowData.get(index);
                if (!mainActivity.checkFileExists(fileinfo))
                    return;
                if (mRecentViewAdapter.getEditmode()) {
                    fileinfo.setSelected(!fileinfo.isSelected());
                    // Only the toggled row is rebound.
                    mRecentViewAdapter.notifyItemChanged(index);
                } else {
                    // The player's playlist is only the loaded rows, starting at the tapped one;
                    // PlayActivity opens with request code 5 and the needplay extra set.
                    player.setPlayList(mShowData, index);
                    Intent intent = new Intent(getContext(), PlayActivity.class);
                    intent.putExtra("needplay",true);
                    ((Activity) getContext()).startActivityForResult(intent, 5);
                    ((Activity) getContext()).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_still);
                }
            }

            @Override
            public void OnFileItemLongClick(int index, View view) {
                // Stored in a field because the popup's menu callback runs later and acts on this
                // file.
                selectedFile = mShowData.get(index);
                if (!mainActivity.checkFileExists(selectedFile))
                    return;
                TextView txtTitle = (TextView) view.findViewById(R.id.filename_txt);
                // The file-name text view is passed as the popup's anchor.
                showMenu(view, txtTitle);
            }

            @Override
            public void OnFileItemChecked(int index, boolean checked) {
                mShowData.get(index).setSelected(checked);
            }

            @Override
            public void OnFileSyncClick(int index, View view) {
                Fileinfo file = mShowData.get(index);
                int status = file.getOssstatus();
                // Only NEED_UPLOAD and ERROR start an upload here. Any other status passes the tap
                // to the parent view, so it acts like tapping the row.
                if (status == Fileinfo.FILE_OSS_STATE_NEED_UPLOAD || status == Fileinfo.FILE_OSS_STATE_ERROR) {
                    MainActivity context = (MainActivity) getContext();
                    try {
                        context.ossService.beginUpload(file.getFileid());
                    } catch (Exception e) {
                        // A failed upload start is logged and the user is told.
                        Log.e("RecentController", e.getMessage());
                        ToastUtils.showLong("上传失败");
                    }

                } else {
                    ((View) view.getParent()).callOnClick();
                }

            }
        });

        // Empty-state message is shown when no file was loaded at start.
        if (mShowData.size() > 0) {
            emptyView.hide();
        } else {
            emptyView.show(getResources().getString(R.string.fileempty),"");
        }

        // Both buttons act on the rows marked selected among the loaded rows. Share: more than one
        // file goes through FileListShareTask on taskexec, with the loading dialog up until
        // OnFilelistShareFinish; exactly one goes straight to showShareAction; none shows a
        // prompt.
        bottomView = new BottomView(getContext(), new BottomView.BottomClickListener() {
            @Override
            public void OnLeftButtonClick(View view) {
                List<Fileinfo> fileinfoList=new ArrayList<>();
                for (Fileinfo fileinfo:mShowData){
                    if (fileinfo.isSelected()){
                        fileinfoList.add(fileinfo);
                    }
                }
                if (fileinfoList.size() > 0) {
                    if (fileinfoList.size() > 1) {
                        loadingDialog.show();
                        new FileListShareTask(RecentController.this, getContext()).executeOnExecutor(taskexec, fileinfoList);
                    } else {
                        mainActivity.showShareAction(fileinfoList.get(0));
                    }
                } else {
                    DataBroadcast.showMessage(getContext(), getResources().getString(R.string.sharefileselectrequire));
                }
            }

            @Override
            public void OnRightButtonClick(View view) {
                // Playback stops as soon as delete is pressed, even when nothing is selected or
                // the dialog is then cancelled.
                if (player.isPlaying()) {
                    player.StopPlay();
                }
                // final because the delete action below captures it.
                final List<Fileinfo> fileinfoList=new ArrayList<>();
                for (Fileinfo fileinfo:mShowData){
                    if (fileinfo.isSelected()){
                        fileinfoList.add(fileinfo);
                    }
                }
                if (fileinfoList.size() > 0) {
                    new QMUIDialog.MessageDialogBuilder(getContext()).setMessage(getResources().getString(R.string.confirmdelete))
                            .addAction(getResources().getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    dialog.dismiss();
                                }
                            }).addAction(0, getResources().getString(R.string.delete), QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                            loadingDialog.show();
                            // The task reports back through OnFileListDelete, which closes the
                            // loading dialog.
                            new FileListDeleteTask(RecentController.this).executeOnExecutor(taskexec, fileinfoList);
                        }
                    }).create(R.style.QMUI_Dialog).show();

                } else {
                    DataBroadcast.showMessage(getContext(), getResources().getString(R.string.deletefileselectrequire));
                }
            }
        }, getResources().getString(R.string.share), getResources().getString(R.string.delete));

        LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
        int searchTopDis = QMUIDisplayHelper.dp2px(getContext(), 16);
        // 16dp side margins and a top margin of the status-bar height plus 16dp keep the title
        // below the status bar.
        titleLayoutParams.setMargins(searchTopDis, QMUIStatusBarHelper.getStatusbarHeight(getContext()) + searchTopDis, searchTopDis, 0);

        editBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode is flipped first, so the check below reads the new state: while
                // editing, the button shows the finish label and the bottom panel is shown.
                mRecentViewAdapter.setEditmode(!mRecentViewAdapter.getEditmode());
                TextView textView = (TextView) v;
                if (mRecentViewAdapter.getEditmode()) {
                    textView.setText(getResources().getString(R.string.finish));
                    ShowEditPanel();
                } else {
                    HideEditPanel();
                    textView.setText(getResources().getString(R.string.edit));
                }
            }
        });

        recentFileRecyclerView.setAdapter(mRecentViewAdapter);
        recentFileRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // One loading dialog is shared by the delete and share tasks, and shown while either runs.
        loadingDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getResources().getString(R.string.loading))
                .create(false);
    }

    /**
     * The RecyclerView's state is written under mDiffRecyclerViewSaveStateId instead of its layout
     * id, so another view in the same container that has the layout id cannot share the key. Its
     * real id is restored right after, so lookups by id keep working.
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        int oldId = recentFileRecyclerView.getId();
        recentFileRecyclerView.setId(mDiffRecyclerViewSaveStateId);
        super.dispatchSaveInstanceState(container);
        recentFileRecyclerView.setId(oldId);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Swaps in the same id used when saving, so the list reads back the entry that save wrote.
        int oldId = recentFileRecyclerView.getId();
        recentFileRecyclerView.setId(mDiffRecyclerViewSaveStateId);
        super.dispatchRestoreInstanceState(container);
        recentFileRecyclerView.setId(oldId);
    }

    /**
     * Popup is built on first use and reused afterwards. Items are 0 share, 1 rename and 2 delete,
     * with the delete label colored clscolor2.
     */
    private void showMenu(View view, View anchorView) {
        if (mListPopup == null) {
            String[] contextsStr = new String[]{getResources().getString(R.string.share), getResources().getString(R.string.changetitle), getResources().getString(R.string.delete)};
            List<String> data = new ArrayList<>();
            Collections.addAll(data, contextsStr);
            FileContextArrayAdapter adapter = new FileContextArrayAdapter(getContext(), data);
            adapter.setItemColor(2, ContextCompat.getColor(getContext(), R.color.clscolor2));
            mListPopup = new QMUIListPopup(getContext(), 2, adapter);
            mListPopup.create(QMUIDisplayHelper.dp2px(getContext(), 100), QMUIDisplayHelper.dp2px(getContext(), 200), new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                    if (index == 0) {
                        //share file
                        mainActivity.showShareAction(selectedFile);
                    } else if (index == 1) {
                        //modify
                        player.StopPlay();
                        final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(getContext());
                        builder.setTitle(getResources().getString(R.string.modifytitle))
                                .setInputType(InputType.TYPE_CLASS_TEXT)
                                .setDefaultText(selectedFile.getFilename())
                                .addAction(getResources().getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                                    @Override
                                    public void onClick(QMUIDialog dialog, int index) {
                                        dialog.dismiss();
                                    }
                                })
                                .addAction(getResources().getString(R.string.modify), new QMUIDialogAction.ActionListener() {
                                    @Override
                                    public void onClick(QMUIDialog dialog, int index) {
                                        // The new name is trimmed; an empty result keeps the
                                        // dialog open and shows a prompt.
                                        String newFileName = builder.getEditText().getText().toString().trim();
                                        if (!TextUtils.isEmpty(newFileName)) {
                                            dialog.dismiss();
                                            // A name already used within the same parent is
                                            // refused; otherwise both the in-memory entry and the
                                            // stored record are renamed.
                                            if (RecordFileManager.getInstance().checkFileExist(newFileName,selectedFile.getParent())) {
                                                DataBroadcast.showMessage(getContext(), getResources().getString(R.string.filenameexist));
                                            } else {
                                                selectedFile.setFilename(newFileName);
                                                RecordFileManager.getInstance().renameFile(selectedFile.getFileid(), newFileName);
                                            }

                                        } else {
                                            DataBroadcast.showMessage(getContext(), getResources().getString(R.string.filenamerequire));
                                        }
                                        // Runs on every Modify press, refused ones included, and
                                        // resets the player's list to the parent's files at the
                                        // edited file's position.
                                        player.setPlayList(selectedFile.getParent().getFiles(),selectedFile.getParent().getFiles().indexOf(selectedFile));
                                    }
                                })
                                .create(R.style.QMUI_Dialog).show();
                        // After 300 ms moves the cursor to the end of the prefilled name; any
                        // exception thrown while doing so is ignored.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    builder.getEditText().setSelection(selectedFile.getFilename().length());
                                } catch (Exception e) {
                                }
                            }
                        }, 300);

                    } else if (index == 2) {
                        //delete
                        new QMUIDialog.MessageDialogBuilder(getContext()).setMessage(getResources().getString(R.string.confirmdelete))
                                .addAction(getResources().getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                                    @Override
                                    public void onClick(QMUIDialog dialog, int index) {
                                        dialog.dismiss();
                                    }
                                }).addAction(0, getResources().getString(R.string.delete), QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                                loadingDialog.show();
                                List<Fileinfo> fileinfoList = new ArrayList<>();
                                // One file is wrapped in a list so that the menu and the bottom
                                // panel share the same delete task and callback.
                                fileinfoList.add(selectedFile);
                                new FileListDeleteTask(RecentController.this).executeOnExecutor(taskexec, fileinfoList);
                            }
                        }).create(R.style.QMUI_Dialog).show();

                    }
                    // Popup closes after any item, before a dialog it opened is answered.
                    mListPopup.dismiss();

                }
            });
        }
        // Offsets, animation and direction are applied on every show, the first one included.
        mListPopup.setPositionOffsetYWhenBottom(-QMUIDisplayHelper.dp2px(getContext(), 10));
        mListPopup.setPositionOffsetYWhenTop(QMUIDisplayHelper.dp2px(getContext(), 20));
        mListPopup.setAnimStyle(3);
        mListPopup.setPreferredDirection(1);
        mListPopup.show(view, anchorView);
    }

    /**
     * true rereads all files and goes back to page 1, dropping any extra pages already loaded;
     * false only redraws the current rows, as the playing-file broadcast uses. The empty view is
     * updated in both cases.
     */
    private void reloadData(boolean buildData) {

        if (buildData) {
            mOrgdata.clear();
            mShowData.clear();

            mOrgdata.addAll(RecordFileManager.getInstance().getAllFiles());

            page=1;

            if (mOrgdata!=null&&mOrgdata.size()<=pageCount) {
                mShowData.addAll(mOrgdata);
            }
            else {
                for (int i = 0; i < page * pageCount; i++) {
                    if (i >= mOrgdata.size()) {
                        break;
                    }
                    mShowData.add(mOrgdata.get(i));
                }
            }

            mRecentViewAdapter.notifyDataSetChanged();
        } else {
            mRecentViewAdapter.notifyDataSetChanged();
        }
        if (mShowData.size() > 0) {
            emptyView.hide();
        } else {
            emptyView.show(getResources().getString(R.string.fileempty),"");
        }
    }

    @Override
    public void ReceiveBroadcast(String action, String param) {
        // FILECHANGED with a file id reloads only when that id is among the loaded rows; with an
        // empty param it always reloads. The return keeps the switch below from handling it.
        if (action.equals("ltd.onestep.jzy.ACTION_FILECHANGED")) {
            if (!TextUtils.isEmpty(param)) {
                for (Fileinfo file:mShowData) {
                    if (file.getFileid().equals(param)) {
                        Log.d("RecentController", "ReceiveBroadcast:" + action + "(" + param + ")");
                        // The break is needed: reloadData clears mShowData, and going on iterating
                        // a Vector changed this way would throw ConcurrentModificationException.
                        reloadData(true);
                        break;
                    }
                }

            } else {
                Log.d("RecentController", "ReceiveBroadcast:" + action + "(" + param + ")");
                reloadData(true);
            }
            return;
        }
        switch (action) {
            case "ltd.onestep.jzy.ACTION_PLAYINGFILECHANGED":
                Log.d("RecentController", "ReceiveBroadcast:" + action + "(" + param + ")");
                reloadData(false);
                break;
            // Login and sync-state changes only affect the list's bottom padding.
            case "ltd.onestep.jzy.ACTION_WXONLOGIN":
            case "ltd.onestep.jzy.ACTION_WXONLOGINTIMEOUT":
            case "ltd.onestep.jzy.ACTION_WXONLOGINOUT":
            case "ltd.onestep.jzy.ACTION_RELOADSTATE":
                Log.d("RecentController", "ReceiveBroadcast:" + action);
                checkHeight();
                break;
            case "ltd.onestep.jzy.ACTION_RELOAD_DONE":
                Log.d("RecentController", "ReceiveBroadcast:" + action + "(" + param + ")");
                reloadData(true);
                break;

        }
    }

    @Override
    public void OnFileListDelete(List<Fileinfo> data) {
        loadingDialog.dismiss();
        // Only the loaded rows drop the deleted files; mOrgdata keeps them until the next rebuild.
        mShowData.removeAll(data);
        DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_CLSCHANGED");
        DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_SUBCLSCHANGED");
        DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_FILECHANGED");
        DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_OSS_CHANGED");
    }

    @Override
    public void OnFilelistShareFinish(ArrayList<Uri> uris) {
        loadingDialog.dismiss();
        // Shares the URIs produced by FileListShareTask.
        ToolUtils.shareFile(getContext(),uris);
    }


    private void ShowEditPanel() {
        bottomView.Show();
    }

    private void HideEditPanel() {
        bottomView.Hide();
    }

    @Override
    protected String getTitle() {
        return getContext().getResources().getString(R.string.Recent);
    }

    /**
     * Bottom padding is 44dp when the user is logged out, or logged in with checkCanSync false,
     * and 0 otherwise; layout is requested only when the value changes.
     */
    private void checkHeight() {
        UserState userState = UserState.getInstance(getContext());
        int recycleBottomLayoutHeight = 0;
        if (!userState.isLogin()) {
            recycleBottomLayoutHeight = QMUIDisplayHelper.dp2px(getContext(), 44);
        } else {
            if (!userState.checkCanSync()) {
                recycleBottomLayoutHeight = QMUIDisplayHelper.dp2px(getContext(), 44);
            }
        }

        if (recycleBox.getPaddingBottom() != recycleBottomLayoutHeight) {
            recycleBox.setPadding(0, 0, 0, recycleBottomLayoutHeight);
            recycleBox.requestLayout();
        }
    }

    @Override
    public void onEnterControl(int pagetype) {
        // pagetype 2 checks the login panel at once; any other value waits scrollAnima
        // milliseconds first. Padding is checked at once in both cases.
        if(pagetype==2) {
            mainActivity.checkLoginPanel();
        }
        else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mainActivity.checkLoginPanel();
                }
            },scrollAnima);
        }
        checkHeight();
    }

    @Override
    public void onLeaveControl() {
        // Leaving the page exits edit mode, hides the bottom panel and resets the button label;
        // the items' selected flags are left as they were.
        if (mRecentViewAdapter.getEditmode()) {
            mRecentViewAdapter.setEditmode(false);
            HideEditPanel();
            editBtn.setText(R.string.edit);

        }
    }
}
