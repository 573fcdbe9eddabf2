/*
 * Paints a drawable at a given size. setBounds changes the drawable itself, so a drawable shared
 * with a view keeps these bounds afterwards.
 */
package app.util;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class DrawableUtils {

    /**
     * Draws the drawable stretched over (0, 0, width, height). A null drawable draws nothing.
     */
    public static void drawInBounds(Canvas canvas, Drawable drawable, int width, int height) {
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
    }
}
