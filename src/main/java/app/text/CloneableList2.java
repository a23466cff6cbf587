/*
 * A GuardedList that stores elements wrapped in ParameterHolder, with wrap and unwrap converting
 * to and from their HashPair state. Bulk insertion inserts a clone of each added holder, and
 * cloning the list builds a new one over cloned states with the same guarded flag.
 */
package app.text;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/*************************************************************************
 * List variant that clones inserted elements and clones its contents
 * when the list itself is cloned.
 */
public final class CloneableList2 extends GuardedList implements Cloneable
{
    public CloneableList2(List wrappedList, boolean isGuarded)
    {
        super(wrappedList, isGuarded);
    }

    @Override
    public boolean addAll(int index, Collection c)
    {
        // A guarded list rejects bulk insertion with UnsupportedOperationException.
        if(guarded)
            throw new UnsupportedOperationException(ChallengeHelper.xorDecode("",0,40,99));

        boolean result = false;
        Iterator it = c.iterator();
        // The result is true when the collection had any element, not based on what add reports.
        if(it.hasNext()) result = true;
        while(it.hasNext())
        {
            try
            {
                // Each element is cast to ParameterHolder and its clone inserted; index advances
                // so elements keep collection order, e.g. two elements inserted at 3 land at 3 and
                // 4.
                add(index++, (ParameterHolder)((ParameterHolder)it.next()).clone());
            }
            catch(CloneNotSupportedException e){add(index++, it.next());}
        }
        return result;
    }

    @Override
    public boolean addAll(Collection c)
    {
        // Appending is an insertion at the current end position.
        return addAll(super.size(), c);
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        Vector v = new Vector();
        // Each holder's HashPair state is cloned into a new Vector, which the new list wraps.
        for(int i = 0; i < super.size(); i++) v.add(((ParameterHolder)get(i)).state.clone());
        return new CloneableList2(v, guarded);
    }

    @Override
    public int size()
    {
        return super.size();
    }

    @Override
    public Object wrap(Object o)
    {
        return new ParameterHolder((HashPair) o);
    }

    @Override
    public Object unwrap(Object o)
    {
        return ((ParameterHolder)o).state;
    }
}
