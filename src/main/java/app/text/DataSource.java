package app.text;

public class DataSource {
    public ByteArrayBuilder builder = new ByteArrayBuilder();

    @Override
    public boolean equals(Object str) {
        if (str instanceof String) {
            String other = (String) str;
            if (other == null) {
                other = "";
            }
            return this.toText().equals(other);
        }
        return super.equals(str);
    }

    public int length() {
        return builder.count;
    }

    public int removeLeading(int value) {
        int actualLen = builder.count;
        if (value > actualLen) {
            value = actualLen;
        }
        builder.replace(builder.copyFrom(value));
        return 0;
    }

    public char charAt(int index) {
        if (index >= builder.count) {
            return '\u0000';
        }
        return (char) builder.buffer[index];
    }

    public int append(byte[] other) {
        if (other != null) {
            builder.appendBytes(other);
        }
        return 0;
    }

    public int appendPrefix(byte[] other, int n) {
        if (n > 0) {
            builder.appendRange(other, 0, n);
        }
        return 0;
    }

    public String toText() {
        return Codec.bytesToString(builder.toByteArray());
    }

    public int clear() {
        builder.resetBuffer();
        return 0;
    }

    public int assign(byte[] other) {
        if (other == null) {
            clear();
        } else {
            builder.replace(other);
        }
        return 0;
    }

    public int assignPrefix(byte[] data, int n) {
        if (data == null) {
            clear();
            return 0;
        }
        if (n >= 0) {
            builder.replace(data, 0, n);
        }
        return 0;
    }

    public byte[] toByteArray() {
        return builder.toByteArray();
    }

    public byte[] byteAt(int index) {
        if (index < 0 || index >= length()) {
            return null;
        }
        return builder.copyRange(index, builder.count);
    }
}
