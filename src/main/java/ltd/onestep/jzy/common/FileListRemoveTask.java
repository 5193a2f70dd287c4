/*
 * Removes a batch of files through RecordFileManager.removeFile on a background thread, one by
 * one, and publishes a running count. The list is then handed back to the listener on the main
 * thread. Unlike the delete task, it does not touch the AudioPlayer. The listener is held weakly.
 */
package ltd.onestep.jzy.common;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.List;

import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Fileinfo;

public class FileListRemoveTask extends AsyncTask<List<Fileinfo>, Integer, List<Fileinfo>> {

    private WeakReference<OnFileListRemoveListener> weakReference;

    public interface OnFileListRemoveListener{
        void OnFileListRemove(List<Fileinfo> removeFiles);
    }


    public FileListRemoveTask(OnFileListRemoveListener listener) {
        weakReference = new WeakReference<>(listener);
    }

    @Override
    protected List<Fileinfo> doInBackground(List<Fileinfo>... lists) {
        // If the listener is already gone, no file is removed and the result is null.
        if (weakReference.get() == null) {
            return null;
        }
        List<Fileinfo> files = lists[0];
        // 逐个移除文件
        RecordFileManager fileManager = RecordFileManager.getInstance();
        int i = 0;
        for (Fileinfo file : files) {
            fileManager.removeFile(file);
            // Publishes the number of files processed so far, from 1 up to the list size.
            publishProgress(++i);
        }
        return files;
    }

    @Override
    protected void onPostExecute(List<Fileinfo> fileinfos) {
        // The result is delivered only if the listener is still reachable.
        if (weakReference.get() != null) {
            weakReference.get().OnFileListRemove(fileinfos);
        }
    }
}
