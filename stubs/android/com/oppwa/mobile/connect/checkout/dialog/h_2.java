// Stand-in for the outside checkout SDK's base screen fragment (com.oppwa.mobile.connect.checkout.dialog.h_2),
// over the real androidx Fragment: only the members the SDK's fragments call.
package com.oppwa.mobile.connect.checkout.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

public class h_2 extends Fragment {

    public h_2(int layoutId) {
        super(layoutId);
    }

    public FragmentActivity U1() {
        return requireActivity();
    }

    public Bundle V1() {
        return requireArguments();
    }

    public LifecycleOwner x0() {
        return getViewLifecycleOwner();
    }

    public FragmentManager i0() {
        return getParentFragmentManager();
    }

    /** Names the screen's root view by the given id. */
    public void o2(int screenId) {
        requireView().setId(screenId);
    }

    public View W0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void r1(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return W0(inflater, container, savedInstanceState);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        r1(view, savedInstanceState);
    }
}
