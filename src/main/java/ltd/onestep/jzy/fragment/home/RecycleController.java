/*
 * Runs the recycle-bin page: it lists trashed files, lets the user select them in an edit mode,
 * and restores or deletes them through background tasks. The constructor inflates the layout,
 * binds views and loads the trash list once from RecordFileManager. It shares that same list with
 * the FlieListAdapter, so positions reported by clicks index mData directly. Restore and delete
 * requests, from the bottom bar or the long-press menu, run FileListRestoreTask or
 * FileListRemoveTask on taskexec. Their callbacks come back here, drop the processed items from
 * mData, reset the bottom bar labels and send data-change broadcasts, and ReceiveBroadcast redraws
 * the list on the file-changed action.
 */
package ltd.onestep.jzy.fragment.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.popup.QMUIListPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.common.BottomView;
import ltd.onestep.jzy.common.DataBroadcast;
import ltd.onestep.jzy.common.FileContextArrayAdapter;
import ltd.onestep.jzy.common.FileListItemHolder;
import ltd.onestep.jzy.common.FileListRemoveTask;
import ltd.onestep.jzy.common.FileListRestoreTask;
import ltd.onestep.jzy.common.FlieListAdapter;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Fileinfo;
import ltd.onestep.jzy.decorator.ListDecoration;

public class RecycleController extends HomeController implements FileListRemoveTask.OnFileListRemoveListener,
                                                                FileListRestoreTask.OnFileListRestoreListener{
    @BindView(R.id.recyclerecyclerView)
    RecyclerView recycleFileRecyclerView;
    @BindView(R.id.recycle_edit_btn)
    TextView editBtn;
    @BindView(R.id.recycle_title_txt)
    TextView titleTxt;
    @BindView(R.id.recycle_title_layout)
    LinearLayout titleLayout;
    /**
     * Bottom bar toggled by the edit button. Its left button deletes and its right button
     * restores, acting on the selected files, or on every listed file when none is selected.
     */
    private BottomView bottomView;
    /**
     * Generated once per instance and used in place of the RecyclerView's layout id while its view
     * state is saved and restored.
     */
    private int mDiffRecyclerViewSaveStateId = QMUIViewHelper.generateViewId();
    private List<Fileinfo> mData;
    private QMUIListPopup mListPopup;
    private QMUITipDialog loadingDialog;
    /**
     * The file last long-pressed. The popup menu's restore and delete actions act on it.
     */
    private Fileinfo selectedFile;
    private FlieListAdapter mRecyclerViewAdapter;

    public RecycleController(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.recycle_layout, this);
        ButterKnife.bind(this);
        // Loaded once here. Afterwards the list changes only when the task callbacks remove the
        // processed items.
        mData = RecordFileManager.getInstance(context).getAllTrashes();
        mRecyclerViewAdapter = new FlieListAdapter(getContext(), mData);
        mRecyclerViewAdapter.setOnFileItemClickListener(new FileListItemHolder.OnFileItemClickListener() {
            @Override
            public void OnFileItemClick(int postion) {
                Fileinfo fileinfo = mData.get(postion);
                // Every tap first checks the file on disk. If the file is gone, the user sees a
                // message and RecordFileManager is asked to reload, instead of the selection
                // toggling.
                File file = new File(fileinfo.getFilepath());
                //判断是否存在
                if(file.exists()) {
                    // Outside edit mode, a tap on an existing file does nothing.
                    if(mRecyclerViewAdapter.getEditmode())
                    {
                        boolean selected = !fileinfo.isSelected();
                        fileinfo.setSelected(selected);
                        mRecyclerViewAdapter.notifyItemChanged(postion);
                        // Labels follow the selection: any selected item switches the bar to plain
                        // delete and restore labels, and no selection switches it back to the
                        // all-files labels.
                        if(hasCheckedItem())
                        {
                            updateBottomViewText(false);
                        }
                        else
                        {
                            updateBottomViewText(true);
                        }
                    }
                }
                else
                {
                    //跳出提示框
                    Toast.makeText(getContext(), getResources().getString(R.string.filedontexist), Toast.LENGTH_SHORT).show();
                    RecordFileManager.getInstance(getContext()).updateAllClassify(getContext().getString(R.string.reloaddata));
                }
            }

            @Override
            public void OnFileItemLongClick(int postion, View itemView) {
                // Stored before the existence check, so selectedFile holds the pressed file even
                // when the menu is not shown.
                selectedFile = mData.get(postion);
                File file = new File(selectedFile.getFilepath());
                //判断是否存在
                if (file.exists()) {
                    // The popup is positioned relative to the whole row and anchored on the row's
                    // file name text.
                    TextView nameTxt = (TextView) itemView.findViewById(R.id.filename_txt);
                    showMenu(itemView, nameTxt);
                }
                else
                {
                    //跳出提示框
                    Toast.makeText(getContext(), getResources().getString(R.string.filedontexist), Toast.LENGTH_SHORT).show();
                    RecordFileManager.getInstance(getContext()).updateAllClassify(getContext().getString(R.string.reloaddata));
                }
            }

            @Override
            public void OnFileItemChecked(int postion, boolean checked) {
                // A checkbox sets the selection to the reported state rather than toggling it,
                // then relabels the bottom bar the same way a tap does.
                Fileinfo fileinfo = mData.get(postion);
                fileinfo.setSelected(checked);
                if(hasCheckedItem())
                {
                    updateBottomViewText(false);
                }
                else
                {
                    updateBottomViewText(true);
                }
            }
        });
        bottomView = new BottomView(getContext(), new BottomView.BottomClickListener() {
            @Override
            public void OnLeftButtonClick(View view) {
                // Collects the selected files and falls back to every listed file when none is
                // selected. E.g. with 5 files and 2 selected, only those 2 go to the task; with
                // none selected, all 5 do.
                final List<Fileinfo> fileinfos = new ArrayList<>();
                for(Fileinfo fileinfo: mData)
                {
                    if(fileinfo.isSelected())
                    {
                        fileinfos.add(fileinfo);
                    }
                }
                if(fileinfos.size()==0)
                {
                    fileinfos.addAll(mData);
                }
                // An empty trash list leaves nothing to collect, and then no dialog opens.
                if(fileinfos.size()>0)
                {
                    new QMUIDialog.MessageDialogBuilder(getContext())
                            .setMessage(getResources().getString(R.string.confirmremove))
                            .addAction(getResources().getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    dialog.dismiss();
                                }
                            })
                            .addAction(0, getResources().getString(R.string.delete), 0, new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    // The loading dialog shown here is dismissed in
                                    // OnFileListRemove once the task reports back.
                                    dialog.dismiss();
                                    loadingDialog.show();
                                    // fileinfos is final so the dialog listener can capture it.
                                    // The task gets the list as it was when the button was
                                    // pressed.
                                    new FileListRemoveTask(RecycleController.this).executeOnExecutor(taskexec, fileinfos);
                                }
                            })
                            .create(R.style.QMUI_Dialog)
                            .show();
                }
            }

            @Override
            public void OnRightButtonClick(View view) {
                // Uses the same selection rule as the left button, but restoring starts at once
                // with no confirmation dialog.
                final List<Fileinfo> fileinfos = new ArrayList<>();
                for(Fileinfo fileinfo: mData)
                {
                    if(fileinfo.isSelected())
                    {
                        fileinfos.add(fileinfo);
                    }
                }
                if(fileinfos.size()==0)
                {
                    fileinfos.addAll(mData);
                }
                if(fileinfos.size()>0)
                {
                    new FileListRestoreTask(RecycleController.this).executeOnExecutor(taskexec, fileinfos);
                }
            }
        }, getResources().getString(R.string.removeallfile), getResources().getString(R.string.restoreallfile));
        // The top margin adds the status bar height to 16dp so the title sits below the status
        // bar, the sides get 16dp and the bottom 0. E.g. with a 50 px status bar at density 2, the
        // top margin is 50 + 32 = 82 px.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)titleLayout.getLayoutParams();
        layoutParams.setMargins(QMUIDisplayHelper.dp2px(getContext(), 16),
                                QMUIStatusBarHelper.getStatusbarHeight(getContext()) + QMUIDisplayHelper.dp2px(getContext(), 16),
                                QMUIDisplayHelper.dp2px(getContext(), 16), 0);
        editBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit mode is flipped first, so the check below reads the new mode. Entering edit
                // mode shows the bottom bar and labels the button "finish", and leaving it hides
                // the bar.
                mRecyclerViewAdapter.setEditmode(!mRecyclerViewAdapter.getEditmode());
                TextView tv = (TextView)view;
                if(mRecyclerViewAdapter.getEditmode()) {
                    tv.setText(R.string.finish);
                    ShowEditPanel();
                }else{
                    HideEditPanel();
                    tv.setText(R.string.edit);
                }
            }
        });
        recycleFileRecyclerView.setAdapter(mRecyclerViewAdapter);
        recycleFileRecyclerView.addItemDecoration(new ListDecoration(getContext(), 1, new ColorDrawable(Color.parseColor("#C8C8C8")), 16, 0));
        recycleFileRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        titleTxt.setText(getTitle());
        // Built once and reused by every restore and delete, and each task callback dismisses it.
        loadingDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(1)
                .setTipWord(getResources().getString(R.string.loading))
                .create();
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // The RecyclerView's state is saved under the temporary id instead of its layout id. The
        // real id is then put back so lookups by id keep working. The restore method swaps in the
        // same id so the saved state is found.
        int id = recycleFileRecyclerView.getId();//save RecyclerView state
        recycleFileRecyclerView.setId(mDiffRecyclerViewSaveStateId);
        super.dispatchSaveInstanceState(container);
        recycleFileRecyclerView.setId(id);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        int id = recycleFileRecyclerView.getId();//restore RecyclerView state
        recycleFileRecyclerView.setId(mDiffRecyclerViewSaveStateId);
        super.dispatchRestoreInstanceState(container);
        recycleFileRecyclerView.setId(id);
    }


    private void showMenu(View itemView, View anchorView) {
        // The popup and its adapter are created on the first long press and then reused. Its item
        // listener reads selectedFile at click time, so it acts on the latest pressed file.
        if (mListPopup == null) {
            String[] listItems = new String[]{
                    getResources().getString(R.string.restore),
                    getResources().getString(R.string.remove),
            };
            List<String> data = new ArrayList<>();
            Collections.addAll(data, listItems);
            FileContextArrayAdapter adapter = new FileContextArrayAdapter(getContext(), data);
            // Draws index 1, the remove entry, in a distinct colour.
            adapter.setItemColor(1, Color.parseColor("#FF4081"));
            mListPopup = new QMUIListPopup(getContext(), 2, adapter);
            mListPopup.create(QMUIDisplayHelper.dp2px(getContext(), 250), QMUIDisplayHelper.dp2px(getContext(), 200), new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Index 0 restores the file at once, while index 1 asks for confirmation
                    // before deleting it.
                    if(i == 0)
                    {
                        //恢复文件
                        loadingDialog.show();
                        List<Fileinfo> fileinfos = new ArrayList<>();
                        fileinfos.add(selectedFile);
                        new FileListRestoreTask(RecycleController.this).executeOnExecutor(taskexec, fileinfos);
                    }
                    else if(i == 1)
                    {
                        //确认是否要删除文件
                        new QMUIDialog.MessageDialogBuilder(getContext())
                                .setMessage(getResources().getString(R.string.confirmdelete))
                                .addAction(getResources().getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                                    @Override
                                    public void onClick(QMUIDialog dialog, int index) {
                                        dialog.dismiss();
                                    }
                                })
                                .addAction(0, getResources().getString(R.string.delete), 0, new QMUIDialogAction.ActionListener() {
                                    @Override
                                    public void onClick(QMUIDialog dialog, int index) {
                                        dialog.dismiss();
                                        //删除文件
                                        loadingDialog.show();
                                        List<Fileinfo> fileinfos = new ArrayList<>();
                                        fileinfos.add(selectedFile);
                                        new FileListRemoveTask(RecycleController.this).executeOnExecutor(taskexec, fileinfos);
                                    }
                                })
                                .create(R.style.QMUI_Dialog).show();
                    }
                    // The popup closes after any item choice, and the confirmation dialog stays
                    // open on its own.
                    mListPopup.dismiss();
                }
            });
        }
        // Offsets, animation and direction are applied on every show, not only at creation.
        mListPopup.setPositionOffsetYWhenBottom(-QMUIDisplayHelper.dp2px(getContext(), 20));
        mListPopup.setPositionOffsetYWhenTop(QMUIDisplayHelper.dp2px(getContext(), 20));
        mListPopup.setAnimStyle(3);
        mListPopup.setPreferredDirection(1);
        mListPopup.show(itemView, anchorView);
    }

    /**
     * Passing true shows the all-files labels used when nothing is selected. Passing false shows
     * the plain delete and restore labels used for a selection.
     */
    private void updateBottomViewText(boolean checked)
    {
        if(checked)
        {
            bottomView.setLeftText(getResources().getString(R.string.removeallfile));
            bottomView.setRightText(getResources().getString(R.string.restoreallfile));
        }
        else
        {
            bottomView.setLeftText(getResources().getString(R.string.delete));
            bottomView.setRightText(getResources().getString(R.string.restore));
        }
    }

    /**
     * Stops at the first selected file. An empty list gives false.
     */
    private boolean hasCheckedItem()
    {
        boolean hasChecked = false;
        for(Fileinfo fileinfo:mData)
        {
            if(fileinfo.isSelected()) {
                hasChecked = true;
                break;
            }
        }
        return hasChecked;
    }

    private void ShowEditPanel()
    {
        bottomView.Show();
    }

    private void HideEditPanel()
    {
        bottomView.Hide();
    }

    @Override
    protected String getTitle() {
        return getContext().getResources().getString(R.string.Recycle);
    }

    @Override
    public void OnFileListRemove(List<Fileinfo> removedFiles) {
        loadingDialog.dismiss();
        // mData is the adapter's own list, so removing items here changes what the adapter shows.
        // This class redraws the list in ReceiveBroadcast when it gets the file-changed action
        // sent below.
        mData.removeAll(removedFiles);
        // Negating the result turns "nothing left selected" into the all-files labels.
        updateBottomViewText(!hasCheckedItem());
        DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_FILECHANGED");
    }

    @Override
    public void ReceiveBroadcast(String broadcast) {
        // Only the file-changed action triggers a full redraw here, and any other action is
        // ignored.
        if(broadcast.equals("ltd.onestep.jzy.ACTION_FILECHANGED")) {
            mRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void OnFileListRestore(List<Fileinfo> restoreFiles) {
        loadingDialog.dismiss();
        mData.removeAll(restoreFiles);
        updateBottomViewText(!hasCheckedItem());
        // Unlike removal, restoring also announces category and sub-category changes before the
        // file change.
        DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_CLSCHANGED");
        DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_SUBCLSCHANGED");
        DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_FILECHANGED");
    }
}
