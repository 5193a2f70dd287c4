/*
 * Drives the share menu for a recorded file and for an invitation text. showShareAction first
 * checks the file's upload state: some states show a message, and some open an upgrade or upload
 * dialog instead of a menu. Otherwise it builds a bottom grid sheet whose item tags send a tap
 * either to local actions (share the file, save to album) or to getLink. getLink fetches share and
 * web URLs from the server and hands them to shareLink for the chosen channel. Saving an MP3 runs
 * convertMp3ToMp4 on a worker thread, which then posts saveFileToAlbum to the main looper. A
 * single process-wide instance keeps currentContext, and getInstance overwrites it on every call.
 */
package ltd.onestep.jzy.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.activity.PlayActivity;
import ltd.onestep.jzy.activity.QRCodeActivity;
import ltd.onestep.jzy.base.Log;
import ltd.onestep.jzy.config.Constants;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Fileinfo;
import ltd.onestep.jzy.fragment.home.HomeFragment;
import ltd.onestep.jzy.fragment.user.MemberFragment;
import ltd.onestep.jzy.networks.HttpHelper;
import ltd.onestep.jzy.userprofile.UserState;
import ltd.onestep.jzy.wxapi.qqUtils;
import ltd.onestep.jzy.wxapi.wxUtils;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.OpenCVFrameConverter;
import org.bytedeco.opencv.global.opencv_core;
import org.bytedeco.opencv.helper.opencv_imgcodecs;
import org.bytedeco.opencv.opencv_core.IplImage;
import org.json.JSONObject;

public class ShareHelper {
    /**
     * Lazily created single instance; creating it and swapping its context are both guarded
     * because getInstance is synchronized on the class.
     */
    private static ShareHelper instance;
    /**
     * Context used for every dialog, message, intent and broadcast below; replaced on each
     * getInstance call, so the last caller's context wins, and shareLink casts it to Activity for
     * the qqUtils channels, so those paths need an Activity here.
     */
    private Context currentContext;

    /**
     * Item tags stored on each sheet item's view and read back in the click listeners; they are
     * compared only by equality, and the WECHAT ones are also passed on to wxUtils as the share
     * target.
     */
    private final int TAG_SHARE_WECHAT_FRIEND = 0;
    private final int TAG_SHARE_WECHAT_MOMENT = 1;
    private final int TAG_SHARE_LINK = 2;
    private final int TAG_SHARE_FILE = 3;
    private final int TAG_SHARE_MINIAPP = 4;
    private final int TAG_SHARE_QR = 5;
    private final int TAG_SHARE_COPY = 6;
    private final int TAG_SHARE_ALBUM = 7;
    private final int TAG_SHARE_COLLECT = 8;
    private final int TAG_SHARE_EXPLORER = 9;
    private final int TAG_SHARE_QQ = 10;
    private final int TAG_SHARE_ZONE = 11;
    private final int TAG_SHARE_MESSAGE = 12;

    /**
     * Returns the one instance after rebinding it to the given context; the context stays
     * referenced by the instance until the next call replaces it.
     */
    public static synchronized ShareHelper getInstance(Context currentContext) {
        if (instance == null) {
            instance = new ShareHelper();
        }
        instance.currentContext = currentContext;
        return instance;
    }

    /**
     * 获取分享链接、二维码图片
     */
    public void showShareAction(Fileinfo file) {
        // State gate: each state handled here shows a message or a dialog and returns before any
        // sheet is built. Local and error files stop with a message, a file needing upload gets a
        // size check and then an upload prompt, and an uploading file is told to wait.
        if (file.getOssstatus() == Fileinfo.FILE_OSS_STATE_LOCAL) {
            DataBroadcast.showMessage(currentContext, "本地文件不可进行分享，请先登陆后上传文件。");
            return;
        } else if (file.getOssstatus() == Fileinfo.FILE_OSS_STATE_ERROR) {
            DataBroadcast.showMessage(currentContext, "文件状态异常，无法分享文件。");
            return;
        } else if (file.getOssstatus() == Fileinfo.FILE_OSS_STATE_NEED_UPLOAD) {
            // checkLimit returning false means the file is over the allowed upload size; this
            // dialog offers the member page instead of the upload prompt, and the return keeps the
            // second dialog from also appearing.
            if (!file.checkLimit()) {
                new QMUIDialog.MessageDialogBuilder(MainActivity.mInstance)
                        .setCanceledOnTouchOutside(false)
                        .setMessage("此文件大小超过限制，如需享受更大上传空间，请前往个人心中加入会员。")
                        .addAction(MainActivity.mInstance.getResources().getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                            }
                        })
                        .addAction("去升级", new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                                // From the home fragment the member page is pushed on top so home
                                // stays below it; from any other fragment the current one is
                                // replaced.
                                QMUIFragment mFragment = MainActivity.mInstance.getCurrentFragment();
                                MemberFragment memberFragment = new MemberFragment();
                                if(mFragment.getClass().equals(HomeFragment.class)){
                                    MainActivity.mInstance.startFragment(memberFragment);
                                }
                                else {
                                    MainActivity.mInstance.startFragmentAndDestroyCurrent(memberFragment, false);
                                }
                            }
                        })
                        .create(R.style.QMUI_Dialog).show();
                return;
            }
            // The dialog attaches to the play screen when one exists, otherwise to the main
            // activity; the button labels and the upload service still come from the main
            // activity, so it must be alive here.
            new QMUIDialog.MessageDialogBuilder(PlayActivity.mInstance == null ? MainActivity.mInstance : PlayActivity.mInstance)
                    .setCanceledOnTouchOutside(false)
                    .setMessage("文件尚未上传到服务器，是否现在上传？")
                    .addAction(MainActivity.mInstance.getResources().getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    })
                    .addAction(MainActivity.mInstance.getResources().getString(R.string.confirm ), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                            try {
                                // Upload starts by file id through the main activity's service; an
                                // exception is logged and shown as a long toast with its message,
                                // and no share menu follows in either case.
                                MainActivity.mInstance.ossService.beginUpload(file.getFileid());
                            }
                            catch (Exception ex){
                                Log.e("ybyAndroid", ex.getMessage());
                                ToastUtils.showLong("上传失败，"+ ex.getMessage());
                            }
                        }
                    })
                    .create(R.style.QMUI_Dialog).show();
            return;
        } else if (file.getOssstatus() == Fileinfo.FILE_OSS_STATE_UPLOADING) {
            DataBroadcast.showMessage(currentContext, "文件正在上传中，请稍后再试。");
            return;
        }

        BottomSheet.BottomGridSheetBuilder builder = new BottomSheet.BottomGridSheetBuilder(currentContext);
        //不同文件显示不同的菜单
        if(file.getOssstatus() == Fileinfo.FILE_OSS_STATE_NEED_UPLOAD || file.getOssstatus() == Fileinfo.FILE_OSS_STATE_LOCAL|| file.getOssstatus() == Fileinfo.FILE_OSS_STATE_UPLOADING) {
            // The last addItem argument groups the items 0, 1 and 2, giving four items in each
            // group once the album and file items below are added.
            builder.addItem(R.drawable.ic_share_wechat_a, "发给微信好友", TAG_SHARE_WECHAT_FRIEND, 0);
            builder.addItem(R.drawable.ic_share_circle_a, "分享至朋友圈", TAG_SHARE_WECHAT_MOMENT, 0);
            builder.addItem(R.drawable.ic_share_collect_a, "收藏到微信", TAG_SHARE_COLLECT, 0);
            builder.addItem(R.drawable.ic_share_message_a, "短信分享", TAG_SHARE_MESSAGE, 0);
            builder.addItem(R.drawable.ic_share_qq_a, "发给QQ好友", TAG_SHARE_QQ, 1);
            builder.addItem(R.drawable.ic_share_zone_a, "分享到QQ空间", TAG_SHARE_ZONE, 1);
            builder.addItem(R.drawable.ic_share_link_a, "分享链接", TAG_SHARE_LINK, 1);
            builder.addItem(R.drawable.ic_share_copy_a, "复制链接", TAG_SHARE_COPY, 1);
            builder.addItem(R.drawable.ic_share_explorer_a, "浏览器中打开", TAG_SHARE_EXPLORER, 2);
            builder.addItem(R.drawable.ic_share_qr_a, "二维码", TAG_SHARE_QR, 2);
        }
        else {
            builder.addItem(R.drawable.ic_share_wechat, "发给微信好友", TAG_SHARE_WECHAT_FRIEND, 0);
            builder.addItem(R.drawable.ic_share_circle, "分享至朋友圈", TAG_SHARE_WECHAT_MOMENT, 0);
            builder.addItem(R.drawable.ic_share_collect, "收藏到微信", TAG_SHARE_COLLECT, 0);
            builder.addItem(R.drawable.ic_share_message, "短信分享", TAG_SHARE_MESSAGE, 0);
            builder.addItem(R.drawable.ic_share_qq, "发给QQ好友", TAG_SHARE_QQ, 1);
            builder.addItem(R.drawable.ic_share_zone, "分享到QQ空间", TAG_SHARE_ZONE, 1);
            builder.addItem(R.drawable.ic_share_link, "分享链接", TAG_SHARE_LINK, 1);
            builder.addItem(R.drawable.ic_share_copy, "复制链接", TAG_SHARE_COPY, 1);
            builder.addItem(R.drawable.ic_share_explorer, "浏览器中打开", TAG_SHARE_EXPLORER, 2);
            builder.addItem(R.drawable.ic_share_qr, "二维码", TAG_SHARE_QR, 2);
        }

        // Album and file items take the alternate icon set while the file is not on the device
        // (need-download or downloading); the click handler repeats this check and refuses both
        // actions then.
        if((file.getOssstatus() == Fileinfo.FILE_OSS_STATE_NEED_DOWNLOAD || file.getOssstatus() == Fileinfo.FILE_OSS_STATE_DOWNLOADING)) {
            builder.addItem(R.drawable.ic_share_abum_a, "保存到相册", TAG_SHARE_ALBUM, 2);
            builder.addItem(R.drawable.ic_share_file_a, "分享文件", TAG_SHARE_FILE, 2);
        }
        else {
            builder.addItem(R.drawable.ic_share_abum, "保存到相册", TAG_SHARE_ALBUM, 2);
            builder.addItem(R.drawable.ic_share_file, "分享文件", TAG_SHARE_FILE, 2);
        }
        builder.setOnSheetItemClickListener(new BottomSheet.BottomGridSheetBuilder.OnSheetItemClickListener() {
            @Override
            public void onClick(BottomSheet dialog, View itemView) {
                dialog.dismiss();
                // The tag set by addItem is read back from the tapped view; any tag other than
                // file, miniapp and album falls through to the link path.
                int tag = (int) itemView.getTag();
                // Sharing the file needs the local copy, so need-download and downloading states
                // are refused before file.getFile() is handed to ToolUtils.shareFile.
                if (tag == TAG_SHARE_FILE) {
                    if((file.getOssstatus() == Fileinfo.FILE_OSS_STATE_NEED_DOWNLOAD || file.getOssstatus() == Fileinfo.FILE_OSS_STATE_DOWNLOADING)) {
                        DataBroadcast.showMessage(currentContext, "文件尚未下载，无法分享文件");
                        return;
                    }
                    ToolUtils.shareFile(currentContext, file.getFile());
                } else if (tag == TAG_SHARE_MINIAPP) {
                    if((file.getOssstatus() == Fileinfo.FILE_OSS_STATE_NEED_DOWNLOAD || file.getOssstatus() == Fileinfo.FILE_OSS_STATE_DOWNLOADING)) {
                        DataBroadcast.showMessage(currentContext, "文件尚未下载，无法分享到小程序");
                        return;
                    }
                    Bitmap iconbit = file.getCoverBitmap(256);
                    if (iconbit == null) {
                        iconbit = BitmapFactory.decodeResource(currentContext.getResources(), R.drawable.cover_image_1);
                    }
                    wxUtils.shareApp(file.getFileid(), iconbit, file.getAuthor() + "-" + file.getFilename(), file.getFilename());
                } else if (tag == TAG_SHARE_ALBUM) {
                    if((file.getOssstatus() == Fileinfo.FILE_OSS_STATE_NEED_DOWNLOAD || file.getOssstatus() == Fileinfo.FILE_OSS_STATE_DOWNLOADING)) {
                        DataBroadcast.showMessage(currentContext, "文件尚未下载，无法保存到相册");
                        return;
                    }
                    // saveFileToAlbum inserts every entry as video/mp4, so MP3 files are first
                    // converted on a worker thread with the loading indicator shown; other files
                    // are saved directly with their duration and display size.
                    if (file.isMP3()) {
                        DataBroadcast.SendBroadcast(currentContext, "ltd.onestep.jzy.ACTION_UI_SHOW_LOADING");
                        new Thread(new Runnable() {
                            public void run() {
                                convertMp3ToMp4(file);
                            }
                        }).start();
                    }
                    else {
                        saveFileToAlbum(file.getFile(), file.getDuration(), file.getDisplaySize());
                    }
                } else {
                    // Every remaining tag needs a server link, which exists only after upload, so
                    // files not on the server are refused before getLink.
                    if(file.getOssstatus() == Fileinfo.FILE_OSS_STATE_NEED_UPLOAD || file.getOssstatus() == Fileinfo.FILE_OSS_STATE_LOCAL || file.getOssstatus() == Fileinfo.FILE_OSS_STATE_UPLOADING) {
                        DataBroadcast.showMessage(currentContext, "文件尚未上传，无法分享链接");
                        return;
                    }
                    getLink(tag, file);
                }
            }
        });
        builder.build().show();
    }

    /**
     * 邀请朋友
     * */
    public void showInvitationAction(String strInvitation) {
        // Shows one group of four channels for the invitation text; the file tag is reused here as
        // a generic system chooser rather than a file share.
        BottomSheet.BottomGridSheetBuilder builder = new BottomSheet.BottomGridSheetBuilder(currentContext);
        builder.setTitle("将邀请链接通过以下方式发送给好友:");
        builder.addItem(R.drawable.ic_share_message, "短信分享", TAG_SHARE_MESSAGE, 0);
        builder.addItem(R.drawable.ic_share_qq, "发给QQ好友", TAG_SHARE_QQ, 0);
        builder.addItem(R.drawable.ic_share_wechat, "发给微信好友", TAG_SHARE_WECHAT_FRIEND, 0);
        builder.addItem(R.drawable.ic_share_file, "其它", TAG_SHARE_FILE, 0);
        builder.setOnSheetItemClickListener(new BottomSheet.BottomGridSheetBuilder.OnSheetItemClickListener() {
            @Override
            public void onClick(BottomSheet dialog, View itemView) {
                dialog.dismiss();
                int tag = (int) itemView.getTag();
                switch(tag) {
                    case TAG_SHARE_WECHAT_FRIEND: {
                        // wxUtils.shareMessage gets the tag as target, the launcher icon as
                        // thumbnail, a fixed title, the invitation as description, and the same
                        // fixed URL for both link arguments.
                        wxUtils.shareMessage(tag
                                , BitmapFactory.decodeResource(currentContext.getResources(), R.mipmap.ic_launcher)
                                , "我有个超好用的应用推荐给你哦", strInvitation, "https://www.share-app.example", "https://www.share-app.example");
                    }
                    break;
                    case TAG_SHARE_QQ: {
                        // Sends plain text straight to a fixed component of another app; if that
                        // app is absent, startActivity throws and the error is only logged.
                        // NEW_TASK lets the launch work when currentContext is not an Activity.
                        try {
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, strInvitation);
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            shareIntent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
                            currentContext.startActivity(shareIntent);
                        } catch (Exception e) {
                            Log.e("ybyAndroid", "share qq error:", e);
                        }
                    }
                    break;
                    case TAG_SHARE_MESSAGE: {
                        // An smsto: URI with no number opens the SMS composer with the text
                        // prefilled through sms_body, leaving the recipient to the user.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                        intent.putExtra("sms_body", strInvitation);
                        currentContext.startActivity(intent);
                    }
                    break;
                    case TAG_SHARE_FILE: {
                        // createChooser always shows the picker, titled with the app name, instead
                        // of reusing a default handler.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, strInvitation);
                        currentContext.startActivity(Intent.createChooser(intent, currentContext.getString(R.string.app_name)));
                    }
                    break;
                }
            }
        });
        builder.build().show();
    }

    /**
     * 保存到相冊
     * */
    private void saveFileToAlbum(File file, float duration, Fileinfo.Size size) {
        // When the file is missing nothing is inserted and no success or failure message appears;
        // only the hide-loading broadcast at the end runs.
        if (file.exists()) {
            // Taken in milliseconds, while initCommonContentValues stores the added and modified
            // dates in seconds.
            long timetake = System.currentTimeMillis();
            ContentValues values = initCommonContentValues(file.getAbsolutePath());
            // DATE_TAKEN and DURATION are only set on API 29 and above. There the store takes no
            // file path: the bytes are copied into the new entry after the insert.
            if (Build.VERSION.SDK_INT >= 29) {
                // DATA is removed because initCommonContentValues always fills it with the source
                // path.
                values.remove(MediaStore.Images.Media.DATA);
                values.put(MediaStore.Images.Media.DATE_TAKEN, timetake);
                if (duration > 0) {
                    values.put(MediaStore.Video.Media.DURATION, duration);
                }
            }
            // Non-positive dimensions are left out; for example a size of 0x720 writes only HEIGHT
            // = 720.
            if (size.getWidth() > 0) {
                values.put(MediaStore.Images.Media.WIDTH, size.getWidth());
            }
            if (size.getHeight() > 0) {
                values.put(MediaStore.Images.Media.HEIGHT, size.getHeight());
            }
            values.put(MediaStore.Images.Media.MIME_TYPE, "video/mp4");
            // insert returns null on failure; below API 29 the new row points at the existing file
            // through DATA, so no copy follows.
            Uri uri = currentContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null && Build.VERSION.SDK_INT >= 29) {
                // On API 29 and above the new entry has no content until the bytes are streamed
                // in; a copy error sets uri to null so the failure message is shown.
                try (OutputStream out = currentContext.getContentResolver().openOutputStream(uri)) {
                    Files.copy(file.toPath(), out);
                } catch (IOException e) {
                    uri = null;
                }
            }

            // Success needs a non-null uri with a non-empty path; anything else shows the
            // save-failed string.
            if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
                DataBroadcast.showMessageWithResource(currentContext, R.string.savedone);
            }
            else {
                DataBroadcast.showMessageWithResource(currentContext, R.string.savefail);
            }
        }
        // Sent on every path, including a missing file, so the indicator raised before an MP3
        // conversion is cleared once saving ends.
        DataBroadcast.SendBroadcast(currentContext, "ltd.onestep.jzy.ACTION_UI_HIDDEN_LOADING");
    }

    /**
     * Runs on a worker thread. Writes <fileid>.tmp.mp4 under the record root: one video frame from
     * the category cover image, then every audio sample block of the source. When it finishes it
     * posts saveFileToAlbum to the main looper. An exception instead releases grabber and recorder
     * and posts the hide-loading broadcast and a conversion-error message.
     */
    private void convertMp3ToMp4(Fileinfo file) {
        FFmpegFrameRecorder recorder = null;
        FFmpegFrameGrabber grabber = null;
        try {
            // A leftover output with the same name is deleted so the recorder starts from an empty
            // file.
            File mOutFile = new File(RecordFileManager.getInstance().getRootPath(), file.getFileid() + ".tmp.mp4");
            if (mOutFile.exists()) {
                mOutFile.delete();
            }
            Bitmap coverBit = file.getCoverBitmap(400);
            // The output size comes from the cover bitmap at 400 and is also passed to the album
            // insert as width and height; a null bitmap throws here and ends in the catch block.
            Fileinfo.Size displaySize = new Fileinfo.Size(coverBit.getWidth(), coverBit.getHeight());
            // The last argument is the audio channel count, 2, which is overwritten for each
            // grabbed block below.
            recorder = new FFmpegFrameRecorder(mOutFile, coverBit.getWidth(), coverBit.getHeight(), 2);
            // FFmpeg codec id 12: MPEG-4 video
            recorder.setVideoCodec(12);
            recorder.setFormat("mp4");
            recorder.start();
            OpenCVFrameConverter.ToIplImage src = new OpenCVFrameConverter.ToIplImage();
            // The frame's pixels come from the category cover file, not from coverBit, which only
            // sets the dimensions; the native image is released right after it is recorded.
            IplImage iplImage = opencv_imgcodecs.cvLoadImage(file.getClassify().getCoverfile());
            Frame videoFrame = src.convert(iplImage);
            recorder.record(videoFrame);
            opencv_core.cvReleaseImage(iplImage);

            // If the source file is missing, the output holds only the still frame.
            if (file.getFile().exists()) {
                grabber = new FFmpegFrameGrabber(file.getFile().getAbsolutePath());
                grabber.start();
                Frame audioFrame = null;
                // grabSamples yields audio blocks until it returns null at end of input; each
                // block takes the grabber's timestamp so the audio keeps its own timing after the
                // single still frame.
                while ((audioFrame = grabber.grabSamples()) != null) {
                    recorder.setAudioChannels(audioFrame.audioChannels);
                    recorder.setTimestamp(grabber.getTimestamp());
                    recorder.record(audioFrame);
                }
                grabber.stop();
                grabber.release();
            }
            // stop finishes the MP4 before it is handed on, so the SIZE read by
            // initCommonContentValues is the final length.
            recorder.stop();
            recorder.release();

            if (!coverBit.isRecycled()) {
                coverBit.recycle();
            }
            // The album insert and its message run on the main looper; saveFileToAlbum also sends
            // the closing hide-loading broadcast.
            new Handler(currentContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    saveFileToAlbum(mOutFile, file.getDuration(), displaySize);
                }
            });
        }
        catch (Exception ex) {
            Log.e("ybyAndroid", "record error: " + ex.getMessage());
            try {
                if (grabber != null) {
                    grabber.release();
                }
            } catch (Exception ignored) {
            }
            try {
                if (recorder != null) {
                    recorder.release();
                }
            } catch (Exception ignored) {
            }
            new Handler(currentContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    DataBroadcast.SendBroadcast(currentContext, "ltd.onestep.jzy.ACTION_UI_HIDDEN_LOADING");
                    DataBroadcast.showMessageWithResource(currentContext, R.string.changeerror);
                }
            });
        }
    }

    /**
     * Needs a logged-in user with a token; otherwise a login-required dialog with only a cancel
     * button appears. With the debug flag a fixed URL is used for both links without a request.
     * Otherwise it posts the base parameters plus FileID and UnionID, and on success hands
     * ShareUrl and WebUrl to shareLink on the main looper.
     */
    private void getLink(int tag, Fileinfo file) {
        UserState userState = UserState.getInstance(currentContext);
        HttpHelper httpHelper = HttpHelper.getInstance();
        // The checks are ordered so getJzyToken is called only after login data is known to be
        // present.
        if (!userState.isLogin() || userState.getLoginData() == null || userState.getLoginData().getJzyToken() == null) {
            new QMUIDialog.MessageDialogBuilder(currentContext)
                    .setMessage(currentContext.getResources().getString(R.string.loginrequired))
                    .addAction(currentContext.getResources().getString(R.string.cancel), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int i) {
                            dialog.dismiss();
                        }
                    }).create(R.style.QMUI_Dialog).show();
            return;
        }

        if (Constants.debugShareLink) {
            shareLink(tag, "https://www.baidu.com", "https://www.baidu.com", file);
        } else {
            DataBroadcast.SendBroadcast(currentContext, "ltd.onestep.jzy.ACTION_UI_SHOW_LOADING");
            HashMap<String, String> param = userState.getBaseParm();
            param.put("FileID", file.getFileid());
            param.put("UnionID", userState.getLoginData().getLoginData().getUnionID());
            httpHelper.postAsyncRequest(Constants.GET_SHARE_URL, param, new HttpHelper.HttpRequestListener() {
                @Override
                public void onSuccess(String response) {
                    DataBroadcast.SendBroadcast(currentContext, "ltd.onestep.jzy.ACTION_UI_HIDDEN_LOADING");
                    try {
                        // Expected response shape is {"data":{"WebUrl":…,"ShareUrl":…}}; a missing
                        // key throws JSONException, which shows the share-error message instead of
                        // sharing.
                        JSONObject json = new JSONObject(response).getJSONObject("data");
                        String weblink = json.getString("WebUrl");
                        String sharelink = json.getString("ShareUrl");
                        Log.e("ybyAndroid", "weburl:"+weblink+"; shareurl:"+sharelink);
                        new Handler(currentContext.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                shareLink(tag, sharelink, weblink, file);

                            }
                        });

                    } catch (Exception e) {
                        Log.e("ybyAndroid", "shareMusic file error:", e);
                        DataBroadcast.showMessageWithResource(currentContext, R.string.shareerror);
                    }
                }

                @Override
                public void onFailure(Exception ex) {
                    DataBroadcast.SendBroadcast(currentContext, "ltd.onestep.jzy.ACTION_UI_HIDDEN_LOADING");
                    Log.e("ybyAndroid", "shareMusic file error:", ex);
                    // A failure message of exactly "40" shows the freeend string; any other
                    // failure, including a null message, shows the generic share error.
                    if ("40".equals(ex.getMessage())) {
                        DataBroadcast.showMessageWithResource(currentContext, R.string.freeend);
                    } else {
                        DataBroadcast.showMessageWithResource(currentContext, R.string.shareerror);
                    }
                }
            }, null, currentContext);
        }
    }

    /**
     * Dispatches on tag. The WECHAT friend and moment tags send both links as music, and collect
     * sends weblink as a web page. The QQ and zone tags pass a cover file path. Message, link,
     * copy, browser and QR use weblink alone, and any other tag does nothing.
     */
    private void shareLink(int tag, String sharelink, String weblink, Fileinfo file) {
        if (tag == TAG_SHARE_WECHAT_FRIEND || tag == TAG_SHARE_WECHAT_MOMENT) {
            // Falls back to a bundled cover when the file has no cover bitmap at size 300.
            Bitmap iconbit = file.getCoverBitmap(300);
            if (iconbit == null) {
                iconbit = BitmapFactory.decodeResource(currentContext.getResources(), R.drawable.cover_image_1);
            }
            wxUtils.shareMusic(tag, iconbit, file.getAuthor() + "-" + file.getFilename(), "", sharelink, weblink);
        }
        else if (tag == TAG_SHARE_COLLECT) {
            Bitmap iconbit = file.getCoverBitmap(300);
            if (iconbit == null) {
                iconbit = BitmapFactory.decodeResource(currentContext.getResources(), R.drawable.cover_image_1);
            }
            Log.e("ybyAndroid", "微信收藏"+sharelink +" "+ weblink);
            wxUtils.shareWeb(tag, iconbit, file.getAuthor() + "-" + file.getFilename(), "", weblink, weblink);
        }
        else if (tag == TAG_SHARE_QQ) {
            // qqUtils takes an image path rather than a bitmap, so a missing category cover is
            // replaced by a bundled default image path from RecordFileManager.
            File qqicon = new File(file.getClassify().getCoverfile());
            if (!qqicon.exists()) {
                qqicon = new File(RecordFileManager.getInstance().getDefaultImg("DefaultImg/user.jpg"));
            }
            qqUtils.shareMusic((Activity) currentContext, qqUtils.loginListener, qqicon.getAbsolutePath(), file.getAuthor() + "-" + file.getFilename(), "", sharelink, weblink);
        } else if (tag == TAG_SHARE_ZONE) {
            File qqicon = new File(file.getClassify().getCoverfile());
            if (!qqicon.exists()) {
                qqicon = new File(RecordFileManager.getInstance().getDefaultImg("DefaultImg/user.jpg"));
            }
            // The zone share also carries the duration cut down by the int cast (12.9 becomes 12),
            // the file size and the local file path.
            qqUtils.shareToQzone((Activity) currentContext, qqUtils.loginListener, qqicon.getAbsolutePath(), file.getAuthor() + "-" + file.getFilename(), "", sharelink, weblink, (int) file.getDuration(), file.getFilesize(), file.getFile().getAbsolutePath());
        } else if (tag == TAG_SHARE_MESSAGE) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", "我最近分享了一个视频，快来看看吧。地址："+weblink);
            currentContext.startActivity(intent);
        } else if (tag == TAG_SHARE_LINK) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, weblink);
            currentContext.startActivity(Intent.createChooser(intent, file.getFilename()));
        } else if (tag == TAG_SHARE_COPY) {
            ClipboardManager cm = (ClipboardManager) currentContext.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip label is fixed; only the web link is copied, and a confirmation message
            // follows.
            ClipData clipData = ClipData.newPlainText("public.text", weblink);
            cm.setPrimaryClip(clipData);
            DataBroadcast.showMessageWithResource(currentContext, R.string.copydone);
        } else if (tag == TAG_SHARE_EXPLORER) {
            // ACTION_VIEW on the web link lets the system choose a browser; startActivity throws
            // ActivityNotFoundException if no app handles it.
            Intent intent = new Intent();
            intent.setData(Uri.parse(weblink));
            intent.setAction(Intent.ACTION_VIEW);
            currentContext.startActivity(intent);
        } else if (tag == TAG_SHARE_QR) {
            Intent intent = new Intent(currentContext, QRCodeActivity.class);
            // With an empty web link, the QR screen opens with no extras at all.
            if (!TextUtils.isEmpty(weblink)) {
                intent.putExtra("cover", file.getClassify().getCoverfile());
                intent.putExtra("link", weblink);
                intent.putExtra("name", file.getFilename());
            }
            currentContext.startActivity(intent);
        }
    }

    /**
     * Shared columns for an album insert. Title and display name are both the file name, for
     * example "abc.tmp.mp4". Added and modified times are currentTimeMillis in seconds, and SIZE
     * is the current length on disk.
     */
    private ContentValues initCommonContentValues(String path)
    {
        // DATA holds the absolute path; saveFileToAlbum keeps it below API 29 and removes it from
        // API 29 on, where it streams the bytes instead.
        ContentValues values = new ContentValues();
        File file = new File(path);
        long zonetake = System.currentTimeMillis() / 1000;
        values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.DATE_MODIFIED, zonetake);
        values.put(MediaStore.Images.Media.DATE_ADDED, zonetake);
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.SIZE, file.length());
        return values;
    }
}
