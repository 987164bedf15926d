/*
 * Presents the results of a Markov case analysis as a tree for browsing, and gives the column
 * names of a chosen result. getRoot creates one root with two children: a states branch and a
 * whole-system branch. The states branch holds one node for probabilities and one for sojourn
 * times. Each of these lists the case analysis targets of data type 30 as leaf nodes. The system
 * branch lists only the compute types for which the case analysis holds a result under path value
 * 0. Every node builds its child list on its first getSubNode call and caches it, so results added
 * to the case analysis afterwards do not show up under a node that was already expanded.
 */
package Markov.Computation;

import Computation.Case.CAResult;
import Computation.Case.CAResultNode;
import Computation.Case.CAResultNodeTree;
import Computation.Case.CATarget;
import Computation.Case.Point.CAPoint;
import Computation.ResultNodeLogical;
import Computation.ResultProvider;

import Markov.Res.ResMarkov;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/**
 * Keeps the case analysis given at construction; the node classes are inner classes, so each of
 * them reads this same _ca when building its children.
 */
public class MResultProvider implements ResultProvider
{
    /*
    ///////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    ///////////////////////////////////////////////////////////////
    */

    public MResultProvider(MCaseAnalysis ca)
    {
        _ca = ca;
    }

    /*
    ///////////////////////////////////////////////////////////////
    //
    // Instance methods
    //
    ///////////////////////////////////////////////////////////////
    */

    public CAResultNode getRoot()
    {
        // The root is created on the first request and reused after that, so every caller walks
        // the same node objects and their cached child lists.
        if (_node == null)
        {
            _node = new ResultNodeRoot();
        }
        return _node;
    }

    /*
    ///////////////////////////////////////////////////////////////
    //
    // Internal classes in my tree
    //
    ///////////////////////////////////////////////////////////////
    */
    public class ResultNodeRoot extends CAResultNodeTree
    {
        /*
        ///////////////////////////////////////////////////////////////
        //
        // Instance methods
        //
        ///////////////////////////////////////////////////////////////
        */
        public String getNodeName()
        {
            return "/";
        }

        public CAResultNode getParentNode()
        {
            return null;
        }

        /**
         * The root contributes no path value; only its descendants carry one.
         */
        public Object getPathValue()
        {
            return null;
        }

        public List<CAResultNode> getSubNode()
        {
            // The children are fixed, with states shown before system.
            if (_childs == null)
            {
                _childs = new ArrayList<CAResultNode>();
                _childs.add(new ResultNodeStates(this));
                _childs.add(new ResultNodeSystem(this));
            }
            return _childs;
        }

        /*
        ///////////////////////////////////////////////////////////////
        //
        // Instance members
        //
        ///////////////////////////////////////////////////////////////
        */
        private List<CAResultNode> _childs;
    }

    public class ResultNodeStates extends CAResultNodeTree
    {
        /*
        ///////////////////////////////////////////////////////////////
        //
        // Constructors
        //
        ///////////////////////////////////////////////////////////////
        */
        public ResultNodeStates(ResultNodeRoot parent)
        {
            _parent = parent;
        }

        /*
        ///////////////////////////////////////////////////////////////
        //
        // Instance methods
        //
        ///////////////////////////////////////////////////////////////
        */
        public String getNodeName()
        {
            return ResMarkov.getString("GLOBAL_STATES");
        }

        public CAResultNode getParentNode()
        {
            return _parent;
        }

        /**
         * Returns the same value that MLogNode.getDataType reports, which is also the key the
         * child nodes pass to getAllTargets.
         */
        public Object getPathValue()
        {
            // data type of the Markov states
            return 30;
        }

        public List<CAResultNode> getSubNode()
        {
            // There are always exactly two children, probability then sojourn; unlike the system
            // branch, neither is checked for an existing result.
            if (_childs == null)
            {
                _childs = new ArrayList<CAResultNode>();
                _childs.add(new ResultNodeProbaOrSojournType(this, MComputeTypes.PROBA));
                _childs.add(new ResultNodeProbaOrSojournType(this, MComputeTypes.SOJOURN));
            }
            return _childs;
        }

        /*
        ///////////////////////////////////////////////////////////////
        //
        // Instance members
        //
        ///////////////////////////////////////////////////////////////
        */
        private List<CAResultNode> _childs;
        private ResultNodeRoot _parent;
    }

    public class ResultNodeProbaOrSojournType extends CAResultNodeTree
    {
        /*
        ///////////////////////////////////////////////////////////////
        //
        // Constructors
        //
        ///////////////////////////////////////////////////////////////
        */
        public ResultNodeProbaOrSojournType(ResultNodeStates parent,MComputeTypes type)
        {
            _parent = parent;
            _type = type;
        }

        /*
        ///////////////////////////////////////////////////////////////
        //
        // Instance methods
        //
        ///////////////////////////////////////////////////////////////
        */
        public String getNodeName()
        {
            // The display name comes from the compute type's tooltip, so the two sibling nodes
            // differ only by the type passed to the constructor.
            return _type.getToolTip();
        }

        public CAResultNode getParentNode()
        {
            return _parent;
        }

        /**
         * The path value is the compute type itself, which lets a path tell probabilities from
         * sojourn times below the same states node.
         */
        public Object getPathValue()
        {
            return _type;
        }

        public List<CAResultNode> getSubNode()
        {
            if (_childs == null)
            {
                // The targets first go into a TreeSet, which orders them by their natural ordering
                // and keeps only one of any targets that compare equal; each one is then wrapped
                // as a leaf node.
                _childs = new ArrayList<CAResultNode>();
                // targets of the Markov states
                Collection<CATarget> tgts = _ca.getAllTargets(30);
                TreeSet<CATarget> sortedTgts = new TreeSet<CATarget>(tgts);
                for (CATarget target : sortedTgts)
                    _childs.add(new ResultNodeLogical(this, target));
                // The list is sorted again with __comparator; Collections.sort is stable, so nodes
                // that the comparator sees as equal keep the TreeSet order.
                Collections.sort(_childs, __comparator);
            }
            return _childs;
        }

        /*
        ///////////////////////////////////////////////////////////////
        //
        // Instance members
        //
        ///////////////////////////////////////////////////////////////
        */
        private ResultNodeStates _parent;
        private MComputeTypes _type;
        private List<CAResultNode> _childs;
    }


    public class ResultNodeSystem extends CAResultNodeTree
    {
        /*
        ///////////////////////////////////////////////////////////////
        //
        // Constructors
        //
        ///////////////////////////////////////////////////////////////
        */
        public ResultNodeSystem(ResultNodeRoot parent)
        {
            _parent = parent;
        }

        /*
        ///////////////////////////////////////////////////////////////
        //
        // Instance methods
        //
        ///////////////////////////////////////////////////////////////
        */
        public String getNodeName()
        {
            return ResMarkov.getString("GLOBAL_SYSTEM");
        }

        public CAResultNode getParentNode()
        {
            return _parent;
        }

        public Object getPathValue()
        {
            // path value of the whole system
            return 0;
        }

        public List<CAResultNode> getSubNode()
        {
            if (_childs == null)
            {
                _childs = new ArrayList<CAResultNode>();
                // A child is added only when a result exists for path value 0, which is the value
                // getPathValue returns, and for that type. The order is fixed: UNAVAIL, AVAIL,
                // UNEFF, EFF, W, LBDEQ. Example: if only AVAIL and EFF results exist, the list is
                // AVAIL then EFF; if none exists, the list stays empty and that empty list is
                // cached.
                if (_ca.getCAResult(0, MComputeTypes.UNAVAIL) != null)
                    _childs.add(new ResultNodeSystemType(this, MComputeTypes.UNAVAIL));
                if (_ca.getCAResult(0, MComputeTypes.AVAIL) != null)
                    _childs.add(new ResultNodeSystemType(this, MComputeTypes.AVAIL));
                if (_ca.getCAResult(0, MComputeTypes.UNEFF) != null)
                    _childs.add(new ResultNodeSystemType(this, MComputeTypes.UNEFF));
                if (_ca.getCAResult(0, MComputeTypes.EFF) != null)
                    _childs.add(new ResultNodeSystemType(this, MComputeTypes.EFF));
                if (_ca.getCAResult(0, MComputeTypes.W) != null)
                    _childs.add(new ResultNodeSystemType(this, MComputeTypes.W));
                if (_ca.getCAResult(0, MComputeTypes.LBDEQ) != null)
                    _childs.add(new ResultNodeSystemType(this, MComputeTypes.LBDEQ));
            }
            return _childs;
        }

        /*
        ///////////////////////////////////////////////////////////////
        //
        // Instance members
        //
        ///////////////////////////////////////////////////////////////
        */
        private List<CAResultNode> _childs;
        private ResultNodeRoot _parent;
    }

    public class ResultNodeSystemType extends CAResultNodeTree
    {
        /*
        ///////////////////////////////////////////////////////////////
        //
        // Constructors
        //
        ///////////////////////////////////////////////////////////////
        */
        public ResultNodeSystemType(ResultNodeSystem parent,MComputeTypes type)
        {
            _parent = parent;
            _type = type;
        }

        /*
        ///////////////////////////////////////////////////////////////
        //
        // Instance methods
        //
        ///////////////////////////////////////////////////////////////
        */
        public String getNodeName()
        {
            return _type.getToolTip();
        }

        public CAResultNode getParentNode()
        {
            return _parent;
        }

        public Object getPathValue()
        {
            return _type;
        }

        public List<CAResultNode> getSubNode()
        {
            // System type nodes are leaves, and all of them return the one shared static empty
            // list.
            return _emptyList;
        }

        /*
        ///////////////////////////////////////////////////////////////
        //
        // Instance members
        //
        ///////////////////////////////////////////////////////////////
        */
        private ResultNodeSystem _parent;
        private MComputeTypes _type;
    }

    /*
    ///////////////////////////////////////////////////////////////
    //
    // Instance methods for MVC view
    //
    ///////////////////////////////////////////////////////////////
    */
    public String[] getAvailableData(Object[] pathToResult)
    {
        // Only the first point of the result is read; its column count sets the array length, and
        // each name is resolved against the case analysis parameters.
        CAResult res = _ca.getCAResult(pathToResult);
        // A missing or empty result gives a zero-length array rather than null, so callers can
        // loop over it without a null check.
        if ((res != null) && (res.size() != 0))
        {
            // The first element must be a CAPoint; any other type makes this cast throw
            // ClassCastException.
            CAPoint model = (CAPoint)res.get(0);
            String[] cols = new String[model.size()];
            for (int i=0;i<model.size();i++)
                cols[i] = model.getColumnName(i,_ca.getParams());
            return cols;
        }
        else
            return new String[0];
    }

    /*
    ///////////////////////////////////////////////////////////////
    //
    // Instance members
    //
    ///////////////////////////////////////////////////////////////
    */
    private static final ArrayList<CAResultNode> _emptyList = new ArrayList<CAResultNode>();
    /**
     * Cached root, null until the first getRoot call.
     */
    private ResultNodeRoot _node;
    private MCaseAnalysis _ca;
}
