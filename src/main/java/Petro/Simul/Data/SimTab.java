package Petro.Simul.Data;

import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Logical;

import Petri12.Doc.QLogTab;
import Petri12.Doc.QNetManager;

import Petro.Simul.OSimulator;

import Util.Bean.CvtNumber;

import java.util.List;

/**
 * Simulated values of a table of the Petro document: the table of the same name of the network;
 * its values are copied to the Petro table (shown by the tables and the graphics).
 */
public class SimTab extends SimData {

	private final Logical _qTab;

	public SimTab(final QNetManager qMng, final QLogTab tab) {
		super(qMng, tab);
		_qTab = watch(105, tab.getExport());
		// Values are copied right away, so the Petro table shows simulated values before the first
		// update event.
		copyValues();
	}

	public boolean hasValues() {
		return _qTab instanceof QLogTab;
	}

	/** The simulated values. */
	public List<CvtNumber> getValues() {
		return getValues(_qTab instanceof QLogTab ? (QLogTab) _qTab : null);
	}

	@Override
	protected void update(final OSimulator sim, final LogEvent evt) {
		copyValues();
	}

	private void copyValues() {
		// Nothing is copied if either side is not a table, or if the network table is the Petro
		// table itself, since that would copy the table onto itself.
		if (!(_qTab instanceof QLogTab) || !(_petroLog instanceof QLogTab) || _qTab == _petroLog)
			return;
		final List<CvtNumber> values = getValues();
		final QLogTab petroTab = (QLogTab) _petroLog;
		// The size is set before the values, so indices 0 to size minus 1 are valid for
		// setSimulValue.
		petroTab.setSimulSize(values.size());
		for (int i = 0; i < values.size(); i++)
			petroTab.setSimulValue(i, values.get(i).Float());
	}
}
