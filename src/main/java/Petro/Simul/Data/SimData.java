package Petro.Simul.Data;

import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Logical;

import Petri12.Doc.QLogTab;
import Petri12.Doc.QNetManager;

import Petro.Simul.OSimulator;

import Util.Bean.CvtNumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Simulated values of a logical of the Petro document, read from the data of the network exported
 * for the simulation: the data watched (the "Q logicals") are given by the names the export gives
 * them. When one of them changes, the Petro logical is signalled as changed (a {@link SimulEvent})
 * so that its graphics and tables show the new values.
 * <p>
 * The values are read from the network when asked: a data missing in the network (a model
 * without this variable) makes the value absent ("has" methods false).
 */
public abstract class SimData {

	protected final QNetManager _qMng;
	protected final Logical _petroLog;
	/**
	 * Each watched logical appears once, in the order it was first watched.
	 */
	private final List<Logical> _qLogs = new ArrayList<>();

	protected SimData(final QNetManager qMng, final Logical petroLog) {
		_qMng = qMng;
		_petroLog = petroLog;
	}

	/** The data of the network watched. */
	public List<Logical> getQLogs() {
		return Collections.unmodifiableList(_qLogs);
	}

	/** The logical of the Petro document whose values are simulated. */
	public Logical getPetroLog() {
		return _petroLog;
	}

	/**
	 * A data watched changed (evt null when all the data of a type changed): the Petro logical is
	 * signalled as changed.
	 */
	public void modified(final OSimulator sim, final LogEvent evt) {
		// Values are updated before the event is sent, so the listeners redrawing the logical read
		// the new values.
		update(sim, evt);
		// Without a document or a manager nobody is notified, but the update has still taken
		// place.
		if (_petroLog == null || _petroLog.getDoc() == null)
			return;
		final DataManager mng = _petroLog.getDoc().getLogicalManager();
		if (mng != null)
			mng.modified(new SimulEvent(_petroLog));
	}

	/** Copies the values to the Petro logical when it holds them; nothing by default. */
	protected void update(final OSimulator sim, final LogEvent evt) {
	}

	// Watched data

	/** Watches the data of the network of this type and name; null (not watched) if missing. */
	protected Logical watch(final int dataType, final String name) {
		// With no name or no network, nothing is watched.
		if (name == null || _qMng == null)
			return null;
		final Logical log = _qMng.findByName(dataType, name);
		// Watching the same data twice adds it only once.
		if (log != null && !_qLogs.contains(log))
			_qLogs.add(log);
		return log;
	}

	/** Watches the variable (or the constant) of this name; null if missing. */
	protected Logical watchVar(final String name) {
		final Logical log = watch(100, name);
		// The second type is tried only when the first has no data of this name, so a match of the
		// first type wins.
		return log != null ? log : watch(101, name);
	}

	/**
	 * Watches the array of flows of this name: a table, or the variables name_i_ when the flows are
	 * exported as variables. Null when missing.
	 */
	protected FlowData watchFlow(final String name, final int flowSize) {
		if (name == null)
			return null;
		final Logical tab = watch(105, name);
		// A table of this name is preferred. Variables are looked up only when no table is found.
		if (tab instanceof QLogTab)
			return new FlowData((QLogTab) tab, null);
		final List<Logical> vars = new ArrayList<>();
		// Variables are numbered from 1 (F_1_, F_2_, ...). The search stops at the first missing
		// one and keeps those found: with flowSize 3 and only F_1_ and F_2_, two flows are
		// watched.
		for (int i = 0; i < flowSize; i++) {
			final Logical var = watchVar(name + "_" + (i + 1) + "_");
			if (var == null)
				return vars.isEmpty() ? null : new FlowData(null, vars);
			vars.add(var);
		}
		// A flowSize of 0, or a missing F_1_, gives null.
		return vars.isEmpty() ? null : new FlowData(null, vars);
	}

	// Values

	/** The current value of a variable (its simulated value), null if none. */
	protected static CvtNumber getNumber(final Logical log) {
		if (log == null)
			return null;
		Object value = log.getProperty("Value");
		// Until the simulation sets "Value", the initial value is used.
		if (value == null)
			value = log.getProperty("Init");
		return (value instanceof CvtNumber) ? (CvtNumber) value : null;
	}

	/** The current value of a variable as a double, NaN if none. */
	protected static double getDouble(final Logical log) {
		final CvtNumber value = getNumber(log);
		return value == null ? Double.NaN : value.Float();
	}

	/** The current value of a boolean variable (a number not 0), false if none. */
	protected static boolean getBoolean(final Logical log) {
		final CvtNumber value = getNumber(log);
		return value != null && value.Float() != 0.0;
	}

	/** The current value of an integer variable, -1 if none. */
	protected static int getInt(final Logical log) {
		final CvtNumber value = getNumber(log);
		// Rounded to the nearest integer, so 2.5 gives 3. A variable holding -1 reads the same as
		// a missing one.
		return value == null ? -1 : (int) Math.round(value.Float());
	}

	/** The simulated values of a table. */
	protected static List<CvtNumber> getValues(final QLogTab tab) {
		final List<CvtNumber> values = new ArrayList<>();
		if (tab == null)
			return values;
		final List<CvtNumber> simul = tab.getArgsSimul();
		// The copy stops at the smaller of the simulated size and the list length, so a list
		// shorter than the declared size is never read past its end.
		final int size = Math.min(tab.getSimulSize(), simul == null ? 0 : simul.size());
		for (int i = 0; i < size; i++)
			values.add(simul.get(i));
		return values;
	}

	/**
	 * Array of flows watched: a table, or a list of variables (one per flow).
	 */
	public static final class FlowData {
		private final QLogTab _tab;
		private final List<Logical> _vars;

		FlowData(final QLogTab tab, final List<Logical> vars) {
			_tab = tab;
			_vars = vars;
		}

		/** The current values, one per flow. */
		public List<CvtNumber> getValues() {
			if (_tab != null)
				return SimData.getValues(_tab);
			final List<CvtNumber> values = new ArrayList<>();
			for (Logical var : _vars) {
				final CvtNumber value = getNumber(var);
				// A missing value reads as 0.0, so the list keeps one entry per watched variable.
				values.add(value == null ? new Util.Bean.CvtFloat(0.0) : value);
			}
			return values;
		}
	}
}
