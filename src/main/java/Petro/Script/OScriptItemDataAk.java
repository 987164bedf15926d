/*
 * Resolves the script item "ak" to the Ak capacity of a component in the running simulation, read
 * through the simulator of the document's PetroManager and boxed as a Double. A missing simulator,
 * a non-component, an absent variable or a runtime failure all give null.
 */
package Petro.Script;

import Cvt.Logical.Logical;
import Cvt.Script.ScriptItemDataResolver;

import Petro.Doc.OComponentWithAttributs;
import Petro.Simul.Data.SimDataOComponentWithAttributs;
import Petro.Simul.OSimulator;


/**
 * Script item "$ak": the simulated capacity Ak of the component (empty outside an interactive simulation).
 */
public class OScriptItemDataAk implements ScriptItemDataResolver {

	public static final String SCRIPT_CODE = "ak";

	@Override
	public Object resolveScript(final Object data) {
		final OSimulator sim = OScriptItemDataDrIn.getSimulator(data);
		if (sim == null || !(data instanceof OComponentWithAttributs))
			return null;
		try {
			// The cast holds since getSimulator is non-null only for a Logical.
			final SimDataOComponentWithAttributs simData = sim.getSimData((Logical) data, SimDataOComponentWithAttributs.class);
			if (simData == null || !simData.hasAk())
				return null;
			// A watched Ak variable without Value or Init gives NaN here, not null.
			return Double.valueOf(simData.getAk());
		} catch (RuntimeException e) {
			return null;
		}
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
}
