/*
 * A plain holder; the constructor stores min, max and step exactly as given, without checks.
 */
package app.text;

/**
 * An allowed range of sizes in bits: min to max in steps of step (step 0: min only).
 */
public class KeySizeRange {
    public int min;
    public int max;
    public int step;

    public KeySizeRange(int min, int max, int step) {
        this.min = min;
        this.max = max;
        this.step = step;
    }
}
