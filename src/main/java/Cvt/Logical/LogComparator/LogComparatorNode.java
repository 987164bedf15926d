/*
 * Orders Logicals by ID, then by name in plain String order (case-sensitive), then by the
 * inherited comparison, with null arguments placed first.
 */
package Cvt.Logical.LogComparator;

import Cvt.Logical.Logical;

import Util.Bean.CvtNumber;

import java.util.Comparator;

/**
 * Comparator de <code>Logical</code> sur l'ID puis le nom.<br>
 *
 */
public class LogComparatorNode extends LogComparatorCreate implements Comparator
{
    public int compare( Object A, Object B )
    {
        if ( A==B )
            return 0;
        // compare(null, x) gives -1 and compare(x, null) gives 1; two nulls already returned 0
        // through the identity check.
        if ( A == null )
            return -1;
        if ( B == null )
            return 1;

        Logical comA=(Logical)A;
        Logical comB=(Logical)B;
        int res=0;

        // debut avec l'ID
        res=((CvtNumber)comA.getProperty( "ID" )).compareTo( comB.getProperty( "ID" ));
        if ( res != 0 )
            return res;

        // puis compare le nom.
        res=((String)comA.getProperty( "Name" )).compareTo((String)comB.getProperty( "Name" ));
        if ( res != 0 )
            return res;

        return super.compare(A,B);
    }
}
