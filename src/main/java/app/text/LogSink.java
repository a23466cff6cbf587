/*
 * Callback interface that receives coded text and kind-tagged numeric values.
 */
package app.text;

public interface LogSink {
    void reportText(int code, String text);

    void recordValue(long value, int kind);
}
