package Petro.Script;

import Cvt.Script.ScriptItemDataResolver;

/**
 * Script item "$drstate": the satisfaction of the demand received by the component, the capacity
 * it sends downstream over the demand it receives (1 when satisfied, from 0 to 1 otherwise; 1
 * without demand). Empty outside an interactive simulation.
 */
public class OScriptItemDataDrState implements ScriptItemDataResolver {

	public static final String SCRIPT_CODE = "drstate";

	@Override
	public Object resolveScript(final Object data) {
		final Double demand = OScriptItemDataDrIn.getDemandIn(data);
		final Double capacity = OScriptItemDataDrIn.getCapacityOut(data);
		// Both values must be simulated; otherwise the item is empty.
		if (demand == null || capacity == null)
			return null;
		// Zero or negative demand counts as satisfied, which also avoids dividing by zero.
		if (demand.doubleValue() <= 0.0)
			return Double.valueOf(1.0);
		// The ratio is clamped to [0, 1]: capacity 30 for a demand of 40 gives 0.75, and capacity
		// 50 gives 1.
		return Double.valueOf(Math.max(0.0, Math.min(1.0, capacity.doubleValue() / demand.doubleValue())));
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
