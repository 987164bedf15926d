package Bool.Doc;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * An element that the user may mark as observed, so that the computation gives its results: its
 * probabilities ("Observed"), the time spent in the failed state ("ObservedTimeSpent") or its cut
 * sets ("ObservedCuts"). Each mark is a boolean property of the logical.
 */
public interface WithObservable
{
	/** Probabilities of the element are computed. */
	String PROP_OBSERVED = "Observed";
	/** The time spent in the failed state is computed. */
	String PROP_OBSERVED_TIME_SPENT = "ObservedTimeSpent";
	/** The cut sets of the element are computed. */
	String PROP_OBSERVED_CUTS = "ObservedCuts";

	/** The observation properties, in the order their icons are drawn under the graphics. */
	List<String> OBSERVABLE_PROPS_LIST = Collections.unmodifiableList(
			Arrays.asList(PROP_OBSERVED, PROP_OBSERVED_TIME_SPENT, PROP_OBSERVED_CUTS));
}
