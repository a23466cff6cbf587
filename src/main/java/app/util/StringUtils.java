/*
 * Character-level helpers for String and StringBuilder: in-place search and replace, mapping
 * non-ASCII digits to ASCII ones, putting underscores between the digits of multi-digit runs,
 * UTF-8 encoding and stream decoding, and zeroing buffers. Methods that take a StringBuilder
 * change it in place. normalizeDigits copies its input only when hasNonAsciiDigit finds something
 * to convert.
 */
package app.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Matches runs of two or more digits; without the UNICODE_CHARACTER_CLASS flag, \d in Java
     * matches only ASCII 0 to 9.
     */
    private static final Pattern digitPattern = Pattern.compile("\\d{2,}");

    /**
     * Puts an underscore between consecutive characters, so "123" gives "1_2_3"; a one-character
     * or empty string comes back unchanged.
     */
    private static String joinWithUnderscores(String s) {
        char[] digits = s.toCharArray();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < digits.length; i++) {
            if (i > 0) {
                builder.append("_");
            }
            builder.append(digits[i]);
        }
        return builder.toString();
    }

    private static boolean isNonAsciiDigit(char c) {
        // Character.isDigit accepts any Unicode decimal digit, so excluding 48 to 57 ('0' to '9')
        // leaves only non-ASCII digits.
        return Character.isDigit(c) && (c < 48 || c > 57);
    }

    public static boolean contentEquals(StringBuilder builder1, StringBuilder builder2) {
        // A length check first lets builders of different lengths return false without any
        // character comparison.
        if (builder1.length() != builder2.length()) {
            return false;
        }
        for (int i = 0; i < builder1.length(); i++) {
            if (builder1.charAt(i) != builder2.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    public static byte[] toUtf8Bytes(CharSequence charSequence) {
        CharBuffer charBuffer = CharBuffer.wrap(charSequence);
        ByteBuffer byteBuffer = StandardCharsets.UTF_8.encode(charBuffer);
        // The encoder's backing array can be longer than the encoded data, so only the bytes from
        // position to limit are copied.
        byte[] result = Arrays.copyOfRange(byteBuffer.array(),
            byteBuffer.position(), byteBuffer.limit());
        // Zeroes the encoder's intermediate buffer once the copy has been taken.
        Arrays.fill(byteBuffer.array(), (byte) 0);
        return result;
    }

    public static String readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, and each pass appends only the bytes actually read.
        // All bytes are collected before one UTF-8 decode, so a multi-byte character split across
        // two 1024-byte reads still decodes correctly.
        while ((length = inputStream.read(buffer)) != -1) {
            result.write(buffer, 0, length);
        }
        return result.toString(StandardCharsets.UTF_8.name());
    }

    public static void removeAll(StringBuilder string, String needle) {
        replaceAll(string, needle, "");
    }

    public static void replaceAll(StringBuilder text, String needle, String replace) {
        int index = text.indexOf(needle);
        while (index != -1) {
            text.replace(index, index + needle.length(), replace);
            // The next search starts after the inserted text, so a replacement that contains the
            // needle is not matched again; for example, replacing "a" with "aa" in "a" gives "aa"
            // and stops.
            index = text.indexOf(needle, index + replace.length());
        }
    }

    public static String normalizeDigits(String input) {
        if (hasNonAsciiDigit(input)) {
            StringBuilder builder = new StringBuilder(input);
            replaceDigits(builder);
            return builder.toString();
        }
        return input;
    }

    public static void replaceDigits(StringBuilder text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        for (int i = 0; i < text.length(); i++) {
            char currentChar = text.charAt(i);
            if (isNonAsciiDigit(currentChar)) {
                // For a character that passed the isDigit check, getNumericValue returns its digit
                // value, 0 to 9. Adding that value to '0' gives the ASCII digit, and the check
                // skips any negative result.
                int num = Character.getNumericValue(currentChar);
                if (num >= 0) {
                    text.setCharAt(i, (char) ('0' + num));
                }
            }
        }
    }

    public static boolean hasNonAsciiDigit(CharSequence sequence) {
        if (TextUtils.isEmpty(sequence)) {
            return false;
        }
        for (int i = 0; i < sequence.length(); i++) {
            if (isNonAsciiDigit(sequence.charAt(i))) return true;
        }
        return false;
    }

    /**
     * Separates the digits of every run of two or more digits with underscores,
     * e.g. "1234" becomes "1_2_3_4". Single digits are left unchanged.
     *
     * @param input the string whose digit runs are separated
     */
    public static String separateDigitGroups(final String input) {
        String strToProcess = input;
        Matcher matcher = digitPattern.matcher(strToProcess);
        while (matcher.find()) {
            String matched = matcher.group(0);
            if (matched != null) {
                // Every match is all ASCII digits, so using it as a regex in replaceFirst matches
                // it literally. Each pass rewrites the first occurrence of those digits in the
                // string as updated so far.
                strToProcess = strToProcess.replaceFirst(matched, joinWithUnderscores(matched));
            }
        }
        return strToProcess;
    }

    /**
     * Overwrites each character with '\0' but keeps the length, so the builder ends up holding
     * that many NUL characters.
     */
    public static void wipe(StringBuilder builder) {
        for (int i = 0; i < builder.length(); i++) {
            builder.setCharAt(i, '\0');
        }
    }

}
