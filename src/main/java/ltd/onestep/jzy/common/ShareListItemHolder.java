/*
 * Holds the views of one share row, looked up once per holder, and forwards taps and long presses
 * with the row's position to the listener. The cover image is taken from ImageCache by file path
 * when possible; otherwise it is decoded at a small size and cached. Glide then draws it with
 * rounded corners.
 */
package ltd.onestep.jzy.common;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import ltd.onestep.jzy.R;

public class ShareListItemHolder extends RecyclerView.ViewHolder {

    private TextView titleView, timeView,upvoteView,commontView;
    private ImageView coverImg;
public ShareListItemHolder(View itemView, final OnFileItemClickListener listener) {
    super(itemView);
    titleView = itemView.findViewById(R.id.filename_txt);
    timeView = itemView.findViewById(R.id.date_txt);
    upvoteView = itemView.findViewById(R.id.txt_upvote);
    commontView = itemView.findViewById(R.id.txt_commont);
    coverImg = itemView.findViewById(R.id.cover_img);
    // The listener is used inside the click handlers, so it must be non-null by the time a row is
    // tapped.
    itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the row's position as currently laid out, which the listener
            // uses to find the item.
            listener.OnFileItemClick(getLayoutPosition());
        }
    });
    itemView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            listener.OnFileItemLongClick(getLayoutPosition(),view);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    });
}
    public void setTitle(String title){
        titleView.setText(title);
    }

    public void setTime(String time){
        timeView.setText(time);
    }
    /**
     * On a cache miss, the file is decoded on the calling thread at 32 dp by 32 dp, and only a
     * non-null result is cached. A failed decode is tried again on the next bind.
     */
    public void setCoverImg(String coverPath){
        Bitmap bitmap = ImageCache.getImage(coverPath);
        if(bitmap == null){
            bitmap = ToolUtils.getResizeBitmap(coverPath, QMUIDisplayHelper.dp2px(itemView.getContext(),32),QMUIDisplayHelper.dp2px(itemView.getContext(),32));
            if(bitmap != null){
                ImageCache.putImage(coverPath,bitmap);
            }
        }
        // Rounds the cover corners by 4 dp.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(QMUIDisplayHelper.dp2px(itemView.getContext(),4)));
        Glide.with(itemView.getContext()).load(bitmap).apply(options).into(coverImg);
    }
    public void setUpvote(int upvote){
    upvoteView.setText(String.valueOf(upvote));
    }
    public void setCommont(int commont){
    commontView.setText(String.valueOf(commont));
    }
    /**
     * Exposed so the adapter can show or hide the expiry label.
     */
    public TextView getTimeView(){

    return timeView;
    }
    public interface OnFileItemClickListener{
    void OnFileItemClick(int postition);
    void OnFileItemLongClick(int position,View view);
    }

}
