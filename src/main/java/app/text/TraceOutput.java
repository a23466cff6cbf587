/*
 * Holds the shared state for timed calls and tracing on top of Flags. claim stamps startTime, and
 * sleepRemaining is called repeatedly to wait on the lock until lastError is set or delay times
 * interval milliseconds have passed. stampLastUse records activity. The lock object given to the
 * constructor serves as both the wait monitor and the context. Static fields hold process-wide
 * facts, such as the Java release parsed once at class load.
 */
package app.text;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/** Base of the components that write text or trace output: the shared lock as context and the text encoding. */
public class TraceOutput extends Flags {
    public Object context;
    public Settings settings = new Settings();

    /** Socket buffer sizes go through these operations. */
    public static SocketOps socketOptions = new NetworkFileFactory();
    /** The platform release; a proxy over SSL is refused where it is set (ProxyConfig.setUseSsl). */
    public static String version = "";
    /** The Java release as a number (1.4, 5, ... 17). */
    public static double versionNumber = javaVersion(System.getProperty("java.specification.version", "0"));

    /** The thread that holds the component during a timed call, and the holders it displaced. */
    public Thread owner;
    public Vector ownerStack = new Vector();
    /** Timeout in units of interval milliseconds (0: calls do not wait), idle timeout in the same units. */
    public int delay;
    public int interval = 1000;
    public int idleTimeout;
    public int wireStatus;
    /** When the running timed call started (0: none), and when the connection was last used. */
    public long startTime;
    public long lastUse;
    public CodedException lastError;
    public boolean debug;
    public boolean detached;
    public boolean disposed;
    public boolean autoFlush2;
    public boolean traceFlag;
    /** A log file name (empty: none) and its stream. */
    public String label = "";
    public OutputStream logStream;
    public ByteArrayBuilder sink;

    public TraceOutput(Object lock) {
        super(lock);
        this.context = lock;
    }

    static double javaVersion(String spec) {
        // Drops a leading "1.", so "1.8" yields 8.0 and "17" yields 17.0. A value that is not a
        // plain number throws NumberFormatException during class initialization.
        return Double.parseDouble(spec.startsWith("1.") ? spec.substring(2) : spec);
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    /** Starts the timer of a timed call; in debug mode the calling thread becomes the owner. */
    public void claim() {
        this.startTime = System.currentTimeMillis();
        if (this.debug) {
            // In debug mode a nested claim pushes the previous owner onto ownerStack rather than
            // overwriting it.
            if (this.owner != null)
                this.ownerStack.addElement(this.owner);
            this.owner = Thread.currentThread();
        }
    }

    public void resetTimer() {
        this.startTime = System.currentTimeMillis();
    }

    public void stampLastUse() {
        this.lastUse = System.currentTimeMillis();
    }

    public void setLastError(Exception error) {
        // null clears the error, a CodedException is kept as it is, and anything else is wrapped.
        this.lastError = (error == null || error instanceof CodedException) ? (CodedException) error : new CodedException(error);
    }

    /** Waits on the lock for at most the given time (the lock's notify ends it early). */
    public void waitMillis(int millis) {
        // Clamped to at least 1 ms, so a zero or negative request becomes a 1 ms wait.
        ChallengeHelper.sleepOn(this.lock, Math.max(1, millis));
    }

    /**
     * One wait step of a timed call: throws the last error, or code 301 once the timeout has passed;
     * otherwise waits at most 100 ms or the time left.
     */
    public void sleepRemaining() {
        if (this.lastError != null)
            throw this.lastError;
        // Without a running timer, or with delay 0, each step waits the full 100 ms and never
        // times out.
        long left = 100;
        if (this.startTime != 0 && this.delay > 0) {
            // The long cast keeps delay times interval from overflowing int. For example, delay 30
            // and interval 1000 give 30000 ms; 29950 ms after startTime, left is 50 and the step
            // waits 50 ms.
            left = this.startTime + (long) this.delay * this.interval - System.currentTimeMillis();
            if (left <= 0)
                throw new CodedException(301, "Timeout");
        }
        // left is capped at 100 before the int cast, so the cast cannot overflow.
        waitMillis((int) Math.min(left, 100));
    }

    public void closeStream() {
        // The field is cleared before closing, so a second call finds null and does nothing; close
        // errors are ignored.
        OutputStream stream = this.logStream;
        this.logStream = null;
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Marks the component disposed (true) or usable again: a disposed one makes no TLS handler. */
    public void failWith2(boolean dispose) {
        this.disposed = dispose;
    }

    /** True when the running system's name starts with the given one (case-insensitive). */
    public static boolean osMatches(String name) {
        // A missing os.name is treated as empty, which only an empty name matches.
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
