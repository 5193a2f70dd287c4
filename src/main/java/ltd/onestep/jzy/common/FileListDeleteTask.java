/*
 * Deletes a batch of files on a background thread. Each file is first removed from the shared
 * AudioPlayer and then deleted through RecordFileManager, and a running count is published. The
 * list is then passed to the listener on the main thread. The listener is held weakly, so the task
 * does not keep it alive.
 */
package ltd.onestep.jzy.common;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.List;

import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Fileinfo;

public class FileListDeleteTask extends AsyncTask<List<Fileinfo>, Integer, List<Fileinfo>> {


    public interface OnFileListDeleteListener {
        void OnFileListDelete(List<Fileinfo> removeFiles);
    }

    private WeakReference<OnFileListDeleteListener> listenerWeakReference;


    public FileListDeleteTask(OnFileListDeleteListener listener) {
        listenerWeakReference = new WeakReference<>(listener);
    }

    @Override
    protected List<Fileinfo> doInBackground(List<Fileinfo>... lists) {
        // If the listener is already gone, nothing is deleted and the result is null.
        if (listenerWeakReference.get() == null) {
            return null;
        }
        List<Fileinfo> files = lists[0];
        // 从播放器中移除并删除文件
        RecordFileManager fileManager = RecordFileManager.getInstance();
        AudioPlayer audioPlayer = AudioPlayer.getInstance(null);
        int i = 0;
        for (Fileinfo file : files) {
            // A file is taken out of the player before it is deleted, for each file in turn.
            audioPlayer.removeFile(file);
            fileManager.deleteFile(file);
            // Publishes the running count, so a batch of three files reports 1, 2 and 3.
            publishProgress(++i);
        }
        return files;
    }

    @Override
    protected void onPostExecute(List<Fileinfo> fileinfos) {
        // The result is delivered only if the listener is still reachable when the work finishes.
        if (listenerWeakReference.get() != null) {
            listenerWeakReference.get().OnFileListDelete(fileinfos);
        }
    }
}
