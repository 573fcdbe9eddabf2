/*
 * Resamples a bitmap through a scaling Matrix into a new bitmap; for example, factors 0.5 and 0.5
 * turn a 200x100 bitmap into 100x50, with smoothing because filter is true.
 */
package app.todolist.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageUtils {

    /**
     * Returns a copy scaled by the two factors, filtered. The source bitmap is left as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scaleX, float scaleY) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
