/*
 * Mutable record of one collected item whose clone is deep: both byte buffers are copied, so the
 * copy and the original can be written independently.
 */
package app.text;

import java.io.ByteArrayOutputStream;

/**
 * One collected record: its id and kind (1 device parameter, 2 security warning), a level, the
 * value's bytes (buffer) and its state (why a value is missing; empty when it is there).
 */
public class RecordData implements Cloneable {
    public String id;
    public int kind;
    public int level;
    public boolean present;
    public ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    public ByteArrayOutputStream state = new ByteArrayOutputStream();

    @Override
    public RecordData clone() {
        RecordData copy = new RecordData();
        copy.id = id;
        copy.kind = kind;
        copy.level = level;
        copy.present = present;
        // toByteArray yields a snapshot, so later writes to this buffer do not reach the copy.
        copy.buffer.write(buffer.toByteArray(), 0, buffer.size());
        copy.state.write(state.toByteArray(), 0, state.size());
        return copy;
    }
}
