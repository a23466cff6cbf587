/*
 * Holder for a label, a value, optional credentials and a callback.
 */
package app.text;

public class RequestInfo {
    public String label = "";

    public String value = "";

    public TwoFieldSequence credentials = null;

    public CallbackRef callback = null;
}
