/*
 * Keeps an event when its name matches the filter text under a string action of matchText, with
 * case ignored except for the regular expression.
 */
package Bool.Computation.Cuts.Filters;

import Bool.Computation.Cuts.CutsBytesHelperByOrder;
import Bool.Computation.Cuts.NodeEvt;

/**
 * Filter on the name of the events (column 4 of the cut-set table).
 */
public class FilterEvtName implements FilterEvt
{
	private final CutsBytesHelperByOrder	_helper;
	private final int						_actionIdx;
	private final String					_text;

	public FilterEvtName(final CutsBytesHelperByOrder helper, final int actionIdx, final String text)
	{
		_helper = helper;
		_actionIdx = actionIdx;
		_text = text;
	}

	@Override
	public boolean matchFilter(final int evtIdx)
	{
		final NodeEvt evt = _helper.getEvent(evtIdx);
		// An index with no event is tested as an empty name, while an event without a target is
		// named "?".
		return FilterCutsColumnNumber.matchText(_actionIdx, evt == null ? "" : evt.getName(), _text);
	}
}
