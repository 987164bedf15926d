package Bool.Computation.Cuts.Filters;

import Bool.Computation.Cuts.CutsBytesHelperByOrder;

import Cvt.Util.Swing.table.filter.ColumnFilterCvtNumber;

import Util.Bean.CvtFloat;

/**
 * Base of the filters that compare a number of the cuts (order, probability, frequency...) with a
 * value, as the number column filter of the table does: greater, smaller, greater or equal, smaller
 * or equal, equal, not equal (the text actions compare the texts of the numbers).
 */
public abstract class FilterCutsColumnNumber implements FilterCuts
{
	/**
	 * Gives the event of an index to the event filters.
	 */
	protected final CutsBytesHelperByOrder	_helper;
	/** Index of the action, as in {@link ColumnFilterCvtNumber}. */
	protected final int						_actionIdx;
	/**
	 * The value is NaN when a filter value is not a number. Such a value matches no numeric action
	 * but "not equals".
	 */
	protected final double					_value;

	protected FilterCutsColumnNumber(final CutsBytesHelperByOrder helper, final int actionIdx, final double value)
	{
		_helper = helper;
		_actionIdx = actionIdx;
		_value = value;
	}

	/**
	 * @param number the number of a cut or an event
	 * @return true when it matches the action and the value of the filter
	 */
	protected boolean matchFilter(final Double number)
	{
		// Null when the cut or event has no value: this matches only "not equals" or the text
		// actions.
		return matchNumber(_actionIdx, number, _value);
	}

	/**
	 * @param actionIdx index of the action, as in {@link ColumnFilterCvtNumber}
	 * @param number the number tested (null or NaN never matches a numeric action)
	 * @param value the value of the filter
	 * @return true when the number matches
	 */
	static boolean matchNumber(final int actionIdx, final Double number, final double value)
	{
		// Every action from CONTAINS up is a text action. CONTAINS keeps the texts holding the
		// filter value, and any higher index keeps the others. A null number is the empty text.
		if (actionIdx >= ColumnFilterCvtNumber.CONTAINS)
		{
			final String txt = number == null ? "" : new CvtFloat(number.doubleValue()).toString().toLowerCase();
			final String match = new CvtFloat(value).toString().toLowerCase();
			final boolean contains = txt.contains(match);
			return actionIdx == ColumnFilterCvtNumber.CONTAINS ? contains : !contains;
		}
		// A missing or uncomputed value is unequal to everything and is neither greater nor
		// smaller.
		if (number == null || number.isNaN())
			return actionIdx == ColumnFilterCvtNumber.NOTEQUALS;
		// Double.compare sets -0.0 below 0.0, so "equals 0" rejects -0.0.
		final int cmp = Double.compare(number, value);
		switch (actionIdx)
		{
			case ColumnFilterCvtNumber.GREATERTHAN:
				return cmp > 0;
			case ColumnFilterCvtNumber.SMALLERTHAN:
				return cmp < 0;
			case ColumnFilterCvtNumber.GREATERTHAN_OREQUALS:
				return cmp >= 0;
			case ColumnFilterCvtNumber.SMALLERTHAN_OREQUALS:
				return cmp <= 0;
			case ColumnFilterCvtNumber.EQUALS:
				return cmp == 0;
			case ColumnFilterCvtNumber.NOTEQUALS:
				return cmp != 0;
			default:
				// An unknown action keeps everything.
				return true;
		}
	}

	/**
	 * @param actionIdx index of the action, as in the string column filter (contains, not
	 *        contains, starts with, ends with, not equals, equals, empty, regular expression)
	 * @param text the text tested
	 * @param match the text of the filter
	 * @return true when the text matches (case ignored, but for the regular expression)
	 */
	static boolean matchText(final int actionIdx, final String text, final String match)
	{
		// A null text or filter is the empty text. An empty filter is contained in every text and
		// starts and ends every text.
		final String txt = text == null ? "" : text;
		final String lowTxt = txt.toLowerCase();
		final String lowMatch = match == null ? "" : match.toLowerCase();
		switch (actionIdx)
		{
			case 0:
				return lowTxt.contains(lowMatch);
			case 1:
				return !lowTxt.contains(lowMatch);
			case 2:
				return lowTxt.startsWith(lowMatch);
			case 3:
				return lowTxt.endsWith(lowMatch);
			case 4:
				return !lowTxt.equals(lowMatch);
			case 5:
				return lowTxt.equals(lowMatch);
			case 6:
				// Blank text counts as empty: spaces only give true.
				return txt.trim().isEmpty();
			case 7:
				try
				{
					// The pattern must match the whole text and keeps its case. A null pattern
					// matches only the empty text.
					return txt.matches(match == null ? "" : match);
				}
				catch (RuntimeException e)
				{
					// An invalid pattern matches nothing and does not stop the filtering.
					return false;
				}
			default:
				return true;
		}
	}
}
