/*
 * Compares Logical objects that also implement ILopa, for sorting. The same reference compares
 * equal, and null sorts before any object. Names and exports are compared with one shared
 * alphanumeric comparator, and the next step runs only on a tie.
 */
package Risk.Utils;

import Cvt.Logical.LogComparator.LogComparatorCreate;
import Cvt.Logical.Logical;

import Risk.Doc.ILopa;

import Util.Collection.Comparator.AlphaNumComparator;

import java.util.Comparator;

/**
 * Sorts by name, then by export data, then by the base ordering.
 */
public class LopaComparator extends LogComparatorCreate implements Comparator {
  private static final Comparator<String> _comp = AlphaNumComparator.getInstance(true);


  public int compare(Object a, Object b) {
    if (a == b) return 0;
    if (a == null) return -1;
    if (b == null) return 1;

    Logical A = (Logical)a;
    Logical B = (Logical)b;

    int res = 0;
    res = _comp.compare((String)A.getProperty("Name"),
                        (String)B.getProperty("Name"));
    if (res != 0) return res;

    // This cast assumes both objects implement ILopa, and it runs only when the names compare
    // equal.
    ILopa lopaA = (ILopa)A;
    ILopa lopaB = (ILopa)B;

    res = _comp.compare(lopaA.getExport(), lopaB.getExport());
    if (res != 0) return res;

    return super.compare(a, b);
  }
}
