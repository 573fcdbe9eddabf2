/*
 * Builds a horizontal row of five star image views from the platform star drawables, rebuilt on
 * every rating change.
 */
package mediation.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of five stars showing an ad's store rating: the first rate stars are filled.
 */
public class StarLevLayoutView extends LinearLayout {
    private static final int STAR_COUNT = 5;

    public StarLevLayoutView(Context context) {
        this(context, null);
    }

    public StarLevLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setRate(int rate) {
        // Clearing first keeps the row at exactly five stars however often the rate is set.
        removeAllViews();
        // Stars are 12 dp square: at a density of 2.625, 12 × 2.625 = 31.5, which rounds to 32 px.
        int size = Math.round(12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < STAR_COUNT; i++) {
            ImageView star = new ImageView(getContext());
            // A rate of 0 or below leaves all five stars empty and 5 or above fills them all; a
            // rate of 3 fills indices 0 to 2.
            star.setImageResource(i < rate ? android.R.drawable.star_on : android.R.drawable.star_off);
            addView(star, new LayoutParams(size, size));
        }
    }
}
