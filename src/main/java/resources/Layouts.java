package resources;

import co.aldarix.sdk.R;

/** Layout ids of the SDK's screens. */
public final class Layouts {

    public static final int checkout_activity = R.layout.checkout_activity;
}
