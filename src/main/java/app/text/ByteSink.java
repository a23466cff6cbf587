/*
 * Holds text in a StringBuffer where each char stands for one byte value 0 to 255. Byte input goes
 * through byteToChar, and asBytes, bytesFrom and stringToBytes cast each char back to a byte, so
 * chars above 255 lose their high bits. Mutators such as set, append, substring and setLength edit
 * the public buffer in place and return 0 rather than a status. The static, printf-like format
 * parses flags, width, precision and length modifiers, and it backs setFormat and appendFormat.
 * hexDump writes rows of 16 bytes into the same buffer.
 */
package app.text;

import nts.*;

public class ByteSink {
	public ByteSink() {
	}

	/**
	 * Public, so callers can edit it directly; every method reads its current state through
	 * contents() or length() at call time.
	 */
	public StringBuffer buffer = new StringBuffer();

	/**
	 * A String argument is compared by content through contentEquals; any other argument,
	 * including another ByteSink, uses Object identity.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof String) {
			return contentEquals((String) o);
		} else {
			return super.equals(o);
		}
	}

	@Override
	public String toString() {
		return contents();
	}

	public int length() {
		return buffer.length();
	}

	/**
	 * Keeps the text from index on, so an index equal to length leaves the buffer empty; an index
	 * outside 0..length throws from StringBuffer.substring.
	 */
	public int dropBefore(int index) {
		String temp = buffer.substring(index);
		set(temp);
		return 0;
	}

	public boolean startsWith(String s) {
		if (s == null)
			s = ("");
		String me = contents();
		return me.startsWith(s);
	}

	/**
	 * Reads an optional leading '-' and then decimal digits, stopping at the first non-digit:
	 * "-42abc" gives -42, while "abc" and "-" give 0. A leading '+' is not skipped, so "+5" gives
	 * 0, and values past the int range wrap in int arithmetic.
	 */
	public int toInt() {
		int s = 0;
		String me = contents();
		if (me == null)
			return 0;
		if (me.length() == 0)
			return 0;
		int i = 0;
		if ('-' == me.charAt(0)) {
			s = -1;
			i++;
		} else {
			s = 1;
		}
		int n = 0;
		for (; i < me.length(); i++) {
			if (me.charAt(i) >= '0' && me.charAt(i) <= '9') {
				n *= 10;
				n += (me.charAt(i) - '0');
			} else {
				break;
			}
		}
		n *= s;

		return n;
	}

	/**
	 * bytesToString stops at the array end, so a howmuch larger than value.length takes the whole
	 * array. A negative howmuch leaves the contents unchanged, and a null array clears them.
	 */
	public int setPrefixBytes(byte[] value, int howmuch) {
		if (value == null) {
			clear();
			return 0;
		}
		if (howmuch >= 0) {
			String s = bytesToString(value, 0, howmuch);
			set(s);
		}
		return 0;
	}

	/**
	 * An out-of-range start, including one equal to length, gives an empty string instead of
	 * throwing.
	 */
	public String substringFrom(int start) {
		if (start >= 0 && start < this.length()) {
			return this.buffer.substring(start);
		}
		return "";
	}

	public boolean sameAs(String s) {
		String me = contents();
		if (s == null)
			s = ("");
		return Codec.equalsIgnoreCaseText(me, s);
	}

	/**
	 * A null array matches only an empty buffer; otherwise the buffer's bytes are compared with x.
	 */
	public boolean sameBytes(byte[] x) {
		if (x == null && length() == 0)
			return true;
		return ByteArrayBuilder.contentEquals(asBytes(), x);
	}

	public int appendByte(byte value) {
		char c = byteToChar(value);
		this.buffer.append(c);
		return 0;
	}

	/**
	 * Walks the pattern once, copying literal chars and expanding each conversion from param in
	 * order. Only s, c, d, i, o, x, X, f and F produce text; other recognized letters such as u, e
	 * or g leave s empty and reach the AppException. Too few arguments fail with
	 * ArrayIndexOutOfBoundsException, and a pattern ending inside a spec such as "%5" throws from
	 * charAt.
	 */
	public static String format(String a, Object... param) {
		StringBuilder buf = new StringBuilder();
		int argnumber = 0;
		int i = 0;
		for (i = 0; i < a.length(); i++) {
			if (a.charAt(i) == '%') {
				if (i == a.length() - 1) {
					buf.append(a.charAt(i));
					continue;
				}
				if (a.charAt(i + 1) == '%') {
					buf.append('%');
					i = i + 1;
					continue;
				}
				int start = i;
				i++;
				char reference = '\0';
				char alignment = '\0';
				boolean l_modifier = false;

				int minimumWidth = -1;
				int precision = -1;

				// Only one flag char is read; in "%-05d" the '-' is the flag and "05" is parsed as
				// width 5.
				if (a.charAt(i) == '-' || a.charAt(i) == '+'
						|| a.charAt(i) == ' ' || a.charAt(i) == '#'
						|| a.charAt(i) == '0') {
					alignment = a.charAt(i);
					i++;
				}
				if (a.charAt(i) >= '0' && a.charAt(i) <= '9') {
					minimumWidth = a.charAt(i) - '0';
					for (i++; i < a.length() && a.charAt(i) >= '0'
							&& a.charAt(i) <= '9'; i++) {
						minimumWidth *= 10;
						minimumWidth += a.charAt(i) - '0';
					}
				}
				if (a.charAt(i) == '.') {
					i++;
					if (a.charAt(i) >= '0' && a.charAt(i) <= '9') {
						precision = a.charAt(i) - '0';
						for (i++; i < a.length() && a.charAt(i) >= '0'
								&& a.charAt(i) <= '9'; i++) {
							precision *= 10;
							precision += a.charAt(i) - '0';
						}
					}
				}
				// h and hh are only skipped before an integer letter; the value is still converted
				// according to its boxed type.
				if (a.charAt(i) == 'h') {
					i++;
					if (a.charAt(i) == 'h') {
						i++;
					}
					if (a.charAt(i) == 'd' || a.charAt(i) == 'i'
							|| a.charAt(i) == 'u' || a.charAt(i) == 'o'
							|| a.charAt(i) == 'x' || a.charAt(i) == 'X'
							|| a.charAt(i) == 'n') {
						reference = a.charAt(i);
					}
				} else if (a.charAt(i) == 'l') {
					i++;
					if (a.charAt(i) == 'l') {
						i++;
					} else {
						l_modifier = true;
					}
					if (a.charAt(i) == 'd' || a.charAt(i) == 'i'
							|| a.charAt(i) == 'u' || a.charAt(i) == 'o'
							|| a.charAt(i) == 'x' || a.charAt(i) == 'X'
							|| a.charAt(i) == 'n'
							|| ((a.charAt(i) == 'c' || a.charAt(i) == 's') && l_modifier)) {
						reference = a.charAt(i);
					}
				} else if (a.charAt(i) == 'j' || a.charAt(i) == 'z'
						|| a.charAt(i) == 't') {
					i++;
					if (a.charAt(i) == 'd' || a.charAt(i) == 'i'
							|| a.charAt(i) == 'u' || a.charAt(i) == 'o'
							|| a.charAt(i) == 'x' || a.charAt(i) == 'X'
							|| a.charAt(i) == 'n') {
						reference = a.charAt(i);
					}
				} else if (a.charAt(i) == 'L') {
					i++;
					if (a.charAt(i) == 'f' || a.charAt(i) == 'F'
							|| a.charAt(i) == 'e' || a.charAt(i) == 'E'
							|| a.charAt(i) == 'g' || a.charAt(i) == 'G'
							|| a.charAt(i) == 'a' || a.charAt(i) == 'A') {
						reference = a.charAt(i);
					}
				} else if (a.charAt(i) == 'd' || a.charAt(i) == 'i'
						|| a.charAt(i) == 'u' || a.charAt(i) == 'o'
						|| a.charAt(i) == 'x' || a.charAt(i) == 'X'
						|| a.charAt(i) == 'n' || a.charAt(i) == 'f'
						|| a.charAt(i) == 'F' || a.charAt(i) == 'e'
						|| a.charAt(i) == 'E' || a.charAt(i) == 'g'
						|| a.charAt(i) == 'G' || a.charAt(i) == 'a'
						|| a.charAt(i) == 'A' || a.charAt(i) == 'c'
						|| a.charAt(i) == 's') {
					reference = a.charAt(i);
				}
				if (reference != '\0') {
					String s = "";
					Object targ = param[argnumber++];

					if (reference == 's') {
						// Concatenation renders null as "null"; an empty result skips padding and
						// appends nothing.
						s = "" + targ;
						if (s.length() == 0)
							continue;
					} else if (reference == 'c' && (targ instanceof Character)) {
						s += ((Character) targ) + "";
					} else if (reference == 'c' && (targ instanceof Integer)
							&& ((Integer) targ).intValue() >= 0
							&& ((Integer) targ).intValue() <= 65535) {
						char cc2 = (char) (((Integer) targ).intValue());
						s += (cc2) + "";
					} else if (reference == 'd' || reference == 'i') {
						long l = toLongValue(targ, false);
						s = "" + l;
						if (s.length() > 0
								&& (alignment == ' ' || alignment == '+')
								&& s.charAt(0) != '-') {
							s = alignment + s;
						}
					} else if (reference == 'x' || reference == 'o'
							|| reference == 'X') {
						// Unsigned widening turns Integer -1 into 4294967295, so "%x" prints
						// "ffffffff". The '#' flag adds "0x" or "0": "%#o" of 8 gives "010", and
						// "%#X" of 255 gives "0XFF" because the uppercasing comes after the
						// prefix.
						long l = toLongValue(targ, true);
						s = (reference == 'o') ? Long.toOctalString(l)
								: Long.toHexString(l);
						if (alignment == '#') {
							s = ((reference == 'o') ? "0" : "0x")
									+ s;
						}
						if (reference == 'X') {
							s = s.toUpperCase();
						}
					} else if (reference == 'f' || reference == 'F') {
						double d;
						if (targ instanceof Float) {
							d = ((Float) targ).doubleValue();
						} else if (targ instanceof Double) {
							d = ((Double) targ).doubleValue();
						} else {
							throw new AppException(0, Strings
									.fetchSecond(67, 27, 76));
						}
						s = "" + d;
						if (precision > 0) {
							int dot = s.indexOf(".");
							if (dot < 0) {
								s += ".";
								s += repeat('0', precision);
							} else {
								// Pads with zeros when too short, e.g. 2.5 at precision 3 gives
								// "2.500".
								int d_precision = s.length() - dot - 1;
								if (d_precision < precision) {
									s += repeat('0', precision - d_precision);
								} else if (d_precision > precision) {
									String approx = s.substring(dot + precision);
									s = s.substring(0, dot + precision);
									// Rounds only the last kept digit: 1.2345 at precision 2 keeps
									// "1.2", then appends '3' plus one because '4' is under 5
									// gives "1.23". A carry past '9' is propagated into
									// earlier digits.
									int do_round = (approx.charAt(1) >= '5' ? 1
											: 0);
									// Carry case: 1.2951 at precision 2 keeps "1.2" and sees '9'
									// followed by '5', so roundUpDigits("1.29") yields "1.30".
									if (do_round == 1 && approx.charAt(0) == '9') {
										s = roundUpDigits(s + '9');
									} else {
										s += (char) (approx.charAt(0) + do_round);
									}
								}
							}
						}
					}
					// Padding applies for the '-', '0' or no flag, e.g. with 42, "%5d" gives "
					// 42", "%-5d" gives "42   " and "%05d" gives "00042".
					if (s.length() > 0) {
						if (minimumWidth > s.length()) {
							if (alignment == '-') {
								s += repeat(' ', minimumWidth - s.length());
							} else if (alignment == '0') {
								s = repeat('0', minimumWidth - s.length()) + s;
							} else if (alignment == '\0') {
								s = (repeat(' ', minimumWidth - s.length()) + s);
							}
						}
						buf.append(s);
						continue;
					}
				}
				// The message embeds a.substring(start, i + 1), which is the spec as far as it was
				// parsed.
				throw new AppException(0, Strings.fetchSecond(94, 25, 83)
						+ a.substring(start, i + 1)
						+ Strings.fetchSecond(119, 19, 104));
			} else {
				buf.append(a.charAt(i));
			}
		}
		return buf.toString();
	}

	/**
	 * Adds one to the last digit, turning trailing 9s into 0 and skipping '.'. For "9.99" the walk
	 * runs off the front, k ends at -1, and '1' is inserted at 0, giving "10.00". A non-digit such
	 * as '-' stops the walk, and the '1' goes right after it, so "-9.9" becomes "-10.0".
	 */
	private static String roundUpDigits(String s) {
		StringBuilder r = new StringBuilder(s);
		int k = r.length() - 1;
		for (; k >= 0; k--) {
			char c = r.charAt(k);
			if (c == '.')
				continue;
			if (c == '9') {
				r.setCharAt(k, '0');
				continue;
			}
			if (c >= '0' && c <= '8') {
				r.setCharAt(k, (char) (c + 1));
				return r.toString();
			}
			break;
		}
		r.insert(k + 1, '1');
		return r.toString();
	}

	/**
	 * With unsigned set, Integer and Short are masked to their bit width, so Short -1 gives 65535.
	 * Byte is masked to 0..255 and Long is returned unchanged either way, and Character always
	 * gives its value 0..65535. Other types throw AppException naming the value, and a null targ
	 * fails at targ.toString().
	 */
	public static long toLongValue(Object targ, boolean unsigned) {
		if (targ instanceof Integer) {
			return unsigned ? ((Integer) targ).longValue() & 4294967295L
					| 0
					: ((Integer) targ).intValue();
		} else if (targ instanceof Short) {
			return unsigned ? ((Short) targ).longValue() & 65535 | 0
					: ((Short) targ).shortValue();
		} else if (targ instanceof Character) {
			return unsigned ? (long) (((Character) targ).charValue() & 0xFFFF)
					: (long) ((int) ((Character) targ).charValue());
		} else if (targ instanceof Long) {
			return ((Long) targ).longValue();
		} else if (targ instanceof Byte) {
			return ((Byte) targ).longValue() & 0xFF;
		} else {
			throw new AppException(0, Strings
					.fetchSecond(138, 23, 79)
					+ targ.toString() + "'");
		}
	}

	/**
	 * A zero or negative amount gives an empty string.
	 */
	public static String repeat(char c, int amount) {
		StringBuilder x = new StringBuilder();
		for (int i = 0; i < amount; i++) {
			x.append(c);
		}
		return x.toString();
	}

	public int indexOfChar(char c) {
		int idx = this.buffer.indexOf("" + c);
		return idx;
	}

	public int appendInt(int x) {
		this.buffer.append("" + x);
		return 0;
	}

	/**
	 * The byte is mapped once, so (byte) -1 is appended as char 255; num of zero or less appends
	 * nothing.
	 */
	public int appendRepeatedByte(int num, byte x) {
		char c = byteToChar(x);
		for (int i = 0; i < num; i++) {
			this.buffer.append(c);
		}
		return 0;
	}

	public int appendRepeated(int num, char c) {
		for (int i = 0; i < num; i++) {
			this.buffer.append(c);
		}
		return 0;
	}

	/**
	 * Unlike substringFrom, an out-of-range start returns null instead of an empty result.
	 */
	public byte[] bytesFrom(int start) {
		if (start >= 0 && start < this.length()) {
			String s = this.substringFrom(start);
			return stringToBytes(s);
		}
		return null;
	}

	/**
	 * Keeps only from to then in place; out-of-range bounds throw from StringBuffer.substring.
	 */
	public int substring(int from, int then) {
		String temp = buffer.substring(from, then);
		this.set(temp);
		return 0;
	}

	public int appendLong(long x) {
		this.buffer.append("" + x);
		return 0;
	}

	public int append(String x) {
		if (x != null) {
			buffer.append(x);
		}
		return 0;
	}

	/**
	 * Shortens through substring or pads with spaces rather than NUL; a negative length throws
	 * from substring.
	 */
	public int setLength(int length) {
		if (this.length() == length)
			return 0;
		if (this.length() > length) {
			this.substring(0, length);
			return 0;
		}
		for (int i = this.length(); i < length; i++) {
			char c = ' ';
			this.appendChar(c);
		}
		return 0;
	}

	public int set(String o) {
		String value = o;
		if (value == null)
			value = ("");
		buffer.setLength(0);
		buffer.append(value);
		return 0;
	}

	/**
	 * Zeroes each char before deleting, so the freed positions of the backing storage hold '\0'
	 * instead of the old text; the end state matches clear().
	 */
	public void wipe() {
		int l = buffer.length();
		for (int i = 0; i < l; i++) {
			char c = '\0';
			buffer.setCharAt(i, c);
		}
		buffer.delete(0, l);
	}

	/**
	 * conn counts chars of x; a conn beyond x.length throws from substring.
	 */
	public int appendPrefix(String x, int conn) {
		if (conn > 0) {
			buffer.append(x.substring(0, conn));
		}
		return 0;
	}

	/**
	 * Only ' ' is stripped; tabs and line breaks stay.
	 */
	public int trim() {
		int i;
		for (i = 0; charAt(i) == ' '; i++)
			;
		// Leading spaces are stripped first, then trailing ones; charAt returns '\0' past the
		// end, which ends the loops on an all-space string.
		int start = i > length() ? length() : i;
		set(buffer.substring(start));
		for (i = length(); i > 0 && charAt(i - 1) == ' '; i--)
			;
		setLength(i);
		return 0;
	}

	/**
	 * A literal, left-to-right replacement: idx moves past the inserted text, so a replacement
	 * that contains from, such as "a" to "aa", ends instead of looping. A null or empty from does
	 * nothing, and a null to deletes each match.
	 */
	public int replaceAll(String from, String to) {
		if (from == null || from.length() == 0)
			return 0;
		if (to == null)
			to = ("");
		int idx = 0;
		while (idx >= 0) {
			idx = buffer.indexOf(from, idx);
			if (idx >= 0) {
				buffer.replace(idx, idx + from.length(), to);
				idx += to.length();
			}
		}
		return 0;
	}

	/**
	 * Returns '\0' at or past the end, which trim relies on; a negative i still throws.
	 */
	public char charAt(int i) {
		if (i >= length()) {
			char c = '\0';
			return c;
		}
		String temp = contents();
		char c = temp.charAt(i);
		return c;
	}

	public int appendChar(char x) {
		buffer.append(x);
		return 0;
	}

	/**
	 * Writing past the end first pads with spaces, e.g. on "ab", setByteAt(4, b) pads to five
	 * chars and then replaces the last with b's char.
	 */
	public int setByteAt(int i, byte b) {
		if (this.length() <= i) {
			this.setLength(i + 1);
		}
		buffer.setCharAt(i, byteToChar(b));
		return 0;
	}

	/**
	 * A howmuch beyond value.length throws from substring; a negative howmuch leaves the contents
	 * unchanged.
	 */
	public int setPrefix(String value, int howmuch) {
		if (value == null)
			value = ("");
		if (howmuch >= 0) {
			String x = (value.substring(0, howmuch));
			set(x);
		}
		return 0;
	}

	public int setFormat(String x, Object... a) {
		String s = format(x, a);
		set(s);
		return 0;
	}

	public int appendFormat(String format, Object... param) {
		String s = format(format, param);
		append(s);
		return 0;
	}

	/**
	 * Replaces this buffer's contents with other's full text by passing other's length to
	 * setPrefix.
	 */
	public int append(ByteSink other) {
		String s = other.contents();
		int l = other.length();
		this.setPrefix(s, l);
		return 0;
	}

	/**
	 * Keeps the low 8 bits of each char, so chars up to 255 round-trip with byteToChar, while char
	 * 256 becomes byte 0.
	 */
	public static byte[] stringToBytes(String value) {
		byte[] r = new byte[value.length()];
		for (int i = 0; i < value.length(); i++) {
			r[i] = (byte) value.charAt(i);
		}
		return r;
	}

	/**
	 * Masking maps negative bytes to chars 128..255, e.g. (byte) -1 becomes char 255.
	 */
	public static char byteToChar(byte value) {
		return (char) (value & 0xFF);
	}

	/**
	 * Stops at the array end, so a length larger than the array is tolerated.
	 */
	public static String bytesToString(byte[] input, int offset, int length) {
		StringBuffer buf = new StringBuffer();
		for (int i = offset; i < offset + length && i < input.length; i++) {
			buf.append(byteToChar(input[i]));
		}
		return buf.toString();
	}

	public int appendBytes(byte[] value) {
		if (value == null)
			return 0;
		buffer.append(bytesToString(value, 0, value.length));
		return 0;
	}

	public int appendBytesPrefix(byte[] value, int howmuch) {
		if (howmuch > 0)
			buffer.append(bytesToString(value, 0, howmuch));
		return 0;
	}

	public int appendHex(byte[] x, int offset, int len) {
		byte[] y = Codec.transformBytesMode(8, x, offset, len, true);
		String s = Codec.bytesToString(y);
		append(s);
		return 0;
	}

	/**
	 * True only when the buffer length equals offset and the buffer's bytes equal the first offset
	 * bytes of x, e.g. "ab" against {'a','b','c'} with offset 2.
	 */
	public boolean matchesBytes(byte[] x, int offset) {
		if (x == null && length() == 0)
			return true;
		if (length() != offset || x.length < offset)
			return false;
		byte[] x2 = Codec.copyRange(x, 0, offset);
		return ByteArrayBuilder.contentEquals(asBytes(), x2);
	}

	public byte[] asBytes() {
		String s = contents();
		return stringToBytes(s);
	}

	public String contents() {
		return buffer.toString();
	}

	public int indexOf(String s) {
		return buffer.indexOf(s);
	}

	public int setBytes(byte[] value) {
		if (value == null) {
			clear();
			return 0;
		}
		String v2 = bytesToString(value, 0, value.length);
		set(v2);
		return 0;
	}

	/**
	 * Same parsing as toInt, but in long arithmetic.
	 */
	public long toLong() {
		long s = 0;
		String me = contents();
		if (me == null)
			return 0;
		if (me.length() == 0)
			return 0;
		int i = 0;
		if ('-' == me.charAt(0)) {
			s = -1;
			i++;
		} else {
			s = 1;
		}
		long n = 0;
		for (; i < me.length(); i++) {
			if (me.charAt(i) >= '0' && me.charAt(i) <= '9') {
				n *= 10;
				n += (me.charAt(i) - '0');
			} else {
				break;
			}
		}
		n *= s;

		return n;
	}

	public int clear() {
		buffer.setLength(0);
		return 0;
	}

	/**
	 * Each row starts as a fresh copy of a template; byte i goes in as two hex digits at column (i
	 * % 16) * 3 and as a char at column 51 + i % 16. Bytes outside 32..126, including all negative
	 * ones, show as '.'. The loop rounds the length up to a multiple of 16 so a short last row
	 * still flushes, e.g. 20 bytes give two rows. Rows are separated by CRLF, with none after the
	 * last.
	 */
	public int hexDump(byte[] m) {
		if (m == null)
			return 0;
		int i = 0;
		int length = m.length;
		if (m.length == 0) {
			return 0;
		}
		byte[] hexchars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };

		byte[] fmted = Codec
				.encodeWithDefaultCharset(Strings
						.fetchSecond(0, 67, 96));
		byte[] linebuffer = Codec.copyRange(fmted, 0, fmted.length);
		final int n = 16;
		for (i = 0; i < ((length + n - 1) / n) * n; i++) {
			if (i < length) {
				byte b = m[i + 0];
				linebuffer[(i % n) * 3] = hexchars[((int) b & 0xFF) >> 4];
				linebuffer[(i % n) * 3 + 1] = hexchars[(int) b & 0xF];
				if (b < 32 || b > 126)
					b = '.';
				linebuffer[51 + (i % n)] = b;
			}
			// a full row of 16 bytes is written out after its last byte
			if ((i + 1) % n == 0) {
				if (!Codec.isNullOrEmpty(""))
					append("");
				String hex1 = Codec.encodeLongBase64(i + 1 - n, 4, true);
				append(hex1);
				append("  ");
				String line = Codec.decodeDefault(linebuffer);
				append(line);
				if (i + 1 < length)
					append("\r\n");
				linebuffer = Codec.copyRange(fmted, 0, fmted.length);
			}
		}
		return 0;
	}

	/**
	 * Null counts as the empty string; the comparison is case-sensitive.
	 */
	public boolean contentEquals(String b) {
		String me = contents();
		if (b == null)
			b = ("");
		return me.equals(b);
	}

	/**
	 * Fills data from this source; the random sources (SecureRandomSource, SeededRandomGenerator)
	 * override it, a plain buffer has nothing to give.
	 */
	public void consume(byte[] data) {
		throw new AppException(0, "consume");
	}
}
