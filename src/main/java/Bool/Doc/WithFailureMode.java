package Bool.Doc;

import Cvt.Logical.LogSet;
import Cvt.Logical.Logical;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An element that carries failure modes: an event is its own failure mode, a block or a network
 * node may have several, a CCF gathers the failure modes it impacts.
 */
public interface WithFailureMode
{
	/**
	 * @return every failure mode of the element. By default a failure mode is its own single
	 *         failure mode, and a set of logicals (a CCF) has the failure modes it contains.
	 */
	default Collection<FailureMode> getFailureModes()
	{
		final List<FailureMode> fms = new ArrayList<>();
		// An element that is neither a failure mode nor a set gives an empty list; a set
		// contributes only its children that are failure modes.
		if (this instanceof FailureMode)
			fms.add((FailureMode) this);
		else if (this instanceof LogSet && this instanceof Logical)
			fms.addAll(((LogSet) this).getLogChildren(FailureMode.class));
		return fms;
	}

	/**
	 * @return the failure modes that are really computed: the ones whose behaviour is not forced
	 *         to true or to false
	 */
	default Collection<FailureMode> getTrueFailureModes()
	{
		final List<FailureMode> trueFms = new ArrayList<>();
		for (FailureMode fm : getFailureModes())
		{
			// Only failure modes that carry a behaviour can be forced; the others are always kept.
			if (fm instanceof WithLawBehavior && ((WithLawBehavior) fm).isForced())
				continue;
			trueFms.add(fm);
		}
		return trueFms;
	}
}
