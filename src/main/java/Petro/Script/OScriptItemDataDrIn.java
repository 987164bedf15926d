package Petro.Script;

import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Script.ScriptItemDataResolver;

import Petro.Doc.OComponentWithFlow;
import Petro.Doc.PetroManager;
import Petro.Simul.Data.SimDataOComponentWithFlow;
import Petro.Simul.OSimulator;

import Util.Bean.CvtNumber;

import java.util.List;

/**
 * Script item "$drin": the simulated demand received by the component from its downstream
 * components, summed over the flows (empty outside an interactive simulation).
 * <p>
 * The class also gives the helpers of the script items of the simulated flows.
 */
public class OScriptItemDataDrIn implements ScriptItemDataResolver {

	public static final String SCRIPT_CODE = "drin";

	@Override
	public Object resolveScript(final Object data) {
		return getDemandIn(data);
	}

	@Override
	public String getScriptCode() {
		return SCRIPT_CODE;
	}

	@Override
	public boolean equals(final Object o) {
		return o != null && o.getClass() == getClass();
	}

	@Override
	public int hashCode() {
		return getClass().hashCode();
	}

	// Helpers of the script items of the simulation

	/** The simulator of the document of the logical, null if no simulation runs. */
	static OSimulator getSimulator(final Object data) {
		// Returns null when data is not a logical, has no document, or its manager is not a
		// PetroManager.
		if (!(data instanceof Logical))
			return null;
		final Logical log = (Logical) data;
		if (log.getDoc() == null || !(log.getDoc().getLogicalManager() instanceof PetroManager))
			return null;
		return ((PetroManager) log.getDoc().getLogicalManager()).getSimulator();
	}

	/** Sum of the values of the flows. */
	static double sum(final List<CvtNumber> values) {
		double sum = 0.0;
		// Null entries are skipped, and an empty list sums to 0.0.
		for (CvtNumber value : values)
			if (value != null)
				sum += value.Float();
		return sum;
	}

	/** Demand received from the downstream components, null when not simulated. */
	static Double getDemandIn(final Object data) {
		final OSimulator sim = getSimulator(data);
		// Only objects that are both components with flow and graph nodes have links to read.
		if (sim == null || !(data instanceof OComponentWithFlow) || !(data instanceof LogNode))
			return null;
		final OComponentWithFlow comp = (OComponentWithFlow) data;
		try {
			double total = 0.0;
			// found tells an unsimulated component (null) apart from a simulated demand of zero.
			boolean found = false;
			for (LogNode next : ((LogNode) data).getNextNodes()) {
				if (!(next instanceof OComponentWithFlow))
					continue;
				// getSimDataAmont is given the downstream component first and the upstream one
				// second, here and in getDemandOut.
				final SimDataOComponentWithFlow simData = sim.getSimDataAmont((OComponentWithFlow) next, comp);
				if (simData != null && simData.hasDr()) {
					// Each link adds the sum of its flows: links with demands [2, 3] and [5] give
					// 10.0.
					total += sum(simData.getDr());
					found = true;
				}
			}
			return found ? Double.valueOf(total) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Demand sent to the upstream components, null when not simulated. */
	static Double getDemandOut(final Object data) {
		final OSimulator sim = getSimulator(data);
		if (sim == null || !(data instanceof OComponentWithFlow) || !(data instanceof LogNode))
			return null;
		final OComponentWithFlow comp = (OComponentWithFlow) data;
		try {
			double total = 0.0;
			boolean found = false;
			for (LogNode prev : ((LogNode) data).getPreviousNodes()) {
				if (!(prev instanceof OComponentWithFlow))
					continue;
				// This is the same link data as in getDemandIn, read from the other end.
				final SimDataOComponentWithFlow simData = sim.getSimDataAmont(comp, (OComponentWithFlow) prev);
				if (simData != null && simData.hasDr()) {
					total += sum(simData.getDr());
					found = true;
				}
			}
			return found ? Double.valueOf(total) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Capacity received from the upstream components, null when not simulated. */
	static Double getCapacityIn(final Object data) {
		final OSimulator sim = getSimulator(data);
		if (sim == null || !(data instanceof OComponentWithFlow) || !(data instanceof LogNode))
			return null;
		final OComponentWithFlow comp = (OComponentWithFlow) data;
		try {
			double total = 0.0;
			boolean found = false;
			for (LogNode prev : ((LogNode) data).getPreviousNodes()) {
				if (!(prev instanceof OComponentWithFlow))
					continue;
				// getSimDataAval is given the upstream component first, here and in
				// getCapacityOut.
				final SimDataOComponentWithFlow simData = sim.getSimDataAval((OComponentWithFlow) prev, comp);
				if (simData != null && simData.hasK()) {
					total += sum(simData.getK());
					found = true;
				}
			}
			return found ? Double.valueOf(total) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Capacity sent to the downstream components, null when not simulated. */
	static Double getCapacityOut(final Object data) {
		final OSimulator sim = getSimulator(data);
		if (sim == null || !(data instanceof OComponentWithFlow) || !(data instanceof LogNode))
			return null;
		final OComponentWithFlow comp = (OComponentWithFlow) data;
		try {
			double total = 0.0;
			boolean found = false;
			for (LogNode next : ((LogNode) data).getNextNodes()) {
				if (!(next instanceof OComponentWithFlow))
					continue;
				final SimDataOComponentWithFlow simData = sim.getSimDataAval(comp, (OComponentWithFlow) next);
				if (simData != null && simData.hasK()) {
					total += sum(simData.getK());
					found = true;
				}
			}
			return found ? Double.valueOf(total) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
