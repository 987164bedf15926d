package Petro.Simul.Data;

import Cvt.Logical.Logical;

import Petri12.Doc.QNetManager;

import Petro.Doc.Blocs.OLogBlocProcessOutput;
import Petro.Doc.OComponentWithFlow;

import Util.Bean.CvtNumber;

import java.util.ArrayList;
import java.util.List;

/**
 * Simulated flows of an output of the process: the flows of a bloc, the production of each flow
 * computed (observed variables) and the quantities asked by its profiles.
 */
public class SimDataOLogBlocProcessOutput extends SimDataOComponentWithFlow {

	private final List<Logical> _outputs = new ArrayList<>();
	private final FlowData _qt;

	public SimDataOLogBlocProcessOutput(final QNetManager qMng, final OLogBlocProcessOutput bloc, final OComponentWithFlow amont, final OComponentWithFlow aval) {
		super(qMng, bloc, amont, aval);
		// There is one output per flow, in flow order, and an entry is null when it is not
		// watched.
		for (int i = 0; i < bloc.getFlowSize(); i++)
			_outputs.add(watchVar(bloc.getVarNameOutputFlow(i)));
		// Qt is kept separate from the Qt of SimDataOComponentWithFlow, because this class extends
		// the flow data and not the profile data.
		_qt = watchFlow(bloc.getVarNameQt(), bloc.getFlowSize());
	}

	/** True when the production of the flow i is computed. */
	public boolean hasOutputFlow(final int i) {
		// The index is checked against the list, so an out-of-range flow returns false and does
		// not throw.
		return i >= 0 && i < _outputs.size() && _outputs.get(i) != null;
	}

	/** The production of the flow i, NaN when not computed. */
	public double getOutputFlow(final int i) {
		return hasOutputFlow(i) ? getDouble(_outputs.get(i)) : Double.NaN;
	}

	public boolean hasQt() {
		return _qt != null;
	}

	/** The quantities asked, one per flow. */
	public List<CvtNumber> getQt() {
		// This returns a new empty list when Qt is not watched, never null.
		return _qt == null ? new ArrayList<>() : _qt.getValues();
	}
}
