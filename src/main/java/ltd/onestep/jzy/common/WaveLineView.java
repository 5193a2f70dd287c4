/*
 * Draws three sine lines across the view, each under a half-sine envelope so all three meet the
 * middle at both edges. setVolume only stores a target fraction. Each onDraw moves the drawn level
 * a quarter of the way toward that target, or toward zero when stopped. It then schedules the next
 * frame itself while running or while the level is still falling. startAnim and onResume restart
 * the frame loop through invalidate, and onPause only stops the next frame from being scheduled.
 */
package ltd.onestep.jzy.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three wave lines whose height follows the level given by setVolume (0..3000, the recorder's
 * peak scale). They move while the animation runs and flatten when it stops.
 */
public class WaveLineView extends View {
    private static final float MAX_VOLUME = 3000f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean running;
    private boolean paused;
    /**
     * Drawn height fraction, 0..1; targetLevel is where it heads, and phase shifts the waves by
     * 0.2 rad per animated frame.
     */
    private float level;
    private float targetLevel;
    private float phase;

    public WaveLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    public void startAnim() {
        running = true;
        invalidate();
    }

    public void stopAnim() {
        running = false;
        invalidate();
    }

    public boolean isRunning() {
        return running;
    }

    public void setVolume(int volume) {
        // Scales to 0..1 and clamps: 1500 gives 0.5, 4500 gives 1, and a negative volume gives 0;
        // nothing is redrawn here.
        targetLevel = Math.max(0, Math.min(volume / MAX_VOLUME, 1f));
    }

    public void onResume() {
        paused = false;
        invalidate();
    }

    public void onPause() {
        // Stops scheduling new frames only; a redraw requested from elsewhere still draws one
        // frame without advancing phase.
        paused = true;
    }

    public void release() {
        running = false;
        targetLevel = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        float middle = getHeight() / 2f;
        // the drawn level eases towards the last volume, and back to flat when stopped
        level += ((running ? targetLevel : 0) - level) / 4;
        for (int line = 0; line < 3; line++) {
            // Half the height minus the stroke, times the level (floored at 0.02 so a silent line
            // still ripples), divided by 1, 2, 3 per line: height 200, stroke 4, level 0.5 gives
            // 48, 24, 16.
            float amplitude = (middle - paint.getStrokeWidth()) * Math.max(level, 0.02f) / (line + 1);
            path.reset();
            // Samples every 4 px; the last point lands exactly on w only when w is a multiple of
            // 4.
            for (int x = 0; x <= w; x += 4) {
                double t = x / (double) w;
                // sin(πt) is zero at both ends, and sin(4πt) gives two full waves across the
                // width; adding the line index offsets each line by 1 rad.
                float y = middle + (float) (amplitude * Math.sin(Math.PI * t) * Math.sin(4 * Math.PI * t + phase + line));
                if (x == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            // Fades the smaller lines: alpha 255, 127, 85.
            paint.setAlpha(255 / (line + 1));
            canvas.drawPath(path, paint);
        }
        // After stopAnim the loop keeps running until the level has eased below 0.02.
        if ((running || level > 0.02f) && !paused) {
            phase += 0.2f;
            postInvalidateOnAnimation();
        }
    }
}
