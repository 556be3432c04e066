// Stand-in for the Android support library class android.support.v4.util.ArraySet, handing on to
// java.util.HashSet (android.util.ArraySet is final).
package android.support.v4.util;

import java.util.AbstractSet;
import java.util.HashSet;
import java.util.Iterator;

public final class ArraySet<E> extends AbstractSet<E> {
    private final HashSet<E> set = new HashSet<>();

    public ArraySet() {
    }

    @Override
    public boolean add(E e) {
        return set.add(e);
    }

    @Override
    public Iterator<E> iterator() {
        return set.iterator();
    }

    @Override
    public int size() {
        return set.size();
    }
}
