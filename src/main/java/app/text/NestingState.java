/*
 * Tracks namespace declarations per element. register adds a declaration and opens a Scope for the
 * current element on its first one, and lookup searches the scopes from the innermost outward.
 */
package app.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Namespace scopes of HtmlTokenizer. Each element that declares namespaces owns one scope (a list in
 * entries); depth counts the elements opened since the owner of the innermost scope. Removing a
 * scope from entries gives back the count of the elements around it.
 */
public class NestingState {
    public List<ScopedName> current = null;
    public int depth = 0;
    public Vector<List<ScopedName>> entries = new Vector<List<ScopedName>>() {
        @Override
        public synchronized List<ScopedName> remove(int index) {
            Scope scope = (Scope) super.remove(index);
            // Removing a scope restores the element count it saved, so depth once more counts from
            // the owner of the scope outside it.
            depth = scope.outerDepth;
            return scope;
        }
    };

    public static class Scope extends ArrayList<ScopedName> {
        public int outerDepth;

        public Scope(int outerDepth) {
            this.outerDepth = outerDepth;
        }
    }

    /** The innermost declaration of the prefix, or null; the empty prefix is bound to no namespace unless declared. */
    public ScopedName lookup(String prefix) {
        // Searches the newest scope and the newest declaration first, so an inner declaration of a
        // prefix hides an outer one.
        for (int i = entries.size() - 1; i >= 0; i--) {
            List<ScopedName> scope = entries.get(i);
            for (int j = scope.size() - 1; j >= 0; j--)
                if (scope.get(j).prefix.equals(prefix))
                    return scope.get(j);
        }
        return prefix.length() == 0 ? new ScopedName("", "") : null;
    }

    /** Adds a declaration to the scope of the element being opened, starting that scope if needed. */
    public void register(ScopedName name) {
        if (current == null) {
            // Saves depth less one, never below 0 (depth 3 is saved as 2), then restarts the count
            // at 0 for the new owner.
            current = new Scope(Math.max(0, depth - 1));
            entries.add(current);
            depth = 0;
        }
        current.add(name);
    }
}
