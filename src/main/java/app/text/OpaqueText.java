/*
 * Turns a call's numbers, and a hash of its data when data is given, into a string of fields
 * separated by underscores.
 */
package app.text;

/**
 * The one shared helper behind every hidden-string decoder call (ChallengeHelper.xorDecode and the other
 * string-table facades). The encoded table is not part of this tree, so nothing is decoded: each call
 * answers an opaque token built from its own arguments (digits and '_' only). Equal calls give
 * equal tokens and different calls give different ones, so code that compares or keys by these strings
 * stays consistent.
 */
public final class OpaqueText {
    private OpaqueText() {
    }

    public static String token(String data, int offset, int length, int key) {
        // Digits and '_' only, so a token is the same after toUpperCase/toLowerCase, as the
        // decoded names are where callers change their case before comparing.
        StringBuilder b = new StringBuilder("_");
        if (data != null && !data.isEmpty()) {
            // Non-empty data adds its String.hashCode as an extra field.
            b.append(Integer.toUnsignedString(data.hashCode())).append('_');
        }
        // Unsigned text keeps '-' out of the token: token(null, 3, 5, -1) gives "_3_5_4294967295".
        b.append(Integer.toUnsignedString(offset)).append('_').append(Integer.toUnsignedString(length))
                .append('_').append(Integer.toUnsignedString(key));
        return b.toString();
    }
}
