/*
 * Byte-level helpers for licence codes: case folding, cutting a code at its first non-alphanumeric
 * byte, reading NUL-ended ASCII text, classing a code by its type letter, and a machine code
 * hashed from the host, user and system names. verifyKey answers UNVERIFIABLE for every input, and
 * the date and key methods throw UnsupportedOperationException on every call. Methods that take a
 * byte array change it in place.
 */
package app.text;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Byte helpers of the licence check (LicenseVerifier). The licence signature scheme and the layout
 * of a code's date are the vendor's and not in this tree: verifyKey refuses every code, and what
 * only a verified code would reach (its date, the per-machine key) throws.
 */
public class LicenseUtils {
    /** Result of verifyKey for a code whose signature cannot be checked here. */
    public static final int UNVERIFIABLE = 12;

    /** Mixes the key bytes with the two offsets (in place). */
    public static void addOffset(byte[] key, byte first, byte second) {
        for (int i = 0; i < key.length; i++) {
            // Each byte becomes (key + first) XOR (second + i), and the cast wraps the result to a
            // byte; for key {0x10, 0x10}, first 1 and second 2 the result is {0x11 ^ 0x02, 0x11 ^
            // 0x03} = {0x13, 0x12}.
            key[i] = (byte) ((key[i] + first) ^ (second + i));
        }
    }

    /** 0 when sig signs code (and machine) under key; the scheme is unknown here, so never. */
    public static int verifyKey(byte[] code, byte[] machine, byte[] sig, byte[] key) {
        return UNVERIFIABLE;
    }

    public static int toUpperCase(byte b) {
        // Only 'a' to 'z' move, by 32 (so 'q' 113 becomes 'Q' 81); every other byte, negative ones
        // included, comes back as its int value.
        return b >= 'a' && b <= 'z' ? b - 32 : b;
    }

    public static byte[] toAsciiBytes(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    /** Eight upper-case hex digits from this machine's host name, user and system. */
    public static String computeMachineCode() {
        String host;
        try {
            host = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            // Without a host name the code is still made, from the user and system names alone.
            host = "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((host + "|" + System.getProperty("user.name")
                    + "|" + System.getProperty("os.name")).getBytes(StandardCharsets.UTF_8));
            // Takes the first four digest bytes as two hex digits each; Formatter prints a
            // negative byte as its unsigned value, so -1 gives "FF" and the result always has
            // eight characters.
            return String.format("%02X%02X%02X%02X", digest[0], digest[1], digest[2], digest[3]);
        } catch (Exception e) {
            return "00000000";
        }
    }

    /** Upper-cases a NUL-ended code from offset on and cuts it at the first character that is not a letter or digit. */
    public static void sanitizeCode(byte[] code, int offset) {
        // Stops at the first NUL or at the array end; for 'a','b','-','1' it writes 'A','B',0 and
        // stops, which leaves '1' behind the new NUL.
        for (int i = offset; i < code.length && code[i] != 0; i++) {
            int c = toUpperCase(code[i]);
            code[i] = (byte) ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') ? c : 0);
            if (code[i] == 0) {
                break;
            }
        }
    }

    /** The ASCII text of length bytes from offset, up to a NUL. */
    public static String decodeString(byte[] bytes, int offset, int length) {
        int end = offset;
        // The end is whichever comes first of offset + length, the array end and the first NUL;
        // bytes "AB\0C" with offset 0 and length 4 give "AB".
        while (end < offset + length && end < bytes.length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, offset, end - offset, StandardCharsets.US_ASCII);
    }

    /** Task-bound code types (C, F): valid for the task their digits name. */
    public static boolean isDefGCode(byte type) {
        int t = toUpperCase(type);
        return t == 'C' || t == 'F';
    }

    public static boolean isXOrZ(byte type) {
        int t = toUpperCase(type);
        return t == 'X' || t == 'Z';
    }

    /** Code types held to the date rule: part of the unknown code layout. */
    public static boolean isDefGCode2(int type) {
        throw new UnsupportedOperationException("licence code layout not available");
    }

    public static int daysSince2000(byte[] code) {
        throw new UnsupportedOperationException("licence code layout not available");
    }

    public static int checkDate(byte[] code) {
        throw new UnsupportedOperationException("licence code layout not available");
    }

    public static byte[] generateKey(byte[] code, byte[] machine, byte[] key) {
        throw new UnsupportedOperationException("licence signature scheme not available");
    }
}
