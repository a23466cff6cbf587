package app.text;

import static java.lang.Math.min;
import static java.lang.System.arraycopy;

public class ByteReader {

    public byte[] data;
    public int size;
    public AbstractLongCodec codec;
    public int position;
    public boolean growable;

    public ByteReader() {
        data = Flags.EMPTY_BYTES;
        size = 0;
        codec = null;
        position = 0;
        growable = false;
        codec = createCodec();
    }

    public ByteReader(int limit) {
        this(new byte[limit]);
        size = 0;
    }

    public ByteReader(byte[] bytes) {
        this();
        setBytes(bytes, 0, bytes.length);
    }

    public ByteReader(byte[] bytes, int start, int limit) {
        this();
        setBytes(bytes, start, limit);
    }

    public AbstractLongCodec createCodec() {
        return new LongCodec();
    }

    public byte readByte() {
        checkAvailable(1);
        return data[position++];
    }

    public byte[] readBytes(int limit) {
        checkAvailable(limit);
        byte[] out = new byte[limit];
        int remaining = min(size - position, limit);
        arraycopy(data, position, out, 0, remaining);
        position += remaining;
        return out;
    }

    public void writeByte(byte value) {
        ensureCapacity(1);
        data[position++] = value;
        size++;
    }

    public int readInt() {
        return (int) readNumber(4);
    }

    public void writeInt(int value) {
        writeNumber((long) value, 4);
    }

    public int readMedium() {
        return (int) readNumber(3);
    }

    public void writeMedium(int value) {
        writeNumber((long) value, 3);
    }

    public short readShort() {
        return (short) readNumber(2);
    }

    public void writeShort(short value) {
        writeNumber((long) value, 2);
    }

    public long readNumber(int byteCount) {
        checkAvailable(byteCount);
        long result = codec.decodeLong(data, position, byteCount);
        position += byteCount;
        return result;
    }

    public final void writeNumber(long value, int byteCount) {
        ensureCapacity(byteCount);
        codec.encodeLong(value, data, position, byteCount);
        position += byteCount;
        size += byteCount;
    }

    public void writeLong(long value) {
        writeNumber(value, 8);
    }

    public String readString() {
        int start = position;
        while (start < size && data[start] != (byte) '\u0000') {
            start++;
        }
        if (start > size) {
            throw new ProtocolException(0, ChallengeHelper.xorDecode("", 17, 42, 18));
        }
        String result = Codec.newStringRange(data, position, start - position);
        position = start + 1;
        return result;
    }

    public void writeString(String value) {
        byte[] bytes = Codec.getRawBytes(value);
        int len;
        // only the part before the first zero byte is written
        for (len = 0; len < bytes.length && bytes[len] != (byte) '\u0000'; len++) {
        }
        writeBytesRange(bytes, 0, len);
        if (len == bytes.length) {
            writeByte(0);
        }
    }

    public int peekShort(int pos) {
        return (short) codec.decodeLong(data, pos, 2);
    }

    public void putShortAt(int pos, long value) {
        codec.encodeLong(value, data, pos, 2);
    }

    public byte[] readByteArray() {
        return readBytes(readInt());
    }

    public byte[] readSizedBytes() {
        return readBytes((readInt() + 7) / 8);
    }

    public String readLengthPrefixedString() {
        return Codec.bytesToString(readByteArray());
    }

    public void writeBytes(byte[] bytes) {
        writeBytesRange(bytes, 0, bytes.length);
    }

    public void writeBytesRange(byte[] bytes, int offset, int count) {
        ensureCapacity(count);
        arraycopy(bytes, offset, data, position, count);
        position += count;
        size += count;
    }

    public void setBytes(byte[] bytes, int start, int limit) {
        if (start == 0 && limit == bytes.length) {
            data = bytes;
            size = bytes.length;
            return;
        }
        replaceData(Codec.copyRange(bytes, start, limit));
    }

    public void replaceData(byte[] newData) {
        data = newData;
        size = newData.length;
    }

    public byte byteAt(int index) {
        return data[index];
    }

    public byte[] copyRange(int start, int end) {
        return Codec.copyRange(data, start, end);
    }

    public byte[] toByteArray() {
        int count = size;
        byte[] dataToUse = data;
        if (count == dataToUse.length) {
            return dataToUse;
        }
        return Codec.copyRange(dataToUse, 0, count);
    }

    public byte[] remainingBytes() {
        return readBytes(size - position);
    }

    public int remaining() {
        return size - position;
    }

    public void clear() {
        data = Flags.EMPTY_BYTES;
        size = 0;
        position = 0;
    }

    public void rewind() {
        position = 0;
    }

    public void skip(int byteCount) {
        position += byteCount;
    }

    public byte[] sliceFrom(int start) {
        return Codec.copyRange(data, start, this.size - start);
    }

    public void writeByte(int value) {
        writeByte((byte) value);
    }

    public void writeShort(int value) {
        writeNumber(value, 2);
    }

    public void putMediumAt(int pos, int value) {
        codec.encodeLong((long) value, data, pos, 3);
    }

    public void checkAvailable(int byteCount) {
        if (position + byteCount > size) {
            throw new ProtocolException(0, ChallengeHelper.xorDecode("", 0, 17, 86));
        }
    }

    public void ensureCapacity(int byteCount) {
        int cap = (position + byteCount) - data.length;
        if (cap > 0) {
            if (growable) {
                // grow by an extra half of the needed size
                byte[] tmp = new byte[(cap + data.length) + ((cap + data.length) / 2)];
                arraycopy(data, 0, tmp, 0, position);
                data = tmp;
                return;
            }
            byte[] tmp2 = new byte[cap + data.length];
            arraycopy(data, 0, tmp2, 0, position);
            data = tmp2;
        }
    }
}
