/*
 * Groups small static helpers that append to a caller's StringBuilder, combine integers, or wrap a
 * value in an object. The appending helpers change the builder passed in and return its whole
 * text, not just the part they appended.
 */
package app.text;

import java.io.FileNotFoundException;
import java.util.Hashtable;

public class StringBuilderUtil {
	public static int sumInts(int a, int b, int c, int d) {
		return (a + b) + (c + d);
	}

	public static long mulLongs(long a, long b, long c, long d) {
		// Example: a=2, b=3, c=4, d=5 gives 29. Products that exceed the long range wrap silently.
		return ((a * b) * c) + d;
	}

	/**
	 * Stores the string built from key, high and low under the Integer value, and returns result
	 * whatever the table held before.
	 */
	public static Integer putAndReturn(int key, int high, int low, Hashtable table, Integer value, int result) {
		table.put(value, StringTable.joinInts3(key, high, low));
		return result;
	}

	public static String appendCode(int key, int high, int low, StringBuilder sb) {
		sb.append(Strings.joinInts3(key, high, low));
		return sb.toString();
	}

	public static String appendError(FileNotFoundException ex, StringBuilder sb) {
		sb.append(SdkException.messageOf(ex));
		return sb.toString();
	}

	public static String appendIntAndString(StringBuilder sb, int value, String suffix) {
		sb.append(value);
		sb.append(suffix);
		return sb.toString();
	}

	public static String appendTwo(StringBuilder sb, String first, String second) {
		sb.append(first);
		sb.append(second);
		return sb.toString();
	}

	public static String appendFormatted(Http2Connection con, int value, StringBuilder sb, String text) {
		sb.append(con.errorCodeName(value));
		sb.append(text);
		return sb.toString();
	}

	public static StringBuilder appendCodeAndString(int key, int high, int low, StringBuilder sb, String value) {
		sb.append(Strings.joinInts3(key, high, low));
		sb.append(value);
		return sb;
	}

	public static StringBuilder newBuilder(String text) {
		return new StringBuilder().append(text);
	}

	public static StringBuilder concatToBuilder(String left, String right) {
		return new StringBuilder().append(left).append(right);
	}

	/**
	 * flag is not read; only hex and offset decide the bytes given to params.
	 */
	public static void writeEntry(boolean flag, String hex, int offset, CurveParams params) throws CodecException {
		params.setEncoded(CurveParams.hexToBytes(hex, offset));
	}

	public static int lengthOf(int a, int b, int c, int d) {
		// Returns d plus the length of the string built from a, b and c.
		return d + StringTable.joinThreeAlt(a, b, c).length();
	}

	public static String concat(String left, String right) {
		return left + right;
	}

	public static ByteSink newRecord(String value) {
		ByteSink record = new ByteSink();
		record.set(value);
		return record;
	}
}
