/*
 * Replaces TextView drawing with its own pass over the laid-out lines, drawing justified lines one
 * character at a time with extra spacing.
 */
package ltd.onestep.jzy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that spreads every wrapped line over the full width; the last line of a paragraph
 * stays as it is.
 */
public class JustifyTextView extends TextView {

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // Before the first layout there are no lines, so the default drawing is used.
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        CharSequence text = getText();
        int width = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        for (int i = 0; i < layout.getLineCount(); i++) {
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            String line = text.subSequence(start, end).toString();
            float y = getCompoundPaddingTop() + layout.getLineBaseline(i);
            float x = getCompoundPaddingLeft();
            // A line ends a paragraph when it reaches the end of the text or holds the newline.
            boolean lastOfParagraph = end >= text.length() || line.endsWith("\n");
            // Lines shorter than two characters are drawn plainly, which also keeps the divisor
            // below from being zero.
            if (lastOfParagraph || line.length() < 2) {
                canvas.drawText(line.replace("\n", ""), x, y, paint);
                continue;
            }
            // The leftover width is shared among the gaps between characters: width 300, text 200
            // and 5 characters give gaps of 25, so the last character ends at 300.
            float gap = (width - paint.measureText(line)) / (line.length() - 1);
            for (int c = 0; c < line.length(); c++) {
                String ch = String.valueOf(line.charAt(c));
                canvas.drawText(ch, x, y, paint);
                x += paint.measureText(ch) + gap;
            }
        }
    }
}
