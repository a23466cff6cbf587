package com.nsoftware.ipworks3ds.sdk.core;

/** A screen that shows an out-of-band challenge. */
public interface ClientOutOfBandChallengeListener {

    /** True when the screen shows the ACS's out-of-band text in place of the info text and image. */
    boolean Q();
}
