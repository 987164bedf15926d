package Bool.Computation.Cuts.Filters;

import Bool.Computation.Cuts.CutsBytesHelperByOrder;
import Bool.Computation.Cuts.NodeEvt;

/**
 * Filter on the probability of the events (column 8 of the cut-set table).
 */
public class FilterEvtProba extends FilterCutsColumnNumber implements FilterEvt
{
	public FilterEvtProba(final CutsBytesHelperByOrder helper, final int actionIdx, final double proba)
	{
		super(helper, actionIdx, proba);
	}

	@Override
	public boolean matchFilter(final int evtIdx)
	{
		final NodeEvt evt = _helper.getEvent(evtIdx);
		// A missing event or an uncomputed probability (NaN) matches only "not equals" among the
		// numeric actions.
		return matchFilter(evt == null ? null : Double.valueOf(evt.proba));
	}
}
