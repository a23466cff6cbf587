/*
 * A plain enum of two constants with no fields or methods.
 */
package app.config;

/**
 * How the checkout is shown: with native screens or in a hybrid web view.
 */
public enum UiMode {
    NATIVE, HYBRID
}
