/*
 * Marks this BER element to skip the tag check on read, so finish() writes it back under its tag.
 */
package app.text;

/**
 * An element of any tag, kept as read and written back under the tag it was read with.
 */
public class BodyCodec extends BerReader {
    public BodyCodec() {
        checkTag = false;
    }

    @Override
    public void finish() {
        setExpectedTag();
    }
}
