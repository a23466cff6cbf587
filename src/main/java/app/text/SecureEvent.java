package app.text;

import java.util.EventObject;

/** Event of ProtocolEventListener: the conversation was secured. */
public class SecureEvent extends EventObject {
    public SecureEvent(Object source) {
        super(source);
    }
}
