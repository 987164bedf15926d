package Petro.Export;

import Petro.Doc.OComponentWithFlow;

import java.util.Objects;

/**
 * Key of the Petri12 model of a component (RDP) exchanging a flow with a neighbour: the model
 * holds a data named by the key ("Kin", "DRout"...) that the export links to the variable of the
 * neighbour.
 * <ul>
 * <li>_keyName: name of the data in the model;
 * <li>_dataType: its data type (100 variable, 105 table);
 * <li>_comp: IN if the data is read from the neighbour, OUT if it is sent to it;
 * <li>_flow: the flow exchanged;
 * <li>_direction: side of the neighbour (AVAL for K, P, N, AMONT for the demands Dr, Dp).
 * </ul>
 */
public class OExportRdpKeys implements Cloneable {

	/** Side of the exchange, seen from the component. */
	public enum ComponentKey {
		/** The component reads the data. */
		IN,
		/** The component writes the data. */
		OUT
	}

	public String _keyName;
	public int _dataType;
	public ComponentKey _comp;
	public OComponentWithFlow.OutputFlow _flow;
	public OComponentWithFlow.FlowDir _direction;

	public OExportRdpKeys(final String keyName, final int dataType, final ComponentKey comp, final OComponentWithFlow.OutputFlow flow,
			final OComponentWithFlow.FlowDir direction) {
		_keyName = keyName;
		_dataType = dataType;
		_comp = comp;
		_flow = flow;
		_direction = direction;
	}

	@Override
	public OExportRdpKeys clone() {
		try {
			// A shallow copy is enough because the fields are a String, an int and enum constants.
			// Setting a field of the copy leaves the original unchanged.
			return (OExportRdpKeys) super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot happen, since the class implements Cloneable.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == this)
			return true;
		// The classes must match exactly, so an instance of a subclass is never equal to an
		// instance of this class.
		if (obj == null || obj.getClass() != getClass())
			return false;
		final OExportRdpKeys o = (OExportRdpKeys) obj;
		return _dataType == o._dataType && Objects.equals(_keyName, o._keyName) && _comp == o._comp && _flow == o._flow
				&& _direction == o._direction;
	}

	@Override
	public int hashCode() {
		// The hash uses the same fields as equals. Because those fields are public and mutable, a
		// key changed while held in a hash collection can no longer be found.
		return Objects.hash(_keyName, _dataType, _comp, _flow, _direction);
	}

	@Override
	public String toString() {
		return _keyName;
	}
}
