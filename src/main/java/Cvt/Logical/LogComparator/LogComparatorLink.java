/*
 * Orders LogLinks by the ID of their source node, then the ID of their destination node, then by
 * the inherited comparison.
 */
package Cvt.Logical.LogComparator;

import Cvt.Logical.LogLink;

import Util.Bean.CvtNumber;

import java.util.Comparator;

/**
 * Comparator de <code>LogLink</code> sur l'ID du noeud source puis du noeud destination.<br>
 *
 *
 */
public class LogComparatorLink extends LogComparatorCreate implements Comparator {

    public int compare(Object A, Object B) 
    {
	    if (A==B)
	        return 0;

	    LogLink lk0=(LogLink)A;
	    LogLink lk1=(LogLink)B;

	    // Only the first link's ID is cast to CvtNumber; the second is passed as the compareTo
	    // argument.
	    int result=((CvtNumber)lk0.getSrc().getProperty("ID")).compareTo(lk1.getSrc().getProperty("ID"));
	    if (result!=0)
	        return result;
	    result=((CvtNumber)lk0.getDest().getProperty("ID")).compareTo(lk1.getDest().getProperty("ID"));
	    if (result!=0)
	        return result;
	    return super.compare(A,B);
    }
}
