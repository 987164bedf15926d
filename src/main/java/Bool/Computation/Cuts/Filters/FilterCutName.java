package Bool.Computation.Cuts.Filters;

import Bool.Computation.Cuts.CutsBytesHelperByOrder;
import Bool.Computation.Cuts.Order;

/**
 * Filter on the text of the cuts, their literals separated by " . " (column 1 of the cut-set
 * table).
 */
public class FilterCutName implements FilterCut
{
	private final CutsBytesHelperByOrder	_helper;
	private final int						_actionIdx;
	private final String					_text;

	public FilterCutName(final CutsBytesHelperByOrder helper, final int actionIdx, final String text)
	{
		_helper = helper;
		_actionIdx = actionIdx;
		_text = text;
	}

	@Override
	public boolean matchFilter(final Order order, final int cutIdx)
	{
		// Built the same way as the table text (literals joined by " . "), so matching agrees with
		// what is shown.
		final String cutText = _helper.getCutText(_helper.getCut(order, cutIdx));
		return FilterCutsColumnNumber.matchText(_actionIdx, cutText, _text);
	}
}
