/*
 * Shows the trashed recordings as a list that grows by 15 rows each time the user scrolls to the
 * bottom, and lets them restore or permanently remove them. Single files are handled from a
 * long-press popup, and selected or all files from a bottom bar shown in edit mode. mOrgdata holds
 * every trashed file and mShowData the shown prefix of it, which also backs the adapter. Remove
 * and restore run as tasks on a small executor; their callbacks drop the handled files from both
 * lists, refill the shown page and post RELOAD_DATA as the fragment result. A local broadcast
 * receiver, registered from onResume to onPause, redraws the list or adjusts its bottom margin.
 */
package ltd.onestep.jzy.fragment.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.popup.QMUIListPopup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.base.BaseFragment;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.common.BottomView;
import ltd.onestep.jzy.common.DataBroadcast;
import ltd.onestep.jzy.common.FileContextArrayAdapter;
import ltd.onestep.jzy.common.FileListItemHolder;
import ltd.onestep.jzy.common.FileListRemoveTask;
import ltd.onestep.jzy.common.FileListRestoreTask;
import ltd.onestep.jzy.common.FlieListAdapter;
import ltd.onestep.jzy.common.ToastUtils;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Fileinfo;
import ltd.onestep.jzy.userprofile.UserState;

/**
 * Implements both task listener interfaces so FileListRemoveTask and FileListRestoreTask can hand
 * back the list they processed through OnFileListRemove and OnFileListRestore.
 */
public class RecycleFragment extends BaseFragment implements FileListRemoveTask.OnFileListRemoveListener, FileListRestoreTask.OnFileListRestoreListener {

    private static String TAG="RecycleFragment";
    private FlieListAdapter mRecyclerViewAdapter;
    private QMUIListPopup mListPopup;
    private Fileinfo selectedFile;
    /**
     * Displayed prefix of mOrgdata; this same Vector is passed to the adapter, so adding or
     * removing here changes the rows once the adapter is notified. It is null until onCreateView
     * runs.
     */
    private Vector<Fileinfo> mShowData=null;
    /**
     * Every trashed file, loaded once in onCreateView; afterwards it only shrinks, through
     * dropFromList.
     */
    private Vector<Fileinfo> mOrgdata=null;
    /**
     * Number of pages loaded so far; at most page * pageCount rows are shown, e.g. page 2 allows
     * up to 30.
     */
    private int page=1;
    private int pageCount=15;
    public BottomView bottomView;
    private QMUITipDialog loadingDialog;
    private LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>();
    /**
     * Core size 0, at most 2 threads, 3000 ms keep-alive, unbounded queue. A ThreadPoolExecutor
     * only grows past its core size when the queue refuses a task, which an unbounded queue never
     * does. So the first task starts one worker, later tasks wait in submission order, and the
     * idle worker ends after 3 s.
     */
    protected ExecutorService taskexec = new ThreadPoolExecutor(0, 2, 3000,
            TimeUnit.MILLISECONDS, blockingQueue);

    @BindView(R.id.recyclerecyclerView)
    RecyclerView recycleFileRecyclerView;

    @BindView(R.id.topbar)
    QMUITopBar mTopBar;

    @BindView(R.id.emptyView)
    QMUIEmptyView emptyView;

    public RecycleFragment() {
    }

    @Override
    public void onResume() {
        // Receiver registration is paired with the unregister in onPause, so broadcasts only reach
        // the fragment while it is resumed.
        super.onResume();
        QMUIStatusBarHelper.setStatusBarDarkMode(getActivity());
        ((MainActivity) getActivity()).checkLoginPanel();
        IntentFilter filter = new IntentFilter("ltd.onestep.jzy.ACTION_FILECHANGED");
        filter.addAction("ltd.onestep.jzy.ACTION_PLAYINGFILECHANGED");
        filter.addAction("ltd.onestep.jzy.ACTION_RELOADSTATE");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver,filter);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // After onPause has already unregistered, LocalBroadcastManager finds no record for the
        // receiver and returns without effect.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Reads mShowData and mRecyclerViewAdapter, which exist only after onCreateView; registration
     * in onResume comes after the view is built.
     */
    private BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if( intent.getAction().equals("ltd.onestep.jzy.ACTION_FILECHANGED")){
                // With a file id in "info", the list is redrawn only if that id belongs to a shown
                // row; without one it is always redrawn.
                if(!TextUtils.isEmpty(intent.getStringExtra("info"))) {
                    for (Fileinfo fl : mShowData) {
                        if (fl.getFileid().equals(intent.getStringExtra("info"))) {
                            mRecyclerViewAdapter.notifyDataSetChanged();
                            // One full redraw covers every row, so the scan stops at the first
                            // match.
                            break;
                        }
                    }
                } else {
                    mRecyclerViewAdapter.notifyDataSetChanged();
                }
            }else if(intent.getAction().equals("ltd.onestep.jzy.ACTION_PLAYINGFILECHANGED")){
                mRecyclerViewAdapter.notifyDataSetChanged();
            }
            else if( intent.getAction().equals("ltd.onestep.jzy.ACTION_RELOADSTATE")) {
                // A RELOADSTATE broadcast can change the login or sync state, so the bottom margin
                // is recomputed.
                checkHeight();
            }
        }
    };

    /**
     * Bottom margin is 44dp when the user is logged out, or logged in but checkCanSync() is false,
     * and 0 otherwise. On a density of 2 that is 88 px.
     */
    private void checkHeight(){
        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)recycleFileRecyclerView.getLayoutParams();
        UserState state=UserState.getInstance(getContext());
        int h=0;
        if(!state.isLogin()){
            h+=QMUIDisplayHelper.dp2px(getContext(),44);
            h+=0;
        }else{
            if(!state.checkCanSync()){
                h+=QMUIDisplayHelper.dp2px(getContext(),44);
                h+=0;
            }
        }
        // Layout params are only reset when the margin actually changes, which avoids a relayout
        // on every broadcast.
        if(layoutParams.bottomMargin!=h) {
            layoutParams.setMargins(0,0,0,h);
            recycleFileRecyclerView.setLayoutParams(layoutParams);
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the bottom edit bar and re-runs the activity's login panel check when the view
        // goes away.
        HideEditPanel();
    }
    @Override
    protected View onCreateView() {

        View root= LayoutInflater.from(getContext()).inflate(R.layout.fragment_recycle,null);
        ButterKnife.bind(this,root);
        initTopBar();
        mOrgdata=new Vector<>();
        mShowData=new Vector<>();
        // The trash is read synchronously on the main thread while the view is built.
        mOrgdata.addAll(RecordFileManager.getInstance().getAllTrashes());
        page=1;
        // First page: with 40 trashed files the loop copies indices 0 to 14; with 15 or fewer, all
        // of them are shown.
        if(mOrgdata!=null && mOrgdata.size()<=pageCount)
            mShowData.addAll(mOrgdata);
        else {
            for (int i = 0; i < page * pageCount && i < mOrgdata.size(); i++) {
                mShowData.add(mOrgdata.get(i));
            }
        }
        recycleFileRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            // Direction of the latest scroll, kept in onScrolled and read when scrolling stops.
            boolean isSlidingToLast=false;
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recycleFileRecyclerView, int newState) {
                super.onScrollStateChanged(recycleFileRecyclerView, newState);
                LinearLayoutManager manager = (LinearLayoutManager) recycleFileRecyclerView.getLayoutManager();
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全显示的ItemPosition
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();
                    Log.i("ybyAndroid",lastVisibleItem+","+totalItemCount+","+isSlidingToLast);
                    // 判断是否滚动到底部，并且是向下滚动
                    if (lastVisibleItem == (totalItemCount -1) && isSlidingToLast) {
                        // Example with 40 files: at page 1, currentShow is 15, which is less than
                        // 40, so page becomes 2 and indices 15 to 29 are added. Page 3 adds 30 to
                        // 39. At the next bottom, 45 >= 40 and the toast is shown instead.
                        int currentShow=page*pageCount;
                        if(currentShow>=mOrgdata.size()){
                            ToastUtils.showLong("已全部加载完成");
                            return;
                        }
                        page+=1;
                        // Copying starts at the current row count so no file is added twice, even
                        // after dropFromList has changed the counts.
                        int begin=mShowData.size();
                        for (int i = begin; i < page * pageCount && i < mOrgdata.size(); i++) {
                            mShowData.add(mOrgdata.get(i));
                        }
                        mRecyclerViewAdapter.notifyDataSetChanged(); //加载更多功能的代码
                    }
                }
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recycleFileRecyclerView, int dx, int dy) {
                super.onScrolled(recycleFileRecyclerView, dx, dy);
                // dx用来判断横向滑动方向，dy用来判断纵向滑动方向
                if (dy > 0) {
                    //大于0表示，正在向下滚动
                    isSlidingToLast = true;
                } else {
                    //小于等于0 表示停止或向上滚动
                    isSlidingToLast = false;
                }
            }
        });
        // The adapter gets the same mShowData instance, which paging and dropFromList change in
        // place.
        mRecyclerViewAdapter = new FlieListAdapter(getContext(), mShowData);
        mRecyclerViewAdapter.setOnFileItemClickListener(new FileListItemHolder.OnFileItemClickListener() {
            @Override
            public void OnFileItemClick(int position) {
                Fileinfo fileinfo =mShowData.get(position);
                // Nothing happens if the activity's file check fails.
                if(!((MainActivity) getActivity()).checkFileExists(fileinfo))
                    return;
                // Outside edit mode a tap does nothing here; in edit mode it toggles selection.
                // The bottom labels switch to per-selection actions while any shown row is
                // selected and back to whole-trash actions when none are.
                if(mRecyclerViewAdapter.getEditmode()) {
                    fileinfo.setSelected(!fileinfo.isSelected());
                    mRecyclerViewAdapter.notifyItemChanged(position);
                    if(hasCheckedItem())
                        updateBottomViewText(false);
                    else
                        updateBottomViewText(true);
                }
            }

            @Override
            public void OnFileItemLongClick(int position, View view) {
                // Stored for the popup handlers, which read selectedFile when a menu item is
                // picked, not when the popup is built.
                selectedFile=mShowData.get(position);
                if(!((MainActivity) getActivity()).checkFileExists(selectedFile))
                    return;
                TextView txt=(TextView) view.findViewById(R.id.filename_txt);
                showMenu(view,txt);
            }

            @Override
            public void OnFileItemChecked(int position, boolean isSelected) {
                // Checkbox path: keeps the flag on the Fileinfo itself, which is where
                // hasCheckedItem and the bottom buttons look.
                mShowData.get(position).setSelected(isSelected);
                if(hasCheckedItem())
                    updateBottomViewText(false);
                else
                    updateBottomViewText(true);
            }

            @Override
            public void OnFileSyncClick(int position, View view) {
                Fileinfo fileinfo=mShowData.get(position);
                // Status values are Fileinfo constants; beginUpload is reached through the hosting
                // MainActivity's ossService.
                int status=fileinfo.getOssstatus();
                // NEED_UPLOAD or ERROR starts an upload of this file; a failure is logged and the user
                // told. Any other status forwards the tap to the item's parent view as a click.
                if(status==Fileinfo.FILE_OSS_STATE_NEED_UPLOAD || status==Fileinfo.FILE_OSS_STATE_ERROR){
                    MainActivity context=(MainActivity)getContext();
                    try {
                        context.ossService.beginUpload(fileinfo.getFileid());
                    }catch (Exception ex){
                        Log.e(TAG,ex.getMessage());
                        ToastUtils.showLong("上传失败");
                    }
                }else
                    ((View)view.getParent()).callOnClick();
            }
        });

        if(mShowData.size()>0)
            emptyView.hide();
        else
            emptyView.show(getResources().getString(R.string.fileempty),"");

        // Left button removes and right button restores. Each collects the selected shown rows,
        // and if none are selected falls back to all of mOrgdata, unloaded pages included. This
        // matches the whole-trash labels that updateBottomViewText sets when nothing is selected.
        bottomView=new BottomView(getContext(), new BottomView.BottomClickListener() {
            @Override
            public void OnLeftButtonClick(View view) {

                List<Fileinfo> ls=new ArrayList<>();
                for (Fileinfo item:mShowData) {
                    if(item.isSelected())
                        ls.add(item);
                }
                if(ls.size()==0)
                    ls.addAll(mOrgdata);
                // With an empty trash the list stays empty and the tap does nothing.
                if(ls.size()>0){

                    // Permanent removal asks for confirmation first; restore on the right button
                    // does not.
                    new QMUIDialog.MessageDialogBuilder(getContext())
                            .setMessage(getResources().getString(R.string.confirmremove))
                            .addAction(getResources().getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    dialog.dismiss();
                                }
                            })
                            .addAction(0, getResources().getString(R.string.delete), 2, new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    dialog.dismiss();
                                    // The loading dialog stays up until OnFileListRemove dismisses
                                    // it.
                                    loadingDialog.show();
                                    FileListRemoveTask task=new FileListRemoveTask((FileListRemoveTask.OnFileListRemoveListener) RecycleFragment.this);
                                    task.executeOnExecutor(taskexec,ls);
                                }
                            })
                            .create(R.style.QMUI_Dialog).show();
                }
            }

            @Override
            public void OnRightButtonClick(View view) {
                List<Fileinfo> ls=new ArrayList<>();
                for (Fileinfo item:mShowData) {
                    if(item.isSelected())
                        ls.add(item);
                }
                if(ls.size()==0)
                    ls.addAll(mOrgdata);
                if(ls.size()>0){
                    // Restore from the bottom bar starts at once, with no confirmation and no
                    // loading dialog.
                    FileListRestoreTask task=new FileListRestoreTask((FileListRestoreTask.OnFileListRestoreListener) RecycleFragment.this);
                    task.executeOnExecutor(taskexec,ls);
                }
            }
        }, getResources().getString(R.string.removeallfile),getResources().getString(R.string.restoreallfile));
        // The adapter and layout manager are attached after all listeners are in place.
        recycleFileRecyclerView.setAdapter(mRecyclerViewAdapter);
        recycleFileRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Created last, but used only by click handlers that run after the view is shown.
        loadingDialog = new QMUITipDialog.Builder(getContext()).setIconType(1).setTipWord(getResources().getString(R.string.loading)).create(false);
        return root;
    }

    private void initTopBar() {
        mTopBar.removeCenterViewAndTitleView();
        mTopBar.setTitle(R.string.Recycle);
        mTopBar.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        // The back button pops this fragment off the stack.
        mTopBar.addLeftImageButton(R.drawable.ic_navigate_before_orange,R.id.qmui_topbar_item_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        Button btn=mTopBar.addRightTextButton(R.string.edit,R.id.btn_edit);
        btn.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips edit mode, then sets the button label (Finish while editing, Edit
                // otherwise) and shows or hides the bottom bar to match.
                mRecyclerViewAdapter.setEditmode(!mRecyclerViewAdapter.getEditmode());
                TextView txt=(TextView)v;
                if(mRecyclerViewAdapter.getEditmode()){
                    txt.setText(getResources().getString(R.string.finish));
                    ShowEditPanel();
                }else{
                    HideEditPanel();
                    txt.setText(getResources().getString(R.string.edit));
                }
            }
        });
    }

    private void showMenu(View view,View txtview) {
        // The popup is built once and reused; because the handlers read selectedFile at click
        // time, reuse still acts on the file that was long-pressed last.
        if(mListPopup==null){
            String[] _listItems = new String[]{
                    getResources().getString(R.string.restore),
                    getResources().getString(R.string.remove)
            };
            List<String> listItems = new ArrayList<>();
            Collections.addAll(listItems, _listItems);
            FileContextArrayAdapter adapter=new FileContextArrayAdapter(getContext(),listItems);
            // Colours item 1, the remove entry, differently from restore.
            adapter.setItemColor(1,ContextCompat.getColor(getContext(), R.color.clscolor2));
            mListPopup = new QMUIListPopup(getContext(), 2, adapter);
            mListPopup.create(QMUIDisplayHelper.dp2px(getContext(), 100), QMUIDisplayHelper.dp2px(getContext(), 200), new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 restores the file at once behind the loading dialog; position 1
                    // removes it permanently only after confirmation.
                    if(position==0){
                        loadingDialog.show();
                        List<Fileinfo> ls=new ArrayList<>();
                        ls.add(selectedFile);
                        FileListRestoreTask task=new FileListRestoreTask((FileListRestoreTask.OnFileListRestoreListener) RecycleFragment.this);
                        task.executeOnExecutor(taskexec,ls);
                    }else if(position==1){

                        new QMUIDialog.MessageDialogBuilder(getContext())
                                .setMessage(getResources().getString(R.string.confirmdelete))
                                .addAction(getResources().getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                                    @Override
                                    public void onClick(QMUIDialog dialog, int index) {
                                        dialog.dismiss();
                                    }
                                })
                                .addAction(0, getResources().getString(R.string.delete), 2, new QMUIDialogAction.ActionListener() {
                                    @Override
                                    public void onClick(QMUIDialog dialog, int index) {
                                        dialog.dismiss();
                                        loadingDialog.show();
                                        List<Fileinfo> ls=new ArrayList<>();
                                        ls.add(selectedFile);
                                        FileListRemoveTask task=new FileListRemoveTask((FileListRemoveTask.OnFileListRemoveListener) RecycleFragment.this);
                                        task.executeOnExecutor(taskexec,ls);
                                    }
                                })
                                .create(R.style.QMUI_Dialog).show();
                    }
                    // Closes the popup after either choice; the confirmation dialog is a separate
                    // window and stays open.
                    mListPopup.dismiss();
                }
            });
        }
        // Offsets, animation and direction are applied on every show, anchored to the row view and
        // its file name text.
        mListPopup.setPositionOffsetYWhenBottom(-QMUIDisplayHelper.dp2px(getContext(), 10));
        mListPopup.setPositionOffsetYWhenTop(QMUIDisplayHelper.dp2px(getContext(), 20));
        mListPopup.setAnimStyle(3);
        mListPopup.setPreferredDirection(1);
        mListPopup.show(view,txtview);
    }

    /**
     * isNo true means nothing is selected, so the labels offer actions on the whole trash; false
     * switches them to actions on the selection.
     */
    private void updateBottomViewText(boolean isNo){
        if(isNo){
            bottomView.setLeftText(getResources().getString(R.string.removeallfile));
            bottomView.setRightText(getResources().getString(R.string.restoreallfile));
        } else {
            bottomView.setLeftText(getResources().getString(R.string.delete));
            bottomView.setRightText(getResources().getString(R.string.restore));
        }
    }

    /**
     * Only shown rows are scanned, since selection is only possible on visible rows.
     */
    private boolean hasCheckedItem(){
        boolean hasChecked=false;
        for (Fileinfo fl:mShowData) {
            if(fl.isSelected()){
                hasChecked=true;
                break;
            }
        }
        return hasChecked;
    }

    private void ShowEditPanel(){
        // The bottom bar is shown first, then the activity re-checks its login panel.
        bottomView.Show();
        ((MainActivity) getActivity()).checkLoginPanel();
    }
    private void HideEditPanel(){
        bottomView.Hide();
        ((MainActivity) getActivity()).checkLoginPanel();
    }

    @Override
    public void OnFileListRemove(List<Fileinfo> ls) {
        // Dismisses the loading dialog shown before the remove task started.
        loadingDialog.dismiss();
        dropFromList(ls);
        // Tells the previous fragment to reload its data when this one returns.
        setFragmentResult(HomeFragment.RELOAD_DATA,null);
    }

    // The shown pages are filled up again from the files left, and the empty view follows.
    private void dropFromList(List<Fileinfo> ls) {
        // Files leave both lists. Since mShowData was built as a prefix of mOrgdata, it stays a
        // prefix after the same files are removed from each.
        mShowData.removeAll(ls);
        mOrgdata.removeAll(ls);
        // Example at page 2 with 40 files: removing 3 shown rows leaves 27 shown and 37 total, so
        // indices 27 to 29 are appended and 30 rows show again.
        for (int i = mShowData.size(); i < page * pageCount && i < mOrgdata.size(); i++) {
            mShowData.add(mOrgdata.get(i));
        }
        if(mShowData.size()>0)
            emptyView.hide();
        else
            emptyView.show(getResources().getString(R.string.fileempty),"");
        // The removed files may have been the selected ones, so the labels are recomputed.
        updateBottomViewText(!hasCheckedItem());
        mRecyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void OnFileListRestore(List<Fileinfo> ls) {
        // On the bottom bar path no loading dialog was shown.
        loadingDialog.dismiss();
        dropFromList(ls);
        // Restored files return to their categories, so listeners of both category-change actions
        // are told before the reload result is set.
        DataBroadcast.SendBroadcast(getContext(),"ltd.onestep.jzy.ACTION_CLSCHANGED");
        DataBroadcast.SendBroadcast(getContext(),"ltd.onestep.jzy.ACTION_SUBCLSCHANGED");
        setFragmentResult(HomeFragment.RELOAD_DATA,null);
    }
}
