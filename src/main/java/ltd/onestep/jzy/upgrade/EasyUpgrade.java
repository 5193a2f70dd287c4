/*
 * Downloads an update APK and installs it: with and from configure a one-shot object, and upgrade
 * starts a thread that streams the file into the cache dir while broadcasting progress, then posts
 * to the main thread to open the installer or show an error.
 */
package ltd.onestep.jzy.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.common.DataBroadcast;
import ltd.onestep.jzy.config.Constants;
import ltd.onestep.jzy.networks.HttpHelper;

import okhttp3.Response;

/**
 * Downloads a new APK on a thread, broadcasting APK_DOWNLOAD_PROGRESS ("current", "total" in
 * bytes) and APK_DOWNLOAD_DONE, then hands it to the package installer through the FileProvider.
 */
public class EasyUpgrade {
    private Context context;
    private String apkUrl;

    private EasyUpgrade(Context context) {
        this.context = context;
    }

    public static EasyUpgrade with(Context context) {
        return new EasyUpgrade(context);
    }

    public EasyUpgrade from(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public void upgrade() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A fixed name, so each download overwrites the previous APK.
                File apk = new File(context.getCacheDir(), "upgrade.apk");
                boolean done = download(apk);
                // Sent whether or not the download succeeded, so a progress display can close
                // either way.
                DataBroadcast.SendBroadcast(context, DataBroadcast.APK_DOWNLOAD_DONE);
                // Installing and showing the message both run on the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            install(apk);
                        } else {
                            DataBroadcast.showMessageWithResource(context, R.string.update_error);
                        }
                    }
                });
            }
        }).start();
    }

    private boolean download(File apk) {
        try (Response response = HttpHelper.getInstance().getRespose(apkUrl, null)) {
            // A null response is treated like an HTTP error.
            if (response == null || !response.isSuccessful()) {
                return false;
            }
            // OkHttp reports -1 when the length is unknown, and that -1 is then broadcast as the
            // total.
            long total = response.body().contentLength();
            long current = 0;
            // One map is reused: total is put once and current is overwritten after every chunk.
            HashMap<String, String> progress = new HashMap<>();
            progress.put("total", String.valueOf(total));
            try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                int len;
                // read returns -1 at end of stream; a 20000-byte file read in full 8192-byte
                // chunks broadcasts current as 8192, 16384 and 20000.
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                    current += len;
                    progress.put("current", String.valueOf(current));
                    DataBroadcast.SendBroadcastWithObject(context, DataBroadcast.APK_DOWNLOAD_PROGRESS, progress);
                }
            }
            return true;
        } catch (Exception e) {
            Log.e("EasyUpgrade", "download error:", e);
            return false;
        }
    }

    private void install(File apk) {
        // The authority must match a FileProvider declared for the app whose paths include the
        // cache dir, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + Constants.fileProviderInfo, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Read permission lets the installer open the content URI; NEW_TASK is needed because
        // context need not be an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
