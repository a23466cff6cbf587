package app.text;

/** The challenge's user interface type, from the ACS's reply (ChallengeHandler.getChallengeType). */
public enum ChallengeMode {
    TEXT, SINGLE_SELECT, MULTI_SELECT, OOB, HTML, INVALID
}
