/*
 * Pairs one certificate with a key container. The container stays null until a key is read for it.
 */
package app.text;

/**
 * The selected certificate of a chain entry, with the key container read for it.
 */
public class ByteValue {
    public CertificateEntry value;
    public KeyContainer container = null;

    public ByteValue(CertificateEntry value) {
        this.value = value;
    }
}
