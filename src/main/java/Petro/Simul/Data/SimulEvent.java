package Petro.Simul.Data;

import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Logical;

/**
 * Event telling that the simulated values of a logical of the Petro document changed during an
 * interactive simulation. The model itself did not change: the listeners only refresh what they
 * show (the caches of computations are kept).
 */
public class SimulEvent extends LogEvent {

	public SimulEvent(final Logical log) {
		// The event propagates only when the logical belongs to a document.
		super(log, log != null && log.getDoc() != null);
		// the users of the logical do not depend on its simulated values
		setNeedRefreshParentUsers(false);
	}
}
