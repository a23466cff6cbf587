/*
 * Provides shared byte constants and resolves the line separator from a system property, falling
 * back to CRLF when it is absent.
 */
package app.text;

import java.io.File;

/*************************************************************************
 * Helpers for system properties and line separators.
 */
public class Platform
{
    /**
     * One shared zero-length array; having no contents, it can be reused freely.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Carriage return followed by line feed, as two bytes.
     */
    public static final byte[] CRLF_BYTES = new byte[]{(byte)'\r', (byte)'\n'};

    public static final String LINE_SEPARATOR;

    static {
        String sep = File.separator;
        LINE_SEPARATOR = lineSeparator();
        Codec.getRawBytes(LINE_SEPARATOR);
        String spec = System.getProperty(IntFormatter.composeTextE(14,12,106), IntFormatter.composeTextE(26,3,20));
        IntFormatter.composeTextE(29,3,122);
        spec.substring(spec.indexOf(".") + 1);
    }

    public static String lineSeparator()
    {
        // "\r\n" is returned when the property is not set.
        return System.getProperty(IntFormatter.composeTextE(0,14,69), "\r\n");
    }
}
