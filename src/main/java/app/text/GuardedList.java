/*
 * Adapts a backing list: reads go through wrap, and inserts store the unwrapped form. Since set is
 * not overridden, AbstractList makes it throw.
 */
package app.text;

import java.util.AbstractList;
import java.util.List;

/**
 * A list view over another list: elements are stored unwrapped and handed out wrapped
 * (wrap/unwrap are the subclass's); a guarded list refuses changes.
 */
public abstract class GuardedList extends AbstractList {
    protected final List list;
    public boolean guarded;

    public GuardedList(List list, boolean guarded) {
        this.list = list;
        this.guarded = guarded;
    }

    public abstract Object wrap(Object o);

    public abstract Object unwrap(Object o);

    @Override
    public Object get(int index) {
        return wrap(list.get(index));
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public void add(int index, Object o) {
        // A guarded list throws here and in remove. That also blocks addAll and clear, which
        // AbstractList builds from add and remove.
        if (guarded) throw new UnsupportedOperationException();
        list.add(index, unwrap(o));
    }

    @Override
    public Object remove(int index) {
        if (guarded) throw new UnsupportedOperationException();
        return wrap(list.remove(index));
    }
}
