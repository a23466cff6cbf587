/*
 * Compiles a regex after mapping the caller's flag bits 1, 2 and 4 onto java.util.regex flags;
 * other bits are ignored.
 */
package app.text;

import java.util.regex.Pattern;

public class PatternWrapper {
    public Pattern pattern = null;
    public int flags = 0;

    public PatternWrapper(String pattern, int flags) {
        // 32 = DOTALL, 8 = MULTILINE, 2 = CASE_INSENSITIVE
        if ((flags & 1) == 1) {
            this.flags |= 32;
        }
        if ((flags & 2) == 2) {
            this.flags |= 8;
        }
        if ((flags & 4) == 4) {
            this.flags |= 2;
        }
        // For flags 5, bits 1 and 4 give 32 | 2 = 34.
        this.pattern = Pattern.compile(pattern, this.flags);
    }

    public PatternMatcher matcher(String text) {
        return new PatternMatcher(text, this.pattern.matcher(text));
    }
}
