/*
 * Records audio for one sub-category through a bound recording service and saves it under a name
 * the user chooses. When the view is created it scans the sub-category folder to pick the next
 * default file name, binds the service, and starts recording to that path as soon as the service
 * connects. A timer ticks once a second and posts to a handler, which updates the elapsed time and
 * the wave volume. The record button toggles pause and resume. Finish asks for a name, then hands
 * renaming, MP3 tagging and database registration to a background task, which closes the fragment
 * when it is done.
 */
package ltd.onestep.jzy.fragment.record;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.io.File;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.RecorderInterface;
import ltd.onestep.jzy.base.BaseFragment;
import ltd.onestep.jzy.common.ToolUtils;
import ltd.onestep.jzy.common.WaveLineView;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Fileinfo;
import ltd.onestep.jzy.database.models.SubClassify;
import ltd.onestep.jzy.database.models.Userinfo;
import ltd.onestep.jzy.encoder.Taglib;
import ltd.onestep.jzy.services.RecordService;

public class RecordFragment extends BaseFragment {
    @BindView(R.id.finish_btn)
    QMUIRoundButton finishBtn;
    @BindView(R.id.record_btn)
    QMUIRoundButton recordBtn;
    @BindView(R.id.reset_btn)
    QMUIRoundButton resetBtn;
    @BindView(R.id.time_txt)
    TextView timeTxt;
    @BindView(R.id.wave_view)
    WaveLineView waveLineView;

    /**
     * Set through setSubClassify. It must be set before the view is created, because onCreateView
     * reads its path at once, and the save task later reads its cover file and parent category
     * name.
     */
    private SubClassify subClassify;
    private LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<>();
    /**
     * With zero core threads, at most one worker and an unbounded queue, save tasks run one at a
     * time in submission order. The idle worker ends after one second.
     */
    private ExecutorService imgexec = new ThreadPoolExecutor(0, 1, 1000L, TimeUnit.MILLISECONDS, blockingQueue);
    private RecorderInterface recorderService;
    private int mCurrentDialogStyle = R.style.QMUI_Dialog;
    /**
     * filePath is the absolute folder, and filename is the base name without ".mp3". Together they
     * form the path the service records to and the old path the save task renames from.
     */
    private String filePath;
    private String filename;
    private Timer timer = new Timer();
    /**
     * TimerTask runs on the timer's own thread, so it only posts message 1. The view updates then
     * happen on the handler's thread.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            handler.obtainMessage(1).sendToTarget();
        }
    };

    private ServiceConnection recordServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            recorderService = RecorderInterface.Stub.asInterface(service);
            try {
                // Recording begins on connection, not on a button press, at a path such as folder
                // + "/" + filename + ".mp3".
                recorderService.startRecord(filePath + "/" + filename + ".mp3");
            } catch (RemoteException e) {

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes the handler and the click listeners skip their service
            // calls.
            recorderService = null;
        }
    };

    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Ticks that arrive before the service connects, or after it disconnects, are ignored.
            if (msg.what != 1 || recorderService == null) return true;
            try {
                if (recorderService.isRecording()) {
                    if (!recorderService.isPaused()) {
                        // elapsed seconds shown as hh:mm:ss
                        long time = recorderService.getRecordSamples();
                        // For example, 3725 gives hour 1, minute 2 and second 5, which is shown as
                        // "01:02:05". Hours of 100 or more print unpadded.
                        long hour = time / 3600;
                        long minute = (time - hour * 3600) / 60;
                        long second = (time - hour * 3600 - minute * 60);
                        timeTxt.setText((hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute + ":" + (second < 10 ? "0" : "") + second);
                        // The max volume is divided by 1000 and multiplied by 100, so 500 becomes
                        // 50. No clamping happens here.
                        waveLineView.setVolume((int) (recorderService.getMaxVolume() / 1000f * 100));
                    }
                }
            } catch (RemoteException ex) {

            }
            return true;
        }
    });

    public void setSubClassify(SubClassify subClassify) {
        this.subClassify = subClassify;
    }

    @Override
    public void onPause() {
        waveLineView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        waveLineView.onResume();
    }

    @Override
    protected View onCreateView() {
        File file = new File(subClassify.getPath());
        // The folder is created if it does not exist yet, so that it can be listed and recorded
        // into.
        if (!file.exists()) {
            file.mkdirs();
        }
        File[] files = file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Keeps only default-named files: the base name from resources, optional digits,
                // then ".mp3", such as base.mp3 or base12.mp3.
                return name.matches("^" + getResources().getString(R.string.newfile) + "\\d*\\.mp3");
            }
        });
        List<File> fileList = null;
        // listFiles returns null when the folder cannot be listed. The default base name without a
        // number is then used.
        if (files != null)
            fileList = Arrays.asList(files);
        filename = getResources().getString(R.string.newfile);
        if (fileList != null && fileList.size() > 0) {
            // Sorts in descending order by numeric suffix, with a missing suffix counted as 0, so
            // that index 0 holds the highest number.
            Collections.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    String name1 = f1.getName().replace(getResources().getString(R.string.newfile), "").replace(".mp3", "");
                    String name2 = f2.getName().replace(getResources().getString(R.string.newfile), "").replace(".mp3", "");
                    int f1num = 0;
                    int f2num = 0;
                    if (!TextUtils.isEmpty(name1))
                        f1num = Integer.parseInt(name1);
                    if (!TextUtils.isEmpty(name2))
                        f2num = Integer.parseInt(name2);
                    if (f1num > f2num) {
                        return -1;
                    } else if (f1num < f2num) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            // With base.mp3, base2.mp3 and base7.mp3, the first file is base7, so the name becomes
            // base8. With only base.mp3 the suffix is empty, becomes "0", and gives base1.
            String filenameStr = fileList.get(0).getName().replace(getResources().getString(R.string.newfile), "").replace(".mp3", "");
            if (TextUtils.isEmpty(filenameStr)) filenameStr = "0";
            int max = Integer.parseInt(filenameStr) + 1;
            filename = getResources().getString(R.string.newfile) + max;
        }
        filePath = file.getAbsolutePath();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_record, null);
        // Fills the annotated view fields. It must run before the listeners below are attached to
        // those buttons.
        ButterKnife.bind(this, view);
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finish only does anything while recording. It pauses first so the time spent in
                // the dialog is not recorded, and Cancel resumes unless the user had paused.
                if (recorderService != null) {
                    try {
                        if (recorderService.isRecording()) {
                            // The state is captured before pausing, because after pauseRecord the
                            // service would always report paused.
                            final boolean wasPaused = recorderService.isPaused();
                            recorderService.pauseRecord();
                            final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(getActivity());
                            builder.setTitle(getResources().getString(R.string.savefile)).setDefaultText(filename).setInputType(InputType.TYPE_CLASS_TEXT)
                                    .addAction(getResources().getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                                        @Override
                                        public void onClick(QMUIDialog dialog, int index) {
                                            try {
                                                if (!wasPaused) {
                                                    recorderService.ResumeRecord();
                                                }
                                            } catch (RemoteException ex) {
                                            }
                                            dialog.dismiss();
                                        }
                                    })
                                    .addAction(getResources().getString(R.string.confirm), new QMUIDialogAction.ActionListener() {
                                        @Override
                                        public void onClick(QMUIDialog dialog, int index) {
                                            // The dialog stays open on an empty name or a clash,
                                            // and only a toast is shown.
                                            CharSequence text = builder.getEditText().getText();
                                            if (text != null && text.length() > 0) {
                                                String newName = text.toString();
                                                File saveFile = new File(filePath + "/" + text + ".mp3");
                                                // An existing file is refused only when it has a
                                                // different name. Keeping the current default name
                                                // passes, because that file is the recording itself.
                                                if (!newName.equals(filename) && saveFile.exists()) {
                                                    Toast.makeText(getActivity(), getResources().getString(R.string.filenameexist), Toast.LENGTH_SHORT).show();
                                                } else {
                                                    try {
                                                        if (recorderService.isRecording()) {
                                                            // The recording is stopped before its path is handed
                                                            // to the save task.
                                                            recorderService.stopRecord();
                                                        }
                                                    } catch (RemoteException ex) {

                                                    }
                                                    waveLineView.stopAnim();
                                                    String oldPath = filePath + "/" + filename + ".mp3";
                                                    String newPath = filePath + "/" + newName + ".mp3";
                                                    SaveFileTask saveFileTask = new SaveFileTask(RecordFragment.this, subClassify);
                                                    // The argument order of old path, new path and new
                                                    // name must match the indices that doInBackground
                                                    // reads.
                                                    saveFileTask.executeOnExecutor(imgexec, oldPath, newPath, newName);
                                                    dialog.dismiss();
                                                    // The loading dialog stays up until OnSaveFileFinish
                                                    // dismisses it.
                                                    loadingDialog.show();
                                                }
                                            } else {
                                                Toast.makeText(getActivity(), getResources().getString(R.string.filenamerequire), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }).create(mCurrentDialogStyle).show();
                        }
                    } catch (RemoteException ex) {

                    }
                }
            }
        });
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorderService != null) {
                    try {
                        // The label always names the next action: "continue" while paused and
                        // "pause" while recording.
                        if (!recorderService.isPaused()) {
                            recorderService.pauseRecord();
                            recordBtn.setText(getResources().getString(R.string.continueRecord));
                        } else {
                            recorderService.ResumeRecord();
                            recordBtn.setText(getResources().getString(R.string.pauseRecord));
                        }
                    } catch (RemoteException ex) {
                    }
                }
            }
        });
        Intent intent = new Intent(getContext(), RecordService.class);
        // BIND_AUTO_CREATE starts the service if needed. The connection callback then starts
        // recording.
        getContext().bindService(intent, recordServiceConnection, Context.BIND_AUTO_CREATE);
        // Ticks start immediately with no delay, but the handler ignores them until the service
        // has connected.
        timer.schedule(timerTask, 0, 1000);
        loadingDialog = new QMUITipDialog.Builder(getContext()).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord(getString(R.string.loading)).create();
        return view;
    }

    /**
     * Created at the end of onCreateView. It is shown after Confirm and dismissed when the save
     * finishes.
     */
    private QMUITipDialog loadingDialog;

    @Override
    public void onStart() {
        super.onStart();
        waveLineView.startAnim();
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops further ticks before the service is unbound and the wave view
        // released.
        timer.cancel();
        timer = null;
        getContext().unbindService(recordServiceConnection);
        waveLineView.release();
        super.onDestroy();
    }

    static class SaveFileTask extends AsyncTask<String, Void, Void> {
        /**
         * The weak reference keeps the fragment from being held alive by the task. If the fragment
         * has been collected, the finish callback is skipped.
         */
        private WeakReference<RecordFragment> listenerWeakReference;
        private SubClassify subClassify;

        public SaveFileTask(RecordFragment fragment, SubClassify subClassify) {
            listenerWeakReference = new WeakReference<>(fragment);
            this.subClassify = subClassify;
        }

        @Override
        protected Void doInBackground(String... strings) {
            String oldPath = strings[0];
            String newPath = strings[1];
            String newName = strings[2];
            File oldFile = new File(oldPath);
            File newFile = new File(newPath);
            // Renames only when the name changed. If the rename fails, the recording is tagged
            // and stored under its original name.
            if (!newPath.equals(oldPath) && !oldFile.renameTo(newFile)) {
                // If the rename fails, for example from "/dir/base3.mp3" to "/dir/talk.mp3", the
                // task falls back to the old file and strips ".mp3" to get the title "base3".
                newPath = oldPath;
                newFile = oldFile;
                newName = oldFile.getName().substring(0, oldFile.getName().length() - ".mp3".length());
            }
            // Only a file that exists is tagged and added to the database. Otherwise nothing is
            // stored, but onPostExecute still runs.
            if (newFile.exists()) {
                Calendar calendar = Calendar.getInstance();
                RecordFileManager fileManager = RecordFileManager.getInstance(null);
                Userinfo userinfo = fileManager.getUserinfo();
                if (userinfo == null) {
                    // When there is no stored user, a placeholder with the "noname" string is used
                    // as the author.
                    userinfo = new Userinfo();
                    userinfo.setName(fileManager.getContext().getString(R.string.noname));
                }
                // The current cover is preferred, with the sub-category's cover file as the
                // fallback. The image is resized to a 400 by 400 JPEG buffer.
                File coverfile = fileManager.getCurrentCover();
                if (coverfile == null)
                    coverfile = new File(subClassify.getCoverfile());
                byte[] coverbytes = ToolUtils.getResizeJpegFileBuffer(coverfile.getAbsolutePath(), 400, 400);
                try {
                    // The hash is built from the cover bytes, the title, the author name and the
                    // category name. It is then written into the tags together with those same
                    // values.
                    String filehash = ToolUtils.getFileMD5(coverbytes, newName.getBytes("utf-8"), userinfo.getName().getBytes("utf-8"), subClassify.getParent().getClsname().getBytes("utf-8"));
                    Taglib.setMp3Tags(newPath.getBytes("utf-8"), newName.getBytes("utf-8"), userinfo.getName().getBytes("utf-8"),
                            subClassify.getParent().getClsname().getBytes("utf-8"), calendar.get(Calendar.YEAR), coverbytes, filehash.getBytes("utf-8"));
                } catch (UnsupportedEncodingException ex) {
                    // Java always supports UTF-8, so this path is not expected in practice. If it
                    // were taken, no database entry would be added.
                    return null;
                }
                Fileinfo fileInfo = new Fileinfo();
                // The creation time is taken from the file's last-modified time, read after
                // tagging.
                fileInfo.setCreatetime(new Date(newFile.lastModified()));
                fileInfo.setParent(subClassify);
                fileInfo.setFilesize(newFile.length());
                fileInfo.setFilepath(newFile.getAbsolutePath());
                fileInfo.setFilename(newName);
                fileManager.addFile(fileInfo);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (listenerWeakReference.get() != null) {
                listenerWeakReference.get().OnSaveFileFinish();
            }
        }
    }

    /**
     * Runs on the main thread from onPostExecute. It closes the loading dialog and leaves the
     * fragment.
     */
    public void OnSaveFileFinish() {
        loadingDialog.dismiss();
        popBackStack();
    }

    @Override
    protected boolean translucentFull() {
        return true;
    }
}
