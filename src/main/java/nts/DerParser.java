/*
 * Reads and writes ASN.1 BER/DER encodings. One object holds both a read cursor over an input
 * array and an output buffer. Reading goes through readHeader, which decodes a one-byte tag and a
 * short, long or indefinite length into tag, length and indefinite; readContent, skipElements,
 * readInt, readOidArcs and hasNext build on it and advance pos up to end. A separate bounds path,
 * parseHeader and parseHeaderAt, returns element limits in one-slot arrays and backs
 * decodeChildren, which splits a constructed element into child parsers. Writing appends to out;
 * startIndefinite pushes an element's start offset on stack, and endConstructed must close
 * elements innermost first, either appending an end-of-contents marker or patching in the real
 * length.
 */
package nts;

import app.text.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public class DerParser {

    /**
     * Input being read; the constructors and unwrap replace it, and the read methods only copy
     * from it.
     */
    public byte[] data = Flags.EMPTY_BYTES;
    /**
     * Read cursor into data, advanced by readByte and by the content copies in readContent,
     * skipElements and the indefinite path.
     */
    public int pos = 0;
    /**
     * Absolute offset of element number anchorIndex, cached by skipElements so that a later call
     * for the same or a higher index resumes here instead of rescanning from offset 0.
     */
    public int anchor = 0;
    /**
     * Index of the element that starts at anchor; index 0 pairs with offset 0.
     */
    public int anchorIndex = 0;
    /**
     * Exclusive limit for reads; readByte throws code 447 at or past it.
     */
    public int end = 0;
    /**
     * Tag byte of the last header read or parsed; decodeChildren also sets it on each child.
     */
    public int tag  = 0;
    /**
     * Content length from the last header read; left unchanged when that header is indefinite or
     * end-of-contents.
     */
    public int length = 0;
    /**
     * True when the last header had the 0x80 length byte, so the content runs until an
     * end-of-contents marker.
     */
    public boolean indefinite = false;
    /**
     * Copied from the parent's indefinite flag by the three-argument constructor; hasNext then
     * skips its bounds check, and readContent steps over the two-byte marker after the nested
     * values.
     */
    public boolean parentIndefinite = false;

    /**
     * Set by readHeader when the tag byte and the first length byte are each 0 or 0x20, i.e. an
     * end-of-contents marker; hasNext reports no further element then.
     */
    public boolean endOfContents = false;

    /**
     * Linear search over the children built by decodeChildren; returns the first match, or null,
     * which is also the result when decodeChildren was never called because childCount is 0 then.
     */
    public DerParser childWithTag(final int tag){
        for(int i = 0; i < childCount(); i++){
            if(getChild(i).tag == tag){
                return getChild(i);
            }
        }
        return null;
    }

    /**
     * Splits the text on every run of non-digit characters and parses each digit run as one arc,
     * so "1.2.840" gives {1, 2, 840} and "1..2" gives {1, 2}. The scratch buffer holds 255 arcs;
     * each run is parsed as a long and narrowed to int, and Long.parseLong throws for a run beyond
     * the long range.
     */
    public static int[] parseArcs(final String oid){
        final int[] tmp = new int[255];
        int index = 0;
        final int len = oid.length();
        int start = 0;

        while(start < len){
            while(start < len && !Character.isDigit(oid.charAt(start))){
                start++;
            }

            int end = start;

            while(end < len && Character.isDigit(oid.charAt(end))){
                end++;
            }

            // Equal only when separators ran to the end of the string, so nothing is added.
            if(start != end){
                final long l = Long.parseLong(oid.substring(start, end));
                tmp[index++] = (int)l;
                start = end;
            } else {
                start = end;
            }
        }

        // Trims the scratch buffer to the arcs actually found.
        final int[] result = new int[index];
        System.arraycopy(tmp, 0, result, 0, index);
        return result;
    }

    /**
     * Nonzero tag used to wrap this parser's output: writeChild and toEncoded emit it as a header
     * before out's bytes, while 0 means the bytes are appended unwrapped.
     */
    public int tagOverride = 0;
    /**
     * Output buffer; only the no-argument constructor and reset create one, so parsers built over
     * input data have none.
     */
    public ByteArrayOutputStream out = null;
    /**
     * Set only by the three-argument constructor; readContent copies the nested cursor back into
     * it.
     */
    public DerParser parent = null;
    /**
     * When false, toEncoded writes the tagOverride header in indefinite form even without a nested
     * offset.
     */
    public boolean definiteLength = true;
    /**
     * Becomes positive once writeEncoded appends a chunk that carries an offset, which switches
     * toEncoded to the indefinite form.
     */
    public int headerOffset = 0;
    /**
     * Start offsets in out of the elements opened by startIndefinite, the most recent last; each
     * endConstructed call pops one.
     */
    public Vector stack = new Vector();
    /**
     * Null until decodeChildren runs on a constructed element.
     */
    public Vector children = null;

    public DerParser(){
        out = new ByteArrayOutputStream();
    }

    /**
     * Builds the whole tree depth first: each level splits itself into children, then each child
     * repeats this on its own copied bytes. A primitive element gets no children, which ends the
     * recursion.
     */
    public void decodeRecursively(){
        decodeChildren();

        for(int i = 0; i < childCount(); i++){
            getChild(i).decodeRecursively();
        }
    }

    /**
     * Writes a definite header with the array's length, then the bytes unchanged; the tag is
     * written as a single byte.
     */
    public void writeTagBytes(byte[] bytes, int tag) {
        if(bytes != null) {
            try {
                writeHeader(this.out, tag, bytes.length);
                this.out.write(bytes);
            } catch (IOException e) {
                throw new DerException(e);
            }
        } else {
            throw new DerException(445, StringTable.get(328, 15, 103));
        }
    }

    /**
     * Skips to element i of this level and wraps a copy of its content in a new parser whose
     * tagOverride is that element's tag, so writeChild on it rewraps the content with the same
     * tag.
     */
    public DerParser getSubElement(int i){
        skipElements(i);
        final byte[] content = readContent();
        return new DerParser(content, tag);
    }

    /**
     * Closes the most recently opened element with its real definite length.
     */
    public void finishConstructed() {

        endConstructed(false);
    }

    /**
     * Returns BIT STRING content without its leading unused-bit count, which must be 0 to 7; the
     * count itself is dropped. Content 03 A0 gives {A0}, and content 00 alone gives an empty
     * array.
     */
    public byte[] readBitString() {
        final byte[] content = readContent();
        // length is tested first, so content[0] is not read from an empty definite value.
        if(this.length == 0 || content[0] > 7) {
            throw new DerException(446, StringTable.get(116, 15, 101));
        }

        if(content.length == 1) {
            return Flags.EMPTY_BYTES;
        }

        // the first byte holds the count of unused bits
        final int size = content.length - 1;
        final byte[] bits = new byte[size];
        System.arraycopy(content, 1, bits, 0, size);
        return bits;
    }

    /**
     * Decodes OBJECT IDENTIFIER content into arcs; each subidentifier is base 128, with the high
     * bit set on every byte but its last. Slot 0 is reserved, and the first decoded value, which
     * packs two arcs, is split into slots 0 and 1: content 2A 86 48 decodes to 42 and 840, giving
     * {1, 2, 840}. The tag is not checked.
     */
    public int[] readOidArcs() {
        final int[] arcs = new int[255];
        this.readHeader();
        int remaining = this.length;
        // Empty content yields the single arc 0 rather than two arcs.
        if(remaining == 0) {
            return new int[]{0};
        }

        // Starts at 1 to keep slot 0 free for the split of the first value.
        int count = 1;

        while(remaining > 0) {
            int value = 0;

            while(true) {
                final int b = this.readByte();
                // If any of the top seven bits is set, the next seven-bit shift would lose bits,
                // so the value is rejected before it overflows the int.
                if((0xfe000000 & value) != 0) {
                    throw new DerException(446, StringTable.get(131, 39, 54));
                }

                // -129 is ~0x80, which drops the continuation bit and keeps the seven data bits.
                value = (value << 7) + (b & -129);
                --remaining;

                if((b & 128) == 0) {
                    // The 255 slots hold slot 0 plus at most 254 decoded values.
                    if(count == 255) {
                        throw new DerException(446, StringTable.get(170, 32, 111) + "255" + StringTable.get(202, 19, 12));
                    }

                    arcs[count++] = value;
                    break;
                }
            }
        }

        final int[] result = new int[count];
        System.arraycopy(arcs, 0, result, 0, count);
        // the first two arcs are packed into one value
        final int first = result[1];
        result[0] = first / 40;
        result[1] = first % 40;
        return result;
    }

    /**
     * Reads one tag byte and the length octets at pos, rejecting the high-tag-number form (low
     * five bits all 1). A short length is taken as it is; 0x80 sets indefinite and returns with
     * length untouched; 0x81 to 0x84 read that many big-endian bytes, so 82 01 2C gives 300.
     */
    public void readHeader(){
        tag = readByte();

        if((tag & 0x1f) == 0x1f){
            throw new DerException(305, StringTable.get(252, 20, 76));
        }

        int first = this.readByte();
        // -33 is ~0x20, so 00 00 and the same bytes with bit 0x20 set both count as
        // end-of-contents, and no length is read for them.
        this.endOfContents = (-33 & this.tag) == 0 && (-33 & first) == 0;
        if(!this.endOfContents) {
            if((first & 128) > 0) {
                final byte count = (byte)(first & -129);
                if ((this.indefinite = count == 0)) {
                    return;
                }

                // More than four length bytes could not fit in an int.
                if(count > 4) {
                    throw new DerException(446, StringTable.get(272, 15, 62));
                }

                this.length = 0;

                for(int i = 0; i < count; ++i) {
                    this.length = this.length << 8 | this.readByte();
                }
            } else {
                this.indefinite = false;
                this.length = first;
            }

            // Four length bytes with the top bit set wrap to a negative int.
            if(this.length < 0) {
                throw new DerException(446, StringTable.get(287, 15, 30));
            }
        }
    }

    /**
     * Reads the next element and returns its content bytes. A definite length is copied directly
     * and pos moves past it. For an indefinite length, the content of each nested value is read in
     * turn and the pieces are concatenated, which joins the segments of a constructed string into
     * one array.
     */
    public byte[] readContent()
    {
        readHeader();
        if(!indefinite)
        {
            // Compared against data.length rather than end, and reported with code 447 as
            // truncated input.
            if(length > data.length - pos)
            {
                throw new DerException(447, StringTable.get(73, 13, 1));
            }

            byte[] b = new byte[length];
            System.arraycopy(data, pos, b, 0, length);
            pos += length;
            return b;
        }
        if((tag | 0x20) != 0){
            // indefinite length: concatenate the nested values up to the end-of-contents marker
            pos -= 2;
            readHeader();
            // The child shares data and starts at the first nested value; its end stays at
            // data.length, so the loop stops when hasNext meets the end-of-contents marker.
            DerParser parser = new DerParser(data, tag, this);
            parser.pos = pos;
            if(!indefinite){
                parser.end = pos + length;
            }
            ByteArrayBuilder b = new ByteArrayBuilder();
            // A nested readContent can recurse for deeper indefinite values, and each such level
            // copies its cursor back into this child through parent.
            while(!parser.isAtEnd()){
                b.appendBytes(parser.readContent());
            }
            if(!parser.isAtEnd()){
                throw new DerException(446, StringTable.get(58, 15, 61));
            }

            // Steps over the 00 00 marker that ended the loop.
            if(parser.parentIndefinite) {
                parser.pos += 2;
            }

            // Hands the cursor back so the caller continues after the marker.
            if(parser.parent != null){
                parser.parent.pos = parser.pos;
            }
            return b.toByteArray();
        }
        throw new DerException(446, StringTable.get(86, 15, 114));

    }

    public void endDefiniteLength(){
        endConstructed(false);
    }

    /**
     * Like getSubElement, but takes the element at the cursor without skipping.
     */
    public DerParser readNested() {

        final byte[] content = this.readContent();
        return new DerParser(content, this.tag);
    }
    
    /**
     * Returns the content of element index of this level; skipElements counts elements from offset
     * 0 or from its cached anchor.
     */
    public byte[] getContentAt(final int index){
        skipElements(index);
        return readContent();
    }

    /**
     * Replaces the input with the content of the element at pos, so later reads walk its inner
     * elements from offset 0. The length must be definite; the anchor is cleared because it
     * pointed into the old array.
     */
    public void unwrap(){
        readHeader();
        if(length > data.length - pos){
            throw new DerException(447, StringTable.get(0, 13, 9));
        }

        byte[] b = new byte[length];
        System.arraycopy(data, pos, b, 0, length);
        data = b;
        end = length;
        anchorIndex = anchor = pos = 0;
    }

    /**
     * 48 is 0x30, the constructed SEQUENCE tag, so writeChild and toEncoded wrap this parser's
     * output as a SEQUENCE.
     */
    public void setSequenceTag(){
        tagOverride = 48;
    }

    /**
     * Valid only after decodeChildren, because children is null before then.
     */
    public DerParser getChild(int i){
        return (DerParser)children.get(i);
    }

    /**
     * Parses the element from pos to end, which must fill that span exactly, and records its tag.
     * For a constructed tag (bit 0x20), each element in the value is copied with its header into a
     * child parser of its own, and the child's tag is set from that header; a primitive element
     * gets no children list. The one-slot arrays receive the results from parseHeaderAt.
     */
    public void decodeChildren(){
        final int[] tag = {0};
        final int[] valueStart = {0};
        final int[] valueEnd = {0};
        final int[] headerStart = {0};
        final int[] elementEnd = {0};
        if(!parseHeaderAt(pos, end, tag, valueStart, valueEnd, headerStart, elementEnd)){
            throw new DerException(446, StringTable.get(424, 13, 32));
        }

        // Rejects trailing bytes after the element.
        if(elementEnd[0] != end){
            throw new DerException(446, StringTable.get(437, 14, 0));
        }

        this.tag = tag[0];
        if((tag[0] & 0x20) == 0x20){
            children = new Vector();
            int p = valueStart[0];
            int last = valueEnd[0];
            // Children are taken back to back from valueStart to valueEnd, and a child whose
            // header fails inside that range aborts the whole decode.
            while(p < last) {
                if(!parseHeaderAt(p, last, tag,valueStart, valueEnd, headerStart, elementEnd)){
                    throw new DerException(446, StringTable.get(451, 13, 102));
                }

                final byte[] chunk = ByteUtils.copyRange(data, headerStart[0], elementEnd[0] - headerStart[0]);

                final DerParser parser = new DerParser(chunk);
                parser.tag = tag[0];
                children.add(parser);

                p = elementEnd[0];
            }
        }
    }

    /**
     * Tag 4 is OCTET STRING.
     */
    public void writeOctetString(byte[] bytes) {
        writeTagBytes(bytes, 4);
    }

    /**
     * bits must already begin with its unused-bit count of 0 to 7 and is written unchanged; null,
     * empty or a larger first byte throws code 445.
     */
    public void writeBitString(byte[] bits, int tag) {
        if(bits == null || bits.length == 0 || bits[0] > 0x7) {
            throw new DerException(445, StringTable.get(373, 15, 88));
        } else {
            writeTagBytes(bits, tag);
        }
    }

    /**
     * Opens a SEQUENCE (0x30) with a placeholder length; endConstructed closes it.
     */
    public void startSequence() {
        this.startIndefinite(48);
    }

    /**
     * Writes one tag byte and a definite length: below 128 as one byte, otherwise 0x80 plus the
     * count of significant bytes, then those bytes big-endian. For 300 the loop finds count 2 and
     * writes 82 01 2C.
     */
    public static void writeHeader(ByteArrayOutputStream stream, int tag, int length) {
        stream.write(tag);
        if(length < 128){
            stream.write(length);
        } else {
            int count = 0;
            int i;
            for(i = 0; i < 4; ++i)
                if(length >>> i * 8 != 0)
                    count = i + 1;

            stream.write(count | 128);

            for(i = count; i > 0; --i) {
                stream.write(length >>> i * 8 - 8 & 255);
            }
        }
    }

    /**
     * Tag 2 is INTEGER.
     */
    public void writeInteger(int v) {
        writeInteger(v, 2);
    }

    /**
     * Writes v as the shortest big-endian two's-complement value of at least one byte. Each round
     * tests the top nine bits: when they are all 0 or all 1, the top byte only repeats the sign of
     * the next, so it is dropped by shifting left and decrementing j. For 128 this stops at j = 2
     * with bytes 00 80; for -1 it stops at j = 1 with FF.
     */
    public void writeInteger(int v, int tag) {
        int j = 4;

        // drop leading bytes that only repeat the sign
        while(true) {
            final int top = v & ~0x7fffff;
            if(top != 0 && top != 0xff800000 || j <= 1) {
                writeHeader(out, tag, j);
                while(j > 0) {
                    // Emits the current top byte, then shifts the next byte into place.
                    out.write((byte) ((v & 0xff000000) >>> 24));
                    v <<= 8;
                    j--;
                }

                return;
            }
            j--;
            v <<= 8;
        }
    }

    /**
     * Static form of the bounds computation over any array; it returns false instead of throwing
     * for more than four length bytes or a negative length. Results come back in slot 0 of
     * headerStart, valueStart, valueEnd and elementEnd, with elementEnd past any end-of-contents
     * marker. A false result can leave some slots already written.
     */
    public static boolean parseHeader(byte[] b, int pos, int end, int[] type, int[] valueStart, int[] valueEnd, int[] headerStart, int[] elementEnd){
        int p = pos;

        headerStart[0] = p;
        // Fewer than two bytes cannot hold a tag and a length.
        if(p < 0 || end - p < 2){
            return false;
        }
        int tag = b[p++] & 0xff;

        type[0] = tag;

        int len = b[p++] & 0xff;

        // The marker 00 00 is a complete two-byte element with an empty value.
        if(tag == 0 && len == 0){
            valueStart[0] = p;
            valueEnd[0]   = p;
            elementEnd[0] = p;
            return true;
        }

        boolean indefinite = false;
        if((len & 0x80) > 0){
            byte nBytes = (byte)(len & ~0x80);
            if(nBytes > 4){
                return false;
            } else if(nBytes == 0){
                indefinite = true;
                len = 0;
            } else {
                len = 0;
                for(int i = 0; i < nBytes; i++)
                {
                    if(p >= end){
                        return false;
                    }
                    int bt = b[p++] & 0xff;
                    len = (len << 8) | bt;
                }
            }
        }

        // The length must fit in what remains before end.
        if (len < 0 || len > end - p){
            return false;
        }

        valueStart[0] = p;

        // For a constructed indefinite value, the nested elements are bounded one by one until one
        // is a two-byte element with tag 0, and valueEnd is set to that element's start. For 30 80
        // 02 01 05 00 00, the nested 02 01 05 ends at 5 and the marker spans 5 to 7, so valueEnd
        // is 5 and elementEnd is 7.
        if(indefinite) {
            if((type[0] & 0x20) == 0x20){
                int[] newType = {0};
                int[] newStart = {0};
                int[] newVE = {0};
                int[] newHS = {0};
                int[] newEE = {0};
                while(p < end && parseHeader(b, p, end, newType, newStart, newVE, newHS, newEE)){
                    if(newType[0] == 0){
                        int newLen = newEE[0] - newHS[0];
                        if(newLen == 2){
                            valueEnd[0]   = newEE[0] - 2;
                            elementEnd[0] = newEE[0];
                            return true;
                        }
                    }
                    p = newEE[0];
                }
            } else {
                // search for double zero
                while((p < end - 1)){
                    byte a = b[p];
                    byte c = b[p + 1];
                    // Each of the two bytes may be 0 or 0x20, as in readHeader's marker test, and
                    // the first such pair is taken as the end.
                    if((a & ~0x20) == 0 && (c & ~0x20) == 0){
                        valueEnd[0] = p;
                        elementEnd[0] = p + 2;
                        return true;
                    }
                    p++;
                }
            }
            // No marker before end means the element is incomplete.
            return false;
        }

        if(p + len <= end){
            valueEnd[0]   = p + len;
            elementEnd[0] = p + len;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same bounds computation as parseHeader, but over this parser's data; more than four length
     * bytes or a negative length throw code 446 instead of returning false, while truncation still
     * returns false.
     */
    public final boolean parseHeaderAt(int pos, int end, int[] type, int[] valueStart, int[] valueEnd, int[] headerStart, int[] elementEnd){
        int p = pos;

        headerStart[0] = p;
        if(p < 0 || end - p < 2){
            return false;
        }
        int tag = data[p++] & 0xff;

        type[0] = tag;

        int len = data[p++] & 0xff;

        if(tag == 0 && len == 0){
            valueStart[0] = p;
            valueEnd[0]   = p;
            elementEnd[0] = p;
            return true;
        }

        boolean indefinite = false;
        if((len & 0x80) > 0){
            byte nBytes = (byte)(len & ~0x80);
            if(nBytes > 4){
                throw new DerException(446, StringTable.get(464, 15, 79));
            } else if(nBytes == 0){
                indefinite = true;
                len = 0;
            } else {
                len = 0;
                for(int i = 0; i < nBytes; i++)
                {
                    if(p >= end){
                        return false;
                    }
                    int b = data[p++] & 0xff;
                    len = (len << 8) | b;
                }
            }
        }

        if (len < 0){
            throw new DerException(446, StringTable.get(479, 15, 12));
        }

        if (len > end - p){
            return false;
        }

        valueStart[0] = p;

        if(indefinite) {
            if((type[0] & 0x20) == 0x20){
                int[] newType = {0};
                int[] newStart = {0};
                int[] newVE = {0};
                int[] newHS = {0};
                int[] newEE = {0};
                // Nested calls may throw as well, so a malformed nested element ends the scan with
                // an exception rather than false.
                while(p < end && parseHeaderAt(p, end, newType, newStart, newVE, newHS, newEE)){
                    if(newType[0] == 0){
                        int newLen = newEE[0] - newHS[0];
                        if(newLen == 2){
                            valueEnd[0]   = newEE[0] - 2;
                            elementEnd[0] = newEE[0];
                            return true;
                        }
                    }
                    p = newEE[0];
                }
            } else {
                // search for double zero
                while((p < end - 1)){
                    byte a = data[p];
                    byte b = data[p + 1];
                    if((a & ~0x20) == 0 && (b & ~0x20) == 0){
                        valueEnd[0] = p;
                        elementEnd[0] = p + 2;
                        return true;
                    }
                    p++;
                }
            }
            return false;
        }

        if(p + len <= end){
            valueEnd[0]   = p + len;
            elementEnd[0] = p + len;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports whether b starts with one complete element that parseHeader can bound. With
     * allowExtra false the element must end exactly at b.length; with it true, bytes after the
     * element are accepted. headerStart is 0 here because parsing begins at offset 0.
     */
    public static boolean checkWellFormed(byte b[], boolean allowExtra){
        final int pos = 0;
        final int end = b.length;
        final int[] type = {0};
        final int[] valueStart = {0};
        final int[] valueEnd = {0};
        final int[] headerStart = {0};
        final int[] elementEnd = {0};
        if(!parseHeader(b, pos, end, type, valueStart, valueEnd, headerStart, elementEnd)){
            return false;
        }

        if(allowExtra){
            if(headerStart[0] != 0 || elementEnd[0] > end){
                return false;
            }
        } else {
            if(headerStart[0] != 0 || elementEnd[0] != end){
                return false;
            }
        }
        return true;
    }

    /**
     * Strict form: exactly one element and nothing after it.
     */
    public static boolean isWellFormed(byte[] b){
        return checkWellFormed(b, false);
    }

    /**
     * Tag 6 is OBJECT IDENTIFIER; the arcs are the digit runs of oid.
     */
    public void writeObjectId(final String oid) {
        writeOidArcs(parseArcs(oid), 6);
    }

    /**
     * Produces the same bytes as writeObjectId.
     */
    public void writeOidString(final String oid) {
        writeOidArcs(parseArcs(oid), 6);
    }

    /**
     * Negation of hasNext, so it shares hasNext's peek-and-restore behaviour.
     */
    public boolean isAtEnd() {
        return !this.hasNext();
    }

    /**
     * The encoded output, wrapped in tagOverride when one is set.
     */
    public byte[] getEncodedBytes() {
        EncodedChunk chunk = this.toEncoded();
        return chunk.data;
    }

    /**
     * Appends a finished child: with a nonzero tagOverride, the child's output is wrapped in a
     * definite header with that tag; otherwise its raw bytes are copied. Unlike toEncoded, this
     * ignores the child's headerOffset.
     */
    public void writeChild(final DerParser derParser) {
        try {
            int childTag = derParser.tagOverride;
            if(childTag != 0) {
                writeHeader(this.out, childTag, derParser.out.size());
            }

            this.out.write(derParser.out.toByteArray());

        } catch (IOException e) {
            throw new DerException(e);
        }
    }

    /**
     * Appends a chunk from toEncoded. A positive offset is rebased onto this buffer, so offset 3
     * appended at size 10 gives headerOffset 13, and that later makes toEncoded on this parser use
     * the indefinite form.
     */
    public void writeEncoded(EncodedChunk result) {
        if(result.offset > 0) {
            headerOffset = this.out.size() + result.offset;
        }

        try {
            this.out.write(result.data);
        } catch (IOException e) {
            throw new DerException(e);
        }
    }

    /**
     * Closes the innermost element opened by startIndefinite. With endBytes, the 0x80 length stays
     * and two zero bytes mark the end. Otherwise the placeholder is patched to the real definite
     * length, and when long form is needed the extra length bytes are inserted after it, shifting
     * the content right. Offsets still on the stack lie before the patched one, so they stay valid
     * as long as elements close innermost first.
     */
    public void endConstructed(boolean endBytes) {
        if(stack.size() <= 0) {
            throw new DerException(445, StringTable.get(494, 19, 93));
        } else {
            final int start = ((Integer)stack.lastElement()).intValue();
            stack.removeElementAt(stack.size() - 1);
            if (endBytes) {
                try {
                    this.out.write(new byte[]{0, 0});
                } catch (Exception e) {
                    throw new DerException(e);
                }
            } else {
                // replace the placeholder length written by startIndefinite
                final int contentStart = start + 1 + 1;
                int size = this.out.size() - contentStart;
                byte[] encoded = this.out.toByteArray();
                int count;
                // Example: 200 content bytes give count 1, so the placeholder becomes 81 and C8 is
                // inserted after it; 70000 gives 83 01 11 70.
                if(size < 128) {
                    encoded[contentStart - 1] = (byte)size;
                } else {
                    count = 0;

                    final byte[] lengthBytes;
                    for(lengthBytes = new byte[4]; size > 0; ++count) {
                        lengthBytes[3 - count] = (byte)(size & 255);
                        size >>= 8;
                    }

                    encoded[contentStart - 1] = (byte)(count | 128);
                    final byte[] widened = new byte[encoded.length + count];
                    System.arraycopy(encoded, 0, widened, 0, contentStart);
                    System.arraycopy(lengthBytes, 4 - count, widened, contentStart, count);
                    System.arraycopy(encoded, contentStart, widened, contentStart + count, encoded.length - contentStart);
                    encoded = widened;
                }

                // out cannot be edited in place, so it is emptied and refilled with the patched
                // copy.
                this.out.reset();

                try {
                    this.out.write(encoded);
                } catch (Exception e) {
                    throw new DerException(e);
                }
            }
        }
    }

    /**
     * Appends bytes unchanged, with no header.
     */
    public void writeRaw(byte[] raw){
        try{
            out.write(raw);
        } catch(IOException ioe){
            throw new DerException(ioe);
        }
    }

    /** The element files' name for writeEncoded. */
    public void writeRaw(EncodedChunk chunk){
        writeEncoded(chunk);
    }

    /**
     * Writes bytes as a non-negative big-endian value under tag, and null throws code 445. With
     * tag 2, {80} is written as 02 02 00 80 and {7F} as 02 01 7F.
     */
    public void writeBytesTagged(byte[] bytes, int tag){
        if(bytes == null){
            throw new DerException(445, StringTable.get(343, 15, 95));
        }

        // a leading zero keeps a set high bit from being read as a sign
        int pad = 1;
        // An empty array is never padded, so it is written as 02 00.
        if(bytes.length == 0 || (bytes[0] & 0xff) < 128){
            pad = 0;
        }

        try{
            writeHeader(out, tag, bytes.length + pad);
            if(pad != 0){
                out.write(0);
            }
            out.write(bytes);
        } catch(IOException ioe){
            throw new DerException(ioe);
        }
    }

    /**
     * Read-only parser over the whole of data from offset 0; tagOverride is kept so the parser can
     * be rewrapped, and no output buffer is created.
     */
    public DerParser(byte[] data, int tagOverride){
        this.data = data;
        end = data.length;
        this.tagOverride = tagOverride;
    }

    /**
     * Reads a value of any tag into an int. Content longer than four bytes is accepted only when
     * the extra leading bytes are zero. The result starts at -1 or 0 by the sign bit of the next
     * byte, and each byte is then shifted in, so FF 7F gives -129 and 00 80 gives 128.
     */
    public int readInt(){
        readHeader();
        final int len = length;
        if(len > 4){
            for(int i = 0; i < len - 4; i++){
                final int z = readByte();
                if(z != 0){
                    throw new DerException(446, StringTable.get(13, 15, 17));
                }
            }
        }

        // The sign byte is peeked without advancing, so at least one byte must remain.
        if(pos >= end){
            throw new DerException(447, StringTable.get(302, 13, 80));
        }

        int result = ((data[pos] & 0xff) & 0x80) != 0 ? -1 : 0;
        final int remaining = Math.min(length, 4);
        for(int i = 0; i < remaining; i++){
            final int b = readByte();
            result = (result << 8) | b;
        }

        return result;
    }

    /**
     * Child parser used by readContent for indefinite values; it records whether the parent's
     * header was indefinite and which parser gets the cursor back.
     */
    public DerParser(byte[] data, int tagOverride, final DerParser parent){
        this.data = data;
        this.tagOverride = tagOverride;
        this.parentIndefinite = parent.indefinite;
        end = data.length;
        this.parent = parent;
    }

    /**
     * Peeks at the next header, then restores pos, length and tag, so nothing is consumed;
     * indefinite and endOfContents keep the peeked values. Running out of bytes (code 447) gives
     * false, and any other decoding error is rethrown. With parentIndefinite false, an element
     * counts only if its content ends inside data.
     */
    public boolean hasNext() {
        final int savedPos = this.pos;
        final int savedLength = this.length;
        final int savedTag = this.tag;
        boolean more = false;

        try {
            if(this.pos < this.end) {
                this.readHeader();
                if(!this.endOfContents && (this.parentIndefinite || this.pos + this.length - 1 < this.data.length)) {
                    more = true;
                }
            }
        } catch (DerException e) {
            if (e.code != 447) {
                throw e;
            }

            more = false;
        }

        this.pos = savedPos;
        this.length = savedLength;
        this.tag = savedTag;
        return more;
    }

    /**
     * 0 before decodeChildren and for primitive elements.
     */
    public int childCount() {
        Vector list = children;
        return list == null ? 0 : list.size();
    }

    /**
     * Returns the next byte as a value from 0 to 255.
     */
    public int readByte() {
        if(this.pos < this.end) {
            final byte[] bytes = this.data;
            int index = this.pos++;
            return bytes[index] & 255;
        } else {
            throw new DerException(447, StringTable.get(315, 13, 91));
        }
    }

    /**
     * Records where the element starts and writes its tag followed by 0x80 (-128), which
     * endConstructed either keeps as the indefinite form or replaces with the real length. Calls
     * may nest, and each needs a matching endConstructed.
     */
    public void startIndefinite(final int tag) {
        int start = this.out.size();
        this.stack.add(Integer.valueOf(start));

        try {
            this.out.write(new byte[]{(byte)tag, -128});
        } catch (Exception e) {
            throw new DerException(e);
        }
    }

    /**
     * Encodes arcs as OBJECT IDENTIFIER content and writes it under a definite header. The first
     * byte packs arcs[0] * 40 + arcs[1], written as its low eight bits; an array with fewer than
     * two arcs writes a single 0 and nothing more.
     */
    public final void writeOidArcs(final int[] arcs, final int tag) {
        final int count = arcs.length;
        final ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        int index = 2;
        if(count < 2) {
            encoded.write(0);
            index = 1;
        } else {
            // the first two arcs share one value
            encoded.write(arcs[0] * 40 + arcs[1]);
        }

        while(index < count) {
            int arc = arcs[index++];
            // Values 0 to 126 fit one byte unchanged; 127 also takes this branch but still comes
            // out as one byte because its top group is the lowest. Negative values use all 32 bits
            // and take five bytes.
            if(arc < 0 || arc >= 127) {
                // base-128 groups, most significant first, high bit set on all but the last
                int shift = 0;
                int topShift = 0;
                int mask = 127;
                int topMask = 127;
                // Finds the highest seven-bit group that has set bits. The mask starts at 127 and
                // shifts by 7 each round; the fifth group covers only bits 28 to 31, and the next
                // shift clears it, which ends the loop. For 200, groups 0 and 1 are set, so
                // topMask ends at 127 << 7 with topShift 7.
                while(mask != 0) {
                    if((arc & mask) != 0) {
                        topMask = mask;
                        topShift = shift;
                    }
                    mask <<= 7;
                    shift += 7;
                }

                while(topMask != 127) {
                    // A mask shifted down from the four-bit top group arrives covering only bits
                    // 21 to 24, so it is widened to the full group at bits 21 to 27.
                    if(topMask == 31457280) {
                        topMask = 266338304;
                    }

                    // For 200 this writes 81, and the final byte 48 follows below.
                    encoded.write((arc & topMask) >>> topShift | 128);
                    topMask >>>= 7;
                    topShift -= 7;
                }

                arc &= topMask;
            }

            encoded.write(arc);
        }

        byte[] bytes = encoded.toByteArray();

        try {
            writeHeader(this.out, tag, bytes.length);
            this.out.write(bytes);
        } catch (IOException e) {
            throw new DerException(e);
        }
    }

    /**
     * Moves pos to the start of element i of this level, counting from offset 0. A forward move
     * reuses the cached anchor, while a lower index restarts from 0; each skipped element needs a
     * definite length, and the new position becomes the anchor. After skipElements(2),
     * skipElements(5) skips only three elements.
     */
    public void skipElements(int i){
        if(i < anchorIndex){
            anchorIndex = 0;
            anchor = 0;
        }

        pos = anchor;
        while(anchorIndex < i){
            readHeader();
            if(length > end - pos){
                throw new DerException(447, StringTable.get(73, 13, 1));
            }
            pos += length;
            anchorIndex++;
        }
        anchor = pos;
    }

    /**
     * Arcs are printed as unsigned 32-bit values joined by dots, so {1, 2, 840} gives "1.2.840".
     */
    public String readOid() {

        int[] ints = readOidArcs();
        StringBuffer oidstr = new StringBuffer();
        for (int i=0;i<ints.length;i++){
            long value = ints[i] & 0xffffffffL;

            oidstr.append(value);
            if (i<ints.length-1) {
                oidstr.append('.');
            }
        }
        return oidstr.toString();
    }

    /**
     * INTEGER from big-endian magnitude bytes, padded with a zero when the high bit is set.
     */
    public void writeIntegerBytes(byte[] bytes){
        writeBytesTagged(bytes, 2);
    }

    /**
     * Prepends an unused-bit count of 0, so bits are written as whole bytes: {A0} with tag 3 gives
     * 03 02 00 A0. Null or empty throws code 445.
     */
    public void writeBitStringBytes(byte[] bits, int tag) {
        if(bits == null || bits.length == 0) {
            throw new DerException(445, StringTable.get(358, 15, 17));
        } else {
            byte[] padded = new byte[bits.length + 1];
            padded[0] = 0;
            System.arraycopy(bits, 0, padded, 1, bits.length);
            this.writeTagBytes(padded, tag);
        }
    }

    /**
     * Packages out for a parent. With tagOverride set, a definite header is added unless
     * headerOffset is positive or definiteLength is false; in that case the 0x80 form is used, the
     * offset moves past the two header bytes, and two zero bytes close the element. Without
     * tagOverride, the bytes pass through with headerOffset as the offset.
     */
    public EncodedChunk toEncoded() {
        final EncodedChunk result = new EncodedChunk();
        if(this.tagOverride != 0) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            try {
                if (headerOffset <= 0 && definiteLength) {
                    writeHeader(stream, tagOverride, out.size());
                } else {
                    // indefinite length, closed by two zero bytes
                    stream.write(tagOverride);
                    stream.write(128);
                    result.offset = this.headerOffset + 2;
                }

                stream.write(this.out.toByteArray());
                if(result.offset != 0) {
                    stream.write(new byte[2]);
                }

                result.data = stream.toByteArray();
            } catch (IOException ioe) {
                throw new DerException(ioe);
            }
        } else {
            result.data = this.out.toByteArray();
            result.offset = this.headerOffset;
        }

        return result;
    }

    /**
     * Read-only parser over the whole of data with tagOverride 0.
     */
    public DerParser(byte[] data){
        this.data = data;
        end = data.length;
    }


    /**
     * Clears input, output, stack and cursor so the object can be reused as a writer. children,
     * headerOffset, definiteLength and the header flags keep their values.
     */
    public void reset() {
        out = new ByteArrayOutputStream();
        data = Flags.EMPTY_BYTES;
        tagOverride = 0;
        parent = null;
        pos = anchor = anchorIndex = end = 0;
        tag = length = 0;
        stack.clear();
    }
}
