/*
 * Holds a key record's fields (private key, label, two coordinates, curve parameters, key length)
 * along with numeric type and format codes. The codes are turned into names from the static string
 * table, into a default block size and into group checks, and isValid needs both names to be
 * non-empty. addDescriptionLines emits each populated field as an attribute and uses
 * encodeCurveParams to write the curve parameters as a JsonStreamer object. decodeFromString and
 * parseKeyFields read such an object back into a Certificate2. reset, which the constructor calls,
 * returns every field to empty or zero.
 */
package app.text;

import java.util.Vector;

public class EcKeyRecord extends AbstractSessionDescription {
    /**
     * Every formatTriple3 call in this class follows one running pattern: each first argument
     * equals the previous call's first argument plus its second, from 0 here up to 350 with 5 in
     * stripPrefixAndDecode.
     */
    public static final String TYPE_NAME_0 = IntTripleFormatter.formatTriple3(0, 6, 22);
    public static final String TYPE_NAME_1 = IntTripleFormatter.formatTriple3(6, 8, 42);
    public static final String TYPE_NAME_2 = IntTripleFormatter.formatTriple3(14, 12, 104);
    public static final String TYPE_NAME_3 = IntTripleFormatter.formatTriple3(26, 6, 6);
    public static final String TYPE_NAME_4 = IntTripleFormatter.formatTriple3(32, 6, 49);
    public static final String TYPE_NAME_5 = IntTripleFormatter.formatTriple3(38, 6, 31);
    public static final String TYPE_NAME_6 = IntTripleFormatter.formatTriple3(44, 3, 105);
    public static final String TYPE_NAME_7 = IntTripleFormatter.formatTriple3(47, 7, 2);
    public static final String TYPE_NAME_8 = IntTripleFormatter.formatTriple3(54, 14, 22);
    public static final String TYPE_NAME_9 = IntTripleFormatter.formatTriple3(68, 14, 82);
    public static final String TYPE_NAME_10 = IntTripleFormatter.formatTriple3(82, 14, 78);
    public static final String TYPE_NAME_11 = IntTripleFormatter.formatTriple3(96, 9, 64);
    public static final String TYPE_NAME_12 = IntTripleFormatter.formatTriple3(105, 9, 109);
    public static final String TYPE_NAME_13 = IntTripleFormatter.formatTriple3(114, 9, 55);
    public static final String TYPE_NAME_14 = IntTripleFormatter.formatTriple3(123, 18, 74);
    public static final String TYPE_NAME_15 = IntTripleFormatter.formatTriple3(141, 18, 122);
    public static final String TYPE_NAME_16 = IntTripleFormatter.formatTriple3(159, 18, 68);
    /**
     * Names for format codes 0 to 5, returned by getFormatLabel.
     */
    public static final String FORMAT_NAME_0 = IntTripleFormatter.formatTriple3(177, 13, 59);
    public static final String FORMAT_NAME_1 = IntTripleFormatter.formatTriple3(190, 13, 49);
    public static final String FORMAT_NAME_2 = IntTripleFormatter.formatTriple3(203, 13, 76);
    public static final String FORMAT_NAME_3 = IntTripleFormatter.formatTriple3(216, 7, 108);
    public static final String FORMAT_NAME_4 = IntTripleFormatter.formatTriple3(223, 7, 4);
    public static final String FORMAT_NAME_5 = IntTripleFormatter.formatTriple3(230, 7, 66);
    public DataSource privateKey = new DataSource();
    /**
     * Key type code read by getTypeName and the group checks; only codes 0 to 16 have a name.
     */
    public int type = 0;
    /**
     * Format code that selects both getFormatLabel's name and the default block size.
     */
    public int format = 0;
    public ByteSink label = new ByteSink();
    public ByteSink xCoord = new ByteSink();
    public ByteSink yCoord = new ByteSink();
    /**
     * When not empty, addDescriptionLines writes these parameters through encodeCurveParams.
     */
    public Certificate2 params = new Certificate2();
    public int keyLength = 0;
    /**
     * When positive, getBlockSize returns this instead of the size chosen by format.
     */
    public int explicitBlockSize = 0;

    public EcKeyRecord() {
        // A new record therefore starts as type 0 and format 0, with every buffer empty.
        reset();
    }

    public void setPrivateKey(byte[] value) {
        this.privateKey.assign(value);
    }

    public void setLabel(String value) {
        this.label.set(value);
    }

    public void setYCoord(byte[] value) {
        this.yCoord.setBytes(value);
    }

    public void setKeyLength(int value) {
        this.keyLength = value;
    }

    public void setFormat(int value) {
        this.format = value;
    }

    public String getLabel() {
        return this.label.contents();
    }

    public int getFormat() {
        return this.format;
    }

    public int getBlockSize() {
        // A zero or negative explicitBlockSize falls through to the format table.
        if (this.explicitBlockSize > 0) {
            return this.explicitBlockSize;
        }
        // Formats 0 and 5 give 32, 1 gives 48, 2 gives 64 and 4 gives 24, while 3 and every
        // unlisted code share the 16 default. Example: format 7 with explicitBlockSize 0 returns
        // 16.
        int blkSize;
        switch (this.format) {
            case 0:
                blkSize = 32;
                break;
            case 1:
                blkSize = 48;
                break;
            case 2:
                blkSize = 64;
                break;
            case 3:
            default:
                blkSize = 16;
                break;
            case 4:
                blkSize = 24;
                break;
            case 5:
                blkSize = 32;
                break;
        }
        return blkSize;
    }

    /**
     * Unlisted type codes, negative ones included, leave rv empty.
     */
    public String getTypeName() {
        String rv = "";
        switch (this.type) {
            case 0:
                rv = TYPE_NAME_0;
                break;
            case 1:
                rv = TYPE_NAME_1;
                break;
            case 2:
                rv = TYPE_NAME_2;
                break;
            case 3:
                rv = TYPE_NAME_3;
                break;
            case 4:
                rv = TYPE_NAME_4;
                break;
            case 5:
                rv = TYPE_NAME_5;
                break;
            case 6:
                rv = TYPE_NAME_6;
                break;
            case 7:
                rv = TYPE_NAME_7;
                break;
            case 8:
                rv = TYPE_NAME_8;
                break;
            case 9:
                rv = TYPE_NAME_9;
                break;
            case 10:
                rv = TYPE_NAME_10;
                break;
            case 11:
                rv = TYPE_NAME_11;
                break;
            case 12:
                rv = TYPE_NAME_12;
                break;
            case 13:
                rv = TYPE_NAME_13;
                break;
            case 14:
                rv = TYPE_NAME_14;
                break;
            case 15:
                rv = TYPE_NAME_15;
                break;
            case 16:
                rv = TYPE_NAME_16;
                break;
        }
        return rv;
    }

    /**
     * The six group checks split codes 0 to 16 with no overlap: A is 0-2, B 3-5, D 6, C 7-10, E
     * 11-13 and F 14-16. Any other code belongs to no group.
     */
    public boolean isGroupA() {
        int i = this.type;
        return i == 0 || i == 1 || i == 2;
    }

    public boolean isGroupB() {
        int i = this.type;
        return i == 3 || i == 4 || i == 5;
    }

    public boolean isGroupC() {
        int i = this.type;
        return i == 7 || i == 8 || i == 9 || i == 10;
    }

    public boolean isGroupD() {
        return this.type == 6;
    }

    public boolean isGroupE() {
        int i = this.type;
        return i == 11 || i == 12 || i == 13;
    }

    public boolean isGroupF() {
        int i = this.type;
        return i == 14 || i == 15 || i == 16;
    }

    /** A header read back names a known key type and content format. */
    public boolean isValid() {
        // False whenever type is outside 0 to 16 or format is outside 0 to 5, since the lookup for
        // that code then returns the empty string.
        return getTypeName().length() > 0 && getFormatLabel().length() > 0;
    }

    /** The compact five-part form carries no additional authenticated data beside the header. */
    public boolean forbidsAad() {
        return true;
    }

    public boolean allowsEmptyAad() {
        // Returns true whatever the type or format.
        return true;
    }

    /**
     * Formats 0 to 2 count as low and 3 to 5 as high. Any other code is neither, although
     * getBlockSize still gives it 16.
     */
    public boolean isFormatLow() {
        int i = this.format;
        return i == 0 || i == 1 || i == 2;
    }

    public boolean isFormatHigh() {
        int i = this.format;
        return i == 3 || i == 4 || i == 5;
    }

    public String getFormatLabel() {
        String frm = "";
        switch (this.format) {
            case 0:
                frm = FORMAT_NAME_0;
                break;
            case 1:
                frm = FORMAT_NAME_1;
                break;
            case 2:
                frm = FORMAT_NAME_2;
                break;
            case 3:
                frm = FORMAT_NAME_3;
                break;
            case 4:
                frm = FORMAT_NAME_4;
                break;
            case 5:
                frm = FORMAT_NAME_5;
                break;
        }
        return frm;
    }

    public void reset() {
        clearAll();
        this.label.clear();
        this.xCoord.clear();
        this.yCoord.clear();
        this.params.clear();
        this.privateKey.clear();
        this.keyLength = 0;
        this.type = 0;
        this.format = 0;
        this.explicitBlockSize = 0;
    }

    @Override
    public void addDescriptionLines(Vector vLines) {
        ByteSink temp = new ByteSink();
        // The type attribute is added even when an unknown code makes getTypeName return the empty
        // string.
        AbstractSessionDescription.addAttribute(vLines, IntTripleFormatter.formatTriple3(237, 3, 118), getTypeName(), 2);
        String formatName = getFormatLabel();
        if (!ByteUtils.isNullOrEmpty(formatName)) {
            AbstractSessionDescription.addAttribute(vLines, IntTripleFormatter.formatTriple3(240, 3, 39), formatName, 2);
        }
        if (this.label.length() > 0) {
            AbstractSessionDescription.addAttribute(vLines, IntTripleFormatter.formatTriple3(243, 3, 11), this.label.contents(), 2);
        }
        if (!this.params.isEmpty()) {
            temp.clear();
            // encodeCurveParams throws CodedException here when the curve code is unsupported.
            encodeCurveParams(this.params, temp);
            AbstractSessionDescription.addAttribute(vLines, IntTripleFormatter.formatTriple3(246, 3, 125), temp.contents(), 0);
        }
        if (this.xCoord.length() > 0) {
            temp.clear();
            ChallengeHelper.compressBytes(this.xCoord.asBytes(), 0, this.xCoord.length(), temp);
            AbstractSessionDescription.addAttribute(vLines, IntTripleFormatter.formatTriple3(249, 3, 69), temp.contents(), 2);
        }
        if (this.yCoord.length() > 0) {
            temp.clear();
            ChallengeHelper.compressBytes(this.yCoord.asBytes(), 0, this.yCoord.length(), temp);
            AbstractSessionDescription.addAttribute(vLines, IntTripleFormatter.formatTriple3(252, 3, 48), temp.contents(), 2);
        }
        if (this.keyLength > 0) {
            temp.clear();
            temp.appendInt(this.keyLength);
            AbstractSessionDescription.addAttribute(vLines, IntTripleFormatter.formatTriple3(255, 3, 43), temp.contents(), 3);
        }
        if (this.privateKey.length() > 0) {
            temp.clear();
            ChallengeHelper.compressBytes(this.privateKey.toByteArray(), 0, this.privateKey.length(), temp);
            AbstractSessionDescription.addAttribute(vLines, IntTripleFormatter.formatTriple3(258, 3, 49), temp.contents(), 2);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Builds one JsonStreamer object: a first entry holding "EC", then the curve name, then x and
     * y, plus d unless the key is public-only, each byte array run through compressBytes. Only
     * curve codes 0, 1, 2 and 10 have names, and any other code throws CodedException 101 before
     * anything is written. Null coordinates become empty arrays, so each entry is written even
     * without data. The text is appended to buf, so the caller must clear buf beforehand.
     */
    public static void encodeCurveParams(Certificate2 curve, ByteSink buf) {
        int nameOffset = 0;
        int nameLen = 0;
        int nameSeed = 0;
        int curveType = curve.getCurve();
        if (curveType == 0) {
            nameOffset = 261;
            nameLen = 5;
            nameSeed = 89;
        } else if (curveType == 1) {
            nameOffset = 266;
            nameLen = 5;
            nameSeed = 36;
        } else if (curveType == 2) {
            nameOffset = 271;
            nameLen = 5;
            nameSeed = 29;
        } else if (curveType == 10) {
            nameOffset = 276;
            nameLen = 9;
            nameSeed = 46;
        } else {
            throw new CodedException(101, IntTripleFormatter.formatTriple3(285, 17, 52));
        }
        String name = IntTripleFormatter.formatTriple3(nameOffset, nameLen, nameSeed);
        JsonStreamer js = new JsonStreamer(null, new Object());
        js.beginObject();
        js.writeNamedValue(IntTripleFormatter.formatTriple3(302, 3, 127), "EC", 2);
        js.writeNamedValue(IntTripleFormatter.formatTriple3(305, 3, 6), name, 2);
        // nextWork is cleared between coordinates so that each value holds only its own encoding.
        ByteSink nextWork = new ByteSink();
        byte[] bx = ByteUtils.nullToEmptyBytes(curve.keyData.x);
        int bxLen = bx.length;
        ChallengeHelper.compressBytes(bx, 0, bxLen, nextWork);
        String ex = nextWork.contents();
        js.writeToken("x", 4);
        js.writeValue(ex, 2);
        byte[] by = ByteUtils.nullToEmptyBytes(curve.keyData.y);
        int byLen = by.length;
        nextWork.clear();
        ChallengeHelper.compressBytes(by, 0, byLen, nextWork);
        String ey = nextWork.contents();
        js.writeToken("y", 4);
        js.writeValue(ey, 2);
        if (!curve.isPublicOnly()) {
            byte[] bd = ByteUtils.nullToEmptyBytes(curve.keyData.d);
            int bdLen = bd.length;
            nextWork.clear();
            ChallengeHelper.compressBytes(bd, 0, bdLen, nextWork);
            String ed = nextWork.contents();
            js.writeToken("d", 4);
            js.writeValue(ed, 2);
        }
        js.endObject();
        buf.append(js.getBuffered());
    }

    /**
     * Configures the streamer before parseKeyFields walks its entries: mode 3, sz as its source
     * text, name validation on, and "$" appended after parsing.
     */
    public static void decodeFromString(String sz, Certificate2 cert) {
        JsonStreamer js = new JsonStreamer(null, new Object());
        js.setMode(3);
        js.sourceText = sz;
        js.setValidateNames(true);
        js.parse();
        js.appendRaw("$");
        parseKeyFields(js, cert);
    }

    public static void parseKeyFields(JsonStreamer js, Certificate2 cert) {
        ByteSink nextWork = new ByteSink();
        nextWork.set(js.getText());
        ByteSink decBuf = new ByteSink();
        ByteSink narrow = new ByteSink();
        ByteSink value = new ByteSink();
        ByteSink text = new ByteSink();
        narrow.set(IntTripleFormatter.formatTriple3(308, 3, 37));
        boolean remaining = js.hasEntry(narrow.contents());
        // attrCount is raised before each key is built. After the fixed first key, the probes
        // therefore use indices 2, 3 and so on, until hasEntry returns false.
        int attrCount = 1;
        while (remaining) {
            attrCount++;
            value.set(js.getLastValue());
            text.set(js.getErrorText());
            // value is compared with field names and text with field contents.
            if (value.equals(IntTripleFormatter.formatTriple3(311, 3, 62))) {
                // An entry of this name whose content is not "EC" ends the loop early, and fields
                // read before it stay set in cert.
                if (!text.equals("EC")) {
                    break;
                }
            } else if (value.equals(IntTripleFormatter.formatTriple3(314, 3, 43))) {
                // Curve names map to codes 0, 1, 2 and 10; an unmatched name leaves cert's curve
                // as it was.
                if (text.equals(IntTripleFormatter.formatTriple3(317, 5, 60))) {
                    cert.setCurve(0);
                } else if (text.equals(IntTripleFormatter.formatTriple3(322, 5, 68))) {
                    cert.setCurve(1);
                } else if (text.equals(IntTripleFormatter.formatTriple3(327, 5, 71))) {
                    cert.setCurve(2);
                } else if (text.equals(IntTripleFormatter.formatTriple3(332, 9, 14))) {
                    cert.setCurve(10);
                }
            } else if (value.equals("x")) {
                decBuf.clear();
                // decBuf is cleared before each conversion, and copyRange copies only
                // decBuf.length() bytes, so each coordinate array has exactly the converted size.
                ChallengeHelper.writeStringBytes(text.contents(), decBuf);
                byte[] bx = decBuf.asBytes();
                int bxLen = decBuf.length();
                cert.keyData.x = ByteUtils.copyRange(bx, 0, bxLen);
            } else if (value.equals("y")) {
                decBuf.clear();
                ChallengeHelper.writeStringBytes(text.contents(), decBuf);
                byte[] by = decBuf.asBytes();
                int byLen = decBuf.length();
                cert.keyData.y = ByteUtils.copyRange(by, 0, byLen);
            } else if (value.equals("d")) {
                decBuf.clear();
                ChallengeHelper.writeStringBytes(text.contents(), decBuf);
                byte[] bd = decBuf.asBytes();
                int bdLen = decBuf.length();
                cert.keyData.d = ByteUtils.copyRange(bd, 0, bdLen);
            }
            narrow.set(IntTripleFormatter.formatTriple3(341, 4, 102));
            narrow.appendInt(attrCount);
            narrow.appendChar(']');
            remaining = js.hasEntry(narrow.contents());
        }
        // Appends back the streamer text captured on entry, then wipes the two buffers that held
        // field contents.
        js.appendRaw(nextWork.contents());
        text.wipe();
        decBuf.wipe();
    }

    /**
     * When dest starts with either prefix, everything from index 5 on is converted into dest by
     * writeStringBytes. Otherwise dest holds source as given.
     */
    public static void stripPrefixAndDecode(String source, ByteSink dest) {
        dest.set(source);
        if (dest.startsWith(IntTripleFormatter.formatTriple3(345, 5, 32)) || dest.startsWith(IntTripleFormatter.formatTriple3(350, 5, 51))) {
            ByteSink nextWork = new ByteSink();
            nextWork.set(dest.substringFrom(5));
            dest.clear();
            ChallengeHelper.writeStringBytes(nextWork.contents(), dest);
        }
    }
}
