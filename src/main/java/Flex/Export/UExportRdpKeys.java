package Flex.Export;

import Petro.Doc.OComponentWithFlow;
import Petro.Export.OExportRdpKeys;

import java.util.Objects;

/**
 * Key of the model of a generic connector of Flex: the model holds one data per branch of the
 * connector, named by the key and the index of the branch ("Kin_2" is the capacity received on
 * the second upstream branch).
 */
public class UExportRdpKeys extends OExportRdpKeys {

	/** Index of the branch, 1 based; 0 while not set. */
	public int _branchIndex = 0;

	public UExportRdpKeys(final String keyName, final int dataType, final ComponentKey comp, final OComponentWithFlow.OutputFlow flow,
			final OComponentWithFlow.FlowDir direction) {
		super(keyName, dataType, comp, flow, direction);
	}

	@Override
	public UExportRdpKeys clone() {
		return (UExportRdpKeys) super.clone();
	}

	/** Name of the data of the branch in the model: "Kin_2". */
	public String getBranchKeyName() {
		// Key "Kin" at index 2 gives "Kin_2"; a key whose index was never set gives "Kin_0".
		return _keyName + "_" + _branchIndex;
	}

	@Override
	public boolean equals(final Object obj) {
		// Two keys equal for the parent class still differ by branch, so the branches of one key
		// stay distinct in sets and maps.
		if (!super.equals(obj))
			return false;
		return _branchIndex == ((UExportRdpKeys) obj)._branchIndex;
	}

	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares, so equal keys get equal hashes.
		return Objects.hash(super.hashCode(), _branchIndex);
	}

	@Override
	public String toString() {
		return getBranchKeyName();
	}
}
