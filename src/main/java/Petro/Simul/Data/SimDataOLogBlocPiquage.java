package Petro.Simul.Data;

import Cvt.Logical.Logical;

import Petri12.Doc.QNetManager;

import Petro.Doc.Blocs.OLogBlocPiquage;
import Petro.Doc.OComponentWithFlow;

import java.util.ArrayList;
import java.util.List;

/**
 * Simulated flows of a tapping (piquage): the flows of a bloc and the quantities it taps, one
 * variable per flow.
 */
public class SimDataOLogBlocPiquage extends SimDataOComponentWithFlow {

	private final List<Logical> _outputs = new ArrayList<>();

	public SimDataOLogBlocPiquage(final QNetManager qMng, final OLogBlocPiquage bloc, final OComponentWithFlow amont, final OComponentWithFlow aval) {
		super(qMng, bloc, amont, aval);
		// This list has one entry per flow, in flow order, and an entry is null when that flow's
		// variable is not watched.
		for (int i = 0; i < bloc.getFlowSize(); i++)
			_outputs.add(watchVar(bloc.getVarNameOutputFlow(i)));
	}

	/** True when the quantity tapped of the flow i is simulated. */
	public boolean hasOutputFlow(final int i) {
		// Both the bounds and null are checked, so a bad index returns false instead of throwing.
		return i >= 0 && i < _outputs.size() && _outputs.get(i) != null;
	}

	/** The quantity tapped of the flow i, NaN when not simulated. */
	public double getOutputFlow(final int i) {
		// NaN marks a value that is not simulated, and 0 would be read as a real tapped quantity.
		return hasOutputFlow(i) ? getDouble(_outputs.get(i)) : Double.NaN;
	}
}
