/*
 * Horizontal bar built in code, with the title and cancel texts read from AppResources when the
 * bar is constructed.
 */
package com.nsoftware.ipworks3ds.sdk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import resources.AppResources;

/**
 * The challenge screens' toolbar: a title and a cancel button. The last one inflated is kept in
 * A, where ChallengeActivity finds its cancel button.
 */
public class SDKToolbarLayout extends LinearLayout {

    /**
     * Each new toolbar overwrites this, so it always names the last one constructed, not
     * necessarily the one on screen.
     */
    public static SDKToolbarLayout A;

    public final TextView title;
    public final Button cancelButton;

    public SDKToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        title = new TextView(context);
        title.setText(AppResources.toolbarTitle);
        // Width 0 with weight 1 lets the title fill whatever width the button leaves.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        cancelButton = new Button(context);
        cancelButton.setText(AppResources.cancelLabel);
        addView(cancelButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Set last, once both children exist, so a toolbar read through A always has its button.
        A = this;
    }

    public static View getCancelButton() {
        // Throws NullPointerException when no toolbar has been built yet, since A starts as null.
        return A.cancelButton;
    }
}
