package Torsalio.Doc;

import Bool.Doc.GateType;

import Torsalio.Res.ResTorsalio;

/**
 * Type of a node of a Torsalio network: how many of the incoming links must deliver the flow for
 * the node to be reached.
 * <ul>
 * <li>{@link #OR}: one incoming link is enough (the only type allowed with two-way links);</li>
 * <li>{@link #AND}: every incoming link must deliver;</li>
 * <li>{@link #KOFN}: at least K incoming links must deliver (K is the "KofN" property).</li>
 * </ul>
 * The constant names are saved in the files (attribute "type"): do not rename them.
 */
public enum NodeType {
	/**
	 * Declaration order is the order shown in the node dialog.
	 */
	OR(GateType.OR, "DLG_NODE_TYPE_OR"),
	AND(GateType.AND, "DLG_NODE_TYPE_AND"),
	KOFN(GateType.KOFN, "DLG_NODE_TYPE_KOFN");

	private final GateType _gateType;
	private final String _descKey;

	private NodeType(GateType gateType, String descKey) {
		_gateType = gateType;
		_descKey = descKey;
	}

	/**
	 * @return the gate type of the node, seen from the flow delivered by its incoming links
	 */
	public GateType getGateType() {
		return _gateType;
	}

	/**
	 * @return the key of the text shown to the user
	 */
	public String getDescKey() {
		return _descKey;
	}

	/**
	 * Minimum number of incoming links that must deliver the flow so that the node is reached.
	 * @param k the K of a K-of-N node
	 * @param n the number of incoming links
	 * @return 1 for OR, n for AND, k for K-of-N
	 */
	public int getMinimumDelivering(int k, int n) {
		// Example with n = 3: AND gives 3, OR gives 1, KOFN gives k as given. A k below 1 or above
		// n is not changed here; the caller handles it.
		switch (this) {
		case AND:
			return n;
		case KOFN:
			return k;
		case OR:
		default:
			return 1;
		}
	}

	@Override
	public String toString() {
		// Display text only: the files hold the constant name, not this text.
		return ResTorsalio.getString(_descKey);
	}
}
