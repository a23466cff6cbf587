/*
 * Holds two byte arrays as public fields, with no behavior.
 */
package app.text;

public class DerSignatureParts {
    public byte[] firstBytes;
    public byte[] secondBytes;
}
