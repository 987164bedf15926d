package Bool.Computation.Cuts.Filters;

import Bool.Computation.Cuts.CutsBytesHelperByOrder;
import Bool.Computation.Cuts.NodeEvt;

import Computation.Case.CATargetLogical;

import Cvt.Law.Law;
import Cvt.Law.Param;
import Cvt.Law.ParameterMathType;
import Cvt.Logical.Logical;


/**
 * Filter on a parameter of the law of the events (the law parameter columns of the cut-set table):
 * the value of the parameter, compared as a number when the filter value is one, as a text
 * otherwise. An event without this parameter does not match.
 */
public class FilterEvtLawParam extends FilterCutsColumnNumber implements FilterEvt
{
	private final ParameterMathType	_param;
	private final String			_text;
	private final boolean			_numeric;

	public FilterEvtLawParam(final CutsBytesHelperByOrder helper, final int actionIdx, final ParameterMathType param,
			final Object value)
	{
		// The numeric value is NaN for a non-numeric filter value. Then the text comparison is
		// used.
		super(helper, actionIdx, toDouble(value));
		_param = param;
		_text = value == null ? "" : value.toString();
		// Decided once from the filter value, e.g. "1e-3" or 0.001 compares numbers and "exp"
		// compares texts. Parsing "NaN" also gives text.
		_numeric = !Double.isNaN(toDouble(value));
	}

	private static double toDouble(final Object value)
	{
		if (value instanceof Number)
			return ((Number) value).doubleValue();
		try
		{
			// Spaces around the number are ignored, e.g. " 2.5 " gives 2.5.
			return value == null ? Double.NaN : Double.parseDouble(value.toString().trim());
		}
		catch (NumberFormatException e)
		{
			return Double.NaN;
		}
	}

	@Override
	public boolean matchFilter(final int evtIdx)
	{
		final NodeEvt evt = _helper.getEvent(evtIdx);
		// This filter rejects events with no logical, unlike the text filters, which test the
		// empty text.
		if (evt == null || !(evt.tgt instanceof CATargetLogical))
			return false;
		final Logical log = ((CATargetLogical) evt.tgt).getLogical();
		final Object lawProp = log == null ? null : log.getProperty(Logical.PROP_LAW);
		// Being a Law implies a non-null logical, which the evaluation below needs.
		if (!(lawProp instanceof Law))
			return false;
		final Param param = ((Law) lawProp).getParamWithID(_param);
		if (param == null)
			return false;
		if (_numeric)
		{
			// The parameter is evaluated with the evaluator of the logical's document.
			final double value = param.getDoubleValue(log.getDoc().getLogicalManager().getEvaluateHelper());
			return matchFilter(Double.valueOf(value));
		}
		// Compares the text of the parameter, not its value.
		return matchText(_actionIdx, param.toString(), _text);
	}

}
