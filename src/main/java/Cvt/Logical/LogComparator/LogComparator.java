package Cvt.Logical.LogComparator;

import java.util.Comparator;

/**
 * Le comparateur de Logical.<br>
 * Il sert à ordoner les Logicals.<br>
 *
 * @see Logical
 */

public class LogComparator extends LogComparatorCreate implements Comparator {

    /**
     * All ordering comes from LogComparatorCreate.
     */
    public int compare(Object A, Object B) {
        // Le comparatorCreate fait tout.
        return super.compare(A,B);
    }
}
