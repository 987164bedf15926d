/*
 * Orders Logicals by their "ID" property as a CvtNumber, falling back to the inherited comparison
 * when IDs are equal; the same object compares equal at once.
 */
package Cvt.Logical.LogComparator;

import Cvt.Logical.Logical;

import Util.Bean.CvtNumber;

import java.util.Comparator;

/**
 * Comparateur base sur l'ID du Logical.
 */

public class LogComparatorID extends LogComparatorCreate implements Comparator {
    public int compare(Object A, Object B) {
        if (A==B)
            return 0;
        Logical arrA=(Logical)A;
        Logical arrB=(Logical)B;
        int res=((CvtNumber)arrA.getProperty("ID")).compareTo(arrB.getProperty("ID"));
        if (res!=0)
            return res;
        return super.compare(A,B);
    }
}
