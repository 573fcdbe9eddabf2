/*
 * Replaces a span of text with a square drawable whose side is the font's ascent-to-descent
 * height. getSize measures its width and draw paints it. If the drawable fails to load, the span
 * takes no width and draws nothing.
 */
package span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Draws a small drawable (the calendar-event mark after an event title) in place of the covered
 * character, sized to the text height and centred on the line. extraPadding is added on both
 * sides, in pixels.
 */
public class CalendarIndicatorSpan extends ReplacementSpan {
    public final Drawable drawable;
    public final int extraPadding;

    public CalendarIndicatorSpan(Context context, int drawableRes, int extraPadding) {
        this.drawable = AppCompatResources.getDrawable(context, drawableRes);
        this.extraPadding = extraPadding;
    }

    public final int iconSize(Paint paint) {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // With an ascent of -30 and a descent of 8, the icon is 38 px square.
        return metrics.descent - metrics.ascent;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // Copying the paint's own metrics into fm keeps the line height equal to that of the
            // surrounding text.
            paint.getFontMetricsInt(fm);
        }
        // Width is the icon plus padding on both sides: 38 + 2 × 4 = 46 px for a padding of 4.
        return drawable == null ? 0 : iconSize(paint) + extraPadding * 2;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (drawable == null) {
            return;
        }
        int size = iconSize(paint);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // The baseline plus the negative ascent puts the icon's top at the top of the glyphs, so
        // the icon spans ascent to descent.
        int iconTop = y + metrics.ascent;
        // Saving and restoring undoes the translation, so later drawing on the canvas is not
        // shifted.
        canvas.save();
        canvas.translate(x + extraPadding, iconTop);
        drawable.setBounds(0, 0, size, size);
        drawable.draw(canvas);
        canvas.restore();
    }
}
