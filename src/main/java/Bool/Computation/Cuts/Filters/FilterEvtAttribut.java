/*
 * Keeps an event when the text of one attribute of its logical matches the filter text under a
 * string action of matchText. The helper maps the event index to a NodeEvt, and only a
 * CATargetLogical target gives a value; any other event is tested as an empty text.
 */
package Bool.Computation.Cuts.Filters;

import Bool.Computation.Cuts.CutsBytesHelperByOrder;
import Bool.Computation.Cuts.NodeEvt;

import Computation.Case.CATargetLogical;

import Cvt.Att.Attribut;
import Cvt.Logical.Logical;

/**
 * Filter on the value of an attribute of the logicals of the events (the attribute columns of the
 * cut-set table), compared as text.
 */
public class FilterEvtAttribut implements FilterEvt
{
	private final CutsBytesHelperByOrder	_helper;
	private final int						_actionIdx;
	private final Attribut					_attribut;
	private final String					_text;

	public FilterEvtAttribut(final CutsBytesHelperByOrder helper, final int actionIdx, final Attribut attribut,
			final Object value)
	{
		_helper = helper;
		_actionIdx = actionIdx;
		_attribut = attribut;
		// A null value becomes an empty filter text, so contains and starts with then keep every
		// event.
		_text = value == null ? "" : value.toString();
	}

	@Override
	public boolean matchFilter(final int evtIdx)
	{
		final NodeEvt evt = _helper.getEvent(evtIdx);
		String txt = "";
		if (evt != null && evt.tgt instanceof CATargetLogical && _attribut != null)
		{
			final Logical log = ((CATargetLogical) evt.tgt).getLogical();
			final Object value = log == null ? null : log.getAttValue(_attribut);
			txt = value == null ? "" : value.toString();
		}
		return FilterCutsColumnNumber.matchText(_actionIdx, txt, _text);
	}
}
