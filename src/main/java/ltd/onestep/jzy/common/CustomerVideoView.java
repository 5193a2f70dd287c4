/*
 * VideoView with a public type. At 0, the default, onMeasure takes the size straight from the
 * measure specs and ignores the video's aspect ratio; any other value uses VideoView's own
 * measuring.
 */
package ltd.onestep.jzy.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomerVideoView extends VideoView {
    public int type;
    public CustomerVideoView(Context context) {
        super(context);
    }

    public CustomerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (type==0) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        }else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
