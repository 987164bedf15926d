package Bool.Computation.Cuts.Filters;

import Bool.Computation.Cuts.CutsBytesHelperByOrder;
import Bool.Computation.Cuts.Order;

/**
 * Filter on the failure frequency of the cuts (column 3 of the cut-set table).
 */
public class FilterCutFreq extends FilterCutsColumnNumber implements FilterCut
{
	public FilterCutFreq(final CutsBytesHelperByOrder helper, final int actionIdx, final double freq)
	{
		super(helper, actionIdx, freq);
	}

	@Override
	public boolean matchFilter(final Order order, final int cutIdx)
	{
		// Frequency as stored or computed by the helper, boxed for the numeric match of the
		// column.
		return matchFilter(Double.valueOf(_helper.getCutW(order, cutIdx)));
	}
}
