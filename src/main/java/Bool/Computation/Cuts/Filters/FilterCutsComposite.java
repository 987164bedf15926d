package Bool.Computation.Cuts.Filters;

import Util.Filters;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of filters. The plain group only holds its filters; the groups of one kind
 * ({@link FilterCutsCompositeOrder}, {@link FilterCutsCompositeCut},
 * {@link FilterCutsCompositeEvent}) combine them with AND or OR, as the row filters they come from.
 */
public class FilterCutsComposite implements FilterCuts
{
	/**
	 * A live list, as returned by getFilters. The kind groups cast each filter to their own
	 * interface, so only filters of that kind may be added to them.
	 */
	protected final List<FilterCuts>	_filters	= new ArrayList<>();
	/** {@link Filters#ASSOCIATION_AND} or {@link Filters#ASSOCIATION_OR}. */
	protected final int					_association;

	public FilterCutsComposite()
	{
		// With no association given, the filters are combined with AND.
		this(Filters.ASSOCIATION_AND);
	}

	public FilterCutsComposite(final int association)
	{
		_association = association;
	}

	public void addFilter(final FilterCuts filter)
	{
		// Null filters are ignored, so callers may pass a filter they could not build.
		if (filter != null)
			_filters.add(filter);
	}

	public List<FilterCuts> getFilters()
	{
		return _filters;
	}

	@Override
	public boolean isEmpty()
	{
		// With no filters, or only empty subgroups, the group is empty.
		for (FilterCuts filter : _filters)
		{
			if (!filter.isEmpty())
				return false;
		}
		return true;
	}

	/**
	 * @return true when the filters are combined with OR
	 */
	protected boolean isOr()
	{
		return _association == Filters.ASSOCIATION_OR;
	}
}
