/*
 * Maps an order rating from 1 to 5 to its icon, its description string or a downloaded themed
 * drawable, with 0 and any other value treated as not rated.
 */
package dalrotro.xtaxer.tp.ui;

import android.graphics.drawable.Drawable;

import dalrotro.xtaxer.R;
import dalrotro.xtaxer.utils.ResourceManager;

/**
 * Icons and descriptions of an order rating, 1 (worst) to 5 (best); 0 means not rated yet.
 */
public class RatingManager {

    private static final int[] ICONS = {
            R.drawable.ic_next, R.drawable.ic_rate1, R.drawable.ic_rate2,
            R.drawable.ic_rate3, R.drawable.ic_rate4, R.drawable.ic_rate5
    };

    private static final int[] DESCRIPTIONS = {
            R.string.rating_1, R.string.rating_2, R.string.rating_3, R.string.rating_4, R.string.rating_5
    };

    /**
     * The downloaded themed icon, or null when it is not downloaded or the order is not rated.
     */
    public static Drawable getRatingDrawable(int rating) {
        if (rating < 1 || rating > 5) return null;
        // The resource name is built from the rating; for example 4 loads "ic_rate4".
        return ResourceManager.loadDrawable("ic_rate" + rating);
    }

    public static int getRatingIconId(int rating) {
        // Index 0 holds ic_next, the icon for an unrated order; a rating of 3 returns ICONS[3],
        // which is ic_rate3.
        return rating >= 1 && rating <= 5 ? ICONS[rating] : ICONS[0];
    }

    public static int getRatingDescriptionId(int rating) {
        // Takes a rating from 1 to 5; the array is shifted by one, so 1 returns rating_1 and 5
        // returns rating_5.
        return DESCRIPTIONS[rating - 1];
    }
}
