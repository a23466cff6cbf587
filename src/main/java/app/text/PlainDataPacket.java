/*
 * A BerReader that only insists on the OCTET STRING tag.
 */
package app.text;

/**
 * OCTET STRING (tag 4): the value is the content bytes.
 */
public class PlainDataPacket extends BerReader {
    public PlainDataPacket() {
        expectedTag = 4;
    }
}
