package app.text;

import java.util.Vector;

/** The parts of a text (ChallengeHelper.forEachChar fills it), and the text itself. */
public class CharConsumer {
    public String text = "";
    public Vector<String> parts = new Vector<>();

    public void reset() {
        text = "";
        parts.clear();
    }

    public void add(String part) {
        parts.add(part);
    }

    public void clear() {
        parts.clear();
    }

    public String get(int index) {
        return parts.get(index);
    }

    public int size() {
        return parts.size();
    }
}
