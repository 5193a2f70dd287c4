/*
 * Works on a background thread. For each file of the first list it calls setFileTag and turns the
 * file into a FileProvider content URI, then passes the URI list to the listener on the UI thread.
 * The listener is held weakly, and only the application context is kept, so a finished screen is
 * not held by the task.
 */
package ltd.onestep.jzy.common;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ltd.onestep.jzy.config.Constants;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Fileinfo;

/**
 * Tags each file and builds its content URI in the background for a multi-file share.
 */
public class FileListShareTask extends AsyncTask<List<Fileinfo>, Void, ArrayList<Uri>> {

    private WeakReference<OnFileListShareListener> weakReference;
    private Context mContext;

    public interface OnFileListShareListener {
        void OnFilelistShareFinish(ArrayList<Uri> uris);
    }

    public FileListShareTask(OnFileListShareListener listener, Context context) {
        weakReference = new WeakReference<>(listener);
        mContext = context.getApplicationContext();
    }

    @Override
    protected ArrayList<Uri> doInBackground(List<Fileinfo>... lists) {
        if (weakReference.get() == null) {
            return null;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (Fileinfo info : lists[0]) {
            RecordFileManager.getInstance().setFileTag(info);
            // The authority is the package name plus Constants.fileProviderInfo. It must match the
            // provider declared for the app, or getUriForFile throws IllegalArgumentException.
            uris.add(FileProvider.getUriForFile(mContext, "ltd.onestep.jzy" + Constants.fileProviderInfo, info.getFile()));
        }
        return uris;
    }

    @Override
    protected void onPostExecute(ArrayList<Uri> uris) {
        if (weakReference.get() != null) {
            weakReference.get().OnFilelistShareFinish(uris);
        }
    }
}
