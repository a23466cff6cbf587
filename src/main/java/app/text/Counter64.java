/*
 * Mutable holder for one long value that callers share by reference.
 */
package app.text;

public class Counter64 {
    public long value;
}
