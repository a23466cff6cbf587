/*
 * Holds only constants; nothing here has state or is instantiated.
 */
package app.text;

/** The labels under which an HTTP/2 stream logs to its session. */
public class HttpConnection {
    public static final String LOG_HEADER = "http2";
    public static final String CommandPrefix = "> ";
}
