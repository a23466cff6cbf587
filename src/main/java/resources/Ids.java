/*
 * Copies generated view ids into public static ints, so screen code can look up views through one
 * class. Each constant has the same name as the R.id field it reads. Removing or renaming a view
 * id in a layout therefore stops this file compiling until the matching line here is changed. The
 * challenge ids are grouped after the single checkout id.
 */
package resources;

import co.aldarix.sdk.R;

/** View ids of the SDK's screens. */
public final class Ids {

    /**
     * The checkout screen's id sits apart from the challenge group below, just as Layouts keeps
     * checkout_activity apart from the two challenge layouts.
     */
    public static final int checkoutScreen = R.id.checkoutScreen;

    // The challenge screens (layouts challenge_activity, html_challenge_activity)
    public static final int contentRoot = R.id.contentRoot;
    public static final int primaryLogo = R.id.primaryLogo;
    public static final int secondaryLogo = R.id.secondaryLogo;
    public static final int challengeLayout = R.id.challengeLayout;
    public static final int headerText = R.id.headerText;
    public static final int labelText = R.id.labelText;
    public static final int whitelistCheck = R.id.whitelistCheck;
    public static final int submitButton = R.id.submitButton;
    public static final int buttonLayout = R.id.buttonLayout;
    public static final int resendButton = R.id.resendButton;
    public static final int infoLayout = R.id.infoLayout;
    public static final int infoText = R.id.infoText;
    public static final int infoImage = R.id.infoImage;
    public static final int answerLayout = R.id.answerLayout;
    public static final int moreInfoLayout = R.id.moreInfoLayout;
    public static final int whyInfoLabel = R.id.whyInfoLabel;
    public static final int whyInfoText = R.id.whyInfoText;
    public static final int expandableInfoLabel = R.id.expandableInfoLabel;
    public static final int expandableInfoText = R.id.expandableInfoText;
    public static final int challengeToolbar = R.id.challengeToolbar;
    public static final int challengeWebView = R.id.challengeWebView;
}
