package Cvt.Logical.LogComparator;

import Cvt.Logical.Logical;

import Util.Collection.Comparator.AlphaNumComparator;

import java.util.Comparator;

/**
 * Comparateur base sur l'export du Logical.
 */

public class LogComparatorExport extends LogComparatorCreate implements Comparator {

    // Pour les compare des noms
    private static final Comparator<String>   _comp = AlphaNumComparator.getInstance(true);

    public int compare(Object A, Object B) {
        if (A==B)
            return 0;
        Logical comA=(Logical)A;
        Logical comB=(Logical)B;
        int res=0;
        // debut avec l'export
        res=_comp.compare(comA.getExport(),comB.getExport());
        if (res!=0)
            return res;
        return super.compare(A,B);
    }
}
