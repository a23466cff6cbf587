/*
 * Holds the layout resource ids for the checkout screen and the two challenge screens, copied from
 * R.
 */
package resources;

import co.aldarix.sdk.R;

/** Layout ids of the SDK's screens. */
public final class Layouts {

    public static final int checkout_activity = R.layout.checkout_activity;

    public static final int challenge = R.layout.challenge_activity;
    public static final int htmlChallenge = R.layout.html_challenge_activity;
}
