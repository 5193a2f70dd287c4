package ltd.onestep.jzy.common;

import android.graphics.Bitmap;

public class BlurUtils {

    static {
        // Loads native-lib once, on the first use of this class, before blurBitmap can be called.
        System.loadLibrary("native-lib");
    }
     public static native void blurBitmap(Bitmap bitmap, int radius);

}
