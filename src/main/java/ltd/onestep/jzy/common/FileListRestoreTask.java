/*
 * Restores the files of the first list passed to execute one by one on a background thread, then
 * hands that same list to the listener on the UI thread. The listener is held weakly. If it is
 * already gone when the work starts, nothing is restored; if it is gone at the end, nothing is
 * reported.
 */
package ltd.onestep.jzy.common;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.List;

import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Fileinfo;

/**
 * Restores each file from the recycle bin through RecordFileManager.restoreFile, publishing the
 * count after each one.
 */
public class FileListRestoreTask extends AsyncTask<List<Fileinfo>, Integer, List<Fileinfo>> {

    private WeakReference<OnFileListRestoreListener> weakReference;

    public interface OnFileListRestoreListener {
        void OnFileListRestore(List<Fileinfo> restoreFiles);
    }

    public FileListRestoreTask(OnFileListRestoreListener listener) {
        weakReference = new WeakReference<>(listener);
    }

    @Override
    protected List<Fileinfo> doInBackground(List<Fileinfo>... lists) {
        if (weakReference.get() == null) {
            return null;
        }
        List<Fileinfo> files = lists[0];
        RecordFileManager fileManager = RecordFileManager.getInstance();
        int i = 0;
        for (Fileinfo file : files) {
            fileManager.restoreFile(file);
            // Counting starts at 1, so the last published value equals the list size.
            publishProgress(++i);
        }
        return files;
    }

    @Override
    protected void onPostExecute(List<Fileinfo> fileinfos) {
        if (weakReference.get() != null) {
            weakReference.get().OnFileListRestore(fileinfos);
        }
    }
}
