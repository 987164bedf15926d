package Petro.Simul.Data;

import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Logical;

import Petri12.Doc.QNetManager;

import Petro.Doc.OLogVar;
import Petro.Simul.OSimulator;

import Util.Bean.CvtNumber;

/**
 * Simulated value of a global variable of the Petro document: the variable of the same name of the
 * network; its value is copied to the Petro variable (shown by the tables and the graphics).
 */
public class SimVar extends SimData {

	private final Logical _qVar;

	public SimVar(final QNetManager qMng, final OLogVar var) {
		super(qMng, var);
		_qVar = watchVar(var.getExport());
		// The value is copied at creation, so the Petro variable is set before the first update
		// event.
		copyValue();
	}

	public boolean hasValue() {
		return _qVar != null;
	}

	/** The simulated value, NaN if the variable is not in the network. */
	public double getValue() {
		return getDouble(_qVar);
	}

	@Override
	protected void update(final OSimulator sim, final LogEvent evt) {
		copyValue();
	}

	private void copyValue() {
		final CvtNumber value = getNumber(_qVar);
		// When there is no number, the Petro variable keeps its previous value and is not reset.
		if (value != null && _petroLog instanceof OLogVar)
			((OLogVar) _petroLog).setValue(value.Float());
	}
}
