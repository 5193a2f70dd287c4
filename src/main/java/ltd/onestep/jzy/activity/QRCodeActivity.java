/*
 * Shows a share screen with a QR code made from the "link" intent extra, a title from "name" and a
 * blurred, resized copy of the "cover" image as the background. The layout is inflated and bound
 * before setContentView so that the top bar can first be offset below the translucent status bar.
 * The save button writes the QR bitmap as a JPEG to a fixed file under the record root path, adds
 * it to the image store and asks the media scanner to index it. onDestroy recycles that bitmap.
 */
package ltd.onestep.jzy.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.qmuiteam.qmui.arch.QMUIActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.common.BlurUtils;
import ltd.onestep.jzy.common.QRCodeUtil;
import ltd.onestep.jzy.common.ToolUtils;
import ltd.onestep.jzy.database.RecordFileManager;

public class QRCodeActivity extends QMUIActivity {

    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.author_txt)
    TextView titleTxt;
    @BindView(R.id.photo_img)
    ImageView photoBtn;
    @BindView(R.id.bg_img)
    ImageView imgBack;
    @BindView(R.id.share_btn)
    QMUIRoundButton btnSave;

    /**
     * QR image built in onCreate. It stays null when no link was given or the code could not be
     * created, and in that case saving does nothing.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QMUIStatusBarHelper.setStatusBarDarkMode(this);
        QMUIStatusBarHelper.translucent(this);    // 沉浸式状态栏
        // Inflated with no parent and bound against this view, because the content view is not set
        // until the end of onCreate.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_qrcode, null);
        ButterKnife.bind(this, view);

        int barHeight = QMUIStatusBarHelper.getStatusbarHeight(this);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mTopBar.getLayoutParams();
        // Pushes the top bar down by the status bar height, because translucent() lets content
        // draw under the status bar.
        layoutParams.topMargin = barHeight;

        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTopBar.setTitle("分享");
        mTopBar.removeCenterViewAndTitleView();

        if (getIntent().hasExtra("link")) {
            String link = getIntent().getStringExtra("link");
            // Encodes the link as a 400 by 400 pixel image.
            bitmap = QRCodeUtil.createQRCodeBitmap(link, 400, 400);
            if (null != bitmap) {
                Glide.with(this)
                        .load(bitmap)
                        .into(photoBtn);
            }
        }

        if (getIntent().hasExtra("name")) {
            String name = getIntent().getStringExtra("name");
            titleTxt.setText(name);
        }

        if (getIntent().hasExtra("cover")) {
            String coverPath = getIntent().getStringExtra("cover");
            if (!TextUtils.isEmpty(coverPath)) {
                // The cover is loaded at 200 by 200 and blurred with radius 16, and the same
                // bitmap object passed to blurBitmap is the one displayed.
                Bitmap mBitmap = ToolUtils.getResizeBitmap(coverPath, 200, 200);
                if (mBitmap != null) {
                    BlurUtils.blurBitmap(mBitmap, 16);
                    imgBack.setImageBitmap(mBitmap);
                }
            }
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != bitmap) {
                    FileOutputStream fOut = null;
                    File file = null;
                    String url = null;
                    try {
                        // The file name is fixed, so each save replaces the previous qrcode.jpg in
                        // the root path.
                        file = new File(RecordFileManager.getInstance().getRootPath(), "qrcode.jpg");
                        if (file.exists()) {
                            file.delete();
                        }
                        url = file.toString();
                        fOut = new FileOutputStream(url);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On any failure, the method returns after the finally block has closed
                        // the stream, so the store insert, scan broadcast and toast are skipped.
                        return;
                    } finally {
                        try {
                            if (fOut != null) {
                                fOut.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Adds the bitmap to MediaStore as a new image, titled with the file path.
                    MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, url, null);
                    // The scan broadcast makes the media scanner index the saved qrcode.jpg file
                    // as well.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(file);
                    intent.setData(uri);
                    sendBroadcast(intent);
                    Toast.makeText(QRCodeActivity.this, getResources().getString(R.string.savedone), Toast.LENGTH_SHORT).show();
                }
            }
        });
        setContentView(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected boolean translucentFull() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRecycled check prevents recycling twice, and the field is cleared either way.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

}
