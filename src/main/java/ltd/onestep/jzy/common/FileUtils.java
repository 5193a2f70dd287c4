/*
 * Resolves picker Uris to file paths. getPath handles document, content and file Uris, using
 * getDataColumn to query the media store's data column. getFilePathFromURI instead copies the
 * content into the cache through copyFile. Apart from moveFile, failures are logged and show up as
 * null or a missing file rather than as exceptions.
 */
package ltd.onestep.jzy.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import ltd.onestep.jzy.base.Log;

/**
 * Turns the Uris that pickers return into file paths, and copies or moves files.
 */
public class FileUtils {

    /**
     * The file path behind a file, content or document Uri, or null when the provider does not
     * tell it.
     */
    public static String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids have the form type:value, for example primary:Music/a.mp3 or audio:42.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Only the primary volume maps to a path: primary:Music/a.mp3 gives the external
                // storage directory plus /Music/a.mp3, and other volumes give null.
                return "primary".equalsIgnoreCase(split[0]) ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Any type other than image or video is looked up in the audio table, by the id
                // that follows the colon.
                Uri contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            // Document Uris from any other provider give null.
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Plain content Uris are asked for their data column directly.
            return getDataColumn(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            // No row, a failed query or a missing column all end in null, and the finally block
            // closes the cursor on every path.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            Log.e("FileUtils", "getDataColumn error:", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Copies the content of the Uri into the app's cache under its display name and returns that
     * path, or null when it cannot be read.
     */
    public static String getFilePathFromURI(Context context, Uri uri) {
        // The last path segment is the fallback when the provider gives no display name.
        String name = uri.getLastPathSegment();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            Log.e("FileUtils", "getFilePathFromURI error:", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (name == null) {
            return null;
        }
        // Only the final name part is kept, so a name like a/b.mp3 still lands in the cache
        // directory as b.mp3.
        File file = new File(context.getCacheDir(), new File(name).getName());
        copyFile(context, uri, file);
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /**
     * Failures are only logged; the caller checks whether the file exists.
     */
    public static void copyFile(Context context, Uri uri, File file) {
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            Log.e("FileUtils", "copyFile error:", e);
            // A half-written copy is deleted, so callers that check exists see the failure.
            file.delete();
        }
    }

    public static void moveFile(File src, File dest) throws java.io.IOException {
        // Commons IO throws if dest already exists, and falls back to copy-then-delete when a
        // plain rename fails.
        org.apache.commons.io.FileUtils.moveFile(src, dest);
    }
}
