package com.nsoftware.ipworks3ds.sdk.core;

/** A screen that shows an HTML challenge; ChallengeWebViewClient hands it the submitted form. */
public interface ClientWebChallengeListener {

    /** The query string of the form's submission to the sentinel URL. */
    void R(String query);
}
