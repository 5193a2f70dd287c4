/*
 * Shows the files of the current classify as a list under a collapsing cover header, and lets the
 * user play, record, import, rename, move, share, delete and multi-select them. onCreateView reads
 * the current Classify from RecordFileManager, picks its checked SubClassify, copies that folder's
 * ordered files into arrFile and hands the Vector to FileDetailAdapter. The adapter puts a button
 * header at position 0 and an empty spacer at the last position, so list index i is shown at
 * adapter position i + 1 and every row callback subtracts one. Local broadcasts drive refreshes
 * through changeData, while deleting and multi-file sharing run on a small pool and report back
 * through weak references to OnDeleteFinish and OnShareFinish.
 */
package ltd.onestep.jzy.fragment.classify;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.transition.TransitionManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUICollapsingTopBarLayout;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.popup.QMUIListPopup;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.activity.PlayActivity;
import ltd.onestep.jzy.base.BaseFragment;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.common.AddSubClsView;
import ltd.onestep.jzy.common.AudioPlayer;
import ltd.onestep.jzy.common.DataBroadcast;
import ltd.onestep.jzy.common.EditRootClsView;
import ltd.onestep.jzy.common.FileContextArrayAdapter;
import ltd.onestep.jzy.common.MoveToClassifyView;
import ltd.onestep.jzy.common.StringUtils;
import ltd.onestep.jzy.common.ToastUtils;
import ltd.onestep.jzy.common.ToolUtils;
import ltd.onestep.jzy.config.Constants;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Classify;
import ltd.onestep.jzy.database.models.Fileinfo;
import ltd.onestep.jzy.database.models.RootClassify;
import ltd.onestep.jzy.database.models.SubClassify;
import ltd.onestep.jzy.userprofile.UserState;

import org.apache.commons.io.FileUtils;

public class FiledetailFragment extends BaseFragment implements MainActivity.OnImageSelectedListener {
    private static final String TAG = "FileDetailFragment";
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.collapsing_topbar_layout)
    QMUICollapsingTopBarLayout mCollapsingTopBarLayout;
    @BindView(R.id.cover_img)
    ImageView coverImg;
    @BindView(R.id.delete_btn)
    Button deleteBtn;
    @BindView(R.id.share_btn)
    Button shareBtn;
    @BindView(R.id.sublist_btn)
    QMUIRoundButton subList;
    /**
     * Bottom panel shown only while the adapter is in edit mode; its visibility is one of the
     * inputs CheckHeight uses to size the list's bottom padding.
     */
    @BindView(R.id.editpanel)
    public RelativeLayout editPanel;
    @BindView(R.id.photo_img)
    QMUIRadiusImageView photoImg;
    /**
     * Shared AudioPlayer singleton, fetched in onCreateView; row taps, play-all, rename and delete
     * all reset or stop its playlist.
     */
    private AudioPlayer player;
    private Classify classify;
    /**
     * Folder whose files are listed; it is replaced by folder picks, broadcasts and onResume, and
     * can become null when a broadcast finds no checked folder.
     */
    private SubClassify currentSubclassify;
    private AddSubClsView addSubClsView;
    private EditRootClsView editUesrinfoView;
    private MoveToClassifyView moveToClassifyView;
    /**
     * File picked by the last long press; the reused context menu reads this field when an item is
     * chosen, not the file it was opened for.
     */
    private Fileinfo selectedFile;
    /**
     * Set when recording or importing starts and cleared when a file is opened, so onResume
     * re-reads the folder only after a record or import flow.
     */
    private boolean beginRecord = false;
    /**
     * Shown before a delete or a multi-file share starts, and dismissed by OnDeleteFinish or
     * OnShareFinish when the task ends.
     */
    private QMUITipDialog loadingDialog;
    /**
     * Dispatches on the action string of each local broadcast; it is registered in onCreateView
     * only when a classify exists and unregistered in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "ReceiveBroadcast:" + intent.getAction());
            // The "info" extra carries a file id; MainActivity is told first, then the list is
            // refreshed only when the file is gone or lives in the shown folder. With no id, the
            // list is always refreshed.
            if (intent.getAction().equals("ltd.onestep.jzy.ACTION_FILECHANGED")) {
                ((MainActivity) getActivity()).fileChange(intent.getStringExtra("info"));
                if (!TextUtils.isEmpty(intent.getStringExtra("info"))) {
                    Fileinfo fileinfo = RecordFileManager.getInstance().findFile(intent.getStringExtra("info"));
                    // A null lookup means the file was removed, so the list may hold a stale row
                    // and must be rebuilt even though its folder is unknown.
                    if (fileinfo == null || fileinfo.getParent().equals(currentSubclassify)) {
                        changeData();
                    }
                } else {
                    changeData();
                }
            } else if (intent.getAction().equals("ltd.onestep.jzy.ACTION_CLSCHANGED")) {
                // The classify object is re-read, because the change may have replaced it; only
                // the header (cover, title, scrim colors) is repainted here, not the list.
                classify = RecordFileManager.getInstance().getCurrentClassify();
                if (classify != null) {
                    // The shown folder is swapped for whatever the class reports for it, which may
                    // be null; later code that uses the folder checks for null.
                    currentSubclassify = classify.getCheckSubClassifies(currentSubclassify);
                    coverImg.setImageBitmap(classify.getCoverBitmap(400));
                    mCollapsingTopBarLayout.setTitle(classify.getClsname());
                    // getBgColor must be a string Color.parseColor accepts, such as "#RRGGBB", or
                    // parseColor throws IllegalArgumentException and the receiver fails.
                    mCollapsingTopBarLayout.setContentScrimColor(Color.parseColor(classify.getBgColor()));
                    mCollapsingTopBarLayout.setStatusBarScrimColor(Color.parseColor(classify.getBgColor()));
                } else {
                    Log.i(TAG, "文件栏可能已经被删除了");
                    // The class no longer exists, so the page closes instead of showing a header
                    // for a missing class.
                    popBackStack();
                }
            } else if (intent.getAction().equals("ltd.onestep.jzy.ACTION_SUBCLSCHANGED") || intent.getAction().equals("ltd.onestep.jzy.ACTION_RELOAD_DONE")) {
                // A reload makes new objects, so the page re-reads its class once it is done.
                classify = RecordFileManager.getInstance().getCurrentClassify();
                if (classify != null) {
                    currentSubclassify = classify.getCheckSubClassifies(currentSubclassify);
                    // When the folder is gone, the button shows a fixed label and changeData keeps
                    // the old arrFile, because it skips the copy on a null folder.
                    if(currentSubclassify!=null) {
                        subList.setText(currentSubclassify.getClsname());
                    }else{
                        Log.i(TAG,"文件夹可能已经被删除了");
                        subList.setText("无文件夹");
                    }
                    changeData();
                } else {
                    Log.i(TAG, "文件栏可能已经被删除了");
                    popBackStack();
                }
            } else if (intent.getAction().equals("ltd.onestep.jzy.ACTION_USERIMGCHANGED") || intent.getAction().equals("ltd.onestep.jzy.ACTION_ROOTCLSCHANGED")) {
                // Both actions can change the root classify's cover file, so the avatar is
                // reloaded from disk; passing null means no fresh bitmap is supplied.
                bindRootCover(null);
            } else if (intent.getAction().equals("ltd.onestep.jzy.ACTION_PLAYINGFILECHANGED")) {
                // A full rebind moves the playing animation and the playing icon variants to the
                // row of the new file.
                changeData();
            } else if (intent.getAction().equals("ltd.onestep.jzy.ACTION_DOWNLOAD_PROGRESS")) {
                // findFile may return null for an unknown id; the result is passed to MainActivity
                // as is, with false as the second argument.
                String id = intent.getStringExtra("id");
                Fileinfo fileinfo = RecordFileManager.getInstance().findFile(id);
                ((MainActivity) getActivity()).checkDownloadingState(fileinfo, false);
            } else if (intent.getAction().equals("ltd.onestep.jzy.ACTION_WXONLOGIN") ||
                    intent.getAction().equals("ltd.onestep.jzy.ACTION_WXONLOGINOUT") ||
                    intent.getAction().equals("ltd.onestep.jzy.ACTION_WXONLOGINTIMEOUT") ||
                    intent.getAction().equals("ltd.onestep.jzy.ACTION_RELOADSTATE")) {
                // Login and sync state decide whether the 44 dp bar below the list is shown, so
                // the bottom padding is recomputed.
                CheckHeight();
            }
        }
    };

    @Override
    protected boolean translucentFull() {
        return true;
    }
    /**
     * Rebuilds the list from the current folder on the main looper, so the swap happens on the UI
     * thread after the current callback returns. A fresh Vector is assigned to arrFile and also
     * given to the adapter, so the click listeners, which index into arrFile, and the rows stay
     * aligned.
     */
    private void changeData() {
        new Handler(getActivity().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // With no folder the old arrFile is kept and rebound; arrFile is never null here,
                // because onCreateView fills it before any broadcast can arrive.
                if (currentSubclassify != null)
                    arrFile = new Vector<>(currentSubclassify.getFilesWithOrder());
                Log.i(TAG, "arrFile size :" + arrFile.size());
                mRecyclerViewAdapter.setList(arrFile);
            }
        });
    }

    /**
     * Computes the list's bottom padding so its last rows are not hidden under the edit panel or
     * the login bar. Example: panel visible and user logged out gives home_tab_height plus 44 dp;
     * panel hidden and a logged-in user who can sync gives 0.
     */
    private void CheckHeight() {
        int height = 0;
        if (editPanel.getVisibility() == View.VISIBLE) {
            height = height + getResources().getDimensionPixelSize(R.dimen.home_tab_height);
        }

        UserState state = UserState.getInstance(getContext());
        if (!state.isLogin()) {
            height = height + QMUIDisplayHelper.dp2px(getContext(), 44);
        } else if (!state.checkCanSync()) {
            height = height + QMUIDisplayHelper.dp2px(getContext(), 44);
        }
        // Padding is set only when it changed, which avoids a relayout on each call; setPadding
        // also resets the left, top and right padding to zero.
        if (mRecyclerView.getPaddingBottom() != height)
            mRecyclerView.setPadding(0, 0, 0, height);
    }

    /**
     * Padding and the login panel are rechecked on each return to the page, because login state
     * may have changed elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();
        CheckHeight();
        ((MainActivity) getActivity()).checkLoginPanel();
        QMUIStatusBarHelper.setStatusBarDarkMode(getActivity());
        // After a record or import flow, the folder is looked up again by pathid, since the
        // manager may hold a new object, and the list is rebuilt to show the new file.
        if (beginRecord && currentSubclassify != null) {
            currentSubclassify = RecordFileManager.getInstance().findSubClassify(currentSubclassify.getPathid());
            changeData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hiding the panel also recomputes padding and tells MainActivity, so its login panel
        // check no longer counts the panel.
        HideEditPanel();
    }

    /**
     * Sets the root classify's avatar from a bitmap when one is given, otherwise from the cover
     * file if it exists on disk. Any exception, for example a null cover path passed to new File,
     * is logged and leaves the image unchanged.
     */
    private void bindRootCover(Bitmap bitmap) {
        try {
            File cover = new File(classify.getParent().getCoverfile());
            if (bitmap != null) {
                photoImg.setImageBitmap(bitmap);
            } else if (cover.exists()) {
                photoImg.setImageURI(Uri.fromFile(cover));
            }
        } catch (Exception e) {
            Log.e(TAG, "bindRootCover ERROR:", e);
        }
    }

    @Override
    protected View onCreateView() {
        // Views are bound before any field use, because everything below reads the
        // ButterKnife-bound fields.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.fragment_file_detail, null);
        ButterKnife.bind(this, root);
        classify = RecordFileManager.getInstance().getCurrentClassify();
        // With no current classify, nothing is wired up and no receiver is registered; the page
        // pops itself 500 ms later and returns the bare view.
        if (classify == null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    popBackStack();
                }
            }, 500);
        } else {
            // The lines below call getPathid and getClsname on this folder without a null check,
            // so the class must yield a folder here.
            currentSubclassify = classify.getCheckSubClassifies(null);
            initTopBar();
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            bindRootCover(null);
            // The manager is told which folder is open, and each later folder pick repeats this.
            RecordFileManager.getInstance().setCurrentSubClassify(currentSubclassify.getPathid());
            Glide.with(getActivity()).load(classify.getCoverBitmap(400)).into(coverImg);
            player = AudioPlayer.getInstance(getContext());
            // arrFile is a snapshot of the folder's ordered files; both the adapter and the row
            // listeners read it.
            arrFile = new Vector<>(currentSubclassify.getFilesWithOrder());
            mRecyclerViewAdapter = new FileDetailAdapter(getContext(), arrFile);
            mRecyclerViewAdapter.setOnFileItemClickListener(new OnFileItemClickListener() {
                @Override
                public void OnFileItemClick(int position, View view) {
                    // position is already a list index, because the holder subtracted the header
                    // row; rows whose file is missing on disk are ignored after MainActivity's
                    // check.
                    Fileinfo record = arrFile.get(position);
                    if (!((MainActivity) getActivity()).checkFileExists(record))
                        return;
                    if (mRecyclerViewAdapter.getEditmode()) {
                        record.setSelected(!record.isSelected());
                        // The adapter position is one more than the list index because of the
                        // header row at position 0.
                        mRecyclerViewAdapter.notifyItemChanged(position + 1);
                    } else {
                        beginRecord = false;
                        // The playlist starts at the tapped file and uses the same ordered list
                        // the user sees; clearing beginRecord stops onResume from reloading when
                        // the player page closes.
                        player.setPlayList(arrFile, position);
                        Intent intent = new Intent(FiledetailFragment.this.getContext(), PlayActivity.class);
                        if (Constants.debugUnPlay) {
                            intent.putExtra("needplay", false);
                        } else {
                            intent.putExtra("needplay", true);
                        }
                        // The player page is started through the activity with request code 5, so
                        // the result reaches MainActivity, not this fragment.
                        getActivity().startActivityForResult(intent, 5);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_still);
                    }
                }

                @Override
                public void OnFileItemLongClick(int position, View view) {
                    // The long-pressed file is stored before the menu opens, because the menu's
                    // listener reads selectedFile when an item is chosen.
                    selectedFile = arrFile.get(position);
                    Log.i("select", "info:" + selectedFile.getFileid() + ",name:" + selectedFile.getFilename());
                    View title = view.findViewById(R.id.title_txt);
                    showMenu(view, title);
                }

                @Override
                public void OnFileItemChecked(int position, boolean isCheck) {
                    // Only the selected flag on the Fileinfo changes; the share and delete buttons
                    // later collect files by this flag.
                    arrFile.get(position).setSelected(isCheck);
                }

                @Override
                public void OnFileSyncClick(int position, View view) {
                    Fileinfo fileinfo = arrFile.get(position);
                    int ossstate = fileinfo.getOssstatus();
                    // Only NEED_UPLOAD and ERROR start an upload. Any other state forwards the tap
                    // to the row view, so it behaves like a normal row click.
                    if (ossstate == Fileinfo.FILE_OSS_STATE_NEED_UPLOAD || ossstate == Fileinfo.FILE_OSS_STATE_ERROR) {
                        // The fragment's context is cast to MainActivity to reach its ossService;
                        // any exception from beginUpload is logged and shown as a toast.
                        MainActivity act = (MainActivity) getContext();
                        try {
                            act.ossService.beginUpload(fileinfo.getFileid());
                        } catch (Exception ex) {
                            Log.e(TAG, ex.getMessage());
                            ToastUtils.showLong("上传失败");
                        }
                    } else {
                        ((View) view.getParent()).callOnClick();
                    }
                }
            });
            mRecyclerViewAdapter.setOnPlayItemClickListener(new OnPlayItemClickListener() {
                @Override
                public void OnPlayClick(View v) {
                    // Play-all needs a non-empty list and a folder; it queues the folder's
                    // getFiles list from index 0 in repeat-list mode, which may differ from the
                    // ordered list on screen.
                    if (arrFile.size() > 0 && currentSubclassify != null) {
                        player.setPlayList(currentSubclassify.getFiles(), 0);
                        player.setPlaymode(AudioPlayer.Play_Mode_Repeat_List);
                        ((MainActivity) getActivity()).showAndPlayer();
                        // Playback starts 500 ms after the player UI is shown, not at once.
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                player.StartPlay();
                            }
                        }, 500);
                    }
                }

                @Override
                public void OnRecClick(View v) {
                    Log.i("ybyAndroid", "deviceModel = " + Build.MODEL.toLowerCase());
                    // beginRecord makes onResume re-read the folder, so a recording made in the
                    // dialog appears on return.
                    beginRecord = true;
                    ((MainActivity) getActivity()).showRecDialog(v, 0, currentSubclassify);
                }

                @Override
                public void OnImportClick(View v) {
                    beginRecord = true;
                    ((MainActivity) getActivity()).showImportDialog(v);
                }

                @Override
                public void OnEditClick(View v) {
                    // Toggling edit mode rebinds every row; when edit mode turns off, the adapter
                    // clears all selected flags and the panel hides.
                    mRecyclerViewAdapter.setEditmode(!mRecyclerViewAdapter.getEditmode());
                    if (mRecyclerViewAdapter.getEditmode()) {
                        ((Button) v).setText(R.string.finish);
                        ShowEditPanel();
                    } else {
                        ((Button) v).setText(R.string.edit);
                        HideEditPanel();
                    }
                }
            });
            mRecyclerView.setAdapter(mRecyclerViewAdapter);
            mCollapsingTopBarLayout.setScrimUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                }
            });
            // Built once per view and shared by the share and delete flows; the OnDeleteFinish and
            // OnShareFinish callbacks dismiss it.
            loadingDialog = new QMUITipDialog.Builder(getContext())
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord(getString(R.string.loading))
                    .create(false);
            subList.setText(currentSubclassify.getClsname());
            subList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The folder picker is built lazily once and reused, so its listener keeps the
                    // state of this view.
                    if (addSubClsView == null) {
                        addSubClsView = new AddSubClsView(getContext(), new AddSubClsView.OnSubClsLisenter() {
                            @Override
                            public void OnSubClsSelected(SubClassify subClassify, boolean isadd) {
                                // A null pick means there is no folder left to show, so the page
                                // closes.
                                if (subClassify == null) {
                                    popBackStack();
                                    return;
                                }
                                currentSubclassify = subClassify;
                                // The picked folder is marked checked, the list and label are
                                // refreshed and the manager is told; the picker closes itself only
                                // when the pick came from adding a folder.
                                currentSubclassify.setCheck(true);
                                changeData();
                                subList.setText(currentSubclassify.getClsname());
                                RecordFileManager.getInstance().setCurrentSubClassify(currentSubclassify.getPathid());
                                if (isadd)
                                    addSubClsView.Hide();
                            }
                        });
                    }
                    addSubClsView.Show();
                }
            });
            photoImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editUesrinfoView == null) {
                        editUesrinfoView = new EditRootClsView(getContext(), new EditRootClsView.OnEditRootListener() {
                            @Override
                            public void OnUsernameChanged(String name) {
                                // The root name is trimmed and empty names are ignored; a name
                                // that checkRootClassifyName reports as taken shows a message and
                                // changes nothing.
                                name = name.trim();
                                if (!TextUtils.isEmpty(name)) {
                                    if (RecordFileManager.getInstance().checkRootClassifyName(name)) {
                                        DataBroadcast.showMessage(getContext(), getResources().getString(R.string.rootnameexist));
                                    } else {
                                        RootClassify parent = classify.getParent();
                                        // The in-memory root is renamed before the manager
                                        // persists it, and the ROOTCLSCHANGED broadcast makes this
                                        // page's receiver rebind the avatar.
                                        parent.setClsname(name);
                                        RecordFileManager.getInstance().renameRootClassic(parent.getPathid(), name, true);
                                        DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_ROOTCLSCHANGED");
                                    }
                                }
                            }

                            @Override
                            public File OnUerImgChanged(File coverFile) {
                                try {
                                    File dest = new File(RecordFileManager.getInstance().getCurrentPath());
                                    String name = classify.getParent().getPathid() + ".jpg";
                                    File photo = new File(dest, name);
                                    if (photo.exists())
                                        photo.delete();
                                    FileUtils.moveFile(coverFile, photo);
                                    // The path stays the same across changes, so Glide's disk and
                                    // memory caches are skipped; otherwise the old picture could
                                    // be served for the same path.
                                    RequestOptions options = new RequestOptions()
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .skipMemoryCache(true);
                                    Glide.with(getActivity()).load(photo).apply(options).into(photoImg);
                                    RecordFileManager.getInstance().changeRootClassicCover(classify.getParent(), name, true);
                                    return photo;
                                } catch (Exception e) {
                                    Log.e("FiledetailFragment", "OnUerImgChanged:", e);
                                    return coverFile;
                                }
                            }
                        }, classify.getParent());
                    }
                    editUesrinfoView.Show();
                }
            });
            coverImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A two-item sheet: item 0 opens the image picker with this fragment as
                    // listener, which later calls OnSelectedImg, and item 1 only closes the sheet.
                    new QMUIBottomSheet.BottomListSheetBuilder(getActivity())
                            .addItem(getResources().getString(R.string.changecover))
                            .addItem(getResources().getString(R.string.cancel))
                            .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                                @Override
                                public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                                    dialog.dismiss();
                                    if (position == 0) {
                                        ((MainActivity) getActivity()).showChoosePicDialog(FiledetailFragment.this);
                                    }
                                }
                            })
                            .build()
                            .show();
                }
            });
            // Selected files are collected in list order. Two or more are shared from a background
            // task behind the loading dialog, exactly one goes straight to MainActivity's share
            // action, and none shows a message.
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Fileinfo> infos = new ArrayList<>();
                    for (Fileinfo info : arrFile) {
                        if (info.isSelected()) {
                            infos.add(info);
                        }
                    }
                    if (infos.size() > 0) {
                        if (infos.size() > 1) {
                            loadingDialog.show();
                            new ShareTask(FiledetailFragment.this).executeOnExecutor(taskexec, infos);
                        } else {
                            ((MainActivity) getActivity()).showShareAction(infos.get(0));
                        }
                    } else {
                        DataBroadcast.showMessageWithResource(getContext(), R.string.sharefileselectrequire);
                    }
                }
            });
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback stops as soon as delete is tapped, before the confirmation dialog
                    // and even if no file is selected.
                    if (player.isPlaying()) {
                        player.StopPlay();
                    }

                    // The list is final because the dialog callback reads it later; it holds the
                    // files selected at tap time.
                    final List<Fileinfo> infos = new ArrayList<>();
                    for (Fileinfo info : arrFile) {
                        if (info.isSelected()) {
                            infos.add(info);
                        }
                    }
                    if (infos.size() > 0) {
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
                                        // Deletion runs on taskexec; OnDeleteFinish then dismisses
                                        // the loading dialog and broadcasts the changes.
                                        new DeleteTask(FiledetailFragment.this).executeOnExecutor(taskexec, infos);
                                    }
                                })
                                .create(R.style.QMUI_Dialog).show();
                    } else {
                        DataBroadcast.showMessageWithResource(getContext(), R.string.deletefileselectrequire);
                    }
                }
            });
            //注册广播,用于录音变化
            IntentFilter intentFilter = new IntentFilter("ltd.onestep.jzy.ACTION_FILECHANGED");
            intentFilter.addAction("ltd.onestep.jzy.ACTION_CLSCHANGED");
            intentFilter.addAction("ltd.onestep.jzy.ACTION_ROOTCLSCHANGED");
            intentFilter.addAction("ltd.onestep.jzy.ACTION_SUBCLSCHANGED");
            intentFilter.addAction("ltd.onestep.jzy.ACTION_RELOAD_DONE");
            intentFilter.addAction("ltd.onestep.jzy.ACTION_USERIMGCHANGED");
            intentFilter.addAction("ltd.onestep.jzy.ACTION_PLAYINGFILECHANGED");
            intentFilter.addAction("ltd.onestep.jzy.ACTION_DOWNLOAD_PROGRESS");
            intentFilter.addAction("ltd.onestep.jzy.ACTION_UPLOAD_PROGRESS");
            intentFilter.addAction("ltd.onestep.jzy.ACTION_WXONLOGIN");
            intentFilter.addAction("ltd.onestep.jzy.ACTION_WXONLOGINTIMEOUT");
            intentFilter.addAction("ltd.onestep.jzy.ACTION_WXONLOGINOUT");
            intentFilter.addAction("ltd.onestep.jzy.ACTION_RELOADSTATE");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, intentFilter);
        }
        return root;
    }

    /**
     * Built on the first long press and reused, so its item listener always reads the current
     * selectedFile field.
     */
    private QMUIListPopup mListPopup;

    private void showMenu(View target, View titleView) {
        if (mListPopup == null) {
            List<String> items = new ArrayList<>();
            items.add(getString(R.string.share));
            items.add(getString(R.string.move));
            items.add(getString(R.string.changetitle));
            items.add(getString(R.string.delete));
            FileContextArrayAdapter adapter = new FileContextArrayAdapter(getContext(), items);
            // Index 3 is the delete entry, so the delete item gets its own color.
            adapter.setItemColor(3, ContextCompat.getColor(getContext(), R.color.clscolor2));
            mListPopup = new QMUIListPopup(getContext(), 2, adapter);
            mListPopup.create(QMUIDisplayHelper.dp2px(getContext(), 100), QMUIDisplayHelper.dp2px(getContext(), 200), new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions follow the items list: 0 share, 1 move, 2 rename, 3 delete.
                    if (position == 0) {
                        ((MainActivity) getActivity()).showShareAction(selectedFile);
                    } else if (position == 1) {
                        // A new move view is built for each use, bound to the selected file and
                        // the root classify.
                        moveToClassifyView = new MoveToClassifyView(getContext(), selectedFile, classify.getParent());
                        moveToClassifyView.Show();
                    } else if (position == 2) {
                        // Playback stops before renaming; the modify action resets the playlist
                        // afterwards.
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
                                        String name = builder.getEditText().getText().toString().trim();
                                        // The name is trimmed first, and an empty name keeps the
                                        // dialog open. Names over 64 characters are rejected, as
                                        // are names already used in the same folder.
                                        if (!TextUtils.isEmpty(name)) {
                                            dialog.dismiss();
                                            if (name.length() > 64) {
                                                DataBroadcast.showMessage(getContext(), getString(R.string.filenametoolong));
                                                return;
                                            }
                                            // checkFileExist returning true means another file in
                                            // the same folder already has this name, so nothing is
                                            // renamed.
                                            if (RecordFileManager.getInstance().checkFileExist(name, selectedFile.getParent())) {
                                                DataBroadcast.showMessage(getContext(), getResources().getString(R.string.filenameexist));
                                            } else {
                                                // The in-memory file is renamed before the manager
                                                // persists it, so the list shows the new name
                                                // without a reload.
                                                selectedFile.setFilename(name);
                                                RecordFileManager.getInstance().renameFile(selectedFile.getFileid(), name);
                                            }
                                        } else {
                                            DataBroadcast.showMessageWithResource(getContext(), R.string.filenamerequire);
                                        }
                                        // The playlist is reset to the folder's files at the
                                        // renamed file's index after an empty name, a duplicate or
                                        // a rename, but not after a name over 64 characters, which
                                        // returns earlier.
                                        player.setPlayList(selectedFile.getParent().getFiles(), selectedFile.getParent().getFiles().indexOf(selectedFile));
                                    }
                                })
                                .create(R.style.QMUI_Dialog).show();
                        // The input filter caps typing at the same 64 characters the modify action
                        // checks.
                        builder.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
                        // Put the cursor at the end of the name once the dialog is shown
                        builder.getEditText().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The cursor goes after the old name; any exception, for
                                    // example from an edit text that is no longer usable, is
                                    // ignored.
                                    builder.getEditText().setSelection(selectedFile.getFilename().length());
                                } catch (Exception ex) {
                                    //do nothing
                                }
                            }
                        }, 300);
                    } else if (position == 3) {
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
                                        // The single file is wrapped in a list so the same
                                        // DeleteTask handles menu and bulk deletion.
                                        List<Fileinfo> fileinfos = new ArrayList<>();
                                        fileinfos.add(selectedFile);
                                        new DeleteTask(FiledetailFragment.this).executeOnExecutor(taskexec, fileinfos);
                                    }
                                })
                                .create(R.style.QMUI_Dialog).show();
                    }
                    // The popup closes after any item, including ones that open another dialog.
                    mListPopup.dismiss();
                }
            });
        }
        mListPopup.setPositionOffsetYWhenBottom(-QMUIDisplayHelper.dp2px(getContext(), 10));
        mListPopup.setPositionOffsetYWhenTop(QMUIDisplayHelper.dp2px(getContext(), 20));
        mListPopup.setAnimStyle(3);
        mListPopup.setPreferredDirection(1);
        // The popup is anchored to the long-pressed row, with its title view passed as the second
        // view.
        mListPopup.show(target, titleView);
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the registration in onCreateView, so no broadcast reaches
        // this fragment after it is destroyed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>();
    /**
     * No core threads, at most two, and idle threads end after 3 seconds. Because the queue is
     * unbounded, ThreadPoolExecutor only adds a worker when none is alive, so delete and share
     * tasks run one at a time.
     */
    private ExecutorService taskexec = new ThreadPoolExecutor(0, 2, 3000, TimeUnit.MILLISECONDS, blockingQueue);
    /**
     * Replaced by changeData on each refresh; the adapter and the row listeners must point at the
     * same Vector for positions to match.
     */
    private Vector<Fileinfo> arrFile = null;
    private FileDetailAdapter mRecyclerViewAdapter;

    /**
     * Runs on the main thread from ShareTask.onPostExecute and hands the content URIs to ToolUtils
     * for one share intent.
     */
    public void OnShareFinish(ArrayList<Uri> uris) {
        loadingDialog.dismiss();
        ToolUtils.shareFile(getContext(), uris);
    }

    /**
     * Broadcasts the class, folder, file, OSS and root changes; this fragment's own receiver
     * handles several of them, which re-reads the class and folder and rebuilds the list.
     */
    public void OnDeleteFinish() {
        loadingDialog.dismiss();
        if (currentSubclassify != null) {
            DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_CLSCHANGED", currentSubclassify.getParent().getPathid());
            DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_SUBCLSCHANGED", currentSubclassify.getPathid());
        }
        DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_FILECHANGED");
        DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_OSS_CHANGED");
        if (currentSubclassify != null)
            DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_ROOTCLSCHANGED", currentSubclassify.getParent().getParent().getPathid());
    }

    /**
     * Showing or hiding the panel changes the space the list needs, so padding and MainActivity's
     * login panel are rechecked each time.
     */
    private void ShowEditPanel() {
        editPanel.setVisibility(View.VISIBLE);
        CheckHeight();
        ((MainActivity) getActivity()).checkLoginPanel();
    }

    private void HideEditPanel() {
        editPanel.setVisibility(View.GONE);
        CheckHeight();
        ((MainActivity) getActivity()).checkLoginPanel();
    }

    /**
     * Called from MainActivity's image picker for the class cover, not the root avatar; the local
     * classify is the folder's parent class and hides the field of the same name.
     */
    @Override
    public void OnSelectedImg(File f) {
        if (currentSubclassify != null) {
            Classify classify = currentSubclassify.getParent();
            // The cover is stored as <class pathid>.jpg in the manager's current path, replacing
            // any older file of that name.
            File dest = new File(RecordFileManager.getInstance().getCurrentPath(), classify.getPathid() + ".jpg");
            try {
                if (dest.exists())
                    dest.delete();
                FileUtils.moveFile(f, dest);
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true);
                // Caching is skipped because the path never changes between covers; the CLSCHANGED
                // broadcast then makes other pages and this receiver repaint from the saved cover.
                Glide.with(this).load(dest).apply(options).into(coverImg);
                RecordFileManager.getInstance().changeClassicCover(classify.getPathid(), classify.getPathid() + ".jpg", true);
                DataBroadcast.SendBroadcast(getContext(), "ltd.onestep.jzy.ACTION_CLSCHANGED", classify.getPathid());
            } catch (Exception ex) {
                Log.e("copy file", ex.getLocalizedMessage());
            }
        }
    }

    /**
     * The back button pops the fragment, and the center title is removed so that only the
     * collapsing layout shows the class name over the class color.
     */
    private void initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FiledetailFragment.this.popBackStack();
            }
        });
        mTopBar.removeCenterViewAndTitleView();
        mCollapsingTopBarLayout.setTitle(classify.getClsname());
        mCollapsingTopBarLayout.setContentScrimColor(Color.parseColor(classify.getBgColor()));
        mCollapsingTopBarLayout.setStatusBarScrimColor(Color.parseColor(classify.getBgColor()));
    }

    /**
     * Callbacks for the header row's play-all, record, import and edit buttons.
     */
    interface OnPlayItemClickListener {
        void OnPlayClick(View v);

        void OnRecClick(View v);

        void OnImportClick(View v);

        void OnEditClick(View v);
    }

    /**
     * Header row at adapter position 0; only the edit button is kept as a field, because its label
     * changes with edit mode on each bind.
     */
    static class PlayItemHolder extends RecyclerView.ViewHolder {
        private TextView editBtn;

        public PlayItemHolder(View itemView, final OnPlayItemClickListener listener) {
            super(itemView);
            QMUIRoundButton playBtn = itemView.findViewById(R.id.play_btn);
            QMUIRoundButton recordBtn = itemView.findViewById(R.id.record_btn);
            QMUIRoundButton importRecordBtn = itemView.findViewById(R.id.import_btn);
            editBtn = itemView.findViewById(R.id.edit_btn);
            playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnPlayClick(v);
                }
            });
            recordBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnRecClick(v);
                }
            });
            importRecordBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnImportClick(v);
                }
            });
            editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnEditClick(v);
                }
            });
        }

        public void setEditText(String name) {
            editBtn.setText(name);
        }
    }

    /**
     * Deletes files off the UI thread. If the playing file is among them, playback pauses, each
     * file leaves the playlist and storage, and afterwards the next file plays or the playlist is
     * cleared. Example: deleting three files where the second is playing and five remain in the
     * playlist plays the next of those five.
     */
    static class DeleteTask extends AsyncTask<List<Fileinfo>, Integer, Void> {
        private WeakReference<FiledetailFragment> weakReference;

        public DeleteTask(FiledetailFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        protected Void doInBackground(List<Fileinfo>... infos) {
            // Holding only a weak reference lets the fragment be collected during the task; if it
            // is already gone, nothing is deleted.
            if (weakReference.get() == null)
                return null;
            List<Fileinfo> fileinfos = infos[0];
            RecordFileManager manager = RecordFileManager.getInstance();
            AudioPlayer player = AudioPlayer.getInstance(weakReference.get().getContext());
            boolean isneedplaynext = false;
            int idx = 0;
            for (Fileinfo info : fileinfos) {
                // The playing file is compared before it is removed from the playlist, so
                // isneedplaynext is set only when a deleted file was playing.
                if (player.getCurrentPlayFile() != null && player.getCurrentPlayFile().equals(info) && player.isPlaying()) {
                    player.PausePlay();
                    isneedplaynext = true;
                }
                player.removeFile(info);
                manager.deleteFile(info);
                idx++;
                publishProgress(idx);
            }
            if (isneedplaynext) {
                // The playlist is checked after every removal, so an emptied playlist is cleared
                // rather than advanced.
                if (player.playlist.size() > 0) {
                    player.playNextFile();
                } else {
                    player.clearPlayList();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The fragment callback runs only if the fragment still exists, but the manager reload
            // starts in every case.
            if (weakReference.get() != null) {
                weakReference.get().OnDeleteFinish();
            }
            RecordFileManager.getInstance().beginReload();
        }
    }

    /**
     * Builds content URIs for several files off the UI thread and returns them to OnShareFinish if
     * the fragment still exists.
     */
    static class ShareTask extends AsyncTask<List<Fileinfo>, Void, ArrayList<Uri>> {
        private WeakReference<FiledetailFragment> weakReference;

        public ShareTask(FiledetailFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        protected ArrayList<Uri> doInBackground(List<Fileinfo>... infos) {
            if (weakReference.get() == null)
                return null;
            List<Fileinfo> fileinfos = infos[0];
            ArrayList<Uri> uris = new ArrayList<>();
            for (Fileinfo info : fileinfos) {
                // Each file is tagged through the manager before its URI is made.
                RecordFileManager.getInstance().setFileTag(info);
                // The authority must match a FileProvider declared by the app, and the file must
                // lie under its configured paths, or getUriForFile throws
                // IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(weakReference.get().getContext(), "ltd.onestep.jzy" + Constants.fileProviderInfo, info.getFile());
                uris.add(uri);
            }
            return uris;
        }

        @Override
        protected void onPostExecute(ArrayList<Uri> uris) {
            if (weakReference.get() != null) {
                weakReference.get().OnShareFinish(uris);
            }
        }
    }

    /**
     * Empty spacer row at the last adapter position, so the final file can scroll clear of the
     * bottom bars.
     */
    static class NullHolder extends RecyclerView.ViewHolder {
        private TextView editBtn;

        public NullHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Row callbacks; each position is a list index, because the holder has already subtracted the
     * header row.
     */
    public interface OnFileItemClickListener {
        void OnFileItemClick(int position, View view);

        void OnFileItemLongClick(int position, View view);

        void OnFileItemChecked(int position, boolean isCheck);

        void OnFileSyncClick(int position, View view);
    }

    /**
     * One file row. Its click, long-press and checkbox listeners turn the layout position into a
     * list index, and two ConstraintSets switch the row between the normal layout and the edit
     * layout with a checkbox.
     */
    static class FileItemHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView timeView;
        private ImageView imgPlaying;
        private ImageView imgType;
        private ConstraintLayout itemLayout;
        private CheckBox checkBox;
        private boolean isShowcheck = false;
        ConstraintSet editSet;
        ConstraintSet normalSet;

        public FileItemHolder(View itemView, final OnFileItemClickListener listener) {
            super(itemView);
            itemLayout = (ConstraintLayout) itemView;
            titleView = itemView.findViewById(R.id.title_txt);
            timeView = itemView.findViewById(R.id.time_txt);
            checkBox = itemView.findViewById(R.id.checkbox);
            imgPlaying = itemView.findViewById(R.id.img_playing);
            imgType = itemView.findViewById(R.id.type_img);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(TAG, "ddd");
                    // Position 0 is the header, so taps that resolve there are dropped instead of
                    // passing index -1.
                    if (getLayoutPosition() > 0) {
                        listener.OnFileItemClick(getLayoutPosition() - 1, v);
                    }
                }
            });
            imgPlaying.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The status icon forwards its taps to OnFileSyncClick, which starts an upload
                    // or hands the tap to the row.
                    listener.OnFileSyncClick(getLayoutPosition() - 1, v);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (getLayoutPosition() > 0) {
                        listener.OnFileItemLongClick(getLayoutPosition() - 1, v);
                    }
                    // Returning true consumes the long press, so it is not followed by a normal
                    // click.
                    return true;
                }
            });
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (getLayoutPosition() > 0) {
                        listener.OnFileItemChecked(getLayoutPosition() - 1, isChecked);
                    }
                }
            });
            // The edit layout is read from its own XML, while the normal layout is cloned from the
            // freshly inflated row before any set is applied, so it keeps the row's original
            // constraints.
            editSet = new ConstraintSet();
            editSet.clone(itemView.getContext(), R.layout.file_item_edit_layout);
            normalSet = new ConstraintSet();
            normalSet.clone(itemLayout);
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }

        public void setTime(String time) {
            timeView.setText(time);
        }

        /**
         * The playing indicator animates on API 21 and later; earlier versions get a static icon.
         */
        public void setPlaying(boolean state) {
            if (state) {
                imgPlaying.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AnimatedVectorDrawableCompat animatedDrawable = AnimatedVectorDrawableCompat.create(itemView.getContext(), R.drawable.combined_shape_playing);
                    imgPlaying.setImageDrawable(animatedDrawable);
                    animatedDrawable.start();
                } else {
                    imgPlaying.setImageResource(R.drawable.ic_combined_shape);
                }
            } else {
                imgPlaying.setVisibility(View.GONE);
            }
        }

        /**
         * Maps each sync state to an icon in the same image view used for the playing indicator;
         * uploading and downloading animate on API 21 and later, and any other state hides the
         * icon.
         */
        public void setOssStatus(int ossState) {
            if (ossState == Fileinfo.FILE_OSS_STATE_UPLOADING) {
                imgPlaying.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AnimatedVectorDrawableCompat animatedDrawable = AnimatedVectorDrawableCompat.create(itemView.getContext(), R.drawable.combined_shape_uploading);
                    imgPlaying.setImageDrawable(animatedDrawable);
                    animatedDrawable.start();
                } else {
                    imgPlaying.setImageResource(R.drawable.ic_sync_uploading);
                }
            } else if (ossState == Fileinfo.FILE_OSS_STATE_DOWNLOADING) {
                imgPlaying.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AnimatedVectorDrawableCompat animatedDrawable = AnimatedVectorDrawableCompat.create(itemView.getContext(), R.drawable.combined_shape_downloading);
                    imgPlaying.setImageDrawable(animatedDrawable);
                    animatedDrawable.start();
                } else {
                    imgPlaying.setImageResource(R.drawable.ic_sync_uploading);
                }
            } else if (ossState == Fileinfo.FILE_OSS_STATE_NEED_DOWNLOAD) {
                imgPlaying.setVisibility(View.VISIBLE);
                imgPlaying.setImageResource(R.drawable.ic_sync_need_download);
            } else if (ossState == Fileinfo.FILE_OSS_STATE_NEED_UPLOAD) {
                imgPlaying.setVisibility(View.VISIBLE);
                imgPlaying.setImageResource(R.drawable.ic_sync_need_upload);
            } else if (ossState == Fileinfo.FILE_OSS_STATE_ERROR) {
                imgPlaying.setVisibility(View.VISIBLE);
                imgPlaying.setImageResource(R.drawable.ic_sync_error);
            } else if (ossState == Fileinfo.FILE_OSS_STATE_SYNC) {
                imgPlaying.setVisibility(View.VISIBLE);
                imgPlaying.setImageResource(R.drawable.ic_sync_complete);
            } else {
                imgPlaying.setVisibility(View.GONE);
            }
        }

        /**
         * isShowcheck makes repeated binds a no-op, so the transition runs only on a real switch
         * into edit layout.
         */
        public void showCheck() {
            if (!isShowcheck) {
                isShowcheck = true;
                // The constraint change animates only on API 19 and later; earlier versions switch
                // at once.
                if (Build.VERSION.SDK_INT >= 19) {
                    TransitionManager.beginDelayedTransition(itemLayout);
                }
                editSet.applyTo(itemLayout);
            }
        }

        public void setCheckBox(boolean isCheck) {
            checkBox.setChecked(isCheck);
        }

        public void hideCheck() {
            if (isShowcheck) {
                isShowcheck = false;
                if (Build.VERSION.SDK_INT >= 19) {
                    TransitionManager.beginDelayedTransition(itemLayout);
                }
                normalSet.applyTo(itemLayout);
            }
        }
    }

    /**
     * Layout is header, files, spacer. Example: 3 files give 5 rows; position 0 is the header,
     * positions 1 to 3 show list indices 0 to 2, and position 4 is the spacer.
     */
    class FileDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Fileinfo> list;
        private LayoutInflater mInflater;
        private Context mContext;
        private OnFileItemClickListener listener;
        private OnPlayItemClickListener playListener;
        private boolean editmode = false;

        public FileDetailAdapter(Context context, List<Fileinfo> c) {
            list = c;
            mInflater = LayoutInflater.from(context);
            mContext = context;
        }

        public void setOnFileItemClickListener(OnFileItemClickListener listener) {
            this.listener = listener;
        }

        public void setOnPlayItemClickListener(OnPlayItemClickListener playListener) {
            this.playListener = playListener;
        }

        /**
         * The adapter adopts the given list by reference and rebinds every row.
         */
        public void setList(List<Fileinfo> c) {
            list = c;
            Log.e(TAG, "c:" + c.size());
            notifyDataSetChanged();
        }

        /**
         * Leaving edit mode clears the selected flag on every listed file, so a later edit session
         * starts with nothing checked.
         */
        public void setEditmode(boolean _editmode) {
            editmode = _editmode;
            if (!editmode) {
                for (Fileinfo info : list) {
                    info.setSelected(false);
                }
            }
            notifyDataSetChanged();
        }

        public boolean getEditmode() {
            return editmode;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View types from getItemViewType: 1 is a file row, 0 is the header, and any other
            // value is the spacer.
            if (viewType == 1) {
                return new FileItemHolder(mInflater.inflate(R.layout.file_item_layout, parent, false), listener);
            } else if (viewType == 0) {
                return new PlayItemHolder(mInflater.inflate(R.layout.list_record_item, parent, false), playListener);
            } else
                return new NullHolder(mInflater.inflate(R.layout.null_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The spacer check comes first; with an empty list there are 2 rows, and position 1 is
            // the spacer, so it must not reach list.get.
            if (position == getItemCount() - 1)//最后空出一个位置
                return;
            if (position == 0) {
                PlayItemHolder holder = (PlayItemHolder) viewHolder;
                if (editmode) {
                    holder.setEditText(mContext.getString(R.string.finish));
                } else {
                    holder.setEditText(mContext.getString(R.string.edit));
                }
                return;
            }
            // Subtracting one skips the header row.
            Fileinfo info = list.get(position - 1);
            if (viewHolder instanceof FileItemHolder) {
                FileItemHolder holder = (FileItemHolder) viewHolder;
                holder.setTitle(info.getFilename());
                holder.setTime(info.getDateString(mContext) + " / " + info.getTimeString(mContext));
                holder.setCheckBox(info.isSelected());
                // showCheck and hideCheck do nothing if the row is already in that layout, so
                // rebinding does not restart the transition.
                if (editmode) {
                    holder.showCheck();
                } else {
                    holder.hideCheck();
                }
                AudioPlayer player = AudioPlayer.getInstance(mContext);
                // A row counts as playing only while the player is playing and its current file
                // equals this row's file.
                boolean needcheckPlayState = player.isPlaying();
                boolean isplaying = false;
                if (needcheckPlayState) {
                    Fileinfo playinginfo = player.getCurrentPlayFile();
                    if (playinginfo != null && playinginfo.equals(info)) {
                        isplaying = true;
                    }
                }
                // In edit mode both icons are hidden, which leaves room for the checkbox.
                if (editmode) {
                    holder.imgType.setVisibility(View.GONE);
                    holder.imgPlaying.setVisibility(View.GONE);
                } else {
                    holder.imgType.setVisibility(View.VISIBLE);
                    // The ".mp3" extension selects the audio icons and any other extension the
                    // video icons; a "text" variant is used when the text path is set and the file
                    // exists. Example: a playing mp3 with such a file gets
                    // ic_list_type_audio_playing_text.
                    if (info.getExt().equals(".mp3")) {
                        if (isplaying) {
                            if (!StringUtils.isEmpty(info.getTextPath()) && new File(info.getTextPath()).exists()) {
                                holder.imgType.setImageResource(R.drawable.ic_list_type_audio_playing_text);
                            } else {
                                holder.imgType.setImageResource(R.drawable.ic_list_type_audio_playing);
                            }
                        } else {
                            if (!StringUtils.isEmpty(info.getTextPath()) && new File(info.getTextPath()).exists()) {
                                holder.imgType.setImageResource(R.drawable.ic_list_type_audio_text);
                            } else {
                                holder.imgType.setImageResource(R.drawable.ic_list_type_audio);
                            }
                        }
                    } else {
                        if (isplaying) {
                            if (!StringUtils.isEmpty(info.getTextPath()) &&  new File(info.getTextPath()).exists()) {
                                holder.imgType.setImageResource(R.drawable.ic_list_type_video_playing_text);
                            } else {
                                holder.imgType.setImageResource(R.drawable.ic_list_type_video_playing);
                            }
                        } else {
                            if (!StringUtils.isEmpty(info.getTextPath()) && new File(info.getTextPath()).exists()) {
                                holder.imgType.setImageResource(R.drawable.ic_list_type_video_text);
                            } else {
                                holder.imgType.setImageResource(R.drawable.ic_list_type_video);
                            }
                        }
                    }
                    // The status icon is shown before the choice below, and setOssStatus may hide
                    // it again for a state it does not map.
                    holder.imgPlaying.setVisibility(View.VISIBLE);
                    if (isplaying) {
                        holder.setPlaying(isplaying);
                    } else {
                        holder.setOssStatus(info.getOssstatus());
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // Adds one row for the header and one for the spacer, so an empty folder still shows
            // both.
            return list.size() + 2;//占位两个。
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is always the header and the last position is always the spacer, even
            // when the list is empty.
            int type = 0;
            if (position == 0) {
                type = 0;
            } else if (position == getItemCount() - 1) {
                type = 2;
            } else {
                type = 1;
            }
            return type;
        }
    }
}
