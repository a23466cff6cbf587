/*
 * Plain holder of a path base, a last segment and a locale flag, starting empty or zero.
 */
package app.text;

/** Per-instance path (base plus the last segment written) and locale flag of a Flags component. */
public class PathState {
    public String base = "";
    public String segment = "";
    public int localeFlag = 0;

    public PathState(boolean shared) {
    }

    public void setLocaleFlag(int flag) {
        this.localeFlag = flag;
    }

    public void pushSegment(String segment) {
        // A null segment is stored as the empty string.
        this.segment = segment == null ? "" : segment;
    }
}
