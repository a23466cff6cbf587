/*
 * Declares the two callbacks an EntryVisitor reports through, one for errors and one for each
 * certificate read.
 */
package app.text;

/**
 * Receives what an EntryVisitor reads: each certificate with its status flags (32: its issuer is
 * not verified yet, 1: the date is outside its validity), and the errors.
 */
public interface Callback {
    void notifyError(int code, String name, String message);

    void setCertificateMatch(byte[] encoded, String subject, String issuer, String serial, int status, int extra);
}
