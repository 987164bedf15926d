package Bool.Doc;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;
import Util.Bean.CvtBool;
import Util.IO.IndentWriter;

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

	/**
	 * Writes the observation marks of the logical as XML attributes. A mark that is not set (false)
	 * is not written, so that {@link #readObservableProperties} gives it back as false.
	 *
	 * @param log the logical (the element itself)
	 * @param out the writer of the element's attributes
	 * @throws IOException a write error
	 */
	default void writeObservableProperties(Logical log, IndentWriter out) throws IOException
	{
		for (String prop : OBSERVABLE_PROPS_LIST) {
			// False is the default value: it must match the false given when reading, or a mark
			// that was not set would not come back the same.
			log.writePropertyXML(out, prop, CvtBool.False);
		}
	}

	/**
	 * Reads the observation marks of the logical from its XML attributes; a missing attribute gives
	 * false.
	 *
	 * @param log the logical (the element itself)
	 * @param attMap the attributes of the element
	 * @param helper the reading helper
	 */
	@SuppressWarnings("rawtypes")
	default void readObservableProperties(Logical log, Map attMap, XMLHelperReader helper)
	{
		for (String prop : OBSERVABLE_PROPS_LIST) {
			// The default must stay the same as the one used when writing.
			log.readBoolPropertyXML(attMap, helper, prop, false);
		}
	}
}
