/*
 * finish turns the collected content bytes into value, and writeTo encodes value back under
 * expectedTag.
 */
package app.text;

import java.math.BigInteger;

/**
 * INTEGER (tag 2) small enough for an int.
 */
public class Asn1Integer extends BerReader {
    public int value = 0;

    public Asn1Integer() {
        expectedTag = 2;
    }

    @Override
    public void finish() {
        // The content is big-endian two's complement: {0x00, 0x80} gives 128 and {0x80} gives
        // -128, and intValue keeps the low 32 bits. Empty content maps to 0 because BigInteger
        // rejects a zero-length array.
        value = content.length == 0 ? 0 : new BigInteger(content).intValue();
    }

    @Override
    public void writeTo(nts.DerParser parser) {
        parser.writeInteger(value, expectedTag);
    }
}
