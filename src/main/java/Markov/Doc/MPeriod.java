package Markov.Doc;

import Util.Bean.CvtCloneable;

import java.util.ArrayList;
import java.util.List;

/**
 * Period of a multi-phase Markov computation: a cycle of phases. Each phase runs one Markov model
 * (a page of the document, given by its index) during a duration; at its end, the probabilities of
 * the states are carried to the model of the next phase through a matrix (a {@link MLogMatrix},
 * given by its ID; without matrix, a state keeps its probability in the state of the next model
 * that has the same ID).
 * <p>
 * The period is a computation option ("Mark", "Period"), saved as text by the
 * {@link Markov.PeriodProfiler}: one phase per line "id;model;duration;next;chain".
 */
public class MPeriod implements CvtCloneable {

	/** A phase of the period */
	private static class Phase {
		int _id;
		int _modelIdx;
		double _duration;
		int _nextId;
		int _chainId;

		Phase(int id, int modelIdx, double duration, int nextId, int chainId) {
			_id = id;
			_modelIdx = modelIdx;
			_duration = duration;
			_nextId = nextId;
			_chainId = chainId;
		}

		Phase copy() {
			return new Phase(_id, _modelIdx, _duration, _nextId, _chainId);
		}
	}

	/** Value of a chain that names no matrix */
	public static final int NO_CHAIN = -1;

	/** Duration of a new phase */
	public static final double DEFAULT_DURATION = 10.0;

	private final List<Phase> _phases = new ArrayList<Phase>();

	/**
	 * A period of one phase: the first model, looping on itself.
	 */
	public MPeriod() {
		// Phase ID 0, model 0, next phase itself: a one-phase cycle.
		_phases.add(new Phase(0, 0, DEFAULT_DURATION, 0, NO_CHAIN));
	}

	/**
	 * @return the number of phases
	 */
	public int getPhaseNbr() {
		return _phases.size();
	}

	/**
	 * Sets the number of phases: new phases are added at the end (each going to the first phase,
	 * the previous last one now going to it), or the last ones are removed. A period keeps one phase
	 * at least.
	 */
	public void setPhaseNbr(int nbr) {
		// A number of 0 or less still keeps one phase.
		int n = Math.max(1, nbr);
		while (_phases.size() > n)
			removePhase(_phases.size() - 1);
		while (_phases.size() < n)
			addPhase();
	}

	/**
	 * Adds a phase at the end of the cycle: the last phase goes to the new one, which goes back to
	 * the first phase.
	 * @return the index of the new phase
	 */
	public int addPhase() {
		// The new ID is the largest ID plus 1, so an ID is never reused: IDs 0 and 2 give 3.
		int newId = 0;
		for (Phase phase : _phases)
			newId = Math.max(newId, phase._id + 1);
		Phase last = _phases.isEmpty() ? null : _phases.get(_phases.size() - 1);
		// On an empty list the new phase points to itself.
		int first = _phases.isEmpty() ? newId : _phases.get(0)._id;
		// The new phase copies the model of the last phase.
		Phase phase = new Phase(newId, last == null ? 0 : last._modelIdx, DEFAULT_DURATION, first, NO_CHAIN);
		if (last != null)
			last._nextId = newId;
		_phases.add(phase);
		return _phases.size() - 1;
	}

	/**
	 * Removes a phase; the phases that went to it go to its next phase.
	 */
	public void removePhase(int idx) {
		// Out-of-range indexes are ignored, and so is removing the only phase.
		if (_phases.size() <= 1 || idx < 0 || idx >= _phases.size())
			return;
		Phase removed = _phases.remove(idx);
		// A phase looping on itself sends its predecessors to the first remaining phase. In a
		// cycle A→B→C→A, removing B gives A→C.
		int next = removed._nextId == removed._id ? _phases.get(0)._id : removed._nextId;
		for (Phase phase : _phases) {
			if (phase._nextId == removed._id)
				phase._nextId = next;
		}
	}

	public Integer getId(int idx) {
		return _phases.get(idx)._id;
	}

	public Integer getModelIdx(int idx) {
		return _phases.get(idx)._modelIdx;
	}

	public void setModelIdx(int idx, int modelIdx) {
		_phases.get(idx)._modelIdx = modelIdx;
	}

	public Double getDuration(int idx) {
		return _phases.get(idx)._duration;
	}

	public void setDuration(int idx, double duration) {
		_phases.get(idx)._duration = duration;
	}

	public Integer getNextID(int idx) {
		return _phases.get(idx)._nextId;
	}

	public void setNextID(int idx, int nextId) {
		_phases.get(idx)._nextId = nextId;
	}

	public Integer getChainId(int idx) {
		return _phases.get(idx)._chainId;
	}

	public void setChainId(int idx, int chainId) {
		_phases.get(idx)._chainId = chainId;
	}

	/**
	 * @param id the ID of a phase
	 * @return the index of the phase, -1 if no phase has this ID
	 */
	public int indexOfId(int id) {
		for (int i = 0; i < _phases.size(); i++) {
			if (_phases.get(i)._id == id)
				return i;
		}
		return -1;
	}

	/**
	 * @return the duration of a whole cycle
	 */
	public double getCycleDuration() {
		double res = 0;
		for (Phase phase : _phases)
			res += phase._duration;
		return res;
	}

	/**
	 * A correct period: its phase IDs are distinct, each next phase exists, each duration is
	 * positive (one at least strictly) and each model index is a page of the document.
	 * @param nbModels the number of models (pages) of the document
	 * @return null if the period is correct, else the number (from 1) of the first bad phase as text
	 */
	public String verify(int nbModels) {
		double total = 0;
		for (int i = 0; i < _phases.size(); i++) {
			Phase phase = _phases.get(i);
			// A duplicate ID fails because indexOfId finds the earlier phase first. NaN is tested
			// on its own, since NaN < 0 is false. A duration of 0 is accepted.
			if (indexOfId(phase._id) != i || indexOfId(phase._nextId) < 0 || phase._duration < 0
					|| Double.isNaN(phase._duration) || phase._modelIdx < 0 || phase._modelIdx >= nbModels)
				return String.valueOf(i + 1);
			total += phase._duration;
		}
		// Every duration being 0 makes phase "1" bad.
		return total > 0 ? null : "1";
	}

	@Override
	public MPeriod clone() {
		MPeriod clone = new MPeriod();
		// Clears the default phase added by the constructor, so the clone holds only copies.
		clone._phases.clear();
		for (Phase phase : _phases)
			clone._phases.add(phase.copy());
		return clone;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof MPeriod))
			return false;
		// Equality is by text. Durations therefore compare through Double.toString, which writes
		// 0.0 and -0.0 differently.
		return toText().equals(((MPeriod) obj).toText());
	}

	@Override
	public int hashCode() {
		return toText().hashCode();
	}

	/**
	 * @return the text of the period: one phase per line "id;model;duration;next;chain"
	 */
	public String toText() {
		StringBuilder sb = new StringBuilder();
		for (Phase phase : _phases) {
			if (sb.length() > 0)
				sb.append('\n');
			sb.append(phase._id).append(';').append(phase._modelIdx).append(';');
			sb.append(Double.toString(phase._duration)).append(';');
			sb.append(phase._nextId).append(';').append(phase._chainId);
		}
		return sb.toString();
	}

	/**
	 * @param text a text written by {@link #toText()} (lines may also be separated by '|')
	 * @return the period read
	 * @throws IllegalArgumentException if the text is not a period
	 */
	public static MPeriod fromText(String text) {
		MPeriod period = new MPeriod();
		// Clears the constructor's default phase so that only the parsed phases remain.
		period._phases.clear();
		if (text != null) {
			// Accepts both '\n' and the '|' of toString, so the text of toString reads back. trim
			// also drops a '\r' at a line end.
			for (String line : text.split("[\\n|]")) {
				line = line.trim();
				if (line.isEmpty())
					continue;
				String[] fields = line.split(";");
				// split drops trailing empty fields: "0;0;10.0;0;" has 4 fields and is rejected. A
				// NumberFormatException from the parsing is itself an IllegalArgumentException.
				if (fields.length != 5)
					throw new IllegalArgumentException("Bad phase: " + line);
				period._phases.add(new Phase(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
						Double.parseDouble(fields[2].trim()), Integer.parseInt(fields[3].trim()), Integer.parseInt(fields[4].trim())));
			}
		}
		// A null or blank text also throws.
		if (period._phases.isEmpty())
			throw new IllegalArgumentException("Empty period");
		return period;
	}

	@Override
	public String toString() {
		return toText().replace('\n', '|');
	}
}
