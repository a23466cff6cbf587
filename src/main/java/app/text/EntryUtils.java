/*
 * A static helper whose dispose passes an entry on to StateResetter.resetState.
 */
package app.text;

/** Helpers for report entries. */
public final class EntryUtils {
    private EntryUtils() {
    }

    /** Wipes the entry's value and state. */
    public static void dispose(ReportEntry entry) {
        StateResetter.resetState(entry);
    }
}
