package Bool.Computation.Cuts;

import Computation.Case.CATarget;

/**
 * An event (leaf) that appears in the cut sets, with the values the cut-set tables need: its target
 * (the logical it stands for), its probability and its failure frequency at the time of the cuts,
 * and whether it is excluded from the frequency (UFI computed without the initiators).
 */
public class NodeEvt
{
	/** Target of the event. */
	public CATarget	tgt;
	/** Probability of the event at the time of the cuts, NaN when not computed. */
	public double	proba		= Double.NaN;
	/** Failure frequency of the event at the time of the cuts, NaN when not computed. */
	public double	freq		= Double.NaN;
	/** True when the event is not an initiator of the frequency. */
	public boolean	ufiWithout	= false;

	/**
	 * @return the name of the event (the name of its target)
	 */
	public String getName()
	{
		// "?" stands for an event without target. Name filters and text compare that string.
		return tgt == null ? "?" : tgt.getTargetName();
	}

	@Override
	public String toString()
	{
		return getName();
	}
}
