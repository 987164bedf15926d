package Bool.Computation.Cuts.Filters;

/**
 * A filter on the events of the cut sets: a cut is kept when one of its events at least is.
 */
public interface FilterEvt extends FilterCuts
{
	/**
	 * @param evtIdx index of the event
	 * @return true when the event is kept
	 */
	boolean matchFilter(int evtIdx);
}
