/*
 * Holds name strings and byte constants resolved once during class initialization, and converts
 * between names and numeric ids. hashNameToId and cipherNameToId match names case-insensitively
 * against these constants, and their reverse methods return the same constants for the ids.
 * modeIdToName maps a wider id set to strings of its own. parseNameList splits a comma-separated
 * list with quoting and escapes, and the concat helpers join byte arrays.
 */
package app.text;

import java.util.Vector;

public class CryptoUtil {
    /**
     * Each string is looked up in StringTable by three numbers when the class initializes; the id
     * methods below compare against and return these fields.
     */
    public static final String VERSION_PREFIX = StringTable.formatTriple2(0, 8, 121);
    public static final String SERVER_ID_PREFIX = StringTable.formatTriple2(8, 20, 61);
    public static final String NISTP256_NAME = StringTable.formatTriple2(132, 15, 35);
    public static final String NISTP384_NAME = StringTable.formatTriple2(147, 15, 114);
    public static final String NISTP521_NAME = StringTable.formatTriple2(162, 15, 112);
    public static final String ED25519_NAME = StringTable.formatTriple2(177, 12, 37);
    public static final String X25519_NAME = StringTable.formatTriple2(189, 10, 74);
    public static final String AES128_NAME = StringTable.formatTriple2(199, 10, 12);
    public static final String AES192_NAME = StringTable.formatTriple2(209, 10, 86);
    public static final String AES256_NAME = StringTable.formatTriple2(219, 10, 106);
    public static final String TWOFISH_NAME = StringTable.formatTriple2(229, 10, 99);
    public static final String ARCFOUR_NAME = StringTable.formatTriple2(239, 10, 79);
    public static final String ECB_MODE_NAME = StringTable.formatTriple2(249, 16, 67);
    public static final String CBC_MODE_NAME = StringTable.formatTriple2(265, 16, 34);
    public static final String CTR_MODE_NAME = StringTable.formatTriple2(281, 16, 17);
    public static final String CFB_MODE_NAME = StringTable.formatTriple2(297, 22, 41);
    public static final String OFB_MODE_NAME = StringTable.formatTriple2(319, 22, 80);
    public static final String GCM_MODE_NAME = StringTable.formatTriple2(341, 22, 106);

    /**
     * MODE_NAME_A to MODE_NAME_E map to ids 2052 to 2056 in cipherNameToId and back again in
     * cipherIdToName.
     */
    public static final String MODE_NAME_A = StringTable.formatTriple2(363, 14, 62);
    public static final String MODE_NAME_B = StringTable.formatTriple2(377, 14, 13);
    public static final String MODE_NAME_C = StringTable.formatTriple2(391, 14, 8);
    public static final String MODE_NAME_D = StringTable.formatTriple2(405, 7, 118);
    public static final String MODE_NAME_E = StringTable.formatTriple2(412, 5, 18);

    /**
     * Field initializers and static blocks run in textual order, so the two unnamed static blocks
     * below run between these fields.
     */
    public static final byte[] NAME_BYTES_A = Codec.decodeDefault(StringTable.formatTriple2(84, 16, 51));
    public static final byte[] NAME_BYTES_B = Codec.decodeDefault(StringTable.formatTriple2(100, 16, 57));
    public static final byte[] NAME_BYTES_C = Codec.decodeDefault(StringTable.formatTriple2(116, 8, 21));
    public static final byte[] NAME_BYTES_D = Codec.decodeDefault(StringTable.formatTriple2(124, 4, 34));
    public static final byte[] NAME_BYTES_E = Codec.decodeDefault(StringTable.formatTriple2(128, 4, 59));
    public static final byte[] MAC_BYTES = Codec.decodeDefault(StringTable.formatTriple2(28, 13, 56));

    public static final byte[] IV_BYTES = Codec.decodeDefault(StringTable.formatTriple2(41, 15, 100));
    public static final byte[] KEY_BYTES = Codec.decodeDefault(StringTable.formatTriple2(56, 15, 30));
    public static final byte[] TAG_BYTES = Codec.decodeDefault(StringTable.formatTriple2(71, 13, 71));
    /**
     * The asterisk comes from Codec.getRawBytes directly rather than through the table and
     * decodeDefault.
     */
    public static final byte[] ASTERISK = Codec.getRawBytes("*");
    public static final String DEFAULT_NAME = OpaqueText.token("CryptoUtil.DEFAULT_NAME", 0, 0, 0);
    public static final String RESET_NAME = OpaqueText.token("CryptoUtil.RESET_NAME", 0, 0, 0);

    // results are not kept
    static {
        // The calls still run, and an exception from any of them fails initialization of the whole
        // class.
        Codec.decodeDefault(StringTable.formatTriple2(417, 23, 115));
        Codec.decodeDefault(StringTable.formatTriple2(440, 25, 103));
        Codec.decodeDefault(StringTable.formatTriple2(465, 27, 63));
        Codec.decodeDefault(StringTable.formatTriple2(492, 28, 124));
    }

    public static final byte[] CONST_BYTES_E = Codec.decodeDefault(StringTable.formatTriple2(520, 22, 37));

    // result is not kept
    static {
        Codec.decodeDefault(StringTable.formatTriple2(542, 24, 27));
    }

    public static final byte[] CONST_BYTES_G = Codec.decodeDefault(StringTable.formatTriple2(566, 8, 65));
    public static final byte[] CONST_BYTES_H = Codec.decodeDefault(StringTable.formatTriple2(574, 33, 88));
    public static final byte[] CONST_BYTES_I = Codec.decodeDefault(StringTable.formatTriple2(607, 33, 52));
    public static final byte[] CONST_BYTES_J = Codec.decodeDefault(StringTable.formatTriple2(640, 12, 111));
    public static final byte[] CONST_BYTES_K = Codec.decodeDefault(StringTable.formatTriple2(652, 12, 94));
    public static final byte[] CONST_BYTES_L = Codec.decodeDefault(StringTable.formatTriple2(664, 12, 97));
    public static final byte[] CONST_BYTES_M = Codec.decodeDefault(StringTable.formatTriple2(676, 12, 41));
    public static final byte[] CONST_BYTES_N = Codec.decodeDefault(StringTable.formatTriple2(688, 7, 115));
    public static final byte[] CONST_BYTES_O = Codec.decodeDefault(StringTable.formatTriple2(695, 6, 64));
    /**
     * The two arrays differ only in their last byte, 1 in one and 0 in the other.
     */
    public static final byte[] DOWNGRADE_FLAG_SET = {(byte) 68, (byte) 79, (byte) 87, (byte) 78, (byte) 71, (byte) 82, (byte) 68, (byte) 1};
    public static final byte[] DOWNGRADE_FLAG_CLEAR = {(byte) 68, (byte) 79, (byte) 87, (byte) 78, (byte) 71, (byte) 82, (byte) 68, (byte) 0};
    /**
     * This holds 32 fixed bytes. Like every array in these public final fields, its elements can
     * still be changed, and all users share the one instance.
     */
    public static final byte[] COOKIE_BYTES = new byte[]{-49, 33, -83, 116, -27, -102, 97, 17, -66, 29, -116, 2, 30, 101, -72, -111, -62, -94, 17, 22, 122, -69, -116, 94, 7, -98, 9, -30, -56, -88, 51, -100};


    /**
     * Ids in three pairs share a result: 2052 and 2057, 2053 and 2058, 2054 and 2059. Ids 2055 and
     * 2056 give an empty string, not an error, and any other unlisted id throws CodedException
     * with the id appended. The strings are separate table entries from the mode-name constants,
     * so modeIdToName(1025) need not equal cipherIdToName(1025).
     */
    public static String modeIdToName(int bulk) {
        switch (bulk) {
            case 513:
                return StringTable.formatTriple2(1443, 4, 53);
            case 515:
                return StringTable.formatTriple2(1447, 4, 66);
            case 1025:
                return StringTable.formatTriple2(1389, 6, 9);
            case 1027:
                return StringTable.formatTriple2(1407, 6, 60);
            case 1281:
                return StringTable.formatTriple2(1395, 6, 101);
            case 1283:
                return StringTable.formatTriple2(1413, 6, 90);
            case 1537:
                return StringTable.formatTriple2(1401, 6, 50);
            case 1539:
                return StringTable.formatTriple2(1419, 6, 83);
            case 2052:
            case 2057:
                return StringTable.formatTriple2(1425, 6, 105);
            case 2053:
            case 2058:
                return StringTable.formatTriple2(1431, 6, 24);
            case 2054:
            case 2059:
                return StringTable.formatTriple2(1437, 6, 5);
            case 2055:
            case 2056:
                return "";
            default:
                throw new CodedException(StringTable.formatTriple2(1451, 25, 77) + bulk);
        }
    }

    /**
     * Scans one character at a time with two flags: inQuote, toggled by double quotes, and
     * inEscape, set by a backslash. Outside quotes a comma ends the item, which is trimmed and
     * added. Inside quotes a comma is kept, so a, "b,c", d gives a, b,c and d.
     */
    public static Vector parseNameList(String text) {
        Vector vec = new Vector();
        String item = "";
        boolean inQuote = false;
        boolean inEscape = false;
        String hexDigits = "";

        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (!inQuote) {
                if (!inEscape) {
                    // Empty items between commas are kept: a,,b gives three items, the middle one
                    // empty.
                    if (ch == ',') {
                        vec.add(item.trim());
                        item = "";
                    } else if (ch == '\\') {
                        hexDigits = "";
                        inEscape = true;
                    } else if (ch == '\"') {
                        inQuote = true;
                    } else {
                        item = item + ch;
                    }
                } else {
                    // After a backslash outside quotes, any of these ten characters is taken
                    // literally; any other character starts a two-digit hex escape.
                    boolean plain = ch == ',' || ch == '=' || ch == '+'
                            || ch == '<' || ch == '>' || ch == '#'
                            || ch == ':' || ch == ';' || ch == '\\'
                            || ch == '\"';
                    if (plain) {
                        item = item + ch;
                    } else {
                        // a hex escape takes two digits; stay in escape mode after the first
                        if (hexDigits.length() == 0) {
                            hexDigits = hexDigits + ch;
                            continue;
                        }
                        hexDigits = hexDigits + ch;
                        item = StringBuilderUtil.newBuilder(item).append((char) Integer.parseInt(hexDigits, 16)).toString();
                    }
                    inEscape = false;
                }
            } else {
                // Inside quotes a backslash makes the next character literal, whatever it is, and
                // the quote marks themselves never enter the item.
                if (inEscape) {
                    item = item + ch;
                    inEscape = false;
                } else if (ch == '\\') {
                    inEscape = true;
                } else if (ch == '\"') {
                    inQuote = false;
                } else {
                    item = item + ch;
                }
            }
        }

        // The last item is added only if it is non-empty before trimming, so "a," gives one item
        // while "a, " gives a second, empty one. Trimming comes after quotes are gone, so spaces
        // at the ends of a quoted item are lost. An unclosed quote or an unfinished escape at the
        // end raises no error, and a lone pending hex digit is dropped.
        if (item.length() > 0) {
            vec.add(item.trim());
        }

        return vec;
    }

    /**
     * Checks ten constants in a fixed order and returns the id of the first case-insensitive
     * match. An unknown name throws CodedException with the name appended, and a null name throws
     * NullPointerException from the equalsIgnoreCase call.
     */
    public static int hashNameToId(String name) {
        if (name.equalsIgnoreCase(AES128_NAME)) {
            return 256;
        } else if (name.equalsIgnoreCase(AES192_NAME)) {
            return 257;
        } else if (name.equalsIgnoreCase(AES256_NAME)) {
            return 258;
        } else if (name.equalsIgnoreCase(TWOFISH_NAME)) {
            return 259;
        } else if (name.equalsIgnoreCase(ARCFOUR_NAME)) {
            return 260;
        } else if (name.equalsIgnoreCase(NISTP256_NAME)) {
            return 23;
        } else if (name.equalsIgnoreCase(NISTP384_NAME)) {
            return 24;
        } else if (name.equalsIgnoreCase(NISTP521_NAME)) {
            return 25;
        } else if (name.equalsIgnoreCase(ED25519_NAME)) {
            return 29;
        } else if (name.equalsIgnoreCase(X25519_NAME)) {
            return 30;
        } else {
            throw new CodedException(StringTable.formatTriple2(1476, 20, 125) + name);
        }
    }

    /**
     * Reverses hashNameToId for its ten ids, but an unknown id returns a text prefix followed by
     * the decimal id instead of throwing.
     */
    public static String hashIdToName(int id) {
        if (id == 256) {
            return AES128_NAME;
        } else if (id == 257) {
            return AES192_NAME;
        } else if (id == 258) {
            return AES256_NAME;
        } else if (id == 259) {
            return TWOFISH_NAME;
        } else if (id == 260) {
            return ARCFOUR_NAME;
        } else if (id == 23) {
            return NISTP256_NAME;
        } else if (id == 24) {
            return NISTP384_NAME;
        } else if (id == 25) {
            return NISTP521_NAME;
        } else if (id == 29) {
            return ED25519_NAME;
        } else if (id == 30) {
            return X25519_NAME;
        } else {
            return StringTable.formatTriple2(1496, 27, 123) + id;
        }
    }

    /**
     * The range is inclusive, so types 20 to 23 qualify; byte is signed, so values stored as 128
     * or more read as negative and fail.
     */
    public static boolean isKeyExchangeType(byte type) {
        return type >= 20 && type <= 23;
    }

    /**
     * When one array is empty, the other is returned itself, not copied, so the result may share
     * storage with an argument; if both are empty, a is returned. Only a real join allocates a new
     * array.
     */
    public static byte[] concat(byte[] a, byte[] b) {
        if (b.length == 0) {
            return a;
        }
        if (a.length == 0) {
            return b;
        }
        byte[] result = new byte[(a.length + b.length)];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /**
     * A new array is always allocated, even when parts are empty; for lengths 2, 0 and 3 the
     * result has 5 bytes, and c starts at index 2.
     */
    public static byte[] concat3(byte[] a, byte[] b, byte[] c) {
        byte[] result = new byte[(a.length + b.length + c.length)];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        System.arraycopy(c, 0, result, a.length + b.length, c.length);
        return result;
    }

    /**
     * Covers the ids from hashNameToId except 29 and 30, so
     * idToKeySize(hashNameToId(ED25519_NAME)) throws CodedException.
     */
    public static int idToKeySize(int i) {
        if (i == 256) {
            return 2048;
        }
        if (i == 257) {
            return 3072;
        }
        if (i == 258) {
            return 4096;
        }
        if (i == 259) {
            return 6144;
        }
        if (i == 260) {
            return 8192;
        }
        if (i == 23) {
            return 256;
        }
        if (i == 24) {
            return 384;
        }
        if (i == 25) {
            return 521;
        }
        throw new CodedException(StringTable.formatTriple2(1523, 18, 89) + i);
    }

    /**
     * Eleven names are checked case-insensitively in order and the first match wins; an unknown
     * name throws CodedException with the input appended.
     */
    public static int cipherNameToId(String str) {
        if (str.equalsIgnoreCase(ECB_MODE_NAME)) {
            return 1025;
        }
        if (str.equalsIgnoreCase(CBC_MODE_NAME)) {
            return 1281;
        }
        if (str.equalsIgnoreCase(CTR_MODE_NAME)) {
            return 1537;
        }
        if (str.equalsIgnoreCase(CFB_MODE_NAME)) {
            return 1027;
        }
        if (str.equalsIgnoreCase(OFB_MODE_NAME)) {
            return 1283;
        }
        if (str.equalsIgnoreCase(GCM_MODE_NAME)) {
            return 1539;
        }
        if (str.equalsIgnoreCase(MODE_NAME_A)) {
            return 2052;
        }
        if (str.equalsIgnoreCase(MODE_NAME_B)) {
            return 2053;
        }
        if (str.equalsIgnoreCase(MODE_NAME_C)) {
            return 2054;
        }
        if (str.equalsIgnoreCase(MODE_NAME_D)) {
            return 2055;
        }
        if (str.equalsIgnoreCase(MODE_NAME_E)) {
            return 2056;
        }
        throw new CodedException(StringTable.formatTriple2(1358, 31, 57) + str);
    }

    /**
     * Reverses cipherNameToId for its eleven ids. Other ids, including 2057 to 2059 that
     * modeIdToName accepts, come back as their decimal text, so 2057 gives "2057".
     */
    public static String cipherIdToName(int id) {
        if (id == 1025) {
            return ECB_MODE_NAME;
        } else if (id == 1281) {
            return CBC_MODE_NAME;
        } else if (id == 1537) {
            return CTR_MODE_NAME;
        } else if (id == 1027) {
            return CFB_MODE_NAME;
        } else if (id == 1283) {
            return OFB_MODE_NAME;
        } else if (id == 1539) {
            return GCM_MODE_NAME;
        } else if (id == 2052) {
            return MODE_NAME_A;
        } else if (id == 2053) {
            return MODE_NAME_B;
        } else if (id == 2054) {
            return MODE_NAME_C;
        } else if (id == 2055) {
            return MODE_NAME_D;
        } else if (id == 2056) {
            return MODE_NAME_E;
        } else {
            return "" + id;
        }
    }
}
