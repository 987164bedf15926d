/*
 * An ArrayList that can be passed where a SortedSet is expected. Elements keep insertion order and
 * duplicates, as in any ArrayList. The comparator given to setComparator is only stored and
 * returned by comparator(); it never orders the elements.
 */
package Util.Collection;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.SortedSet;

public class FakeSortedSet extends ArrayList implements SortedSet {

    Comparator _comp;

    public FakeSortedSet(int capacity) {
        super(capacity);
    }

    @Override
    public Comparator comparator() {
        return _comp;
    }

    public void setComparator(Comparator comp) {
        _comp = comp;
    }

    @Override
    public Object first() {
        return null;
    }

    @Override
    public SortedSet headSet(Object toElement) {
        return null;
    }

    @Override
    public Object last() {
        return null;
    }

    @Override
    public SortedSet subSet(Object fromElement, Object toElement) {
        return null;
    }

    @Override
    public SortedSet tailSet(Object fromElement) {
        return null;
    }
}
