package Bool.Computation.Cuts.Filters;

/**
 * The filters on the events, combined with AND or OR. Without filter every event is kept.
 */
public class FilterCutsCompositeEvent extends FilterCutsComposite implements FilterEvt
{
	public FilterCutsCompositeEvent(final int association)
	{
		super(association);
	}

	@Override
	public boolean matchFilter(final int evtIdx)
	{
		// An empty group keeps every event, whatever the association.
		if (_filters.isEmpty())
			return true;
		final boolean or = isOr();
		for (FilterCuts filter : _filters)
		{
			// AND stops at the first miss and OR at the first match.
			final boolean match = ((FilterEvt) filter).matchFilter(evtIdx);
			if (or && match)
				return true;
			if (!or && !match)
				return false;
		}
		// Reached when AND matched every filter or OR matched none.
		return !or;
	}
}
