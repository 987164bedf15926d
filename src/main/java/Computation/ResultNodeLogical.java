package Computation;

import Computation.Case.CAResultNode;
import Computation.Case.CAResultNodeTree;
import Computation.Case.CATarget;

import java.util.ArrayList;
import java.util.List;

/**
 * Mapping of a logical in the object result tree.
 * This node does not have any son.
 */
public class ResultNodeLogical extends CAResultNodeTree
{
    /**
     * One list is shared by every instance and returned by getSubNode, because a logical node has
     * no sons; adding to it would give every logical node those sons.
     */
    private static final ArrayList<CAResultNode> _emptyList=new ArrayList<CAResultNode>();
    private CAResultNode _parent;  /** Parent node on the node object result */
    private CATarget _logTgt;    /** Logical Label for which this node is created */

    /**
     *  Creates a new logical Result Node
     * @param parent the parent node
     * @param trans the logical target of this node
     */
    public ResultNodeLogical(CAResultNode parent, CATarget trans)
    {
        _parent = parent;
        _logTgt= trans;
}

    /**
     * To get the name of the node
     * @return Name of the node (displayed into the object result tree)
     */
    @Override
    public String getNodeName()
    {
         // A node built with a null target throws NullPointerException here.
         return _logTgt.getUserFriendlyExport();
    }

    /**  Gets parent node
     *   @return node in the tree which is parent of this node
     */
    @Override
    public CAResultNode getParentNode()
    {
        return _parent;
    }

     /** Gets associated value : The logical name of the curentPath of the object tree
     * @return the logical path associated to the node
     */
     @Override
    public Object getPathValue()
    {
        // The path value is the target object itself, not its exported name.
        return _logTgt;
    }

    /**  Gets sub node of the current node
     * @return an empty list.
     */
    @Override
    public List<CAResultNode> getSubNode()
    {
        return _emptyList;
    }
}
