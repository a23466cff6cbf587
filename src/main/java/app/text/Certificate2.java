/*
 * Holds one key in two views: the KeyPayload, and loose x, y, d coordinates for the JSON form. The
 * curve, id and type accessors all read and write the payload's typeId. loadKey and copyFrom fill
 * both views together, and clear() replaces both objects.
 */
package app.text;

/**
 * A key slot: the key as a KeyPayload (typeId is its curve or key type) and, for the JSON key
 * form, its coordinates x, y and private scalar d.
 */
public class Certificate2 {
    public static class Coordinates {
        public byte[] x;
        public byte[] y;
        public byte[] d;
    }

    public KeyPayload payload = new KeyPayload();
    public Coordinates keyData = new Coordinates();

    public int getCurve() {
        return payload.typeId;
    }

    public void setCurve(int curve) {
        payload.typeId = curve;
    }

    public int getId() {
        return payload.typeId;
    }

    public int getType() {
        return payload.typeId;
    }

    public boolean isEmpty() {
        // keyData.d is not part of the check, so a slot holding only d counts as empty.
        return empty(payload.privateScalar) && empty(payload.publicX) && empty(payload.publicY)
            && empty(payload.rawPublic) && empty(payload.rawPrivate) && empty(keyData.x) && empty(keyData.y);
    }

    /** No private part: the slot can verify and agree as the public side only. */
    public boolean isPublicOnly() {
        return empty(keyData.d) && empty(payload.privateScalar) && empty(payload.rawPrivate);
    }

    public boolean isRestricted() {
        return isPublicOnly();
    }

    public void clear() {
        // New objects are created, so anyone holding the old payload or coordinates still sees the
        // old values.
        payload = new KeyPayload();
        keyData = new Coordinates();
    }

    public void copyFrom(Certificate2 other) {
        // The private parts are always taken from the other slot, along with its coordinates.
        payload.copyFrom(other.payload, true);
        keyData.x = Codec.copyBytes(other.keyData.x);
        keyData.y = Codec.copyBytes(other.keyData.y);
        keyData.d = Codec.copyBytes(other.keyData.d);
    }

    /** Takes the key; an EC key's x, y (and d when withPrivate) also fill the coordinates. */
    public void loadKey(KeyPayload key, boolean withPrivate) {
        payload.copyFrom(key, withPrivate);
        keyData.x = Codec.copyBytes(key.publicX);
        keyData.y = Codec.copyBytes(key.publicY);
        // Without withPrivate, d is cleared, so isPublicOnly() turns on its payload alone.
        keyData.d = withPrivate ? Codec.copyBytes(key.privateScalar) : null;
    }

    private static boolean empty(byte[] b) {
        return b == null || b.length == 0;
    }
}
