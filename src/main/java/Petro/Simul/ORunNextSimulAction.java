package Petro.Simul;

import Cvt.Document;

import Petri12.Simul.MocaSimulationHelper;
import Petri12.SimulLog.Actions.RunNextSimulAction;
import Petri12.SimulLog.SimulAction;

/**
 * Step of a test of simulation of a Petro document: the next transition of the schedule of the
 * network simulated is fired (with the instantaneous firings it leads to), then the graphics of
 * the Petro document show the new state.
 */
public class ORunNextSimulAction extends RunNextSimulAction {

	public ORunNextSimulAction() {
		super();
	}

	@Override
	public SimulAction clone() {
		final ORunNextSimulAction clone = new ORunNextSimulAction();
		clone.copy(this);
		return clone;
	}

	@Override
	public void play(final Document doc, final MocaSimulationHelper helper, final MocaSimulationHelper.ErrorHandler errHandler) {
		super.play(doc, helper, errHandler);
		// Views are refreshed after the step, so the graphics show the new state. Without a
		// document or application the step still runs.
		if (doc != null && doc.getAppl() != null)
			doc.getAppl().updateAllView();
	}
}
