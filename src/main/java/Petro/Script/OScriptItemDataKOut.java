package Petro.Script;

import Cvt.Script.ScriptItemDataResolver;

/**
 * Script item "$kout": the simulated capacity sent by the component to its downstream components, summed over the flows (empty outside an interactive simulation).
 */
public class OScriptItemDataKOut implements ScriptItemDataResolver {

	public static final String SCRIPT_CODE = "kout";

	@Override
	public Object resolveScript(final Object data) {
		// Uses the helper of $drin, which sums the capacities on the links to the downstream
		// components. The result is null when the component is not simulated.
		return OScriptItemDataDrIn.getCapacityOut(data);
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
