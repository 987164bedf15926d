package Petro.Script;

import Cvt.Script.ScriptItemDataResolver;

/**
 * Script item "$drout": the simulated demand sent by the component to its upstream components, summed over the flows (empty outside an interactive simulation).
 */
public class OScriptItemDataDrOut implements ScriptItemDataResolver {

	public static final String SCRIPT_CODE = "drout";

	@Override
	public Object resolveScript(final Object data) {
		// Uses the helper of $drin, which sums the demands on the links to the upstream
		// components. The result is null when the component is not simulated.
		return OScriptItemDataDrIn.getDemandOut(data);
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
