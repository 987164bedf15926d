package Bool.Computation.Cuts.Filters;

import Bool.Computation.Cuts.CutsBytesHelperByOrder;
import Bool.Computation.Cuts.NodeEvt;

import Computation.Case.CATargetLogical;

import Cvt.Logical.Logical;

/**
 * Filter on a property of the logicals of the events, compared as text: the description, the CCF
 * ("Logicals"), the law (columns 5 to 7 of the cut-set table). An event that is not linked to a
 * logical has an empty text.
 */
public class FilterEvtLogProperty implements FilterEvt
{
	private final CutsBytesHelperByOrder	_helper;
	private final int						_actionIdx;
	private final String					_propKey;
	private final String					_text;

	public FilterEvtLogProperty(final CutsBytesHelperByOrder helper, final int actionIdx, final String propKey,
			final Object value)
	{
		_helper = helper;
		_actionIdx = actionIdx;
		_propKey = propKey;
		// A null filter value is the empty text.
		_text = value == null ? "" : value.toString();
	}

	@Override
	public boolean matchFilter(final int evtIdx)
	{
		final NodeEvt evt = _helper.getEvent(evtIdx);
		// Without an event, a logical target, a logical or the property, the text is empty. This
		// still matches "empty" and "not contains".
		String txt = "";
		if (evt != null && evt.tgt instanceof CATargetLogical)
		{
			final Logical log = ((CATargetLogical) evt.tgt).getLogical();
			final Object prop = log == null ? null : log.getProperty(_propKey);
			// The property is compared through its toString.
			txt = prop == null ? "" : prop.toString();
		}
		return FilterCutsColumnNumber.matchText(_actionIdx, txt, _text);
	}
}
