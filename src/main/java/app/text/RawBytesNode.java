/*
 * A BerReader that expects tag 48 and has no fields of its own.
 */
package app.text;

/**
 * A SEQUENCE (tag 48) kept as read: a certificate's names, validity or public key.
 */
public class RawBytesNode extends BerReader {
    public RawBytesNode() {
        expectedTag = 48;
    }
}
