/*
 * It carries only its source object; no other data travels with the event.
 */
package app.text;

import java.util.EventObject;

/** Event of ProtocolEventListener: a message block was received. */
public class BlockEvent extends EventObject {
    public BlockEvent(Object source) {
        super(source);
    }
}
