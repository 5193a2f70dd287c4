/*
 * Holds one file row of a RecyclerView: title, date, class label, duration, cover thumbnail, a
 * checkbox and one status icon that shows either playback or sync state. If built with a null
 * listener, it becomes an invisible 68 dp placeholder with no handlers and no constraint sets.
 * Otherwise it is a visible 56 dp row that forwards clicks, long clicks, checkbox changes and icon
 * taps with the row's current layout position. showCheck and hideCheck switch between two
 * ConstraintSets with an animated transition, and isShowcheck tracks which set is active.
 * setPlaying and setOssStatus both drive imgPlaying, so whichever runs last decides the icon.
 */
package ltd.onestep.jzy.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.transition.TransitionManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.io.File;

import ltd.onestep.jzy.R;
import ltd.onestep.jzy.config.Constants;
import ltd.onestep.jzy.database.RecordFileManager;
import ltd.onestep.jzy.database.models.Fileinfo;

public class FileListItemHolder extends RecyclerView.ViewHolder {

    public interface OnFileItemClickListener {
        void OnFileItemClick(int pos);
        void OnFileItemLongClick(int pos, View v);
        void OnFileItemChecked(int pos, boolean isChecked);
        void OnFileSyncClick(int pos, View view);
    }

    private static String TAG = "FileListItemHolder";
    private boolean isShowcheck = false;
    /**
     * normalSet and editSet exist only for rows built with a listener; showCheck and hideCheck
     * need them.
     */
    ConstraintSet normalSet;
    ConstraintSet editSet;
    private ConstraintLayout itemLayout;
    private TextView titleView;
    private TextView timeView;
    private CheckBox checkBox;
    private TextView clsView;
    private TextView durationView;
    private ImageView coverImg;
    private ImageView imgPlaying;

    public FileListItemHolder(View view, OnFileItemClickListener listener, Context context) {
        super(view);
        itemLayout = (ConstraintLayout) view;
        titleView = view.findViewById(R.id.filename_txt);
        timeView = view.findViewById(R.id.date_txt);
        checkBox = view.findViewById(R.id.checkbox);
        clsView = view.findViewById(R.id.cls_txt);
        durationView = view.findViewById(R.id.duration_txt);
        coverImg = view.findViewById(R.id.cover_img);
        imgPlaying = view.findViewById(R.id.img_playing);

        // A null listener makes a taller, invisible row that still takes up space but reacts to
        // nothing.
        if (listener == null) {
            itemLayout.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                    QMUIDisplayHelper.dp2px(context, 68)));
            itemLayout.setVisibility(View.INVISIBLE);

        } else {
            itemLayout.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                    QMUIDisplayHelper.dp2px(context, 56)));
            itemLayout.setVisibility(View.VISIBLE);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time, so the callback gets the row's
                    // current position even if items moved after binding.
                    listener.OnFileItemClick(getLayoutPosition());
                }
            });
            // A tap on the status icon is always reported as a sync click, whether the icon is
            // showing playback or sync state.
            imgPlaying.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(TAG, "同步按钮");
                    listener.OnFileSyncClick(getLayoutPosition(), v);
                }
            });


            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.OnFileItemLongClick(getLayoutPosition(), v);
                    // Returning true consumes the long press, so a normal click is not fired as
                    // well.
                    return true;
                }
            });
            // This also fires when setCheckBox changes the state from code, so binding a row can
            // report OnFileItemChecked.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.OnFileItemChecked(getLayoutPosition(), isChecked);
                }
            });
            normalSet = new ConstraintSet();
            // normalSet records the row's constraints as inflated, and editSet takes them from the
            // edit layout; the two layouts need matching view ids for applyTo to work.
            normalSet.clone(itemLayout);
            editSet = new ConstraintSet();
            editSet.clone(view.getContext(), R.layout.filelist_item_edit_layout);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTime(String title) {
        timeView.setText(title);
    }

    public void setCoverImg(Fileinfo fileinfo) {
        // Finds a bitmap by the cover path in ImageCache. On a miss it decodes the cover file, or
        // the default cover under the root path if the file is absent, scaled to 32 dp square (96
        // px at density 3). The result is cached under the original cover path.
        String coverfile = fileinfo.getCoverfile();
        Bitmap bitmap = ImageCache.getImage(coverfile);
        // The resource chosen from the grandparent's cover name is used as placeholder and error
        // image, for example when no bitmap could be decoded.
        int cls = Constants.getCoverID(fileinfo.getParent().getParent().getCoverName());
        if (bitmap == null) {
            File file = new File(coverfile);
            if (file.exists()) {
                bitmap = ToolUtils.getResizeBitmap(coverfile, QMUIDisplayHelper.dp2px(itemView.getContext(), 32),
                        QMUIDisplayHelper.dp2px(itemView.getContext(), 32));
            } else {
                // 使用默认的
                bitmap = ToolUtils.getResizeBitmap(new File(RecordFileManager.getInstance().getRootPath(), Constants.getCoverName(R.drawable.cover_image_1)).getAbsolutePath(), QMUIDisplayHelper.dp2px(itemView.getContext(), 32), QMUIDisplayHelper.dp2px(itemView.getContext(), 32));
            }
            if (bitmap != null) {
                // The default image is cached under the missing file's path, so a cover file
                // created later is not picked up while that cache entry exists.
                ImageCache.putImage(coverfile, bitmap);
            }
        }
        // Rounds the thumbnail corners with a 4 dp radius.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(QMUIDisplayHelper.dp2px(itemView
                .getContext(), 4))).error(cls).placeholder(cls);

        Glide.with(itemView.getContext())
                .load(bitmap)
                .apply(options)
                .into(coverImg);

    }

    public void setPlaying(boolean isPlaying) {
        if (isPlaying) {
            imgPlaying.setVisibility(View.VISIBLE);
            // The animated vector icon is used only from Lollipop on; older versions get a static
            // icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AnimatedVectorDrawableCompat avd = AnimatedVectorDrawableCompat.create(itemView.getContext(), R.drawable.combined_shape_playing);
                imgPlaying.setImageDrawable(avd);
                avd.start();
            } else {
                imgPlaying.setImageResource(R.drawable.ic_combined_shape);
            }

        } else {
            imgPlaying.setVisibility(View.GONE);
        }
    }

    public void setOssStatus(int ossStatus) {
        // Uploading and downloading get animated icons; the other known states get static icons;
        // any other value hides the icon.
        if (ossStatus == Fileinfo.FILE_OSS_STATE_UPLOADING) {
            // 正在上传
            imgPlaying.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AnimatedVectorDrawableCompat avd = AnimatedVectorDrawableCompat.create(itemView.getContext(), R.drawable.combined_shape_uploading);
                imgPlaying.setImageDrawable(avd);
                avd.start();
            } else {
                imgPlaying.setImageResource(R.drawable.ic_sync_uploading);
            }
        } else if (ossStatus == Fileinfo.FILE_OSS_STATE_DOWNLOADING) {
            // 正在下载
            imgPlaying.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AnimatedVectorDrawableCompat avd = AnimatedVectorDrawableCompat.create(itemView.getContext(), R.drawable.combined_shape_downloading);
                imgPlaying.setImageDrawable(avd);
                avd.start();
            } else {
                imgPlaying.setImageResource(R.drawable.ic_sync_downloading);
            }
        } else if(ossStatus == Fileinfo.FILE_OSS_STATE_NEED_DOWNLOAD) {
            // 需要下载
            imgPlaying.setVisibility(View.VISIBLE);
            imgPlaying.setImageResource(R.drawable.ic_sync_need_download);
        } else if(ossStatus == Fileinfo.FILE_OSS_STATE_NEED_UPLOAD) {
            // 需要上传
            imgPlaying.setVisibility(View.VISIBLE);
            imgPlaying.setImageResource(R.drawable.ic_sync_need_upload);
        } else if(ossStatus == Fileinfo.FILE_OSS_STATE_ERROR) {
            // 同步错误
            imgPlaying.setVisibility(View.VISIBLE);
            imgPlaying.setImageResource(R.drawable.ic_sync_error);
        } else if(ossStatus == Fileinfo.FILE_OSS_STATE_SYNC) {
            // Sync finished: shows the completed icon.
            imgPlaying.setVisibility(View.VISIBLE);
            imgPlaying.setImageResource(R.drawable.ic_sync_complete);
        } else {
            imgPlaying.setVisibility(View.GONE);
        }

    }

    public void setClstxt(String text) {
        clsView.setText(text);
    }

    public void setDuration(String text) {
        durationView.setText(text);
    }

    public void showCheck() {
        // The flag prevents applying the same set twice and restarting the transition.
        if (!isShowcheck) {
            isShowcheck = true;

            // beginDelayedTransition before applyTo animates the constraint change; before KitKat
            // the layout switches at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                TransitionManager.beginDelayedTransition(itemLayout);
            }

            editSet.applyTo(itemLayout);
        }
    }


    public void setCheckBox(boolean isChoose) {
        checkBox.setChecked(isChoose);
    }

    public void hideCheck() {
        if (isShowcheck) {
            isShowcheck = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                TransitionManager.beginDelayedTransition(itemLayout);
            }
            normalSet.applyTo(itemLayout);
        }
    }
}
