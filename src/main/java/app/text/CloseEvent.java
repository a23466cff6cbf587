package app.text;

import java.util.EventObject;

/** Event of ProtocolEventListener: the conversation was closed. */
public class CloseEvent extends EventObject {
    public CloseEvent(Object source) {
        super(source);
    }
}
