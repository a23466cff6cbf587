/*
 * Callback interface that accepts one int value per call.
 */
package app.text;

public interface ValueSink {
  void accept(int value);
}
