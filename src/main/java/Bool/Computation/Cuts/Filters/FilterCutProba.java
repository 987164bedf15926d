/*
 * Filters cuts by probability: each cut's event indices are fetched from the helper, its
 * probability is computed, and that number goes through the numeric matching inherited from
 * FilterCutsColumnNumber.
 */
package Bool.Computation.Cuts.Filters;

import Bool.Computation.Cuts.CutsBytesHelperByOrder;
import Bool.Computation.Cuts.Order;

public class FilterCutProba extends FilterCutsColumnNumber implements FilterCut {
    /**
     * 
     * @param helper
     * @param actionIdx
     * @param proba
     */
    public FilterCutProba(CutsBytesHelperByOrder helper, int actionIdx, double proba) {
        super(helper, actionIdx, proba);
    }
    
    @Override
    public boolean matchFilter(Order order, int cutIdx) {
        int[] evts = _helper.getCut(order, cutIdx);
        double proba = _helper.computeProba(evts);
        return matchFilter(Double.valueOf(proba));
    }
}
