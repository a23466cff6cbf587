/*
 * Event carrying a numeric code and message, defaulting to zero and null.
 */
package app.text;

import java.util.EventObject;

public class StatusEvent extends EventObject {

    public int code = 0;
    public String message = null;

    public StatusEvent(Object source) {
        super(source);
    }
}
