package app.text;

/**
 * The one shared helper behind every hidden-string decoder call (ChallengeHelper.xorDecode and the other
 * string-table facades). The encoded table is not part of this tree, so nothing is decoded: each call
 * answers an opaque token built from its own arguments (letters, digits and '_' only). Equal calls give
 * equal tokens and different calls give different ones, so code that compares or keys by these strings
 * stays consistent.
 */
public final class OpaqueText {
    private OpaqueText() {
    }

    public static String token(String data, int offset, int length, int key) {
        StringBuilder b = new StringBuilder("s");
        if (data != null && !data.isEmpty()) {
            b.append('h').append(Integer.toHexString(data.hashCode())).append('_');
        }
        b.append(offset).append('_').append(length).append('_').append(key);
        return b.toString().replace('-', 'm');
    }
}
