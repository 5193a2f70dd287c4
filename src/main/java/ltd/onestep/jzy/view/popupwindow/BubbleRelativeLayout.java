/*
 * Draws a white, shadowed bubble whose body is the view minus padding on the leg side:
 * setBubbleParams picks the side and offset and sets that padding, and onDraw rebuilds one path
 * from the rounded body and a triangle.
 */
package ltd.onestep.jzy.view.popupwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A rounded bubble with a triangular leg on one side, offset along that side; the children sit
 * inside the bubble's body.
 */
public class BubbleRelativeLayout extends RelativeLayout {

    public enum BubbleLegOrientation {
        LEFT, TOP, RIGHT, BOTTOM
    }

    /**
     * Leg length and corner radius in dp, multiplied by density to get pixels.
     */
    private static final float LEG = 8f;
    private static final float RADIUS = 6f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;
    private BubbleLegOrientation orientation = BubbleLegOrientation.LEFT;
    /**
     * Position of the leg's tip in pixels, from the top edge for LEFT and RIGHT and from the left
     * edge for TOP and BOTTOM.
     */
    private float legOffset = 0;

    public BubbleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2 * density, 0, 0, Color.GRAY);
        // A ViewGroup skips onDraw unless this is cleared.
        setWillNotDraw(false);
        setBubbleParams(orientation, legOffset);
    }

    public void setBubbleParams(BubbleLegOrientation orientation, float bubbleOffset) {
        this.orientation = orientation;
        this.legOffset = bubbleOffset;
        int leg = (int) (LEG * density);
        // Only the leg side gets padding, so any padding set earlier on the other sides is
        // replaced by 0.
        setPadding(orientation == BubbleLegOrientation.LEFT ? leg : 0, orientation == BubbleLegOrientation.TOP ? leg : 0,
                orientation == BubbleLegOrientation.RIGHT ? leg : 0, orientation == BubbleLegOrientation.BOTTOM ? leg : 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float leg = LEG * density;
        RectF body = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        path.reset();
        path.addRoundRect(body, RADIUS * density, RADIUS * density, Path.Direction.CW);
        boolean vertical = orientation == BubbleLegOrientation.TOP || orientation == BubbleLegOrientation.BOTTOM;
        // Clamps the tip so the triangle's base, leg pixels each way, stays inside the side: with
        // density 2 and height 100, an offset of 5 becomes 16 and 200 becomes 84.
        float along = Math.max(leg, Math.min(legOffset, (vertical ? getWidth() : getHeight()) - leg));
        switch (orientation) {
            case LEFT:
                // Each triangle has its base on the body edge and its tip on the view's outer
                // edge.
                triangle(body.left, along - leg, 0, along, body.left, along + leg);
                break;
            case TOP:
                triangle(along - leg, body.top, along, 0, along + leg, body.top);
                break;
            case RIGHT:
                triangle(body.right, along - leg, getWidth(), along, body.right, along + leg);
                break;
            default:
                triangle(along - leg, body.bottom, along, getHeight(), along + leg, body.bottom);
                break;
        }
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }

    private void triangle(float x1, float y1, float x2, float y2, float x3, float y3) {
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.close();
    }
}
