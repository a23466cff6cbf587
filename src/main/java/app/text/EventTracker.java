/*
 * Keeps per-id event counts in shared static state; every access is synchronized on the class.
 */
package app.text;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the service's events by id (transaction parameters, challenge submissions, completions);
 * mark starts a new count, for a new transaction.
 */
public final class EventTracker {
    static final Map<Integer, Integer> counts = new HashMap<>();
    static int marker;

    private EventTracker() {
    }

    /**
     * Clears all counts while storing the new marker.
     */
    public static synchronized void mark(int value) {
        marker = value;
        counts.clear();
    }

    public static synchronized void track(int id) {
        Integer n = counts.get(id);
        // A missing id counts as 0. Example: three calls to track(7) after a mark leave 7 mapped
        // to 3.
        counts.put(id, n == null ? 1 : n + 1);
    }
}
