/*
 * Builds the record for one entry: a value goes to buffer as UTF-8 and sets present, while a
 * missing value writes a marker into state instead.
 */
package app.text;

import java.nio.charset.StandardCharsets;

/**
 * One entry of the device data: a device parameter (kind 1; a null value is reported as
 * unavailable) or a security warning (kind 2, level as in AppState.reportSecurityEvent).
 */
public class ReportEntry extends RecordWrapper {
    public static final String UNAVAILABLE = "RE04";

    public ReportEntry(String id, String value, int kind, int level) {
        data.id = id;
        data.kind = kind;
        data.level = level;
        data.present = value != null;
        // For a missing value, kind 1 writes UNAVAILABLE to state and other kinds write nothing,
        // leaving state empty.
        byte[] bytes = (value != null ? value : kind == 1 ? UNAVAILABLE : "").getBytes(StandardCharsets.UTF_8);
        (value != null ? data.buffer : data.state).write(bytes, 0, bytes.length);
    }
}
