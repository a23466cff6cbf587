package com.nsoftware.ipworks3ds.sdk.core;

import java.util.Map;

/** A screen that shows a multi-select challenge: it takes the ACS's choices and gives their labels. */
public interface ClientMultiSelectChallengeListener {

    /** The choices of the challenge, option key to label in the ACS's order (null when there is no core). */
    void Q(Map<String, String> selections);

    /** The labels to show, one check box each; null when there is nothing to choose from. */
    String[] S();
}
