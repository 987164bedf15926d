package Util.Swing;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * List model over a java.util.List. The list given to {@link #setList(List)} is used as is (not
 * copied): moving or removing rows changes it, so the caller reads the result in that list.
 * <p>
 * {@link #down(int)} moves a row towards the top of the list (index - 1) and {@link #up(int)}
 * towards the bottom (index + 1).
 *
 * @param <E> the type of the rows
 */
public class ArrayListModel<E> extends AbstractListModel<Object> {

    private static final long serialVersionUID = 1L;

    /**
     * Never null, because setList turns null into an empty list.
     */
    private List<E> _list = new ArrayList<>();

    public ArrayListModel() {
        super();
    }

    /**
     * @param list the rows; null gives an empty model
     */
    public void setList(List<E> list) {
        // The old size is read before the swap. Listeners get the removal of every old row, then
        // the addition of every new one: 3 old rows and 5 new ones give removed 0..2, then added
        // 0..4.
        int oldSize = _list.size();
        _list = list == null ? new ArrayList<>() : list;
        if (oldSize > 0) {
            fireIntervalRemoved(this, 0, oldSize - 1);
        }
        if (!_list.isEmpty()) {
            fireIntervalAdded(this, 0, _list.size() - 1);
        }
    }

    /**
     * @return the list of the rows (the one given to setList)
     */
    public List<E> getList() {
        return _list;
    }

    /**
     * @return the row at the index
     */
    public E get(int index) {
        return _list.get(index);
    }

    @Override
    public int getSize() {
        return _list.size();
    }

    @Override
    public Object getElementAt(int index) {
        return _list.get(index);
    }

    /**
     * Removes the row at the index; an index out of the list does nothing.
     */
    public void removeAt(int index) {
        // An index out of range is ignored and fires no event.
        if (index < 0 || index >= _list.size()) {
            return;
        }
        _list.remove(index);
        fireIntervalRemoved(this, index, index);
    }

    /**
     * Removes every row.
     */
    public void clear() {
        int oldSize = _list.size();
        if (oldSize == 0) {
            return;
        }
        _list.clear();
        fireIntervalRemoved(this, 0, oldSize - 1);
    }

    /**
     * Swaps the row with the one above it (index - 1).
     *
     * @return true if the row moved
     */
    public boolean down(int index) {
        // Row 0 cannot go higher. An index equal to the size is out of the list.
        if (index <= 0 || index >= _list.size()) {
            return false;
        }
        E moved = _list.remove(index);
        _list.add(index - 1, moved);
        // One event covers both swapped rows: down(3) reports rows 2..3.
        fireContentsChanged(this, index - 1, index);
        return true;
    }

    /**
     * Swaps the row with the one below it (index + 1).
     *
     * @return true if the row moved
     */
    public boolean up(int index) {
        // The last row cannot go lower. On an empty list, size - 1 is -1, so every index returns
        // false.
        if (index < 0 || index >= _list.size() - 1) {
            return false;
        }
        E moved = _list.remove(index);
        _list.add(index + 1, moved);
        fireContentsChanged(this, index, index + 1);
        return true;
    }
}
