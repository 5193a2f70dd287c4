/*
 * Shared static helpers for sharing files through the Android chooser, storage and unit
 * conversions, small file I/O, and bitmap work such as decoding down-sampled images, scaling,
 * screenshots, JPEG encoding and EXIF-based rotation. Most bitmap helpers recycle the bitmap
 * handed to them, so a caller must not draw or reuse that object after the call. The image path
 * runs from saveCompressResource or getResizeJpegFileBuffer through getResizeBitmap and
 * calculateInSampleSize to saveBitmapToFile or an in-memory JPEG buffer. File and stream errors
 * are mostly logged or swallowed rather than thrown, so callers learn of failure only from return
 * values such as false, null or an empty string.
 */
package ltd.onestep.jzy.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.io.IOUtils;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.config.Constants;

public class ToolUtils {

	public static void shareFile(Context context, File image) {
		if (image != null && image.exists()) {
			// The FileProvider authority is the package string joined with
			// Constants.fileProviderInfo, and it must match a provider declared in the manifest or
			// getUriForFile throws.
			Uri uri = FileProvider.getUriForFile(context, "ltd.onestep.jzy" + Constants.fileProviderInfo, image);
			// The MIME type is read from the file's media metadata, so non-media files fall back
			// to the wildcard type set in getMimeType.
			shareFile(context, uri, getMimeType(image.getAbsolutePath()));
		}
	}

	public static void shareFile(Context context, Uri uri, String type) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType(type);
		// NEW_TASK lets a non-Activity context such as an application context start the chooser,
		// and the read grant lets the receiving app open the content URI.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share)));
	}

	public static void shareFile(Context context, ArrayList<Uri> imageUris) {
		// An empty list shares nothing, and a single item goes through the single-stream path. The
		// MIME type is fixed to audio/mpeg whatever the files are.
		if (imageUris.size() == 0) {
			return;
		} else if (imageUris.size() == 1) {
			Uri imageUri = imageUris.get(0);
			shareFile(context, imageUri, "audio/mpeg");
		} else {
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
			intent.setType("audio/mpeg");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share)));
		}
	}

	private static String getMimeType(String path) {
		String res = "*/*";
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		if (path != null) {
			try {
				mmr.setDataSource(path);
				res = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
			} catch (RuntimeException e) {
			}
		}
		// The retriever is released on every path, including when setDataSource throws for a
		// missing or unreadable file.
		try {
			mmr.release();
		} catch (Exception e) {
		}
		return res;
	}

	private static void writeBitmapToFile(Bitmap bitmap, File dstfile) throws IOException {
		FileOutputStream fos = new FileOutputStream(dstfile);
		try {
			// A false return from compress is turned into an IOException, so checkImageOrientation
			// takes its restore path instead of keeping a half-written file.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) throw new IOException("compress failed");
		} finally {
			fos.close();
		}
	}

	public static int checkPermisstion(Context context, String permission) {
		int res;
		// Both branches return a PackageManager permission code. Below API 23 PermissionChecker is
		// used, while newer systems use ContextCompat.
		if (Build.VERSION.SDK_INT < 23) {
			res = PermissionChecker.checkSelfPermission(context, permission);
		} else {
			res = ContextCompat.checkSelfPermission(context, permission);
		}
		return res;
	}

	public static void hideSoftkeyboard(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
	}

	public static boolean hidePopView(Activity activity) {
		// Returns true whenever a view with the pop_view id exists, even if it is none of the
		// listed types and so is not hidden. Callers can use this to consume a back press.
		View view = activity.getWindow().getDecorView().findViewById(R.id.pop_view);
		if (view != null) {
			if (view instanceof AddClsView) {
				((AddClsView) view).Hide();
			} else if (view instanceof AddSubClsView) {
				((AddSubClsView) view).Hide();
			} else if (view instanceof EditRootClsView) {
				((EditRootClsView) view).Hide();
			} else if (view instanceof EditUesrinfoView) {
				((EditUesrinfoView) view).Hide();
			} else if (view instanceof MoveToClassifyView) {
				((MoveToClassifyView) view).Hide();
			} else if (view instanceof SendCodeView) {
				((SendCodeView) view).Hide();
			} else if (view instanceof AddRootClsView) {
				((AddRootClsView) view).Hide();
			}
			return true;
		}
		return false;
	}

	public static String RenameDir(String path, String name) {
		// Backslash is tried only when no forward slash exists. A trailing separator is stripped
		// first, so "/a/b/c/" and "/a/b/c" both become "/a/b/" + name + "/".
		int loc = path.lastIndexOf("/");
		if (loc < 0)
			loc = path.lastIndexOf("\\");
		if (loc == path.length() - 1) {
			path = path.substring(0, loc);
			loc = path.lastIndexOf("/");
			if (loc < 0) loc = path.lastIndexOf("\\");
		}
		// When the separator is at index 0 or is absent, as in "/c" or "c", the path is returned
		// unchanged.
		if (loc > 0) {
			path = path.substring(0, loc + 1) + name + "/";
		}
		return path;
	}

	public static File getDiskDir(Context context) {
		File dir = null;
		// From API 29 the app-specific Documents directory is used. Earlier versions fall back to
		// internal files only when external storage is both unmounted and removable.
		if (Build.VERSION.SDK_INT >= 29) {
			dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
		} else {
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					&& Environment.isExternalStorageRemovable()) {
				dir = context.getFilesDir();
			} else {
				dir = Environment.getExternalStorageDirectory();
			}
		}
		return dir;
	}

	public static int px2dip(Context context, float pixelValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive results to the nearest integer. For example, 33 px at density
		// 2.0 gives 16.5 + 0.5, which truncates to 17 dp.
		return (int) (pixelValue / scale + 0.5f);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static void saveResourceToFile(Context context, Integer id, File dstfile) {
		InputStream inputStream = null;
		FileOutputStream outStream = null;
		try {
			inputStream = context.getResources().openRawResource(id);
			outStream = new FileOutputStream(dstfile);
			// Copies in 8 KB chunks. Failures are only logged, and the quiet closes in finally
			// cover streams left open by an early exception.
			byte buffer[] = new byte[8192];
			int n;
			while ((n = inputStream.read(buffer)) > 0) outStream.write(buffer, 0, n);
			outStream.close();
			inputStream.close();
		} catch (IOException e) {
			Log.e("reource:", "write resource failed" + e.getLocalizedMessage() + "; path:" + dstfile.getAbsolutePath());
		} finally {
			IOUtils.closeQuietly(outStream);
			IOUtils.closeQuietly(inputStream);
		}
	}

	public static void saveBitmapToFile(Bitmap bitmap, File dstfile) {
		try {
			FileOutputStream fos = new FileOutputStream(dstfile);
			// The JPEG is written at quality 100, and the bitmap is then recycled, so the caller's
			// bitmap is unusable afterwards. IOExceptions are silently ignored.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();

			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		} catch (IOException e) {

		}
	}

	public static String getFileMD5(byte[] bfront, byte[] btotal, byte[] bduration, byte[] btime) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
			// The four arrays are hashed in this fixed order, and changing the order changes the
			// digest. Any exception, including a null array, yields null.
			md.update(bfront, 0, bfront.length);
			md.update(btotal, 0, btotal.length);
			md.update(bduration, 0, bduration.length);
			md.update(btime, 0, btime.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		BigInteger bi = new BigInteger(1, md.digest());
		// BigInteger drops leading zeros, so the hex string can be shorter than 32 characters.
		return bi.toString(16);
	}

	public static byte[] getResizeJpegFileBuffer(String srcPath, int widthSize, int heightSize) {
		// Decodes down-sampled, encodes JPEG at quality 90 and recycles the decoded bitmap before
		// returning the bytes.
		Bitmap bitmap = getResizeBitmap(srcPath, widthSize, heightSize);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		return baos.toByteArray();
	}

	private static byte[] getBitmapBuffer(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		byte[] buffer = baos.toByteArray();
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		return buffer;
	}

	public static void saveBlurBitmapToFile(Bitmap bitmap, File dstfile) {
		// The bitmap is passed to BlurUtils and then saved, and saveBitmapToFile recycles it, so
		// the caller must not reuse it.
		BlurUtils.blurBitmap(bitmap, 16);
		saveBitmapToFile(bitmap, dstfile);
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	public static void saveTextToFile(String info, File file) {
		FileOutputStream fos = null;
		try {
			// Append is false, so any existing content is replaced. The text is encoded as UTF-8.
			fos = new FileOutputStream(file, false);
			OutputStreamWriter writer = new OutputStreamWriter(fos, "UTF-8");
			writer.write(info);
			writer.flush();
			writer.close();
			fos.close();
		} catch (IOException e) {
			Log.e("ToolUtils", "write text failed: " + file.getAbsolutePath(), e);
		} finally {
			IOUtils.closeQuietly(fos);
		}
	}

	public static String getTextFromFile(File file) {
		String info = "";
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader reader = new BufferedReader(isr);
			String line = "";
			// readLine strips line terminators and lines are joined with nothing between them, so
			// "a\nb" reads back as "ab". On a read error the text gathered so far, or "", is
			// returned.
			while ((line = reader.readLine()) != null) {
				info = info + line;
			}
			reader.close();
			isr.close();
			fis.close();
		} catch (IOException e) {
		} finally {
			IOUtils.closeQuietly(fis);
		}
		return info;
	}

	public static Bitmap scaleBitmap(Bitmap bgimage, int newWidth, int newHeight) {
		if (bgimage == null) return null;
		int oldheight = bgimage.getHeight();
		int oldwidth = bgimage.getWidth();
		// The x and y factors are computed separately, so the result is exactly newWidth by
		// newHeight and the aspect ratio is not kept. The source bitmap is recycled.
		float scaleWidth = ((float) newWidth) / oldwidth;
		float scaleHeight = ((float) newHeight) / oldheight;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap nbitmap = Bitmap.createBitmap(bgimage, 0, 0, oldwidth, oldheight, matrix, false);
		if (!bgimage.isRecycled()) {
			bgimage.recycle();
			bgimage = null;
		}

		return nbitmap;
	}

	public static Bitmap ScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);//允许获取截图
		view.buildDrawingCache();
		// The drawing cache is copied before destroyDrawingCache below, which invalidates the
		// cached bitmap.
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());//保存截图
		Bitmap scaled = null;
		if (bitmap != null) {
			// getScaledWidth(160) converts from the bitmap's density to 160 dpi. For example, a
			// width of 1080 at density 480 becomes 1080 * 160 / 480 = 360.
			scaled = scaleBitmap(bitmap, bitmap.getScaledWidth(160), bitmap.getScaledHeight(160));
		}
		view.destroyDrawingCache();
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		return scaled;
	}

	public static byte[] ScreenShotBuffer(Activity activity) {
		byte[] buffer = null;
		Bitmap bitmap = ScreenShot(activity);
		if (bitmap != null) {
			// getBitmapBuffer encodes JPEG at quality 90 and recycles the bitmap. Null is returned
			// when no screenshot was produced.
			buffer = getBitmapBuffer(bitmap);
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		}
		return buffer;
	}

	public static String getMbSize(long glSize) {
		String sizePer = "KB";
		// Bytes become KB, and the value moves to the next unit only when it exceeds 1024. For
		// example, 5,000,000 bytes is 4882.81 KB, which becomes 4.77MB, while exactly 1048576
		// bytes stays "1024.00KB".
		double dlSize = glSize / 1024.0;
		if (dlSize > 1024) {
			sizePer = "MB";
			dlSize = dlSize / 1024.0;
			if (dlSize > 1024) {
				sizePer = "GB";
				dlSize = dlSize / 1024.0;
			}
		}
		BigDecimal bigDecimal = new BigDecimal(dlSize);
		bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
		DecimalFormat df = new DecimalFormat("0.00");
		String result = df.format(bigDecimal.doubleValue());
		return result + sizePer;
	}

	public static String getIntegerMbSize(long glSize) {
		String sizePer = "KB";
		double dlSize = glSize / 1024.0;
		if (dlSize > 1024) {
			sizePer = "MB";
			dlSize = dlSize / 1024.0;
			if (dlSize > 1024) {
				sizePer = "GB";
				dlSize = dlSize / 1024.0;
			}
		}
		BigDecimal bigDecimal = new BigDecimal(dlSize);
		bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
		DecimalFormat df = new DecimalFormat("0");
		String result = df.format(bigDecimal.doubleValue());
		return result + sizePer;
	}

	/**
	 * The longest side, in pixels, that saveCompressResource keeps without down-sampling.
	 */
	private static final int MAX_SIZE = 1280;

	public static boolean saveCompressResource(String path, File file) {
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opt);
			int width, height;
			File imgfile = new File(path);
			// Images within 1280 on both sides are copied byte for byte. Larger ones are scaled so
			// that the longer side becomes 1280; for example, 4000x3000 gives 1280x960.
			if (opt.outWidth <= MAX_SIZE && opt.outHeight <= MAX_SIZE) {
				org.apache.commons.io.FileUtils.copyFile(imgfile, file);
				Log.i("ToolUtils", "复制文件：" + imgfile + " 目标：" + file.getAbsolutePath());
			} else {
				if (opt.outWidth > opt.outHeight) {
					width = MAX_SIZE;
					height = MAX_SIZE * opt.outHeight / opt.outWidth;
				} else {
					height = MAX_SIZE;
					width = MAX_SIZE * opt.outWidth / opt.outHeight;
				}
				// The decoder uses a whole sample size, so the saved image only approximates the
				// computed target. For example, 4000x3000 at 1280x960 gets sample size 3.
				Bitmap srcBitmap = getResizeBitmap(path, width, height);
				saveBitmapToFile(srcBitmap, file);
				if (!srcBitmap.isRecycled()) {
					srcBitmap.recycle();
					srcBitmap = null;
				}
				Log.i("ToolUtils", "保存图片到文件：" + path + " 目标：" + file.getAbsolutePath());
			}
			return true;
		} catch (Exception e) {
			Log.e("ToolUtils", "保存文件" + path + " 目标：" + file.getAbsolutePath());
			Log.e("ToolUtils", "文件保存失败:" + e.getMessage());
			return false;
		}
	}

	public static Bitmap getResizeBitmap(String filepath, int dstWidth, int dstHeight) {
		Bitmap b = null;
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		// The first pass reads only the dimensions into op, with no pixel allocation. The second
		// pass decodes the pixels using the computed sample size.
		BitmapFactory.decodeFile(filepath, op);
		op.inSampleSize = calculateInSampleSize(op, dstWidth, dstHeight);
		op.inJustDecodeBounds = false;
		b = BitmapFactory.decodeFile(filepath, op);
		return b;
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// The ratio is taken on the shorter side and rounded. For example, 4000x3000 with a
		// 1280x960 request gives round(3000 / 960) = 3. An image already within both limits keeps
		// 1.
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	public static String getDateFormatString(String c_time) {
		// A digits-only value is read as seconds since the epoch and formatted in the device time
		// zone. Any other text is returned unchanged.
		if (TextUtils.isDigitsOnly(c_time)) {
			Date date = new Date(Long.valueOf(c_time) * 1000);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			c_time = sdf.format(date);
		}
		return c_time;
	}

	public static int getExifOrientation(String path) {
		int degree = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(path);
		} catch (IOException ex) {
			Log.d("ToolUtils", "cannot read exif" + ex);
		}
		if (exif != null) {
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			// Only the 90, 180 and 270 rotation tags map to degrees. A missing tag, normal
			// orientation, mirrored tags or an unreadable file all give 0.
			if (orientation != -1) {
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						degree = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						degree = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						degree = 270;
						break;
				}
			}
		}
		return degree;
	}

	public static void checkImageOrientation(File out) {
		int degree = ToolUtils.getExifOrientation(out.getAbsolutePath());
		if (degree != 0) {
			// A backup copy is made first, so that if decoding, rotating or writing fails, the
			// catch block deletes the output and moves the backup back in its place.
			File tmpfile = new File(out.getParentFile(), out.getName() + ".tmp");
			try {
				org.apache.commons.io.FileUtils.copyFile(out, tmpfile);
				Bitmap bitmap = BitmapFactory.decodeFile(out.getAbsolutePath());
				Matrix matrix = new Matrix();
				// The rotation is about the bitmap's centre, and createBitmap computes a bounding
				// size that fits the rotated image, so 90 or 270 degrees swaps width and height.
				matrix.setRotate(degree, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
				Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				bitmap.recycle();
				writeBitmapToFile(dstbmp, out);
				dstbmp.recycle();
				tmpfile.delete();
				Log.i("ToolUtils", "图片旋转后重新保存了");
			} catch (Exception e) {
				Log.e("ToolUtils", "checkImageOrientation error:", e);
				try {
					out.delete();
					org.apache.commons.io.FileUtils.moveFile(tmpfile, out);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
}
