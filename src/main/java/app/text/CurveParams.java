/*
 * Holds one curve parameter set as byte arrays plus integer settings, builds named sets from hex
 * text, and encodes and decodes points against a set. getNamedCurve fills a fresh instance through
 * setFormat, setFieldType, setEncoded or the degree and k setters, then decodes the other arrays
 * from hex, padded to prime's length. The static block stores some of these sets in the shared
 * curveCache, and findCurveId compares an instance's arrays with those entries and, on a match,
 * copies the cached values in. encodePoint and decodePoint size every coordinate with
 * getEncodedLength, whose result depends on fieldType, so fieldType and prime or fieldDegree must
 * be set before any point is handled.
 */
package app.text;

import java.util.Hashtable;

/**
 * Instances are mutable and every field is public. The setters keep prime in step with fieldDegree
 * and k1..k3 only when fieldType is 24578, so writing those fields directly skips that re-encoding
 * and leaves prime stale.
 */
public class CurveParams {

    /**
     * Shared by every instance and filled by the static block. findCurveId reads it with Integer
     * keys and CurveParams values; because it is a raw Hashtable, only the casts in findCurveId
     * enforce those types.
     */
    public static Hashtable curveCache = new Hashtable();

    /**
     * For fieldType 24578 this array holds the output of encodeParams, rebuilt from fieldDegree
     * and k1..k3, rather than a value read from hex. For 24577 its byte count is the coordinate
     * length that getEncodedLength returns.
     */
    public byte[] prime;
    /**
     * getNamedCurve fills these from hex, left-padded with zeros to prime's length. decodePoint
     * widens them to prime's word count before it passes them to ECMath.
     */
    public byte[] a, b;
    /**
     * Padded like a and b. findCurveId compares them while ignoring leading zero bytes, so a
     * difference in padding alone does not prevent a match.
     */
    public byte[] gx, gy;
    /**
     * Decoded with no padding. seed stays null for named sets that never assign it, and
     * findCurveId never compares seed.
     */
    public byte[] order, seed;
    /**
     * Defaults to 1; the named sets use 1, 2, 4 or 8. findCurveId does not compare it but copies
     * it from a matching cached set.
     */
    public int cofactor;
    /**
     * getEncodedLength uses it whenever fieldType is not 24577, and encodeParams reads it. For
     * example, 113 gives (113+7)>>>3 = 15 bytes per coordinate.
     */
    public int fieldDegree;
    /**
     * Set through setK1..setK3, which ignore negative values. They reach ECMath only through
     * encodeParams, and setEncoded reads them back through readParams.
     */
    public int k1, k2, k3;
    /**
     * Holds the last code that setFormat accepted. encodePoint and decodePoint pass it to ECMath
     * with each parity or decompression call.
     */
    public int format;
    /**
     * Chooses the branch in getEncodedLength, encodePoint, decodePoint, setEncoded and the
     * setters. 24577 and 24578 each have their own path. Any other value, including the default,
     * takes the fieldDegree path in getEncodedLength, and point compression or decompression
     * rejects it.
     */
    public int fieldType;
    /**
     * -1 means the set has not been looked up yet. findCurveId replaces it with a cache key or 80,
     * and getNamedCurve sets it to the requested id.
     */
    public int curveId;

    /**
     * decodePoint returns this for both coordinates when the marker byte is 0, so every such
     * caller receives the same shared zero-length array.
     */
    public static byte[] EMPTY_BYTES = new byte[0];

    /**
     * Each constant is the string that Strings.formatInts builds from its three arguments,
     * computed once during class initialisation; the suffix of each name repeats the first
     * argument. They are declared before the static block, so they are already set when
     * getNamedCurve runs from it.
     */
    public final static String TEXT_129 = Strings.formatInts(129, 28, 23);
    public final static String TEXT_157 = Strings.formatInts(157, 32, 31);
    public final static String TEXT_189 = Strings.formatInts(189, 40, 95);
    public final static String TEXT_229 = Strings.formatInts(229, 40, 5);
    public final static String TEXT_269 = Strings.formatInts(269, 48, 105);
    public final static String TEXT_317 = Strings.formatInts(317, 48, 96);
    public final static String TEXT_365 = Strings.formatInts(365, 56, 110);
    public final static String TEXT_421 = Strings.formatInts(421, 56, 102);
    public final static String TEXT_477 = Strings.formatInts(477, 64, 8);
    public final static String TEXT_541 = Strings.formatInts(541, 64, 38);
    public final static String TEXT_605 = Strings.formatInts(605, 96, 19);
    public final static String TEXT_701 = Strings.formatInts(701, 132, 37);
    public final static String TEXT_833 = Strings.formatInts(833, 42, 68);
    public final static String TEXT_875 = Strings.formatInts(875, 60, 21);
    public final static String TEXT_935 = Strings.formatInts(935, 72, 30);
    public final static String TEXT_1007 = Strings.formatInts(1007, 104, 64);
    public final static String TEXT_1111 = Strings.formatInts(1111, 144, 46);
    public final static String TEXT_1255 = Strings.formatInts(1255, 28, 115);
    public final static String TEXT_1283 = Strings.formatInts(1283, 28, 8);
    public final static String TEXT_1311 = Strings.formatInts(1311, 28, 61);
    public final static String TEXT_1339 = Strings.formatInts(1339, 28, 81);
    public final static String TEXT_1367 = Strings.formatInts(1367, 28, 62);
    public final static String TEXT_1395 = Strings.formatInts(1395, 40, 84);
    public final static String TEXT_1435 = Strings.formatInts(1435, 28, 13);
    public final static String TEXT_1463 = Strings.formatInts(1463, 28, 82);
    public final static String TEXT_1491 = Strings.formatInts(1491, 28, 99);
    public final static String TEXT_1519 = Strings.formatInts(1519, 28, 6);
    public final static String TEXT_1547 = Strings.formatInts(1547, 28, 65);
    public final static String TEXT_1575 = Strings.formatInts(1575, 40, 16);
    public final static String TEXT_1615 = Strings.formatInts(1615, 32, 0);
    public final static String TEXT_1647 = Strings.formatInts(1647, 32, 38);
    public final static String TEXT_1679 = Strings.formatInts(1679, 32, 108);
    public final static String TEXT_1711 = Strings.formatInts(1711, 32, 31);
    public final static String TEXT_1743 = Strings.formatInts(1743, 32, 32);
    public final static String TEXT_1775 = Strings.formatInts(1775, 40, 17);
    public final static String TEXT_1815 = Strings.formatInts(1815, 32, 115);
    public final static String TEXT_1847 = Strings.formatInts(1847, 32, 32);
    public final static String TEXT_1879 = Strings.formatInts(1879, 32, 98);
    public final static String TEXT_1911 = Strings.formatInts(1911, 32, 109);
    public final static String TEXT_1943 = Strings.formatInts(1943, 32, 74);
    public final static String TEXT_1975 = Strings.formatInts(1975, 40, 11);
    public final static String TEXT_2015 = Strings.formatInts(2015, 42, 16);
    public final static String TEXT_2057 = Strings.formatInts(2057, 40, 75);
    public final static String TEXT_2097 = Strings.formatInts(2097, 40, 109);
    public final static String TEXT_2137 = Strings.formatInts(2137, 40, 28);
    public final static String TEXT_2177 = Strings.formatInts(2177, 40, 14);
    public final static String TEXT_2217 = Strings.formatInts(2217, 42, 67);
    public final static String TEXT_2259 = Strings.formatInts(2259, 40, 16);
    public final static String TEXT_2299 = Strings.formatInts(2299, 40, 24);
    public final static String TEXT_2339 = Strings.formatInts(2339, 40, 43);
    public final static String TEXT_2379 = Strings.formatInts(2379, 40, 111);
    public final static String TEXT_2419 = Strings.formatInts(2419, 40, 56);
    public final static String TEXT_2459 = Strings.formatInts(2459, 42, 54);
    public final static String TEXT_2501 = Strings.formatInts(2501, 40, 100);
    public final static String TEXT_2541 = Strings.formatInts(2541, 40, 94);
    public final static String TEXT_2581 = Strings.formatInts(2581, 40, 109);
    public final static String TEXT_2621 = Strings.formatInts(2621, 48, 107);
    public final static String TEXT_2669 = Strings.formatInts(2669, 48, 31);
    public final static String TEXT_2717 = Strings.formatInts(2717, 48, 95);
    public final static String TEXT_2765 = Strings.formatInts(2765, 48, 78);
    public final static String TEXT_2813 = Strings.formatInts(2813, 48, 29);
    public final static String TEXT_2861 = Strings.formatInts(2861, 48, 120);
    public final static String TEXT_2909 = Strings.formatInts(2909, 48, 103);
    public final static String TEXT_2957 = Strings.formatInts(2957, 48, 62);
    public final static String TEXT_3005 = Strings.formatInts(3005, 40, 88);
    public final static String TEXT_3045 = Strings.formatInts(3045, 58, 38);
    public final static String TEXT_3103 = Strings.formatInts(3103, 56, 84);
    public final static String TEXT_3159 = Strings.formatInts(3159, 56, 113);
    public final static String TEXT_3215 = Strings.formatInts(3215, 56, 86);
    public final static String TEXT_3271 = Strings.formatInts(3271, 56, 42);
    public final static String TEXT_3327 = Strings.formatInts(3327, 56, 115);
    public final static String TEXT_3383 = Strings.formatInts(3383, 56, 14);
    public final static String TEXT_3439 = Strings.formatInts(3439, 56, 75);
    public final static String TEXT_3495 = Strings.formatInts(3495, 40, 44);
    public final static String TEXT_3535 = Strings.formatInts(3535, 64, 88);
    public final static String TEXT_3599 = Strings.formatInts(3599, 64, 73);
    public final static String TEXT_3663 = Strings.formatInts(3663, 64, 22);
    public final static String TEXT_3727 = Strings.formatInts(3727, 64, 37);
    public final static String TEXT_3791 = Strings.formatInts(3791, 64, 119);
    public final static String TEXT_3855 = Strings.formatInts(3855, 64, 113);
    public final static String TEXT_3919 = Strings.formatInts(3919, 64, 67);
    public final static String TEXT_3983 = Strings.formatInts(3983, 64, 99);
    public final static String TEXT_4047 = Strings.formatInts(4047, 40, 124);
    public final static String TEXT_4087 = Strings.formatInts(4087, 96, 57);
    public final static String TEXT_4183 = Strings.formatInts(4183, 96, 81);
    public final static String TEXT_4279 = Strings.formatInts(4279, 96, 107);
    public final static String TEXT_4375 = Strings.formatInts(4375, 96, 48);
    public final static String TEXT_4471 = Strings.formatInts(4471, 96, 27);
    public final static String TEXT_4567 = Strings.formatInts(4567, 40, 109);
    public final static String TEXT_4607 = Strings.formatInts(4607, 132, 23);
    public final static String TEXT_4739 = Strings.formatInts(4739, 132, 42);
    public final static String TEXT_4871 = Strings.formatInts(4871, 132, 74);
    public final static String TEXT_5003 = Strings.formatInts(5003, 132, 16);
    public final static String TEXT_5135 = Strings.formatInts(5135, 132, 8);
    public final static String TEXT_5267 = Strings.formatInts(5267, 40, 114);
    public final static String TEXT_5307 = Strings.formatInts(5307, 30, 121);
    public final static String TEXT_5337 = Strings.formatInts(5337, 30, 32);
    public final static String TEXT_5367 = Strings.formatInts(5367, 30, 68);
    public final static String TEXT_5397 = Strings.formatInts(5397, 30, 0);
    public final static String TEXT_5427 = Strings.formatInts(5427, 30, 35);
    public final static String TEXT_5457 = Strings.formatInts(5457, 40, 68);
    public final static String TEXT_5497 = Strings.formatInts(5497, 30, 92);
    public final static String TEXT_5527 = Strings.formatInts(5527, 30, 15);
    public final static String TEXT_5557 = Strings.formatInts(5557, 30, 126);
    public final static String TEXT_5587 = Strings.formatInts(5587, 30, 100);
    public final static String TEXT_5617 = Strings.formatInts(5617, 30, 2);
    public final static String TEXT_5647 = Strings.formatInts(5647, 40, 29);
    public final static String TEXT_5687 = Strings.formatInts(5687, 34, 3);
    public final static String TEXT_5721 = Strings.formatInts(5721, 34, 71);
    public final static String TEXT_5755 = Strings.formatInts(5755, 34, 80);
    public final static String TEXT_5789 = Strings.formatInts(5789, 34, 59);
    public final static String TEXT_5823 = Strings.formatInts(5823, 34, 67);
    public final static String TEXT_5857 = Strings.formatInts(5857, 40, 98);
    public final static String TEXT_5897 = Strings.formatInts(5897, 34, 62);
    public final static String TEXT_5931 = Strings.formatInts(5931, 34, 127);
    public final static String TEXT_5965 = Strings.formatInts(5965, 34, 11);
    public final static String TEXT_5999 = Strings.formatInts(5999, 34, 80);
    public final static String TEXT_6033 = Strings.formatInts(6033, 34, 19);
    public final static String TEXT_6067 = Strings.formatInts(6067, 40, 7);
    public final static String TEXT_6107 = Strings.formatInts(6107, 42, 9);
    public final static String TEXT_6149 = Strings.formatInts(6149, 42, 42);
    public final static String TEXT_6191 = Strings.formatInts(6191, 42, 33);
    public final static String TEXT_6233 = Strings.formatInts(6233, 42, 121);
    public final static String TEXT_6275 = Strings.formatInts(6275, 42, 124);
    public final static String TEXT_6317 = Strings.formatInts(6317, 42, 20);
    public final static String TEXT_6359 = Strings.formatInts(6359, 42, 102);
    public final static String TEXT_6401 = Strings.formatInts(6401, 42, 96);
    public final static String TEXT_6443 = Strings.formatInts(6443, 40, 20);
    public final static String TEXT_6483 = Strings.formatInts(6483, 42, 107);
    public final static String TEXT_6525 = Strings.formatInts(6525, 42, 41);
    public final static String TEXT_6567 = Strings.formatInts(6567, 42, 112);
    public final static String TEXT_6609 = Strings.formatInts(6609, 40, 80);
    public final static String TEXT_6649 = Strings.formatInts(6649, 40, 43);
    public final static String TEXT_6689 = Strings.formatInts(6689, 50, 87);
    public final static String TEXT_6739 = Strings.formatInts(6739, 50, 76);
    public final static String TEXT_6789 = Strings.formatInts(6789, 50, 108);
    public final static String TEXT_6839 = Strings.formatInts(6839, 50, 114);
    public final static String TEXT_6889 = Strings.formatInts(6889, 50, 24);
    public final static String TEXT_6939 = Strings.formatInts(6939, 40, 37);
    public final static String TEXT_6979 = Strings.formatInts(6979, 50, 11);
    public final static String TEXT_7029 = Strings.formatInts(7029, 50, 94);
    public final static String TEXT_7079 = Strings.formatInts(7079, 50, 55);
    public final static String TEXT_7129 = Strings.formatInts(7129, 50, 21);
    public final static String TEXT_7179 = Strings.formatInts(7179, 50, 9);
    public final static String TEXT_7229 = Strings.formatInts(7229, 40, 88);
    public final static String TEXT_7269 = Strings.formatInts(7269, 58, 103);
    public final static String TEXT_7327 = Strings.formatInts(7327, 60, 107);
    public final static String TEXT_7387 = Strings.formatInts(7387, 60, 116);
    public final static String TEXT_7447 = Strings.formatInts(7447, 58, 120);
    public final static String TEXT_7505 = Strings.formatInts(7505, 60, 57);
    public final static String TEXT_7565 = Strings.formatInts(7565, 58, 9);
    public final static String TEXT_7623 = Strings.formatInts(7623, 60, 125);
    public final static String TEXT_7683 = Strings.formatInts(7683, 40, 48);
    public final static String TEXT_7723 = Strings.formatInts(7723, 60, 77);
    public final static String TEXT_7783 = Strings.formatInts(7783, 60, 122);
    public final static String TEXT_7843 = Strings.formatInts(7843, 60, 62);
    public final static String TEXT_7903 = Strings.formatInts(7903, 72, 119);
    public final static String TEXT_7975 = Strings.formatInts(7975, 72, 41);
    public final static String TEXT_8047 = Strings.formatInts(8047, 72, 30);
    public final static String TEXT_8119 = Strings.formatInts(8119, 72, 83);
    public final static String TEXT_8191 = Strings.formatInts(8191, 72, 64);
    public final static String TEXT_8263 = Strings.formatInts(8263, 72, 19);
    public final static String TEXT_8335 = Strings.formatInts(8335, 72, 54);
    public final static String TEXT_8407 = Strings.formatInts(8407, 40, 32);
    public final static String TEXT_8447 = Strings.formatInts(8447, 104, 58);
    public final static String TEXT_8551 = Strings.formatInts(8551, 104, 69);
    public final static String TEXT_8655 = Strings.formatInts(8655, 104, 25);
    public final static String TEXT_8759 = Strings.formatInts(8759, 104, 11);
    public final static String TEXT_8863 = Strings.formatInts(8863, 104, 83);
    public final static String TEXT_8967 = Strings.formatInts(8967, 104, 52);
    public final static String TEXT_9071 = Strings.formatInts(9071, 104, 3);
    public final static String TEXT_9175 = Strings.formatInts(9175, 40, 10);
    public final static String TEXT_9215 = Strings.formatInts(9215, 144, 42);
    public final static String TEXT_9359 = Strings.formatInts(9359, 144, 124);
    public final static String TEXT_9503 = Strings.formatInts(9503, 144, 101);
    public final static String TEXT_9647 = Strings.formatInts(9647, 144, 49);
    public final static String TEXT_9791 = Strings.formatInts(9791, 144, 85);
    public final static String TEXT_9935 = Strings.formatInts(9935, 144, 11);
    public final static String TEXT_10079 = Strings.formatInts(10079, 144, 41);
    public final static String TEXT_10223 = Strings.formatInts(10223, 40, 23);
    public final static String TEXT_10263 = Strings.formatInts(10263, 64, 29);
    public final static String TEXT_10327 = Strings.formatInts(10327, 64, 12);
    public final static String TEXT_10391 = Strings.formatInts(10391, 64, 70);
    public final static String TEXT_10455 = Strings.formatInts(10455, 64, 8);
    public final static String TEXT_10519 = Strings.formatInts(10519, 64, 122);
    public final static String TEXT_10583 = Strings.formatInts(10583, 64, 121);
    public final static String TEXT_10647 = Strings.formatInts(10647, 64, 31);
    public final static String TEXT_10711 = Strings.formatInts(10711, 64, 25);
    public final static String TEXT_10775 = Strings.formatInts(10775, 64, 83);
    public final static String TEXT_10839 = Strings.formatInts(10839, 64, 9);
    public final static String TEXT_10903 = Strings.formatInts(10903, 64, 113);
    public final static String TEXT_10967 = Strings.formatInts(10967, 64, 103);
    public final static String TEXT_11031 = Strings.formatInts(11031, 64, 27);
    public final static String TEXT_11095 = Strings.formatInts(11095, 64, 5);
    public final static String TEXT_11159 = Strings.formatInts(11159, 64, 81);
    public final static String TEXT_11223 = Strings.formatInts(11223, 64, 13);
    public final static String TEXT_11287 = Strings.formatInts(11287, 64, 47);
    public final static String TEXT_11351 = Strings.formatInts(11351, 4, 44);
    public final static String TEXT_11355 = Strings.formatInts(11355, 64, 18);
    public final static String TEXT_11419 = Strings.formatInts(11419, 64, 86);
    public final static String TEXT_11483 = Strings.formatInts(11483, 64, 113);
    public final static String TEXT_11547 = Strings.formatInts(11547, 64, 50);
    public final static String TEXT_11611 = Strings.formatInts(11611, 64, 17);
    public final static String TEXT_11675 = Strings.formatInts(11675, 64, 62);
    public final static String TEXT_11739 = Strings.formatInts(11739, 64, 116);
    public final static String TEXT_11803 = Strings.formatInts(11803, 64, 11);
    public final static String TEXT_11867 = Strings.formatInts(11867, 64, 23);
    public final static String TEXT_11931 = Strings.formatInts(11931, 64, 29);
    public final static String TEXT_11995 = Strings.formatInts(11995, 4, 53);
    public final static String TEXT_11999 = Strings.formatInts(11999, 64, 27);
    public final static String TEXT_12063 = Strings.formatInts(12063, 64, 34);
    public final static String TEXT_12127 = Strings.formatInts(12127, 64, 120);
    public final static String TEXT_12191 = Strings.formatInts(12191, 64, 79);
    public final static String TEXT_12255 = Strings.formatInts(12255, 40, 79);
    public final static String TEXT_12295 = Strings.formatInts(12295, 40, 116);
    public final static String TEXT_12335 = Strings.formatInts(12335, 40, 107);
    public final static String TEXT_12375 = Strings.formatInts(12375, 40, 23);
    public final static String TEXT_12415 = Strings.formatInts(12415, 40, 78);
    public final static String TEXT_12455 = Strings.formatInts(12455, 40, 55);
    public final static String TEXT_12495 = Strings.formatInts(12495, 40, 28);
    public final static String TEXT_12535 = Strings.formatInts(12535, 40, 120);
    public final static String TEXT_12575 = Strings.formatInts(12575, 40, 56);
    public final static String TEXT_12615 = Strings.formatInts(12615, 40, 10);
    public final static String TEXT_12655 = Strings.formatInts(12655, 40, 31);
    public final static String TEXT_12695 = Strings.formatInts(12695, 40, 77);
    public final static String TEXT_12735 = Strings.formatInts(12735, 48, 115);
    public final static String TEXT_12783 = Strings.formatInts(12783, 48, 0);
    public final static String TEXT_12831 = Strings.formatInts(12831, 48, 20);
    public final static String TEXT_12879 = Strings.formatInts(12879, 48, 76);
    public final static String TEXT_12927 = Strings.formatInts(12927, 48, 12);
    public final static String TEXT_12975 = Strings.formatInts(12975, 48, 29);
    public final static String TEXT_13023 = Strings.formatInts(13023, 48, 16);
    public final static String TEXT_13071 = Strings.formatInts(13071, 48, 51);
    public final static String TEXT_13119 = Strings.formatInts(13119, 48, 9);
    public final static String TEXT_13167 = Strings.formatInts(13167, 48, 91);
    public final static String TEXT_13215 = Strings.formatInts(13215, 48, 125);
    public final static String TEXT_13263 = Strings.formatInts(13263, 48, 8);
    public final static String TEXT_13311 = Strings.formatInts(13311, 56, 126);
    public final static String TEXT_13367 = Strings.formatInts(13367, 56, 88);
    public final static String TEXT_13423 = Strings.formatInts(13423, 56, 67);
    public final static String TEXT_13479 = Strings.formatInts(13479, 56, 41);
    public final static String TEXT_13535 = Strings.formatInts(13535, 56, 26);
    public final static String TEXT_13591 = Strings.formatInts(13591, 56, 28);
    public final static String TEXT_13647 = Strings.formatInts(13647, 56, 101);
    public final static String TEXT_13703 = Strings.formatInts(13703, 56, 97);
    public final static String TEXT_13759 = Strings.formatInts(13759, 56, 84);
    public final static String TEXT_13815 = Strings.formatInts(13815, 56, 24);
    public final static String TEXT_13871 = Strings.formatInts(13871, 56, 121);
    public final static String TEXT_13927 = Strings.formatInts(13927, 56, 94);
    public final static String TEXT_13983 = Strings.formatInts(13983, 64, 66);
    public final static String TEXT_14047 = Strings.formatInts(14047, 64, 49);
    public final static String TEXT_14111 = Strings.formatInts(14111, 64, 119);
    public final static String TEXT_14175 = Strings.formatInts(14175, 64, 103);
    public final static String TEXT_14239 = Strings.formatInts(14239, 64, 126);
    public final static String TEXT_14303 = Strings.formatInts(14303, 64, 108);
    public final static String TEXT_14367 = Strings.formatInts(14367, 64, 69);
    public final static String TEXT_14431 = Strings.formatInts(14431, 64, 44);
    public final static String TEXT_14495 = Strings.formatInts(14495, 64, 2);
    public final static String TEXT_14559 = Strings.formatInts(14559, 64, 26);
    public final static String TEXT_14623 = Strings.formatInts(14623, 64, 32);
    public final static String TEXT_14687 = Strings.formatInts(14687, 64, 30);
    public final static String TEXT_14751 = Strings.formatInts(14751, 80, 106);
    public final static String TEXT_14831 = Strings.formatInts(14831, 80, 32);
    public final static String TEXT_14911 = Strings.formatInts(14911, 80, 34);
    public final static String TEXT_14991 = Strings.formatInts(14991, 80, 61);
    public final static String TEXT_15071 = Strings.formatInts(15071, 80, 126);
    public final static String TEXT_15151 = Strings.formatInts(15151, 80, 116);
    public final static String TEXT_15231 = Strings.formatInts(15231, 80, 98);
    public final static String TEXT_15311 = Strings.formatInts(15311, 80, 11);
    public final static String TEXT_15391 = Strings.formatInts(15391, 80, 123);
    public final static String TEXT_15471 = Strings.formatInts(15471, 80, 87);
    public final static String TEXT_15551 = Strings.formatInts(15551, 80, 111);
    public final static String TEXT_15631 = Strings.formatInts(15631, 80, 96);
    public final static String TEXT_15711 = Strings.formatInts(15711, 96, 77);
    public final static String TEXT_15807 = Strings.formatInts(15807, 96, 97);
    public final static String TEXT_15903 = Strings.formatInts(15903, 96, 36);
    public final static String TEXT_15999 = Strings.formatInts(15999, 96, 125);
    public final static String TEXT_16095 = Strings.formatInts(16095, 96, 91);
    public final static String TEXT_16191 = Strings.formatInts(16191, 96, 0);
    public final static String TEXT_16287 = Strings.formatInts(16287, 96, 0);
    public final static String TEXT_16383 = Strings.formatInts(16383, 96, 88);
    public final static String TEXT_16479 = Strings.formatInts(16479, 96, 68);
    public final static String TEXT_16575 = Strings.formatInts(16575, 96, 39);
    public final static String TEXT_16671 = Strings.formatInts(16671, 96, 57);
    public final static String TEXT_16767 = Strings.formatInts(16767, 96, 69);
    public final static String TEXT_16863 = Strings.formatInts(16863, 128, 79);
    public final static String TEXT_16991 = Strings.formatInts(16991, 128, 67);
    public final static String TEXT_17119 = Strings.formatInts(17119, 128, 115);
    public final static String TEXT_17247 = Strings.formatInts(17247, 128, 81);
    public final static String TEXT_17375 = Strings.formatInts(17375, 128, 100);
    public final static String TEXT_17503 = Strings.formatInts(17503, 128, 127);
    public final static String TEXT_17631 = Strings.formatInts(17631, 128, 99);
    public final static String TEXT_17759 = Strings.formatInts(17759, 128, 53);
    public final static String TEXT_17887 = Strings.formatInts(17887, 128, 62);
    public final static String TEXT_18015 = Strings.formatInts(18015, 128, 14);
    public final static String TEXT_18143 = Strings.formatInts(18143, 128, 5);
    public final static String TEXT_18271 = Strings.formatInts(18271, 128, 40);
    public final static String TEXT_18399 = Strings.formatInts(18399, 64, 56);
    public final static String TEXT_18463 = Strings.formatInts(18463, 64, 98);
    public final static String TEXT_18527 = Strings.formatInts(18527, 64, 85);
    public final static String TEXT_18591 = Strings.formatInts(18591, 64, 115);
    public final static String TEXT_18655 = Strings.formatInts(18655, 64, 25);
    public final static String TEXT_18719 = Strings.formatInts(18719, 64, 40);
    public final static String TEXT_18783 = Strings.formatInts(18783, 6, 109);
    public final static String TEXT_18789 = Strings.formatInts(18789, 112, 89);
    public final static String TEXT_18901 = Strings.formatInts(18901, 112, 70);
    public final static String TEXT_19013 = Strings.formatInts(19013, 112, 69);

    /**
     * Sets arrays to null, cofactor to 1 and curveId to -1 so that findCurveId will search. It
     * also sets format and fieldType to 24576, a value that no branch in this class tests for, so
     * getEncodedLength falls back to fieldDegree, which is 0, until a type is chosen.
     */
    public CurveParams() {
        this.prime = null;
        this.a = null;
        this.b = null;
        this.gx = null;
        this.gy = null;
        this.order = null;
        this.seed = null;
        this.cofactor = 1;
        this.fieldDegree = 0;
        this.k1 = 0;
        this.k2 = 0;
        this.k3 = 0;
        this.format = 24576;
        this.fieldType = 24576;
        this.curveId = -1;
    }

    /**
     * Starts from the no-argument defaults and copies each array through Codec.copyBytes.
     * findCurveId runs last because the lookup compares the arrays just stored; on a match it
     * replaces them with clones of the cached set and copies its integer settings too. Without a
     * match, fieldType and format stay at 24576 and curveId becomes 80.
     */
    public CurveParams(byte[] prime, byte[] a, byte[] b, byte[] gx, byte[] gy, byte[] order, byte[] seed) {
        this();
        this.prime = Codec.copyBytes(prime);
        this.a = Codec.copyBytes(a);
        this.b = Codec.copyBytes(b);
        this.gx = Codec.copyBytes(gx);
        this.gy = Codec.copyBytes(gy);
        this.order = Codec.copyBytes(order);
        this.seed = Codec.copyBytes(seed);
        this.curveId = this.findCurveId();
    }

    /**
     * Returns the input array itself when its first byte is not zero, and otherwise a new, shorter
     * copy. {0,0,5} gives {5}, and an all-zero array gives a zero-length array. b must not be
     * null.
     */
    public static byte[] stripLeadingZeros(byte[] b) {
        int i = 0;
        while (i < b.length && b[i] == 0) i++;
        if (i == 0) return b;
        byte[] r = new byte[b.length - i];
        System.arraycopy(b, i, r, 0, r.length);
        return r;
    }

    /**
     * Leading zero bytes are ignored, so {0,7} equals {7} and {0,0} equals an empty array. The
     * identity check also makes two nulls equal, while exactly one null makes the arrays unequal.
     * The stripped arrays are then compared with ByteArrayBuilder.contentEquals.
     */
    public static boolean bytesEqual(byte[] x, byte[] y) {
        if (x == y) return true;
        if (x == null || y == null) return false;
        byte[] xs = stripLeadingZeros(x);
        byte[] ys = stripLeadingZeros(y);
        return ByteArrayBuilder.contentEquals(xs, ys);
    }

    // Looks the parameters up among the cached named curves; 80 means no match.
    public int findCurveId() {
        // Any value other than -1, including the 80 left by a failed search or an id set by
        // getNamedCurve, is returned as it is. A set is therefore searched at most once unless
        // curveId is reset to -1.
        if (this.curveId != -1) return this.curveId;
        // Reads keys from curveCache through the ChallengeHelper iterator and fetches each key's
        // CurveParams with get, unboxing the key to an int.
        final KeyIterator iter = ChallengeHelper.keyIterator(curveCache);
        while (iter.hasNext()) {
            final int id = (Integer) iter.current;
            final CurveParams curve = (CurveParams) curveCache.get(id);
            // The match covers prime, a, b, gx, gy and order, but not seed, cofactor or the
            // integer settings. Because bytesEqual ignores leading zeros, an unpadded gx still
            // matches the padded cached one, and two null arrays count as equal.
            final boolean matches =
                    bytesEqual(curve.prime, this.prime) &&
                    bytesEqual(curve.a, this.a) &&
                    bytesEqual(curve.b, this.b) &&
                    bytesEqual(curve.gx, this.gx) &&
                    bytesEqual(curve.gy, this.gy) &&
                    bytesEqual(curve.order, this.order);

            if (matches) {
                // Clones the cached arrays instead of sharing them, so later changes to this
                // instance's arrays cannot reach the entry in curveCache. A null cached array
                // leaves this instance's array unchanged.
                if (curve.prime != null) this.prime = (byte[]) curve.prime.clone();
                if (curve.a != null) this.a = (byte[]) curve.a.clone();
                if (curve.b != null) this.b = (byte[]) curve.b.clone();
                if (curve.gx != null) this.gx = (byte[]) curve.gx.clone();
                if (curve.gy != null) this.gy = (byte[]) curve.gy.clone();
                if (curve.order != null) this.order = (byte[]) curve.order.clone();
                if (curve.seed != null) this.seed = (byte[]) curve.seed.clone();
                // The integer settings come from the cached set as well, so a match also gives
                // this instance the fieldType and format that getEncodedLength and the point
                // methods depend on.
                this.cofactor = curve.cofactor;
                this.fieldDegree = curve.fieldDegree;
                this.k1 = curve.k1;
                this.k2 = curve.k2;
                this.k3 = curve.k3;
                this.format = curve.format;
                this.fieldType = curve.fieldType;
                this.curveId = id;
                return this.curveId;
            }
        }
        // Storing the result makes the next call return it from the early check instead of
        // searching again.
        this.curveId = 80;
        return this.curveId;
    }

    /**
     * For fieldType 24577 the coordinate length is prime's byte count, so prime must be non-null.
     * For any other type it is fieldDegree rounded up to whole bytes: 131 gives 138>>>3 = 17, and
     * 239 gives 246>>>3 = 30. A fresh instance gives 0.
     */
    public int getEncodedLength() {
        if (this.fieldType == 24577)
            return this.prime.length;
        return (this.fieldDegree + 7) >>> 3;
    }

    /**
     * Serialises fieldDegree and k1..k3 through ECMath.writeParams into a ByteWriter, then stores
     * the result in prime as whole bytes. setFieldDegree and setK1..setK3 call it when fieldType
     * is 24578, so prime follows the latest of those four values.
     */
    public final void encodeParams() throws CodecException {
        ByteWriter enc = new ByteWriter();
        ECMath.writeParams(enc, this.fieldDegree, this.k1, this.k2, this.k3);
        // Rounds the writer's bit length up to whole bytes; for example, a 114-bit result gives
        // (114+7)/8 = 15 bytes.
        int byteLen = (ByteWriter.bitLength(enc) + 7) / 8;
        this.prime = ECMath.toBytes(enc, byteLen);
    }

    /**
     * Does the reverse of encodeParams: copies the bytes into prime and, for fieldType 24578,
     * reads fieldDegree and k1..k3 back out of them. fieldType must therefore be set first; for
     * 24577 only prime changes. An empty array clears the degree and k values whatever the
     * fieldType is.
     */
    public void setEncoded(byte[] prime) throws CodecException {
        this.prime = Codec.copyBytes(prime);
        if (this.prime.length == 0) {
            this.fieldDegree = 0;
            this.k1 = 0;
            this.k2 = 0;
            this.k3 = 0;
        } else if (this.fieldType == 24578) {
            ByteWriter enc = new ByteWriter();
            ByteWriter.fromBytes(this.prime, 0, this.prime.length, enc);
            // ECMath.readParams returns its four values through one-element arrays. Each array is
            // seeded with the current field value, and the fields are then written back from the
            // arrays.
            final int[] fieldDegreeRef = { this.fieldDegree };
            final int[] k1Ref = { this.k1 };
            final int[] k2Ref = { this.k2 };
            final int[] k3Ref = { this.k3 };
            ECMath.readParams(enc, fieldDegreeRef, k1Ref, k2Ref, k3Ref);
            this.fieldDegree = fieldDegreeRef[0];
            this.k1 = k1Ref[0];
            this.k2 = k2Ref[0];
            this.k3 = k3Ref[0];
        }
    }

    /**
     * Accepts only the codes 24832 to 24842. 24832 changes nothing but format. Codes 24833 to
     * 24837 set fieldType 24577 and codes 24838 to 24842 set 24578; each of these also passes one
     * fixed text and this instance to StringBuilderUtil.writeEntry. getNamedCurve reads
     * prime.length straight after these calls, so it relies on them to leave prime set.
     */
    public void setFormat(int format) throws CodecException {
        switch (format) {
            case 24832: break;
            case 24833: this.fieldType = 24577; StringBuilderUtil.writeEntry(false, TEXT_317, 0, this); break;
            case 24834: this.fieldType = 24577; StringBuilderUtil.writeEntry(false, TEXT_421, 0, this); break;
            case 24835: this.fieldType = 24577; StringBuilderUtil.writeEntry(false, TEXT_541, 0, this); break;
            case 24836: this.fieldType = 24577; StringBuilderUtil.writeEntry(false, TEXT_605, 0, this); break;
            case 24837: this.fieldType = 24577; StringBuilderUtil.writeEntry(false, TEXT_701, 0, this); break;
            case 24838: this.fieldType = 24578; StringBuilderUtil.writeEntry(false, TEXT_833, 0, this); break;
            case 24839: this.fieldType = 24578; StringBuilderUtil.writeEntry(false, TEXT_875, 0, this); break;
            case 24840: this.fieldType = 24578; StringBuilderUtil.writeEntry(false, TEXT_935, 0, this); break;
            case 24841: this.fieldType = 24578; StringBuilderUtil.writeEntry(false, TEXT_1007, 0, this); break;
            case 24842: this.fieldType = 24578; StringBuilderUtil.writeEntry(false, TEXT_1111, 0, this); break;
            // An unknown code throws before format is assigned, so format keeps its previous
            // value; fieldType is also untouched, since no case ran.
            default: throw new CodecException(Strings.formatInts(36, 13, 54));
        }
        this.format = format;
    }

    /**
     * Only stores the value and does not rebuild prime. For 24578 it must therefore run before
     * setFieldDegree and the k setters, which is the order getNamedCurve uses.
     */
    public void setFieldType(int type) { this.fieldType = type; }
    /**
     * Unlike the k setters it accepts any value, including negatives, and re-encodes prime when
     * fieldType is 24578.
     */
    public void setFieldDegree(int v) throws CodecException {
        this.fieldDegree = v;
        if (this.fieldType == 24578) this.encodeParams();
    }
    /**
     * A negative value is ignored and leaves both k1 and prime unchanged. Zero is stored normally,
     * and getNamedCurve passes 0 for k2 and k3 in several sets.
     */
    public void setK1(int v) throws CodecException {
        if (v < 0) return;
        this.k1 = v;
        if (this.fieldType == 24578) this.encodeParams();
    }
    /**
     * Follows the same rule as setK1: negatives are ignored, and with fieldType 24578 every
     * accepted call re-runs encodeParams, so after a chain of setters prime reflects all four
     * values.
     */
    public void setK2(int v) throws CodecException {
        if (v < 0) return;
        this.k2 = v;
        if (this.fieldType == 24578) this.encodeParams();
    }
    /**
     * Same pattern again; it is the last setter in each getNamedCurve chain, so its encodeParams
     * call produces the prime the coordinates are padded to.
     */
    public void setK3(int v) throws CodecException {
        if (v < 0) return;
        this.k3 = v;
        if (this.fieldType == 24578) this.encodeParams();
    }

    /**
     * Counts bits up to the highest set bit, skipping leading zero bytes but never past the last
     * byte. {0x00,0x01,0xFF} gives i = 1, msb = 1 and 8 bits for the one remaining byte, so 9. An
     * all-zero array stops at its last byte with msb 0 and gives 0, as do null and empty input.
     */
    public static int bitLength(byte[] data) {
        if (data == null || data.length == 0) return 0;
        final int total = data.length;
        int i = 0;
        while (i < total - 1 && data[i] == 0) i++;
        // Masking with 0xFF turns the signed byte into 0..255. Without it, a top byte such as 0x80
        // would read as -128 and the loop would add none of its 8 bits.
        int msb = data[i] & 0xFF;
        int bytesRemaining = total - i - 1;
        int bits = bytesRemaining << 3;
        // Adds one bit per shift until msb reaches 0, which gives the position of its highest set
        // bit; 0x05 adds 3.
        while (msb > 0) { bits += 1; msb >>= 1; }
        return bits;
    }

    // Prefix byte: 4 uncompressed, 2/3 compressed, 6/7 compressed parity with both coordinates.
    public static byte[] encodePoint(byte[] x, byte[] y, CurveParams curveParams,
                                      boolean compress, boolean negate) throws CodecException {
        // A null parameter set is rejected before getEncodedLength, which needs the set.
        if (curveParams == null) throw new CodecException(Strings.formatInts(49, 25, 93));
        // Every coordinate slot in the output is elemLen bytes wide, whatever the lengths of x and
        // y.
        int elemLen = curveParams.getEncodedLength();
        int xLen = x.length;
        int yLen = y.length;
        // Each coordinate must have between 1 and elemLen bytes. Shorter ones are left-padded with
        // zeros, and longer ones are refused rather than cut.
        if (xLen <= 0 || yLen <= 0 || xLen > elemLen || yLen > elemLen)
            throw new CodecException(Strings.formatInts(74, 13, 124));
        // Only compression without negate drops y. With elemLen 32 that output is 33 bytes, while
        // both the uncompressed form and the negate form are 1 + 64 = 65 bytes.
        int outputLen = (compress && !negate) ? (elemLen + 1) : (1 + (elemLen << 1));
        int parityBit = 0;
        // Parity is needed only when compressing. Uncompressed output never looks at fieldType, so
        // it works for any type.
        if (compress) {
            if (curveParams.fieldType == 24577) {
                // For fieldType 24577 the parity is the low bit of y's last byte.
                parityBit = y[yLen - 1] & 1;
            } else if (curveParams.fieldType == 24578) {
                // For 24578 the parity comes from ECMath.computeParity. It receives x, y and
                // prime, each loaded into a ByteWriter, plus format.
                ByteWriter xEnc = new ByteWriter();
                ByteWriter yEnc = new ByteWriter();
                ByteWriter params = new ByteWriter();
                ByteWriter.fromBytes(x, 0, x.length, xEnc);
                ByteWriter.fromBytes(y, 0, y.length, yEnc);
                ByteWriter.fromBytes(curveParams.prime, 0, curveParams.prime.length, params);
                parityBit = ECMath.computeParity(xEnc, yEnc, params, curveParams.format);
            } else {
                // Any other fieldType, including the default 24576, cannot be compressed and is
                // rejected.
                throw new CodecException(Strings.formatInts(87, 29, 38));
            }
        }
        int prefix;
        // Without compression the prefix is always 4 and negate is ignored. Otherwise a parity of
        // 0 or 1 turns the base prefix 2 into 2 or 3, and 6 into 6 or 7.
        if (!compress) prefix = 4;
        else if (!negate) prefix = parityBit + 2;
        else prefix = parityBit + 6;
        // A new Java array starts zeroed, so any byte that no copy reaches stays 0.
        byte[] result = new byte[outputLen];
        result[0] = (byte) prefix;
        int pos = 1;
        for (int fill = 1; fill < elemLen - xLen; fill++)
            result[pos++] = 0;
        // x is right-aligned so that its last byte lands at index elemLen. With elemLen 32 and a
        // 31-byte x, it starts at 32 + 1 - 31 = 2 and index 1 stays 0.
        System.arraycopy(x, 0, result, elemLen + 1 - xLen, xLen);
        // y is written only when the output has room for it. It is right-aligned so that its last
        // byte is the array's last byte; for example, a 31-byte y in a 65-byte output starts at 65
        // - 31 = 34.
        if (!compress || negate) {
            for (int fill = 1; fill <= elemLen - yLen; fill++)
                result[elemLen + fill] = 0;
            System.arraycopy(y, 0, result, result.length - yLen, yLen);
        }
        return result;
    }

    // Left-pads the decoded bytes with zeros up to minLen.
    public static byte[] hexToBytes(String hex, int minLen) {
        // An odd-length string gets a leading '0', so "7" is read as "07" rather than losing a
        // digit.
        if ((hex.length() & 1) != 0)
            hex = "0" + hex;
        // Counts the bytes that the hex text itself yields, before any padding.
        int byteLen = hex.length() >>> 1;
        byte[] buf;
        int pos;
        // Pads only when minLen exceeds the decoded length, and never truncates a longer string.
        // "7" with minLen 3 gives {0,0,7}; with minLen 0, which getNamedCurve uses for order and
        // seed, the result is exactly the decoded bytes.
        if (minLen > byteLen) {
            buf = new byte[minLen];
            int fill = minLen - byteLen;
            for (pos = 0; pos < fill; pos++)
                buf[pos] = 0;
            pos = fill;
        } else {
            buf = new byte[byteLen];
            pos = 0;
        }
        // Parses each two-character slice with Codec.parseHexInt and narrows it to a byte, keeping
        // the low 8 bits, starting at pos so that the digits follow any zero padding.
        for (int i = 0; i < hex.length(); i += 2)
            buf[pos++] = (byte) (int) Codec.parseHexInt(Codec.substringRange(hex, i, i + 2));
        return buf;
    }

    /**
     * Parses the point in data from offset for length bytes and reports the outcome as a boolean
     * rather than throwing for malformed input; coordinates come back through xOut[0] and yOut[0].
     * getEncodedLength runs first, so curveParams must be non-null and, for fieldType 24577, must
     * hold prime.
     */
    public static boolean decodePoint(byte[] data, int offset, int length, CurveParams curveParams,
                                       byte[][] xOut, byte[][] yOut) throws CodecException {
        int fieldLen = curveParams.getEncodedLength();
        // A zero length cannot hold even the marker byte.
        if (length < 1)
            return false;
        byte marker = data[offset];
        // Marker 0 needs no further bytes. Both outputs become the shared EMPTY_BYTES, and length
        // is not checked beyond being at least 1.
        if (marker == 0) {
            xOut[0] = EMPTY_BYTES;
            yOut[0] = EMPTY_BYTES;
            return true;
        }
        // Markers 2 and 3 take the compressed path; 4, 6 and 7 go to the fixed-length path at the
        // end; any other marker returns false.
        if (marker != 4 && marker != 6 && marker != 7) {
            if (marker == 2 || marker == 3) {
                int payloadLen = length - 1;
                // A compressed point must be exactly one marker byte plus fieldLen bytes of x; for
                // fieldLen 32, length must be 33.
                if (payloadLen != fieldLen) return false;
                if (curveParams.fieldType == 24577) {
                    ByteWriter primeEnc = new ByteWriter();
                    ByteWriter xEnc = new ByteWriter();
                    ByteWriter yEnc = new ByteWriter();
                    ByteWriter aEnc = new ByteWriter();
                    ByteWriter bEnc = new ByteWriter();
                    // prime is encoded first because it is the width reference. a, b and x are
                    // then zero-extended to prime's word count, so ECMath receives operands of
                    // equal size.
                    encodeFieldElement(curveParams.prime, null, primeEnc);
                    encodeFieldElement(curveParams.a, primeEnc, aEnc);
                    encodeFieldElement(curveParams.b, primeEnc, bEnc);
                    byte[] xBuf = new byte[payloadLen];
                    // payloadLen equals fieldLen here, so xBuf holds exactly the x bytes that
                    // follow the marker.
                    System.arraycopy(data, offset + 1, xBuf, 0, fieldLen);
                    encodeFieldElement(xBuf, primeEnc, xEnc);
                    // marker - 2 passes 0 or 1 as the parity selector. If ECMath reports failure,
                    // the outputs are left untouched and false is returned.
                    if (ECMath.decompressPoint(marker - 2, xEnc, aEnc, bEnc, primeEnc, curveParams.format, yEnc)) {
                        // y is sized to fieldLen bytes, and x is returned as a fresh copy, so
                        // arrays from this path never alias data or xBuf.
                        yOut[0] = ECMath.toBytes(yEnc, fieldLen);
                        xOut[0] = new byte[fieldLen];
                        System.arraycopy(xBuf, 0, xOut[0], 0, fieldLen);
                        return true;
                    }
                    return false;
                }
                // Same steps for fieldType 24578, except that ECMath.decompressPointFast recovers
                // y.
                if (curveParams.fieldType == 24578) {
                    ByteWriter primeEnc = new ByteWriter();
                    ByteWriter xEnc = new ByteWriter();
                    ByteWriter yEnc = new ByteWriter();
                    ByteWriter aEnc = new ByteWriter();
                    ByteWriter bEnc = new ByteWriter();
                    encodeFieldElement(curveParams.prime, null, primeEnc);
                    encodeFieldElement(curveParams.a, primeEnc, aEnc);
                    encodeFieldElement(curveParams.b, primeEnc, bEnc);
                    byte[] xBuf = new byte[fieldLen];
                    System.arraycopy(data, offset + 1, xBuf, 0, fieldLen);
                    encodeFieldElement(xBuf, primeEnc, xEnc);
                    if (ECMath.decompressPointFast(marker - 2, xEnc, aEnc, bEnc, primeEnc, curveParams.format, yEnc)) {
                        yOut[0] = ECMath.toBytes(yEnc, fieldLen);
                        xOut[0] = new byte[fieldLen];
                        System.arraycopy(xBuf, 0, xOut[0], 0, fieldLen);
                        return true;
                    }
                    return false;
                }
                // With a fieldType that is neither 24577 nor 24578, a compressed point cannot be
                // expanded, so it is refused.
                return false;
            }
            return false;
        }
        // Markers 4, 6 and 7 need one marker byte plus two equal halves, so length must be odd;
        // with fieldLen 32 only 65 passes.
        if ((length & 1) != 1)
            return false;
        // Halves the length without the marker. Each half must equal the field length exactly,
        // with no shorter padded form accepted.
        int coordLen = (length - 1) >>> 1;
        if (coordLen != fieldLen)
            return false;
        // Unlike the compressed path, this path copies into the arrays already held in xOut[0] and
        // yOut[0], so the caller must supply arrays of at least fieldLen bytes. x comes from the
        // first half and y from the second.
        System.arraycopy(data, offset + 1, xOut[0], 0, fieldLen);
        System.arraycopy(data, offset + fieldLen + 1, yOut[0], 0, fieldLen);
        return true;
    }

    // Zero-extends output to the word count of reference, if given.
    public static void encodeFieldElement(byte[] data, ByteWriter reference, ByteWriter output) throws CodecException {
        // Fills output from data first. When a reference is given and output is shorter, the words
        // from output.size up to reference.size are set to 0, and size is then set to reference's
        // size. output.words must already have room for reference.size entries. With a null
        // reference, output keeps its own size, as prime does in decodePoint.
        ByteWriter.fromBytes(data, 0, data.length, output);
        if (reference != null) {
            for (int i = output.size; i < reference.size; i++)
                output.words[i] = 0;
            output.size = reference.size;
        }
    }

    static {
        // All nine calls share one try block. A CodecException from one getNamedCurve call
        // therefore ends the block, so ids after it are not added; the exception is discarded and
        // class initialisation still completes.
        try {
            ChallengeHelper.putEntry(curveCache, 0, getNamedCurve(0));
            ChallengeHelper.putEntry(curveCache, 1, getNamedCurve(1));
            ChallengeHelper.putEntry(curveCache, 2, getNamedCurve(2));
            ChallengeHelper.putEntry(curveCache, 3, getNamedCurve(3));
            ChallengeHelper.putEntry(curveCache, 4, getNamedCurve(4));
            ChallengeHelper.putEntry(curveCache, 7, getNamedCurve(7));
            ChallengeHelper.putEntry(curveCache, 10, getNamedCurve(10));
            ChallengeHelper.putEntry(curveCache, 12, getNamedCurve(12));
            ChallengeHelper.putEntry(curveCache, 14, getNamedCurve(14));
        } catch (CodecException e) {
        }
    }

    /**
     * Builds a new instance on every call and reuses nothing from curveCache. Supported ids are 0
     * to 32 and 58 to 79, split over two switches. Each case first fixes fieldType and prime, then
     * decodes a, b, gx and gy padded to prime.length, and order and seed unpadded, so prime must
     * be set before those lines run.
     */
    public static CurveParams getNamedCurve(int curveId) throws CodecException {
        CurveParams params = new CurveParams();
        switch (curveId) {
            // Format 24835 sets both fieldType 24577 and prime inside setFormat, so no separate
            // setFieldType call is needed. Cases 1 and 2 follow the same pattern with formats
            // 24836 and 24837.
            case 0:
                params.setFormat(24835);
                params.a = hexToBytes(TEXT_3727, params.prime.length);
                params.b = hexToBytes(TEXT_3791, params.prime.length);
                params.order = hexToBytes(TEXT_3855, 0);
                params.cofactor = 1;
                params.gx = hexToBytes(TEXT_3919, params.prime.length);
                params.gy = hexToBytes(TEXT_3983, params.prime.length);
                params.seed = hexToBytes(TEXT_4047, 0);
                break;
            case 1:
                params.setFormat(24836);
                params.a = hexToBytes(TEXT_4087, params.prime.length);
                params.b = hexToBytes(TEXT_4183, params.prime.length);
                params.order = hexToBytes(TEXT_4279, 0);
                params.cofactor = 1;
                params.gx = hexToBytes(TEXT_4375, params.prime.length);
                params.gy = hexToBytes(TEXT_4471, params.prime.length);
                params.seed = hexToBytes(TEXT_4567, 0);
                break;
            case 2:
                params.setFormat(24837);
                params.a = hexToBytes(TEXT_4607, params.prime.length);
                params.b = hexToBytes(TEXT_4739, params.prime.length);
                params.order = hexToBytes(TEXT_4871, 0);
                params.cofactor = 1;
                params.gx = hexToBytes(TEXT_5003, params.prime.length);
                params.gy = hexToBytes(TEXT_5135, params.prime.length);
                params.seed = hexToBytes(TEXT_5267, 0);
                break;
            case 3:
                // fieldType is set explicitly because format 24832 leaves it alone, and prime then
                // comes from writeEntry. This set assigns no seed, so seed stays null; its
                // cofactor is 8.
                params.setFieldType(24577);
                params.setFormat(24832);
                StringBuilderUtil.writeEntry(false, TEXT_18527, 0, params);
                params.a = hexToBytes(TEXT_18399, params.prime.length);
                params.b = hexToBytes(TEXT_18463, params.prime.length);
                params.order = hexToBytes(TEXT_18591, 0);
                params.cofactor = 8;
                params.gx = hexToBytes(TEXT_18655, params.prime.length);
                params.gy = hexToBytes(TEXT_18719, params.prime.length);
                break;
            case 4:
                params.setFieldType(24577);
                params.setFormat(24832);
                // Same pattern as case 3, with cofactor 4. b and gx are short literals that
                // hexToBytes pads to prime.length like the other coordinates.
                StringBuilderUtil.writeEntry(false, TEXT_18789, 0, params);
                params.a = hexToBytes(TEXT_18783, params.prime.length);
                params.b = hexToBytes("01", params.prime.length);
                params.order = hexToBytes(TEXT_18901, 0);
                params.cofactor = 4;
                params.gx = hexToBytes("05", params.prime.length);
                params.gy = hexToBytes(TEXT_19013, params.prime.length);
                break;
            case 5:
                // setFormat runs before setFieldType here. The order does not matter, because
                // 24832 leaves fieldType alone. Cases 5 and 6 share the same prime text and differ
                // in the other arrays and in cofactor, 1 against 4.
                params.setFormat(24832);
                params.setFieldType(24577);
                StringBuilderUtil.writeEntry(false, TEXT_157, 0, params);
                params.a = hexToBytes(TEXT_1615, params.prime.length);
                params.b = hexToBytes(TEXT_1647, params.prime.length);
                params.order = hexToBytes(TEXT_1679, 0);
                params.cofactor = 1;
                params.gx = hexToBytes(TEXT_1711, params.prime.length);
                params.gy = hexToBytes(TEXT_1743, params.prime.length);
                params.seed = hexToBytes(TEXT_1775, 0);
                break;
            case 6:
                params.setFormat(24832);
                params.setFieldType(24577);
                StringBuilderUtil.writeEntry(false, TEXT_157, 0, params);
                params.a = hexToBytes(TEXT_1815, params.prime.length);
                params.b = hexToBytes(TEXT_1847, params.prime.length);
                params.order = hexToBytes(TEXT_1879, 0);
                params.cofactor = 4;
                params.gx = hexToBytes(TEXT_1911, params.prime.length);
                params.gy = hexToBytes(TEXT_1943, params.prime.length);
                params.seed = hexToBytes(TEXT_1975, 0);
                break;
            case 7:
                params.setFormat(24832);
                params.setFieldType(24577);
                // prime comes from setEncoded on decoded hex instead of from writeEntry; with
                // fieldType 24577, setEncoded only copies the bytes. a is the literal "00" padded
                // to prime.length, which bytesEqual would also treat as equal to an empty array.
                params.setEncoded(hexToBytes(TEXT_189, 0));
                params.a = hexToBytes("00", params.prime.length);
                params.b = hexToBytes("07", params.prime.length);
                params.order = hexToBytes(TEXT_2015, 0);
                params.cofactor = 1;
                params.gx = hexToBytes(TEXT_2057, params.prime.length);
                params.gy = hexToBytes(TEXT_2097, params.prime.length);
                break;
            case 8:
                params.setFormat(24832);
                params.setFieldType(24577);
                StringBuilderUtil.writeEntry(false, TEXT_229, 0, params);
                params.a = hexToBytes(TEXT_2137, params.prime.length);
                params.b = hexToBytes(TEXT_2177, params.prime.length);
                params.order = hexToBytes(TEXT_2217, 0);
                params.cofactor = 1;
                params.gx = hexToBytes(TEXT_2259, params.prime.length);
                params.gy = hexToBytes(TEXT_2299, params.prime.length);
                params.seed = hexToBytes(TEXT_2339, 0);
                break;
            case 9:
                params.setFormat(24832);
                params.setFieldType(24577);
                StringBuilderUtil.writeEntry(false, TEXT_189, 0, params);
                params.a = hexToBytes(TEXT_2379, params.prime.length);
                params.b = hexToBytes(TEXT_2419, params.prime.length);
                params.order = hexToBytes(TEXT_2459, 0);
                params.cofactor = 1;
                params.gx = hexToBytes(TEXT_2501, params.prime.length);
                params.gy = hexToBytes(TEXT_2541, params.prime.length);
                params.seed = hexToBytes(TEXT_2581, 0);
                break;
            case 10:
                params.setFormat(24832);
                params.setFieldType(24577);
                // Same route as case 7: prime from setEncoded, a as padded "00" and b as a
                // one-byte literal, with no seed. Cases 12 and 14 repeat the pattern.
                params.setEncoded(hexToBytes(TEXT_269, 0));
                params.a = hexToBytes("00", params.prime.length);
                params.b = hexToBytes("03", params.prime.length);
                params.order = hexToBytes(TEXT_2621, 0);
                params.cofactor = 1;
                params.gx = hexToBytes(TEXT_2669, params.prime.length);
                params.gy = hexToBytes(TEXT_2717, params.prime.length);
                break;
            case 11:
                // Format 24833 supplies fieldType 24577 and prime, as formats 24835 to 24837 do in
                // cases 0 to 2; case 13 does the same with 24834.
                params.setFormat(24833);
                params.a = hexToBytes(TEXT_2765, params.prime.length);
                params.b = hexToBytes(TEXT_2813, params.prime.length);
                params.order = hexToBytes(TEXT_2861, 0);
                params.cofactor = 1;
                params.gx = hexToBytes(TEXT_2909, params.prime.length);
                params.gy = hexToBytes(TEXT_2957, params.prime.length);
                params.seed = hexToBytes(TEXT_3005, 0);
                break;
            case 12:
                params.setFormat(24832);
                params.setFieldType(24577);
                params.setEncoded(hexToBytes(TEXT_365, 0));
                params.a = hexToBytes("00", params.prime.length);
                params.b = hexToBytes("05", params.prime.length);
                params.order = hexToBytes(TEXT_3045, 0);
                params.cofactor = 1;
                params.gx = hexToBytes(TEXT_3103, params.prime.length);
                params.gy = hexToBytes(TEXT_3159, params.prime.length);
                break;
            case 13:
                params.setFormat(24834);
                params.a = hexToBytes(TEXT_3215, params.prime.length);
                params.b = hexToBytes(TEXT_3271, params.prime.length);
                params.order = hexToBytes(TEXT_3327, 0);
                params.cofactor = 1;
                params.gx = hexToBytes(TEXT_3383, params.prime.length);
                params.gy = hexToBytes(TEXT_3439, params.prime.length);
                params.seed = hexToBytes(TEXT_3495, 0);
                break;
            case 14:
                params.setFormat(24832);
                params.setFieldType(24577);
                params.setEncoded(hexToBytes(TEXT_477, 0));
                params.a = hexToBytes("00", params.prime.length);
                params.b = hexToBytes("07", params.prime.length);
                params.order = hexToBytes(TEXT_3535, 0);
                params.cofactor = 1;
                params.gx = hexToBytes(TEXT_3599, params.prime.length);
                params.gy = hexToBytes(TEXT_3663, params.prime.length);
                break;
            case 15:
                // fieldType 24578 is set first so that each following setter re-runs encodeParams.
                // After setK3, prime holds the encoding of degree 113 with k1 = 9 and k2 = k3 = 0,
                // and getEncodedLength gives (113+7)>>>3 = 15. The coordinates are padded to
                // prime.length, the length of that encoding.
                params.setFieldType(24578);
                params.setFormat(24832);
                params.setFieldDegree(113);
                params.setK1(9);
                params.setK2(0);
                params.setK3(0);
                params.a = hexToBytes(TEXT_5307, params.prime.length);
                params.b = hexToBytes(TEXT_5337, params.prime.length);
                params.order = hexToBytes(TEXT_5367, 0);
                params.cofactor = 2;
                params.gx = hexToBytes(TEXT_5397, params.prime.length);
                params.gy = hexToBytes(TEXT_5427, params.prime.length);
                params.seed = hexToBytes(TEXT_5457, 0);
                break;
            case 16:
                // Uses the same degree and k values as case 15, so both cases end with the same
                // prime bytes and differ only in a, b, order, gx, gy and seed.
                params.setFieldType(24578);
                params.setFormat(24832);
                params.setFieldDegree(113);
                params.setK1(9);
                params.setK2(0);
                params.setK3(0);
                params.a = hexToBytes(TEXT_5497, params.prime.length);
                params.b = hexToBytes(TEXT_5527, params.prime.length);
                params.order = hexToBytes(TEXT_5557, 0);
                params.cofactor = 2;
                params.gx = hexToBytes(TEXT_5587, params.prime.length);
                params.gy = hexToBytes(TEXT_5617, params.prime.length);
                params.seed = hexToBytes(TEXT_5647, 0);
                break;
            case 17:
                // Degree 131 with k1 = 2, k2 = 3 and k3 = 8, all non-negative, so each setter
                // stores its value and re-encodes. getEncodedLength gives (131+7)>>>3 = 17; case
                // 18 uses the same values.
                params.setFieldType(24578);
                params.setFormat(24832);
                params.setFieldDegree(131);
                params.setK1(2);
                params.setK2(3);
                params.setK3(8);
                params.a = hexToBytes(TEXT_5687, params.prime.length);
                params.b = hexToBytes(TEXT_5721, params.prime.length);
                params.order = hexToBytes(TEXT_5755, 0);
                params.cofactor = 2;
                params.gx = hexToBytes(TEXT_5789, params.prime.length);
                params.gy = hexToBytes(TEXT_5823, params.prime.length);
                params.seed = hexToBytes(TEXT_5857, 0);
                break;
            case 18:
                params.setFieldType(24578);
                params.setFormat(24832);
                params.setFieldDegree(131);
                params.setK1(2);
                params.setK2(3);
                params.setK3(8);
                params.a = hexToBytes(TEXT_5897, params.prime.length);
                params.b = hexToBytes(TEXT_5931, params.prime.length);
                params.order = hexToBytes(TEXT_5965, 0);
                params.cofactor = 2;
                params.gx = hexToBytes(TEXT_5999, params.prime.length);
                params.gy = hexToBytes(TEXT_6033, params.prime.length);
                params.seed = hexToBytes(TEXT_6067, 0);
                break;
            case 19:
                // Format 24838 supplies fieldType 24578 and prime through writeEntry, without the
                // degree and k setters. a and b are both the literal "01", and no seed is set.
                params.setFormat(24838);
                params.a = hexToBytes("01", params.prime.length);
                params.b = hexToBytes("01", params.prime.length);
                params.order = hexToBytes(TEXT_6107, 0);
                params.cofactor = 2;
                params.gx = hexToBytes(TEXT_6149, params.prime.length);
                params.gy = hexToBytes(TEXT_6191, params.prime.length);
                break;
            case 20:
                // Same format as case 19, with hex values for a and b; this set and case 21 also
                // assign a seed.
                params.setFormat(24838);
                params.a = hexToBytes(TEXT_6233, params.prime.length);
                params.b = hexToBytes(TEXT_6275, params.prime.length);
                params.order = hexToBytes(TEXT_6317, 0);
                params.cofactor = 2;
                params.gx = hexToBytes(TEXT_6359, params.prime.length);
                params.gy = hexToBytes(TEXT_6401, params.prime.length);
                params.seed = hexToBytes(TEXT_6443, 0);
                break;
            case 21:
                params.setFormat(24838);
                params.a = hexToBytes("01", params.prime.length);
                params.b = hexToBytes(TEXT_6483, params.prime.length);
                params.order = hexToBytes(TEXT_6525, 0);
                params.cofactor = 2;
                params.gx = hexToBytes(TEXT_6567, params.prime.length);
                params.gy = hexToBytes(TEXT_6609, params.prime.length);
                params.seed = hexToBytes(TEXT_6649, 0);
                break;
            case 22:
                params.setFieldType(24578);
                params.setFormat(24832);
                // Degree 193 with k1 = 15, so getEncodedLength gives (193+7)>>>3 = 25. Case 23
                // uses the same values with different arrays.
                params.setFieldDegree(193);
                params.setK1(15);
                params.setK2(0);
                params.setK3(0);
                params.a = hexToBytes(TEXT_6689, params.prime.length);
                params.b = hexToBytes(TEXT_6739, params.prime.length);
                params.order = hexToBytes(TEXT_6789, 0);
                params.cofactor = 2;
                params.gx = hexToBytes(TEXT_6839, params.prime.length);
                params.gy = hexToBytes(TEXT_6889, params.prime.length);
                params.seed = hexToBytes(TEXT_6939, 0);
                break;
            case 23:
                params.setFieldType(24578);
                params.setFormat(24832);
                params.setFieldDegree(193);
                params.setK1(15);
                params.setK2(0);
                params.setK3(0);
                params.a = hexToBytes(TEXT_6979, params.prime.length);
                params.b = hexToBytes(TEXT_7029, params.prime.length);
                params.order = hexToBytes(TEXT_7079, 0);
                params.cofactor = 2;
                params.gx = hexToBytes(TEXT_7129, params.prime.length);
                params.gy = hexToBytes(TEXT_7179, params.prime.length);
                params.seed = hexToBytes(TEXT_7229, 0);
                break;
            case 24:
                // Format 24839. Sets built from one format pair up: one uses a "00", b "01",
                // cofactor 4 and no seed; the other uses a "01", cofactor 2 and a seed, as in case
                // 25.
                params.setFormat(24839);
                params.a = hexToBytes("00", params.prime.length);
                params.b = hexToBytes("01", params.prime.length);
                params.order = hexToBytes(TEXT_7269, 0);
                params.cofactor = 4;
                params.gx = hexToBytes(TEXT_7327, params.prime.length);
                params.gy = hexToBytes(TEXT_7387, params.prime.length);
                break;
            case 25:
                params.setFormat(24839);
                params.a = hexToBytes("01", params.prime.length);
                params.b = hexToBytes(TEXT_7447, params.prime.length);
                params.order = hexToBytes(TEXT_7505, 0);
                params.cofactor = 2;
                params.gx = hexToBytes(TEXT_7565, params.prime.length);
                params.gy = hexToBytes(TEXT_7623, params.prime.length);
                params.seed = hexToBytes(TEXT_7683, 0);
                break;
            case 26:
                params.setFieldType(24578);
                params.setFormat(24832);
                // Degree 239 with k1 = 158, so getEncodedLength gives (239+7)>>>3 = 30. a is "00",
                // b is "01", the cofactor is 4 and there is no seed.
                params.setFieldDegree(239);
                params.setK1(158);
                params.setK2(0);
                params.setK3(0);
                params.a = hexToBytes("00", params.prime.length);
                params.b = hexToBytes("01", params.prime.length);
                params.order = hexToBytes(TEXT_7723, 0);
                params.cofactor = 4;
                params.gx = hexToBytes(TEXT_7783, params.prime.length);
                params.gy = hexToBytes(TEXT_7843, params.prime.length);
                break;
            case 27:
                // Format 24840, with the same pairing as cases 24 and 25: a "00", b "01" and
                // cofactor 4 without a seed here, and a "01" with cofactor 2 and a seed in case
                // 28.
                params.setFormat(24840);
                params.a = hexToBytes("00", params.prime.length);
                params.b = hexToBytes("01", params.prime.length);
                params.order = hexToBytes(TEXT_7903, 0);
                params.cofactor = 4;
                params.gx = hexToBytes(TEXT_7975, params.prime.length);
                params.gy = hexToBytes(TEXT_8047, params.prime.length);
                break;
            case 28:
                params.setFormat(24840);
                params.a = hexToBytes("01", params.prime.length);
                params.b = hexToBytes(TEXT_8119, params.prime.length);
                params.order = hexToBytes(TEXT_8191, 0);
                params.cofactor = 2;
                params.gx = hexToBytes(TEXT_8263, params.prime.length);
                params.gy = hexToBytes(TEXT_8335, params.prime.length);
                params.seed = hexToBytes(TEXT_8407, 0);
                break;
            case 29:
                // Format 24841, following the same pairing with case 30.
                params.setFormat(24841);
                params.a = hexToBytes("00", params.prime.length);
                params.b = hexToBytes("01", params.prime.length);
                params.order = hexToBytes(TEXT_8447, 0);
                params.cofactor = 4;
                params.gx = hexToBytes(TEXT_8551, params.prime.length);
                params.gy = hexToBytes(TEXT_8655, params.prime.length);
                break;
            case 30:
                params.setFormat(24841);
                params.a = hexToBytes("01", params.prime.length);
                params.b = hexToBytes(TEXT_8759, params.prime.length);
                params.order = hexToBytes(TEXT_8863, 0);
                params.cofactor = 2;
                params.gx = hexToBytes(TEXT_8967, params.prime.length);
                params.gy = hexToBytes(TEXT_9071, params.prime.length);
                params.seed = hexToBytes(TEXT_9175, 0);
                break;
            case 31:
                // Format 24842, following the same pairing with case 32, the last id in the first
                // switch.
                params.setFormat(24842);
                params.a = hexToBytes("00", params.prime.length);
                params.b = hexToBytes("01", params.prime.length);
                params.order = hexToBytes(TEXT_9215, 0);
                params.cofactor = 4;
                params.gx = hexToBytes(TEXT_9359, params.prime.length);
                params.gy = hexToBytes(TEXT_9503, params.prime.length);
                break;
            case 32:
                params.setFormat(24842);
                params.a = hexToBytes("01", params.prime.length);
                params.b = hexToBytes(TEXT_9647, params.prime.length);
                params.order = hexToBytes(TEXT_9791, 0);
                params.cofactor = 2;
                params.gx = hexToBytes(TEXT_9935, params.prime.length);
                params.gy = hexToBytes(TEXT_10079, params.prime.length);
                params.seed = hexToBytes(TEXT_10223, 0);
                break;
            default:
                // Ids above 32 and below 0 reach this second switch; its default is the only place
                // an unknown id is rejected.
                switch (curveId) {
                    case 58:
                        // Ids 58 to 77 all set fieldType 24577 and format 24832. Prime comes from
                        // setEncoded here and from writeEntry in the others. None of them assigns
                        // seed. Cofactor is 2 for ids 58 to 63 and 1 for ids 64 to 77.
                        params.setFieldType(24577);
                        params.setFormat(24832);
                        // prime is decoded before a because the hexToBytes call for a reads
                        // prime.length.
                        params.setEncoded(hexToBytes(TEXT_10327, 0));
                        params.a = hexToBytes("07", params.prime.length);
                        params.b = hexToBytes(TEXT_10263, params.prime.length);
                        params.order = hexToBytes(TEXT_10391, 0);
                        params.cofactor = 2;
                        params.gx = hexToBytes(TEXT_10455, params.prime.length);
                        params.gy = hexToBytes(TEXT_10519, params.prime.length);
                        break;
                    case 59:
                        params.setFieldType(24577);
                        params.setFormat(24832);
                        // prime must come from writeEntry before a is decoded, because a, b, gx
                        // and gy are all padded to prime.length.
                        StringBuilderUtil.writeEntry(false, TEXT_10647, 0, params);
                        params.a = hexToBytes(TEXT_10583, params.prime.length);
                        params.b = hexToBytes("A6", params.prime.length);
                        params.order = hexToBytes(TEXT_10711, 0);
                        params.cofactor = 2;
                        params.gx = hexToBytes(TEXT_10775, params.prime.length);
                        params.gy = hexToBytes(TEXT_10839, params.prime.length);
                        break;
                    case 60:
                        params.setFieldType(24577);
                        params.setFormat(24832);
                        StringBuilderUtil.writeEntry(false, TEXT_11031, 0, params);
                        params.a = hexToBytes(TEXT_10903, params.prime.length);
                        params.b = hexToBytes(TEXT_10967, params.prime.length);
                        params.order = hexToBytes(TEXT_11095, 0);
                        params.cofactor = 2;
                        params.gx = hexToBytes(TEXT_11159, params.prime.length);
                        params.gy = hexToBytes(TEXT_11223, params.prime.length);
                        break;
                    case 61:
                        params.setFieldType(24577);
                        params.setFormat(24832);
                        StringBuilderUtil.writeEntry(false, TEXT_11355, 0, params);
                        params.a = hexToBytes(TEXT_11287, params.prime.length);
                        params.b = hexToBytes(TEXT_11351, params.prime.length);
                        params.order = hexToBytes(TEXT_11419, 0);
                        params.cofactor = 2;
                        params.gx = hexToBytes(TEXT_11483, params.prime.length);
                        params.gy = hexToBytes(TEXT_11547, params.prime.length);
                        break;
                    case 62:
                        params.setFieldType(24577);
                        params.setFormat(24832);
                        StringBuilderUtil.writeEntry(false, TEXT_11675, 0, params);
                        params.a = hexToBytes(TEXT_11611, params.prime.length);
                        params.b = hexToBytes("A6", params.prime.length);
                        params.order = hexToBytes(TEXT_11739, 0);
                        params.cofactor = 2;
                        params.gx = hexToBytes(TEXT_11803, params.prime.length);
                        params.gy = hexToBytes(TEXT_11867, params.prime.length);
                        break;
                    case 63:
                        params.setFieldType(24577);
                        params.setFormat(24832);
                        StringBuilderUtil.writeEntry(false, TEXT_11999, 0, params);
                        params.a = hexToBytes(TEXT_11931, params.prime.length);
                        params.b = hexToBytes(TEXT_11995, params.prime.length);
                        params.order = hexToBytes(TEXT_12063, 0);
                        params.cofactor = 2;
                        params.gx = hexToBytes(TEXT_12127, params.prime.length);
                        params.gy = hexToBytes(TEXT_12191, params.prime.length);
                        break;
                    case 64:
                        params.setFieldType(24577);
                        params.setFormat(24832);
                        // Ids 64 to 77 follow the same steps as 59 to 63, each with its own prime
                        // text, but with cofactor 1.
                        StringBuilderUtil.writeEntry(false, TEXT_12335, 0, params);
                        params.a = hexToBytes(TEXT_12255, params.prime.length);
                        params.b = hexToBytes(TEXT_12295, params.prime.length);
                        params.order = hexToBytes(TEXT_12375, 0);
                        params.cofactor = 1;
                        params.gx = hexToBytes(TEXT_12415, params.prime.length);
                        params.gy = hexToBytes(TEXT_12455, params.prime.length);
                        break;
                    case 65:
                        params.setFieldType(24577);
                        params.setFormat(24832);
                        StringBuilderUtil.writeEntry(false, TEXT_12575, 0, params);
                        params.a = hexToBytes(TEXT_12495, params.prime.length);
                        params.b = hexToBytes(TEXT_12535, params.prime.length);
                        params.order = hexToBytes(TEXT_12615, 0);
                        params.cofactor = 1;
                        params.gx = hexToBytes(TEXT_12655, params.prime.length);
                        params.gy = hexToBytes(TEXT_12695, params.prime.length);
                        break;
                    case 66:
                        params.setFieldType(24577);
                        params.setFormat(24832);
                        StringBuilderUtil.writeEntry(false, TEXT_12831, 0, params);
                        params.a = hexToBytes(TEXT_12735, params.prime.length);
                        params.b = hexToBytes(TEXT_12783, params.prime.length);
                        params.order = hexToBytes(TEXT_12879, 0);
                        params.cofactor = 1;
                        params.gx = hexToBytes(TEXT_12927, params.prime.length);
                        params.gy = hexToBytes(TEXT_12975, params.prime.length);
                        break;
                    case 67:
                        params.setFieldType(24577);
                        params.setFormat(24832);
                        StringBuilderUtil.writeEntry(false, TEXT_13119, 0, params);
                        params.a = hexToBytes(TEXT_13023, params.prime.length);
                        params.b = hexToBytes(TEXT_13071, params.prime.length);
                        params.order = hexToBytes(TEXT_13167, 0);
                        params.cofactor = 1;
                        params.gx = hexToBytes(TEXT_13215, params.prime.length);
                        params.gy = hexToBytes(TEXT_13263, params.prime.length);
                        break;
                    case 68:
                        params.setFieldType(24577);
                        params.setFormat(24832);
                        StringBuilderUtil.writeEntry(false, TEXT_13423, 0, params);
                        params.a = hexToBytes(TEXT_13311, params.prime.length);
                        params.b = hexToBytes(TEXT_13367, params.prime.length);
                        params.order = hexToBytes(TEXT_13479, 0);
                        params.cofactor = 1;
                        params.gx = hexToBytes(TEXT_13535, params.prime.length);
                        params.gy = hexToBytes(TEXT_13591, params.prime.length);
                        break;
                    case 69:
                        params.setFieldType(24577);
                        params.setFormat(24832);
                        StringBuilderUtil.writeEntry(false, TEXT_13759, 0, params);
                        params.a = hexToBytes(TEXT_13647, params.prime.length);
                        params.b = hexToBytes(TEXT_13703, params.prime.length);
                        params.order = hexToBytes(TEXT_13815, 0);
                        params.cofactor = 1;
                        params.gx = hexToBytes(TEXT_13871, params.prime.length);
                        params.gy = hexToBytes(TEXT_13927, params.prime.length);
                        break;
                    case 70:
                        params.setFieldType(24577);
                        params.setFormat(24832);
                        StringBuilderUtil.writeEntry(false, TEXT_14111, 0, params);
                        params.a = hexToBytes(TEXT_13983, params.prime.length);
                        params.b = hexToBytes(TEXT_14047, params.prime.length);
                        params.order = hexToBytes(TEXT_14175, 0);
                        params.cofactor = 1;
                        params.gx = hexToBytes(TEXT_14239, params.prime.length);
                        params.gy = hexToBytes(TEXT_14303, params.prime.length);
                        break;
                    case 71:
                        params.setFieldType(24577);
                        params.setFormat(24832);
                        StringBuilderUtil.writeEntry(false, TEXT_14495, 0, params);
                        params.a = hexToBytes(TEXT_14367, params.prime.length);
                        params.b = hexToBytes(TEXT_14431, params.prime.length);
                        params.order = hexToBytes(TEXT_14559, 0);
                        params.cofactor = 1;
                        params.gx = hexToBytes(TEXT_14623, params.prime.length);
                        params.gy = hexToBytes(TEXT_14687, params.prime.length);
                        break;
                    case 72:
                        params.setFieldType(24577);
                        params.setFormat(24832);
                        StringBuilderUtil.writeEntry(false, TEXT_14911, 0, params);
                        params.a = hexToBytes(TEXT_14751, params.prime.length);
                        params.b = hexToBytes(TEXT_14831, params.prime.length);
                        params.order = hexToBytes(TEXT_14991, 0);
                        params.cofactor = 1;
                        params.gx = hexToBytes(TEXT_15071, params.prime.length);
                        params.gy = hexToBytes(TEXT_15151, params.prime.length);
                        break;
                    case 73:
                        params.setFieldType(24577);
                        params.setFormat(24832);
                        StringBuilderUtil.writeEntry(false, TEXT_15391, 0, params);
                        params.a = hexToBytes(TEXT_15231, params.prime.length);
                        params.b = hexToBytes(TEXT_15311, params.prime.length);
                        params.order = hexToBytes(TEXT_15471, 0);
                        params.cofactor = 1;
                        params.gx = hexToBytes(TEXT_15551, params.prime.length);
                        params.gy = hexToBytes(TEXT_15631, params.prime.length);
                        break;
                    case 74:
                        params.setFieldType(24577);
                        params.setFormat(24832);
                        StringBuilderUtil.writeEntry(false, TEXT_15903, 0, params);
                        params.a = hexToBytes(TEXT_15711, params.prime.length);
                        params.b = hexToBytes(TEXT_15807, params.prime.length);
                        params.order = hexToBytes(TEXT_15999, 0);
                        params.cofactor = 1;
                        params.gx = hexToBytes(TEXT_16095, params.prime.length);
                        params.gy = hexToBytes(TEXT_16191, params.prime.length);
                        break;
                    case 75:
                        params.setFieldType(24577);
                        params.setFormat(24832);
                        StringBuilderUtil.writeEntry(false, TEXT_16479, 0, params);
                        params.a = hexToBytes(TEXT_16287, params.prime.length);
                        params.b = hexToBytes(TEXT_16383, params.prime.length);
                        params.order = hexToBytes(TEXT_16575, 0);
                        params.cofactor = 1;
                        params.gx = hexToBytes(TEXT_16671, params.prime.length);
                        params.gy = hexToBytes(TEXT_16767, params.prime.length);
                        break;
                    case 76:
                        params.setFieldType(24577);
                        params.setFormat(24832);
                        StringBuilderUtil.writeEntry(false, TEXT_17119, 0, params);
                        params.a = hexToBytes(TEXT_16863, params.prime.length);
                        params.b = hexToBytes(TEXT_16991, params.prime.length);
                        params.order = hexToBytes(TEXT_17247, 0);
                        params.cofactor = 1;
                        params.gx = hexToBytes(TEXT_17375, params.prime.length);
                        params.gy = hexToBytes(TEXT_17503, params.prime.length);
                        break;
                    case 77:
                        params.setFieldType(24577);
                        params.setFormat(24832);
                        StringBuilderUtil.writeEntry(false, TEXT_17887, 0, params);
                        params.a = hexToBytes(TEXT_17631, params.prime.length);
                        params.b = hexToBytes(TEXT_17759, params.prime.length);
                        params.order = hexToBytes(TEXT_18015, 0);
                        params.cofactor = 1;
                        params.gx = hexToBytes(TEXT_18143, params.prime.length);
                        params.gy = hexToBytes(TEXT_18271, params.prime.length);
                        break;
                    case 78:
                        // Like cases 5 and 6, ids 78 and 79 share one prime text and differ in the
                        // other arrays. Both set a seed, with cofactors 1 and 4.
                        params.setFormat(24832);
                        params.setFieldType(24577);
                        StringBuilderUtil.writeEntry(false, TEXT_129, 0, params);
                        params.a = hexToBytes(TEXT_1255, params.prime.length);
                        params.b = hexToBytes(TEXT_1283, params.prime.length);
                        params.order = hexToBytes(TEXT_1311, 0);
                        params.cofactor = 1;
                        params.gx = hexToBytes(TEXT_1339, params.prime.length);
                        params.gy = hexToBytes(TEXT_1367, params.prime.length);
                        params.seed = hexToBytes(TEXT_1395, 0);
                        break;
                    case 79:
                        params.setFormat(24832);
                        params.setFieldType(24577);
                        StringBuilderUtil.writeEntry(false, TEXT_129, 0, params);
                        params.a = hexToBytes(TEXT_1435, params.prime.length);
                        params.b = hexToBytes(TEXT_1463, params.prime.length);
                        params.order = hexToBytes(TEXT_1491, 0);
                        params.cofactor = 4;
                        params.gx = hexToBytes(TEXT_1519, params.prime.length);
                        params.gy = hexToBytes(TEXT_1547, params.prime.length);
                        params.seed = hexToBytes(TEXT_1575, 0);
                        break;
                    default:
                        // Thrown for ids 33 to 57 and for any id outside 0 to 79, so an
                        // unsupported id never yields an empty set.
                        throw new CodecException(Strings.formatInts(116, 13, 27));
                }
                break;
        }
        // curveId is set to the requested id directly, not through findCurveId, so a later
        // findCurveId call returns it without searching. The static block passes this same id to
        // putEntry as the key.
        params.curveId = curveId;
        return params;
    }
}
