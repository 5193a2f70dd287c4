/*
 * Adds only the two-argument constructor to RoundProgressBar, which layout XML inflation uses to
 * create the view.
 */
package ltd.onestep.jzy.view;

import android.content.Context;
import android.util.AttributeSet;

import ltd.onestep.jzy.common.RoundProgressBar;

/**
 * The synthesis progress ring, 0 to 100.
 */
public class CircularProgressView extends RoundProgressBar {

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
