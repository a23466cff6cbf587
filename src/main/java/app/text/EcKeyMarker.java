/*
 * Only sets the tag to match; all reading is left to BerReader.
 */
package app.text;

/**
 * A BIT STRING element whose content is kept as read.
 */
public class EcKeyMarker extends BerReader {
    public EcKeyMarker() {
        expectedTag = 3;
    }
}
