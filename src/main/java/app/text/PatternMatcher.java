/*
 * Wraps a Matcher and runs its first find at construction, so found is set before any call.
 */
package app.text;

import java.util.regex.Matcher;

/** A regex match over a text; found tells whether the first (then each next) find succeeded. */
public class PatternMatcher {
    public Matcher matcher;
    public boolean found;

    public PatternMatcher(String text, Matcher matcher) {
        this.matcher = matcher;
        this.found = matcher.find();
    }

    public boolean find() {
        // Also updates found, so found follows the latest find attempt.
        return found = matcher.find();
    }

    public String group(int index) {
        return matcher.group(index);
    }
}
