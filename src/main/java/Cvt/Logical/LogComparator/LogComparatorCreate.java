package Cvt.Logical.LogComparator;

import Cvt.Logical.Logical;

import Util.Bean.CvtNumber;

import java.util.Comparator;

/**
 * Comparateur base sur l'index de creation ($Create) des Logicals : il donne l'ordre de creation
 * et sert de dernier critere aux autres comparateurs de Logicals.<br>
 * Deux Logicals de meme index sont egaux pour ce comparateur. Les Logicals sans index de creation
 * viennent apres les autres, dans un ordre stable pour la duree de vie des objets.
 */
public class LogComparatorCreate implements Comparator {

    public int compare(Object A, Object B) {
        // The same object gives 0 without reading its properties.
        if (A == B)
            return 0;
        // Both arguments must be Logicals; anything else throws ClassCastException.
        Object createA = ((Logical) A).getProperty(Logical.PROP_CREATE);
        Object createB = ((Logical) B).getProperty(Logical.PROP_CREATE);
        if (createA instanceof CvtNumber && createB instanceof CvtNumber) {
            // Two Logicals with the same index are equal for this comparator: a probe Logical
            // carrying an index finds the Logical that owns it in a sorted collection.
            return Long.compare(((CvtNumber) createA).Long(), ((CvtNumber) createB).Long());
        }
        // Only A has an index, so A comes first.
        if (createA instanceof CvtNumber)
            return -1;
        if (createB instanceof CvtNumber)
            return 1;
        // Neither has an index. The identity hash gives an order that stays fixed while both
        // objects live, but differs from one run to the next.
        return Integer.compare(System.identityHashCode(A), System.identityHashCode(B));
    }
}
