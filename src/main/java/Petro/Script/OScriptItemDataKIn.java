package Petro.Script;

import Cvt.Script.ScriptItemDataResolver;

/**
 * Script item "$kin": the simulated capacity received by the component from its upstream components, summed over the flows (empty outside an interactive simulation).
 */
public class OScriptItemDataKIn implements ScriptItemDataResolver {

	public static final String SCRIPT_CODE = "kin";

	@Override
	public Object resolveScript(final Object data) {
		// Uses the helper of $drin, which sums the capacities on the links from the upstream
		// components. The result is null when the component is not simulated.
		return OScriptItemDataDrIn.getCapacityIn(data);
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
