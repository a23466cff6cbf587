/*
 * Named constants for three drawable resource ids, each copied from the generated R class when
 * this class loads.
 */
package resources;

import co.aldarix.sdk.R;

/** Drawable ids of the SDK's screens. */
public final class Drawables {

    public static final int textBoxBackground = R.drawable.challenge_text_box;
    public static final int collapsedIcon = R.drawable.challenge_collapsed;
    public static final int expandedIcon = R.drawable.challenge_expanded;
}
