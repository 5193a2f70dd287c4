/*
 * RecyclerView decoration that reserves one pixel after each row and paints the divider drawable
 * into that pixel. The pixel goes below the row in a vertical list and to its right otherwise. The
 * dp margins become pixels once, in the constructor. In a horizontal list they inset the divider
 * from the top and bottom instead of the left and right.
 */
package ltd.onestep.jzy.decorator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

/**
 * A one-pixel divider between list rows, inset by leftMargin and rightMargin (dp).
 */
public class ListDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int orientation;
    private int leftMargin;
    private int rightMargin;

    public ListDecoration(Context context, int orientation, Drawable divider, int leftMargin, int rightMargin) {
        this.orientation = orientation;
        this.divider = divider;
        // With a density of 3, a 16 dp margin becomes 48 px.
        this.leftMargin = QMUIDisplayHelper.dp2px(context, leftMargin);
        this.rightMargin = QMUIDisplayHelper.dp2px(context, rightMargin);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any orientation other than VERTICAL gets the horizontal layout.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, 1);
        } else {
            outRect.set(0, 0, 1, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Goes over the attached children only and skips the last one; the last row still gets its
        // one-pixel gap, which stays empty.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Width 1080, no padding, 48 px margins: the divider spans x 48..1032 and covers
                // the one pixel just under the child.
                divider.setBounds(parent.getPaddingLeft() + leftMargin, child.getBottom(), parent.getWidth() - parent.getPaddingRight() - rightMargin, child.getBottom() + 1);
            } else {
                divider.setBounds(child.getRight(), parent.getPaddingTop() + leftMargin, child.getRight() + 1, parent.getHeight() - parent.getPaddingBottom() - rightMargin);
            }
            divider.draw(c);
        }
    }
}
