/*
 * Tracks JsonStreamer's nesting: each push opens a Scope that top points at and pop restores the
 * previous one, while getState and setState act on the innermost scope, or on defaultState when
 * none is open.
 */
package app.text;

import java.util.Vector;

/**
 * Writer states of JsonStreamer, one scope per open object or array. Without a scope the
 * defaultState holds the state of the document (0 not started, 4 finished).
 */
public class StateStack {
    public Vector<Scope> stack = new Vector<>();
    public Scope top = null;
    public int defaultState = 0;

    public static class Scope {
        public int state;
        /** Entries written so far. */
        public int count = 0;

        public Scope(int state) {
            this.state = state;
        }
    }

    public int getState() {
        return top != null ? top.state : defaultState;
    }

    public void setState(int state) {
        if (top != null)
            top.state = state;
        else
            defaultState = state;
    }

    public boolean hasState() {
        return top != null;
    }

    /** Opens a scope: kind 0 an object (state 1), kind 1 an array (state 3). */
    public void pushState(int kind) {
        // Kind 1 starts at state 3; every other kind, not just 0, starts at state 1.
        top = new Scope(kind == 1 ? 3 : 1);
        stack.add(top);
    }

    public void popState() {
        stack.remove(stack.size() - 1);
        // top is taken from the Vector again, so it matches the last element, or null once the
        // stack is empty.
        top = stack.isEmpty() ? null : stack.lastElement();
    }

    public void incrementDepth() {
        // Needs an open scope: with none, top is null and this throws a NullPointerException.
        top.count++;
    }
}
