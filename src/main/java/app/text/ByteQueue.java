/*
 * Holds one key slot whose hasData() is true while the slot is empty. reset() empties the slot and
 * add() fills it. limit is carried along unused here.
 */
package app.text;

/**
 * One of CodecStream's key slots. hasData() answers true while the slot holds no key, so the key
 * must come from the matching certificate chain (CodecStream.sendPrimary/sendBlock: an empty slot
 * without a chain is error 102); add holds the key given.
 */
public class ByteQueue {
    public EcPrivateKeyData key;
    public int limit;

    public void reset() {
        key = null;
    }

    public boolean hasData() {
        return key == null;
    }

    public void add(EcPrivateKeyData key) {
        this.key = key;
    }
}
