/*
 * Draws a light grey full ring and, on top of it, a blue arc whose sweep is progress out of
 * maxValue, starting at the top. Both setters call invalidate, so a change is redrawn on the next
 * frame.
 */
package ltd.onestep.jzy.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to the max value.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int maxValue = 100;
    private int progress = 0;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 dp, converted to pixels.
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = paint.getStrokeWidth() / 2;
        // The oval is inset by half the stroke so the ring is not clipped at the view's edges.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(oval, paint);
        paint.setColor(Color.rgb(0x2F, 0x7F, 0xFF));
        // An angle of -90 is the top. Progress 25 of 100 sweeps 90 degrees clockwise, and a max of
        // 0 draws no arc instead of dividing by zero.
        canvas.drawArc(oval, -90, maxValue > 0 ? 360f * progress / maxValue : 0, false, paint);
    }
}
