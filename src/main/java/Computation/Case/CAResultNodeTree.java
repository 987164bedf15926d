/*
 * Supplies the Swing TreeNode side of a result-tree node by deriving every child query from
 * getSubNode and the parent from getParentNode. Subclasses only provide the name, parent, children
 * and path value. The display hooks return null, and no path is ignored unless a subclass
 * overrides them.
 */
package Computation.Case;

import Util.Collection.Comparator.AlphaNumComparator;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import javax.swing.Icon;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Implémentation de base des nœuds de l'arbre des résultats.
 * Implémentation partielle, utilisée par CAResultNodeTreeLeave
 */
@SuppressWarnings({"unchecked","rawtypes"})
public abstract class CAResultNodeTree implements CAResultNode  {


	@Override
	public final Enumeration children() {
		return Collections.enumeration(getSubNode());
	}

	@Override
	public final boolean getAllowsChildren() {
		// True only while the node currently has children, so an empty branch reports that it
		// allows none.
		return getSubNode().size() > 0;
	}
	
	@Override
	public final TreeNode getChildAt(int childIndex) {
		return getSubNode().get(childIndex);
	}
	
	@Override
	public final int getChildCount() {
		return getSubNode().size();
	}

	public final int getIndex(TreeNode node) {
		return getSubNode().indexOf(node);
	}
	
	@Override
	public final  TreeNode getParent() {
		return (TreeNode) getParentNode();
	}
	
	@Override
	public boolean isLeaf() {
		return getSubNode().size() == 0;
	}

	public String toString() {
		return getNodeName();
	}

	
	public static TreePath getPath(TreeNode node) {
		List<TreeNode> nodes = new  ArrayList<TreeNode>();
		while(node != null) {
			nodes.add(node);
			node = node.getParent();
		}
		// Nodes are gathered from the given node up to the root, and reversing puts the root
		// first: a leaf under a parent under the root gives [root, parent, leaf]. A null node
		// yields null.
		Collections.reverse(nodes);
		if (nodes.size() == 0) return null;
		return new TreePath(nodes.toArray());
	}
	

	
	public String getDisplayedName() {
		return null;
	}

	
	public Icon getDisplayedIcon() {
		return null;
	}

	
	public String getToolTip(MouseEvent e) {
		return null;
	}

	@Override
	public boolean isPathToIgnore() {
		return false;
	}
	
	public static final Comparator<CAResultNode> __comparator = new Comparator<CAResultNode>()
	{
		public int compare(CAResultNode o1,CAResultNode o2)
		{		
		// Sorts nodes by name using the shared alphanumeric comparator rather than plain string
		// order.
		return AlphaNumComparator.getInstance(true).compare(o1.getNodeName(),o2.getNodeName());
		}
	};

}
