/*
 * A result-tree leaf whose name, parent and result path are fixed at construction; it always
 * reports no children, so isLeaf is true.
 */
package Computation.Case;

import java.util.ArrayList;
import java.util.List;

/**
 * Feuille (terminale/leave) du CAResultTree
 */
public class CAResultNodeTreeLeave extends CAResultNodeTree {
	
	public CAResultNodeTreeLeave(String name, CAResultNode parent, Object valuePath) {
		_name = name;
		_parent = parent;
		_valuePath = valuePath;
	}
	
	private String _name;
	private CAResultNode _parent;
	private Object _valuePath;

	public String getNodeName() {
		return _name;
	}

	
	public CAResultNode getParentNode() {
		return _parent;
	}

	
	public Object getPathValue() {
		return _valuePath;
	}

	@Override
	public List<CAResultNode> getSubNode() {
		return _emptyList;
	}

	/**
	 * One list shared by every leaf; nothing in this class adds to it.
	 */
	private static final List<CAResultNode> _emptyList = new ArrayList<CAResultNode>();
	
}
