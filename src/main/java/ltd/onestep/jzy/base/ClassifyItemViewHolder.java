/*
 * Binds one classification row in a RecyclerView and forwards its taps to a listener supplied by
 * the caller. The constructor uses the listener to pick a mode. With no listener, the row is an
 * invisible 68dp spacer with no handlers. Otherwise it is an 80dp rounded, shadowed card with 16dp
 * side margins; a tap on the card, a tap on either button, or a long press each report the
 * holder's current layout position. The setters then fill in the row, and setBgColor repaints both
 * its fill and its shadow.
 */
package ltd.onestep.jzy.base;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import ltd.onestep.jzy.R;

public class ClassifyItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * The constructor and setBgColor share these shadow values so that a recolored card keeps the
     * same shadow; the elevation is in dp and is converted to pixels on each use.
     */
    private float mShadowAlpha = 1.0f;
    private int mShadowElevationDp = 12;
    private int mRadius;
    private TextView titleTxt,spaceTxt;
    private QMUILinearLayout viewlayout;
    private ImageView recBtn,recVBtn;
    private OnClassifyItemClickListener listener;
    /**
     * Each callback receives the holder's layout position at the moment of the tap, so it stays
     * correct after items shift.
     */
    public interface OnClassifyItemClickListener{
        void OnClassifyItemClick(int position);
        void OnRecClick(View v,int position);
        void OnImportClick(View v,int position);
        void OnClassifyItemLongClick(int position, View view);
    }

    public ClassifyItemViewHolder(View itemView, Context context, OnClassifyItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        titleTxt = itemView.findViewById(R.id.title_txt);
        spaceTxt = itemView.findViewById(R.id.space_txt);
        recBtn = itemView.findViewById(R.id.record_btn);
        recVBtn = itemView.findViewById(R.id.video_btn);
        // The root of the item layout must be a QMUILinearLayout, or this cast throws a
        // ClassCastException.
        viewlayout = (QMUILinearLayout)itemView;
        // A null listener marks a placeholder row: INVISIBLE keeps its 68dp of space in the list
        // but draws nothing, and no listeners are attached.
        if(this.listener==null){
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    QMUIDisplayHelper.dp2px(context, 68));
            viewlayout.setLayoutParams(mLayoutParams);
            viewlayout.setVisibility(View.INVISIBLE);
        }else{
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    QMUIDisplayHelper.dp2px(context, 80));
            mLayoutParams.setMarginEnd(QMUIDisplayHelper.dp2px(context, 16));
            mLayoutParams.setMarginStart(QMUIDisplayHelper.dp2px(context, 16));
            viewlayout.setLayoutParams(mLayoutParams);
            viewlayout.setVisibility(View.VISIBLE);

            // The corner radius is 8dp; on a screen with density 3 this gives 24px, and the 12dp
            // elevation gives 36px.
            mRadius = QMUIDisplayHelper.dp2px(itemView.getContext(), 8);

            viewlayout.setRadiusAndShadow(mRadius,
                    QMUIDisplayHelper.dp2px(itemView.getContext(), mShadowElevationDp),
                    mShadowAlpha);

            viewlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ClassifyItemViewHolder.this.listener!=null) {
                        ClassifyItemViewHolder.this.listener.OnClassifyItemClick(ClassifyItemViewHolder.this.getLayoutPosition());
                    }
                }
            });

            recBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ClassifyItemViewHolder.this.listener!=null) {
                        ClassifyItemViewHolder.this.listener.OnRecClick(v,ClassifyItemViewHolder.this.getLayoutPosition());
                    }
                }
            });

            recVBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ClassifyItemViewHolder.this.listener!=null) {
                        ClassifyItemViewHolder.this.listener.OnImportClick(v,ClassifyItemViewHolder.this.getLayoutPosition());
                    }
                }
            });
            viewlayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(ClassifyItemViewHolder.this.listener!=null) {
                        ClassifyItemViewHolder.this.listener.OnClassifyItemLongClick(ClassifyItemViewHolder.this.getLayoutPosition(),v);
                    }
                    // Returning true consumes the long press, so the ordinary click handler does
                    // not also fire.
                    return true;
                }
            });
        }
    }

    public void setTitle(String title){
        titleTxt.setText(title);
    }
    public void setSpaceTxt(String title){
        spaceTxt.setText(title);
    }

    /**
     * The string must be one Color.parseColor accepts, such as "#RRGGBB" or "#AARRGGBB"; any other
     * string throws an IllegalArgumentException. The shadow color, elevation and alpha are set
     * again with the constructor's values so that the shadow tint follows the fill.
     */
    public void setBgColor(String clazzColor) {
        viewlayout.setBackgroundColor(Color.parseColor(clazzColor));
        viewlayout.setShadowColor(Color.parseColor(clazzColor));
        viewlayout.setShadowElevation(QMUIDisplayHelper.dp2px(itemView.getContext(), mShadowElevationDp));
        viewlayout.setShadowAlpha(mShadowAlpha);
    }

    public void setImage() {
    }
}
