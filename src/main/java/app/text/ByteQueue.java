package app.text;

import java.util.Vector;

/** The keys a CodecStream slot has taken, and the limit the caller sets. */
public class ByteQueue {
    public Vector<EcPrivateKeyData> keys = new Vector<>();
    public int limit;

    public void reset() {
        keys.clear();
    }

    public boolean hasData() {
        return keys.size() > 0;
    }

    public void add(EcPrivateKeyData key) {
        keys.add(key);
    }
}
