/*
 * Sets the tag on one recording's file record off the main thread, then reports back.
 * doInBackground looks up the record by path, passes it to RecordFileManager.setFileTag and
 * returns the path. onPostExecute, on the main thread, looks the record up again and hands it to
 * the listener. The listener is held weakly, so a collected listener is skipped.
 */
package ltd.onestep.jzy.common;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Fileinfo;

/**
 * @Description: 用于处理数据
 */

public class WriteTagTask extends AsyncTask<String,Void,String> {

    private WeakReference<OnWriteTagListener> listener;
    private WeakReference<Context> contextWeakReference;
    public WriteTagTask(Context context, OnWriteTagListener onWriteTagListener){
        listener = new WeakReference<>(onWriteTagListener);
        contextWeakReference = new WeakReference<>(context);
    }

    @Override
    protected String doInBackground(String... strings) {
        // Only the first argument is read; executing with no arguments throws
        // ArrayIndexOutOfBoundsException.
        String path = strings[0];
        Fileinfo fileinfo = RecordFileManager.getInstance().findFile(path);
        RecordFileManager.getInstance().setFileTag(fileinfo);
        return path;
    }

    @Override
    protected void onPostExecute(String recordPath) {
        if(!TextUtils.isEmpty(recordPath)) {
            if (listener.get() != null){
                Fileinfo fileinfo = RecordFileManager.getInstance().findFile(recordPath);
                listener.get().OnWriteTagFinish(fileinfo);
            }
        }
    }


    public interface OnWriteTagListener{
        void OnWriteTagFinish(Fileinfo fileinfo);
    }
}
