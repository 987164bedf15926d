package Cvt.Logical.LogComparator;

import Cvt.Logical.Logical;

import Util.Collection.Comparator.AlphaNumComparator;

import java.util.Comparator;

/**
 * Comparateur base sur le nom du Logical.
 *
 */

public class LogComparatorName extends LogComparatorCreate implements Comparator {

    // Pour les compare des noms
    private static final Comparator<String>   _comp = AlphaNumComparator.getInstance(true);

    public int compare(Object A, Object B) {
        if (A==B)
            return 0;
        Logical comA=(Logical)A;
        Logical comB=(Logical)B;
        int res=0;
        // debut avec le nom
        res=_comp.compare(
        		(String)comA.getProperty( "Name" ),
        		(String)comB.getProperty( "Name" ));
        if (res!=0)
            return res;
        return super.compare(A,B);
    }
}
