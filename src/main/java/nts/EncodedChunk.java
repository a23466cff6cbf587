/*
 * A mutable holder whose public fields start as an empty array and zero.
 */
package nts;

/**
 * Encoded output of a DerParser: the bytes, and the offset of an open indefinite-length header
 * (0 when there is none).
 */
public class EncodedChunk {
    public byte[] data = new byte[0];
    public int offset = 0;
}
