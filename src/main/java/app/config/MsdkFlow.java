/*
 * A plain enum whose three constants carry no fields or methods.
 */
package app.config;

/**
 * Where the 3-D Secure mobile SDK flow runs: in the app, on the web, or not at all.
 */
public enum MsdkFlow {
    APP, WEB, DISABLED
}
