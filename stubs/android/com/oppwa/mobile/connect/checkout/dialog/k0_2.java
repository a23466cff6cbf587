// Stand-in for the outside checkout SDK's payment dialog launcher (com.oppwa.mobile.connect.checkout.dialog.k0_2):
// opens a plain dialog over the activity.
package com.oppwa.mobile.connect.checkout.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

public class k0_2 {

    public static Dialog i(Activity activity, Bundle activityConfiguration) {
        Dialog dialog = new Dialog(activity);
        dialog.show();
        return dialog;
    }
}
