/*
 * Runs a search screen over recorded files. Each query fills one shared result list from the
 * record file manager, and a recycler adapter draws that same list. A tap plays a result, a long
 * press opens a context menu, and menu actions start restore, remove or delete tasks whose
 * callbacks drop the affected files from the list and send change broadcasts. Incoming broadcasts
 * either refresh the rows or recompute the list's bottom padding from the login and sync state.
 * Views must be inflated and bound in the constructor before any listener or method below uses
 * them.
 */
package ltd.onestep.jzy.fragment.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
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
import ltd.onestep.jzy.common.DataBroadcast;
import ltd.onestep.jzy.common.FileContextArrayAdapter;
import ltd.onestep.jzy.common.FileListDeleteTask;
import ltd.onestep.jzy.common.FileListItemHolder;
import ltd.onestep.jzy.common.FileListRemoveTask;
import ltd.onestep.jzy.common.FileListRestoreTask;
import ltd.onestep.jzy.common.FileListShareTask;
import ltd.onestep.jzy.common.FlieListAdapter;
import ltd.onestep.jzy.common.ToastUtils;
import ltd.onestep.jzy.common.ToolUtils;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Fileinfo;
import ltd.onestep.jzy.userprofile.UserState;

/**
 * Acts as the listener for the delete, share, remove and restore tasks, so each task reports back
 * through the matching callback near the end of this class.
 */
public class SearchController extends HomeController implements FileListDeleteTask.OnFileListDeleteListener,
        FileListShareTask.OnFileListShareListener, FileListRemoveTask.OnFileListRemoveListener, FileListRestoreTask.OnFileListRestoreListener {
    private static String TAG = "SearchController";
    /**
     * The bound fields below are filled by the generated view binding during ButterKnife.bind and
     * must not be private.
     */
    @BindView(R.id.edit_query)
    SearchView searchView;
    @BindView(R.id.searchrecyclerView)
    RecyclerView searchRecycleView;
    @BindView(R.id.emptyView)
    QMUIEmptyView emptyView;
    @BindView(R.id.search_title_txt)
    TextView titleTxt;
    @BindView(R.id.recycleBox)
    RelativeLayout recycleBox;
    /**
     * 搜索结果列表
     */
    private Vector<Fileinfo> mData;
    /**
     * 录音文件列表adapter
     */
    private FlieListAdapter mRecyclerViewAdapter;
    /**
     * A shared player instance; tapping a row replaces its play list with the current search
     * results.
     */
    private AudioPlayer player;
    /**
     * Both popups are built on the first long press that needs them and reused after that, so
     * their click handlers read selectedFile at click time rather than capturing a file.
     */
    private QMUIListPopup mListPopup;
    private QMUIListPopup mDeleteListPopup;


    /**
     * Set by each long press and read later by the menu handlers and their dialogs, so it always
     * refers to the last file long-pressed.
     */
    private Fileinfo selectedFile;

    /**
     * Inflates the layout into this view before binding, because binding looks the fields up under
     * this view; everything after relies on the bound fields being non-null.
     */
    public SearchController(final Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.search_layout, this);
        ButterKnife.bind(this);

        player = AudioPlayer.getInstance(getContext());

        // The adapter is given this exact Vector, and search() changes it in place with clear and
        // addAll, so the rows always show mData; assigning a new list to mData would leave the
        // adapter drawing the old one.
        mData = new Vector<>();
        mRecyclerViewAdapter = new FlieListAdapter(getContext(), mData);
        mRecyclerViewAdapter.setOnFileItemClickListener(new FileListItemHolder.OnFileItemClickListener() {
            @Override
            public void OnFileItemClick(int curIndex) {
                ToolUtils.hideSoftkeyboard(getContext(), searchView);
                Fileinfo fileinfo = mData.get(curIndex);
                // If the file check fails the tap does nothing further.
                if (!mainActivity.checkFileExists(fileinfo)) {
                    return;
                }
                int state = fileinfo.getOssstatus();
                // Files still waiting to be downloaded are not played, so the tap has no effect
                // for them.
                if (state != Fileinfo.FILE_OSS_STATE_NEED_DOWNLOAD) {
                    // Passes the whole result list plus the index, so playback starts at the
                    // tapped file within the search results.
                    player.setPlayList(mData, curIndex);
                    Intent intent = new Intent(getContext(), PlayActivity.class);
                    intent.putExtra("needplay", true);
                    ((Activity) getContext()).startActivityForResult(intent, 5);
                    ((Activity) getContext()).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_still);
                }
            }

            @Override
            public void OnFileItemLongClick(int curIndex, View v) {
                ToolUtils.hideSoftkeyboard(getContext(), searchView);
                selectedFile = mData.get(curIndex);
                if (!mainActivity.checkFileExists(selectedFile)) {
                    return;
                }
                // The row's file-name view is handed to the popup together with the row when the
                // menu is shown.
                TextView titleTxt = v.findViewById(R.id.filename_txt);
                // Files in the recycle bin get the restore/remove menu. All others get
                // share/rename/delete.
                if (selectedFile.getStatus() != Fileinfo.FILE_STATE_TRASH) {
                    showMenu(v, titleTxt);
                } else {
                    showDeleteMenu(v, titleTxt);
                }
            }

            @Override
            public void OnFileItemChecked(int curIndex, boolean isChecked) {
                // Only marks the model; no adapter refresh is made here.
                Fileinfo fileinfo = mData.get(curIndex);
                fileinfo.setSelected(isChecked);
            }

            @Override
            public void OnFileSyncClick(int curIndex, View v) {
                Fileinfo fileinfo = mData.get(curIndex);
                int state = fileinfo.getOssstatus();
                // NEED_UPLOAD and ERROR start an upload, others act like a click on the row
                if (state == Fileinfo.FILE_OSS_STATE_NEED_UPLOAD || state == Fileinfo.FILE_OSS_STATE_ERROR) {
                    // This local shadows the inherited mainActivity and casts the context
                    // directly, so the context must be a MainActivity.
                    MainActivity mainActivity = (MainActivity) getContext();
                    try {
                        mainActivity.ossService.beginUpload(fileinfo.getFileid());
                    } catch (Exception e) {
                        // An upload failure is logged and the user is told. The row keeps its
                        // state.
                        Log.e(TAG, e.getMessage());
                        ToastUtils.showLong("上传失败");
                    }
                } else {
                    ((View) v.getParent()).callOnClick();
                }
            }
        });
        // Before any query the list is empty, so the empty view starts with the file-empty
        // message.
        emptyView.show(getResources().getString(R.string.fileempty), "");
        searchRecycleView.setAdapter(mRecyclerViewAdapter);
        searchRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));

        titleTxt.setText(getTitle());

        // Submitting an empty query returns false and changes nothing; a non-empty one searches,
        // drops focus and hides the keyboard.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                                              @Override
                                              public boolean onQueryTextSubmit(String query) {
                                                  if (TextUtils.isEmpty(query)) return false;
                                                  search(query);
                                                  searchView.clearFocus();
                                                  ToolUtils.hideSoftkeyboard(getContext(), searchView);
                                                  return true;
                                              }

                                              @Override
                                              public boolean onQueryTextChange(String newText) {
                                                  // Searches on every text change, so results follow
                                                  // each keystroke, and clearing the field empties the
                                                  // list.
                                                  search(newText);
                                                  return false;
                                              }
                                          }

        );
        // Keeps the search field expanded instead of collapsing it to an icon.
        searchView.setIconifiedByDefault(false);

        // Pushes the title below the status bar: the top margin is the status bar height plus
        // 16dp, e.g. a 48px status bar at density 2.0 gives 48 + 32 = 80px, with 32px on each
        // side.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleTxt.getLayoutParams();
        params.setMargins(QMUIDisplayHelper.dp2px(getContext(), 16),
                QMUIStatusBarHelper.getStatusbarHeight(getContext()) + QMUIDisplayHelper.dp2px(getContext(), 16),
                QMUIDisplayHelper.dp2px(getContext(), 16), 0);

        // This loading dialog is shown when a restore, remove or delete task starts and is
        // dismissed in the task callbacks.
        loadingDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getResources().getString(R.string.loading))
                .create(false);
    }

    /**
     * Called when leaving this screen so the keyboard does not stay open.
     */
    public void hideInput() {
        ToolUtils.hideSoftkeyboard(getContext(), searchView);
    }

    /**
     * 搜索
     *
     * @param query 关键字
     */
    private void search(String query) {
        // Clears first, so an empty query leaves no results and shows the file-empty message; a
        // non-empty query with no match shows the search-empty message instead. For example, a
        // query matching three files fills three rows and hides the empty view. The adapter is
        // notified once, after the list is final.
        mData.clear();
        if (!TextUtils.isEmpty(query)) {
            mData.addAll(RecordFileManager.getInstance().findAll(query));
            if (mData.size() > 0) {
                emptyView.hide();
            } else {
                emptyView.show(getResources().getString(R.string.searchempty), "");
            }
        } else {
            emptyView.show(getResources().getString(R.string.fileempty), "");
        }
        mRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * 获取标题
     */
    @Override
    protected String getTitle() {
        // Read in the constructor to fill the title text.
        return getContext().getResources().getString(R.string.Search);
    }

    /**
     * Shows the menu for files in the trash, with restore at index 0 and remove at index 1.
     */
    private void showDeleteMenu(final View v, final View titleTxt) {
        if (mDeleteListPopup == null) {
            String[] listItems = new String[]{
                    getResources().getString(R.string.restore),
                    getResources().getString(R.string.remove),
            };
            List<String> data = new ArrayList<>();
            Collections.addAll(data, listItems);
            FileContextArrayAdapter adapter = new FileContextArrayAdapter(getContext(), data);
            // Colors only the remove entry, at index 1.
            adapter.setItemColor(1, ContextCompat.getColor(getContext(), R.color.clscolor2));
            mDeleteListPopup = new QMUIListPopup(getContext(), 2, adapter);
            mDeleteListPopup.create(QMUIDisplayHelper.dp2px(getContext(), 100), QMUIDisplayHelper.dp2px(getContext(), 200), new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Restore starts at once, while remove first asks for confirmation.
                    if (i == 0) {
                        loadingDialog.show();
                        List<Fileinfo> files = new ArrayList<>();
                        files.add(selectedFile);
                        // The task is given a one-element list holding the long-pressed file and
                        // runs on taskexec; OnFileListRestore gets the result.
                        new FileListRestoreTask(SearchController.this).executeOnExecutor(taskexec, files);
                    } else if (i == 1) {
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

                                        loadingDialog.show();
                                        List<Fileinfo> files = new ArrayList<>();
                                        files.add(selectedFile);
                                        // The result comes back through OnFileListRemove.
                                        new FileListRemoveTask(SearchController.this).executeOnExecutor(taskexec, files);
                                    }
                                })
                                .create(R.style.QMUI_Dialog).show();
                    }
                    // The popup closes for every item, while any confirmation dialog it opened
                    // stays up.
                    mDeleteListPopup.dismiss();
                }
            });
        }
        // Offsets, animation and direction are set again on every show, including when the popup
        // is reused.
        mDeleteListPopup.setPositionOffsetYWhenBottom(-QMUIDisplayHelper.dp2px(getContext(), 10));
        mDeleteListPopup.setPositionOffsetYWhenTop(QMUIDisplayHelper.dp2px(getContext(), 20));
        mDeleteListPopup.setAnimStyle(3);
        mDeleteListPopup.setPreferredDirection(1);
        mDeleteListPopup.show(v, titleTxt);
    }

    /**
     * 显示录音文件列表的长按菜单
     */
    private void showMenu(final View v, final View titleTxt) {
        // Shows the menu for files outside the trash: share, rename and delete, with delete
        // colored at index 2.
        if (mListPopup == null) {
            String[] listItems = new String[]{
                    getResources().getString(R.string.share),
                    getResources().getString(R.string.changetitle),
                    getResources().getString(R.string.delete)
            };
            List<String> data = new ArrayList<>();
            Collections.addAll(data, listItems);
            FileContextArrayAdapter adapter = new FileContextArrayAdapter(getContext(), data);
            adapter.setItemColor(2, ContextCompat.getColor(getContext(), R.color.clscolor2));
            mListPopup = new QMUIListPopup(getContext(), 2, adapter);
            mListPopup.create(QMUIDisplayHelper.dp2px(getContext(), 100), QMUIDisplayHelper.dp2px(getContext(), 200), new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i == 0) {
                        //分享文件
                        mainActivity.showShareAction(selectedFile);

                    } else if (i == 1) {
                        //修改文件名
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
                                        // The entry is trimmed, so a blank or whitespace-only name
                                        // shows the required-name message and leaves the dialog
                                        // open.
                                        String text = builder.getEditText().getText().toString();
                                        if (!TextUtils.isEmpty(text.trim())) {
                                            dialog.dismiss();
                                            String filename = text.trim();
                                            // The new name is checked only against files under the
                                            // same parent; a clash shows a message after the
                                            // dialog has already closed.
                                            if (RecordFileManager.getInstance().checkFileExist(filename, selectedFile.getParent())) {
                                                DataBroadcast.showMessage(getContext(), getResources().getString(R.string.filenameexist));
                                            } else {
                                                // Updates the model and the stored record, then
                                                // broadcasts a file change so lists showing this
                                                // file refresh.
                                                selectedFile.setFilename(filename);
                                                RecordFileManager.getInstance().renameFile(selectedFile.getFileid(), filename);
                                                DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_FILECHANGED");
                                            }
                                        } else {
                                            DataBroadcast.showMessage(getContext(), getResources().getString(R.string.filenamerequire));
                                        }
                                        // Runs after every press of Modify, even when the name was
                                        // rejected, and resets the play list to the parent's files
                                        // at the selected file's position.
                                        player.setPlayList(selectedFile.getParent().getFiles(), selectedFile.getParent().getFiles().indexOf(selectedFile));
                                    }
                                })
                                .create(R.style.QMUI_Dialog).show();
                        // Caps the name at 64 characters once the dialog has been shown.
                        builder.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
                        // After 300 ms the cursor is moved to the end of the default name; any
                        // exception from this is ignored.
                        builder.getEditText().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    builder.getEditText().setSelection(selectedFile.getFilename().length());
                                } catch (Exception e) {
                                }
                            }
                        }, 300);
                    } else if (i == 2) {
                        //删除文件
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
                                        loadingDialog.show();
                                        List<Fileinfo> files = new ArrayList<>();
                                        files.add(selectedFile);
                                        // The result comes back through OnFileListDelete.
                                        new FileListDeleteTask(SearchController.this).executeOnExecutor(taskexec, files);
                                    }
                                })
                                .create(R.style.QMUI_Dialog).show();
                    }
                    mListPopup.dismiss();
                }
            });
        }
        mListPopup.setPositionOffsetYWhenBottom(-QMUIDisplayHelper.dp2px(getContext(), 10));
        mListPopup.setPositionOffsetYWhenTop(QMUIDisplayHelper.dp2px(getContext(), 20));
        mListPopup.setAnimStyle(3);
        mListPopup.setPreferredDirection(1);
        mListPopup.show(v, titleTxt);
    }

    /**
     * A file-change broadcast that carries a file id refreshes the rows only if that id is in the
     * results, while one without an id always refreshes. A playing-file change always refreshes.
     * The four login and state actions only recompute the bottom padding.
     */
    @Override
    public void ReceiveBroadcast(String action, String extdata) {
        if (action.equals("ltd.onestep.jzy.ACTION_FILECHANGED")) {
            if (!TextUtils.isEmpty(extdata)) {
                for (Fileinfo fileinfo : mData) {
                    if (fileinfo.getFileid().equals(extdata)) {
                        Log.d(TAG, "ReceiveBroadcast:" + action + "(" + extdata + ")");
                        mRecyclerViewAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            } else {
                Log.d(TAG, "ReceiveBroadcast:" + action + "(" + extdata + ")");
                mRecyclerViewAdapter.notifyDataSetChanged();
            }
        } else if (action.equals("ltd.onestep.jzy.ACTION_PLAYINGFILECHANGED")) {
            Log.d(TAG, "ReceiveBroadcast:" + action + "(" + extdata + ")");
            mRecyclerViewAdapter.notifyDataSetChanged();
        } else if (action.equals("ltd.onestep.jzy.ACTION_WXONLOGIN") ||
                action.equals("ltd.onestep.jzy.ACTION_WXONLOGINTIMEOUT") ||
                action.equals("ltd.onestep.jzy.ACTION_WXONLOGINOUT") ||
                action.equals("ltd.onestep.jzy.ACTION_RELOADSTATE")) {
            Log.d(TAG, "ReceiveBroadcast:" + action);
            checkHeight();
        }
    }

    /**
     * Each task callback closes the loading dialog, removes the affected files from the results
     * and sends the same four change broadcasts.
     */
    @Override
    public void OnFileListDelete(List<Fileinfo> delItems) {
        loadingDialog.dismiss();
        mData.removeAll(delItems);
        DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_CLSCHANGED");
        DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_SUBCLSCHANGED");
        DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_FILECHANGED");

        DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_OSS_CHANGED");
    }

    /**
     * Closes the loading dialog and passes the file URIs to the share helper.
     */
    @Override
    public void OnFilelistShareFinish(ArrayList<Uri> shareItems) {
        loadingDialog.dismiss();
        ToolUtils.shareFile(getContext(), shareItems);
    }

    /**
     * Restored files leave this view's results, just as deleted ones do.
     */
    @Override
    public void OnFileListRestore(List<Fileinfo> delItems) {
        loadingDialog.dismiss();
        mData.removeAll(delItems);
        DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_CLSCHANGED");
        DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_SUBCLSCHANGED");
        DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_FILECHANGED");
        DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_OSS_CHANGED");
    }

    /**
     * Removed files are dropped from the results, as in the other task callbacks.
     */
    @Override
    public void OnFileListRemove(List<Fileinfo> delItems) {
        loadingDialog.dismiss();
        mData.removeAll(delItems);
        DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_CLSCHANGED");
        DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_SUBCLSCHANGED");
        DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_FILECHANGED");
        DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_OSS_CHANGED");
    }

    /**
     * The bottom padding is 44dp when the user is not logged in or cannot sync, and 0 otherwise;
     * at density 3.0 that is 132px. Padding and layout change only when the value differs from the
     * current one, so repeated calls with the same state cost nothing.
     */
    private void checkHeight() {
        UserState userState = UserState.getInstance(getContext());
        int padding = 0;
        if (!userState.isLogin()) {
            padding = QMUIDisplayHelper.dp2px(getContext(), 44);
        } else if (!userState.checkCanSync()) {
            padding = QMUIDisplayHelper.dp2px(getContext(), 44);
        }
        if (recycleBox.getPaddingBottom() != padding) {
            recycleBox.setPadding(0, 0, 0, padding);
            recycleBox.requestLayout();
        }
    }

    /**
     * For type 2 the login panel is checked at once; for any other type the check waits
     * scrollAnima milliseconds. The padding is recomputed on every entry.
     */
    @Override
    public void onEnterControl(int type) {
        if (type == 2) {
            mainActivity.checkLoginPanel();
        } else {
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
     * Hides the keyboard when this screen is left.
     */
    @Override
    public void onLeaveControl() {
        hideInput();
    }
}
