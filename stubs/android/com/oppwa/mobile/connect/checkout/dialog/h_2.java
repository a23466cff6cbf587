// Stand-in for the outside checkout SDK's base screen fragment (com.oppwa.mobile.connect.checkout.dialog.h_2),
// over the real androidx Fragment: only the members the SDK's fragments call.
package com.oppwa.mobile.connect.checkout.dialog;

import androidx.fragment.app.Fragment;

public class h_2 extends Fragment {

    public h_2(int layoutId) {
        super(layoutId);
    }

    /** Names the screen's root view by the given id. */
    public void o2(int screenId) {
        requireView().setId(screenId);
    }
}
