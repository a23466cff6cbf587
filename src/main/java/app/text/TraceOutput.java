package app.text;

/** Base of the components that write text or trace output: the shared lock as context and the text encoding. */
public class TraceOutput extends Flags {
    public Object context;
    public Settings settings = new Settings();

    public TraceOutput(Object lock) {
        super(lock);
        this.context = lock;
    }

    /** True when the running system's name starts with the given one (case-insensitive). */
    public static boolean osMatches(String name) {
        return System.getProperty("os.name", "").toLowerCase().startsWith(name.toLowerCase());
    }

    /** Text settings: the charset name used to read and write text. */
    public static class Settings {
        public String encoding = "";

        public void setEncoding(String encoding) {
            this.encoding = encoding;
        }

        public String getEncoding() {
            return this.encoding;
        }
    }
}
