/*
 * Wraps a list of RecordData so that callers see RecordWrapper objects, translating each way
 * through wrap and unwrap. Bulk additions insert clones of the incoming wrappers rather than the
 * wrappers themselves, so the list never shares those wrapper objects with the source collection.
 * Cloning the whole list copies every underlying record into a new Vector and carries over the
 * guarded flag.
 */
package app.text;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class CloneableList extends GuardedList implements Cloneable {

    public CloneableList(List list, boolean isReadOnly) {
        super(list, isReadOnly);
    }

    @Override
    public Object wrap(Object obj) {
        return new RecordWrapper((RecordData) obj);
    }

    @Override
    public Object unwrap(Object obj) {
        return unwrap((RecordWrapper) obj);
    }

    public RecordData unwrap(RecordWrapper wrapper) {
        return wrapper.data;
    }

    @Override
    public int size() {
        return super.size();
    }

    @Override
    public boolean addAll(int index, Collection collection) {
        boolean changed = false;
        int index2 = index;
        // Guarded lists reject bulk insertion before anything is added, so no partial change can
        // happen.
        if (this.guarded) {
            throw new UnsupportedOperationException(ChallengeHelper.xorDecode("", 0, 40, 1));
        }
        Iterator it = collection.iterator();
        // The result is true whenever the collection has at least one element, since every element
        // is then inserted.
        if (it.hasNext()) {
            changed = true;
        }
        while (it.hasNext()) {
            int index3 = index2 + 1;
            Object next = it.next();
            // Each element goes in at the next position, so the order is kept: inserting [a, b] at
            // index 2 puts a at 2 and b at 3. If cloning fails, the original object is inserted
            // instead.
            try {
                add(index2, (RecordWrapper) ((RecordWrapper) next).clone());
                index2 = index3;
            } catch (CloneNotSupportedException e) {
                add(index2, next);
                index2 = index3;
            }
        }
        return changed;
    }

    @Override
    public boolean addAll(Collection collection) {
        return addAll(super.size(), collection);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Vector vector = new Vector();
        for (int i = 0; i < super.size(); i++) {
            // Each stored element is unwrapped and its RecordData is cloned, so the copy holds
            // independent records, not the same wrappers.
            vector.add(unwrap((RecordWrapper) get(i)).clone());
        }
        return new CloneableList(vector, this.guarded);
    }
}
