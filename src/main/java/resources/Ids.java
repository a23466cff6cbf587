package resources;

import co.aldarix.sdk.R;

/** View ids of the SDK's screens. */
public final class Ids {

    public static final int checkoutScreen = R.id.checkoutScreen;
}
