/*
 * Wraps a single Bundle, which may be null, so it can travel as a Parcelable. writeToParcel writes
 * only that bundle, and CREATOR reads it back into a new instance. Any field added later must be
 * written and read in the same order on both sides.
 */
package settings;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Checkout settings handed to the checkout fragment as "checkoutSettings"; the activity
 * configuration, when set, opens the payment dialog.
 */
public class CheckoutConfig implements Parcelable {

    private final Bundle activityConfiguration;

    public CheckoutConfig(Bundle activityConfiguration) {
        this.activityConfiguration = activityConfiguration;
    }

    public Bundle getActivityConfiguration() {
        return activityConfiguration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(activityConfiguration);
    }

    public static final Creator<CheckoutConfig> CREATOR = new Creator<CheckoutConfig>() {
        @Override
        public CheckoutConfig createFromParcel(Parcel in) {
            // readBundle needs a class loader so that Parcelables stored inside the bundle can be
            // rebuilt, and this class's own loader is used.
            return new CheckoutConfig(in.readBundle(CheckoutConfig.class.getClassLoader()));
        }

        @Override
        public CheckoutConfig[] newArray(int size) {
            return new CheckoutConfig[size];
        }
    };
}
