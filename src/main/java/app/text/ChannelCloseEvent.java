package app.text;

import java.util.EventObject;

/** Event of ProtocolEventListener: a channel was closed. */
public class ChannelCloseEvent extends EventObject {
    public ChannelCloseEvent(Object source) {
        super(source);
    }
}
