/*
 * Resolves the script item "pk" to the production capacity Pk of a component during a simulation,
 * going from the data to its document's simulator and then to the component's simulated
 * attributes. It returns a Double, or null when there is no simulator, the data is no component,
 * Pk is not exported, or a runtime exception occurs.
 */
package Petro.Script;

import Cvt.Logical.Logical;
import Cvt.Script.ScriptItemDataResolver;

import Petro.Doc.OComponentWithAttributs;
import Petro.Simul.Data.SimDataOComponentWithAttributs;
import Petro.Simul.OSimulator;


/**
 * Script item "$pk": the simulated capacity of production Pk of the component (empty outside an interactive simulation).
 */
public class OScriptItemDataPk implements ScriptItemDataResolver {

	public static final String SCRIPT_CODE = "pk";

	@Override
	public Object resolveScript(final Object data) {
		final OSimulator sim = OScriptItemDataDrIn.getSimulator(data);
		if (sim == null || !(data instanceof OComponentWithAttributs))
			return null;
		try {
			// Reaching here means getSimulator accepted the data, so it is a Logical.
			final SimDataOComponentWithAttributs simData = sim.getSimData((Logical) data, SimDataOComponentWithAttributs.class);
			if (simData == null || !simData.hasPk())
				return null;
			// Gives NaN rather than null if the variable has no current or initial value.
			return Double.valueOf(simData.getPk());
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
