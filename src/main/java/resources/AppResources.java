/*
 * Copies three generated string resource ids from R into named constants, each set when this class
 * is first loaded.
 */
package resources;

import co.aldarix.sdk.R;

/** String ids of the SDK's screens. */
public final class AppResources {

    public static final int pauseMessage = R.string.challenge_pause_message;
    public static final int toolbarTitle = R.string.challenge_toolbar_title;
    public static final int cancelLabel = R.string.challenge_cancel;
}
