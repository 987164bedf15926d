package Cvt.Logical;

import Cvt.Arbo.CvtTreeUserObject;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Res.ResCvt;
import Cvt.Util.Compare.CvtDifferences;
import Cvt.Util.Compare.LogIdentifier;

import Util.Bean.CvtBool;
import Util.Bean.CvtPair;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Node of Logical component tree
 * There are link between nodes in any direction
 */
public abstract class LogNode  extends Logical implements CvtTreeUserObject
{
    /** Corresponding links */
    protected ArrayList<LogLink> _links = new ArrayList<>();

/********************************************* Symetrique link management */
    /** Add link */
    public void addLink(LogLink link)
    {
        // The same link object is held by both end nodes; callers add it to the source and the
        // destination so that navigation works from either side.
        _links.add(link);
        fireLinkAdded(link);
    }
    /** remove Link */
    public void removeLink(LogLink link)
    {
        _links.remove(link);
        fireLinkRemoved(link);
    }
    /** Add link at idx */
    public void addLink(int idx, LogLink link)
    {
        _links.add(idx, link);
        fireLinkAdded(link);
    }
    /** Return index for link */
    public int indexOfLink(LogLink link)
    {
        return _links.indexOf(link);
    }
    /** Return link at idx */
    public LogLink getLink(int idx)
    {
        return _links.get(idx);
    }
    /**
     * Hooks for subclasses, run after the list has changed; both do nothing here.
     */
    protected void fireLinkAdded(LogLink link)     {  }
    protected void fireLinkRemoved(LogLink link)   {  }
    /** Iterator on LogLink */
    public Iterator<LogLink> linkIterator()
    {
        // Read-only view so callers cannot add or remove links without the fire hooks running.
        return Collections.unmodifiableCollection(_links).iterator();
    }
    /** Find link which connect this to dst */
    public LogLink findLink(LogNode dst)
    {
        Iterator<LogLink> i = _links.iterator();
        while(i.hasNext())
        {
            LogLink cur = i.next();
            // Every link must carry a "bidirect" CvtBool property, otherwise this cast or the call
            // on it fails.
            if(((CvtBool)cur.getProperty("bidirect")).Bool())
            {
                if(cur.getSrc()==this && cur.getDest()==dst)
                    return cur;
                else if(cur.getDest()==this && cur.getSrc()==dst)
                    return cur;
            }
            else if(cur.getSrc()==this && cur.getDest()==dst)
                    return cur;
        }
        return null;
    }
    /** Verify if possible to add link
     * @return false if impossible
     */
    public boolean canAddLink(LogNode dst,GRIFMessages msgs)
    {
        // A link from a node to itself is refused as a loop.
        if(this==dst)
        {
            GRIFMessageLog.addLogicalError(msgs, this, ResCvt.getString("VERIFY_LOOP"));
            return false;
        }
        // Uses findLink, so a bidirectional link from dst to this also counts as already existing.
        LogLink find = findLink(dst);
        if(find!=null)
        {
            GRIFMessageLog.addLogicalError(msgs, this,
                ResCvt.getString("DLG_MSG_LINK_ALREADY_EXISTS"));
            return false;
        }
        return true;
    }
    /** Call when try to add edge to this
     * @return false if impossible
     */
    public boolean canReceiveLink(LogNode src,GRIFMessages msgs)
    {
        return true;
    }
/************************************ output writer element */
    /** To save element  in file */
    @Override
    public void writeExternalXML(IndentWriter out) throws IOException
    {
        out.write("<node");
        writeAttributXML(out);
        out.write("/>");
    }
/*************************************** Navigation management */
    /** retourne les successseurs de cette noeud */
    public final List<LogNode> getNextNodes()
    {
        ArrayList<LogNode> result = new ArrayList<>(_links.size());
        Iterator i = _links.iterator();
        while(i.hasNext())
        {
            LogLink cur = (LogLink) i.next();
            if(cur.getSrc()==this)
                result.add(cur.getDest());
        }
        return result;
    }
    /** retourne les predecesseurs de cette noeud */
    public final List<LogNode> getPreviousNodes()
    {
        ArrayList result = new ArrayList<>(_links.size());
        Iterator i = _links.iterator();
        while(i.hasNext())
        {
            LogLink cur = (LogLink) i.next();
            if(cur.getDest()==this)
                result.add(cur.getSrc());
        }
        return result;
    }
    /** Retourne la liste des liens pour lesquels la destination est this */
    public final ArrayList<LogLink> getInLinks()
    {
        ArrayList<LogLink> result = new ArrayList<>();
        Iterator i = _links.iterator();
        while(i.hasNext())
        {
            LogLink cur = (LogLink) i.next();
            if(cur.getDest()==this)
                result.add( cur);
        }
        return result;
    }
    /** Retourne la liste des liens pour lesquels la source est this */
    public ArrayList<LogLink> getOutLinks()
    {
        ArrayList<LogLink> result = new ArrayList<>();
        Iterator i = _links.iterator();
        while(i.hasNext())
        {
            LogLink cur = (LogLink) i.next();
            if(cur.getSrc()==this)
                result.add( cur);
        }
        return result;
    }
    /** retourne nombre de next */
    public final int getCountNext()
    {
        int result = 0;
        Iterator i = _links.iterator();
        while(i.hasNext())
        {
            LogLink cur = (LogLink) i.next();
            if(cur.getSrc()==this)
                result++;
        }
        return result;
    }
    /** retourne nombre de previous */
    public final int getCountPrev()
    {
        int result = 0;
        Iterator i = _links.iterator();
        while(i.hasNext())
        {
            LogLink cur = (LogLink) i.next();
            if(cur.getDest()==this)
                result++;
        }
        return result;
    }
    /** add incFlag at flag and propage in next */
    public final void propageIncFlag(int incFlag,boolean previous,boolean next)
    {
        if(_flag>=incFlag)
            return; // memorized
        _flag +=incFlag;
        Iterator<LogLink> i = _links.iterator();
        while(i.hasNext())
        {
            LogLink cur = i.next();
            boolean all = ((CvtBool)cur.getProperty("bidirect")).Bool();
            if((next || all) &&  cur.getSrc()==this)
                cur.getDest().propageIncFlag(incFlag,previous,next);
            if((previous || all) &&  cur.getDest()==this)
                cur.getSrc().propageIncFlag(incFlag,previous,next);
        }
    }
    /** memorise value et previous and next */
    public final void propageFlag(final long flag,final  boolean previous,final  boolean next)
    {
        Consumer<LogNode> consumer = new Consumer<LogNode>() {
            @Override
            public void accept(LogNode node) {
                // Passing this consumer on keeps the same consumer for the whole walk instead of
                // creating one per node.
                node.propageFlag(flag,previous,next, this);
            }
        };

        propageFlag(flag,previous,next, consumer);
    }

    public void propageFlag(long flag,boolean previous,boolean next, Consumer<LogNode> consumer)
    {
        // Checked before setFlag so a cycle ends at the first node reached twice.
        if(_flag==flag)
            return; // memorized
        setFlag(flag);
        Iterator<LogLink> i = _links.iterator();
        while(i.hasNext())
        {
            LogLink cur = i.next();
            if(next && cur.getSrc()==this)
                consumer.accept(cur.getDest());
            if(previous && cur.getDest()==this)
                consumer.accept(cur.getSrc());
        }
    }

    @Override
    public Collection<CvtTreeUserObject> getChilds() {

        Collection<CvtTreeUserObject> childNodes = new ArrayList<>();

        for (LogNode child : getPreviousNodes()) {
            childNodes.add( child);
        }

        return childNodes;
    }

    public void getPreviousNodesRec(Collection<LogNode> nodes, int valCurrent, int valClose)
    {
        if(getFlag()==valCurrent || getFlag()==valClose)
            return;
        setFlag(valCurrent);
        nodes.add(this);

        for (LogNode logNode : getPreviousNodes()) {
            logNode.getPreviousNodesRec(nodes,valCurrent,valClose);
        }
        setFlag(valClose);
    }
    public interface AcceptNode {
        /**
         * @return true if this node can register in search
         */
        public boolean accept(LogNode comp);
        /**
         * @return true if must stop search
         */
        public boolean stop(LogNode comp,boolean accepted);
    }

    /**
     * Accepts source nodes, meaning nodes with no incoming link, and never stops the search.
     */
    public static AcceptNode inputs = new AcceptNode()
    {
        @Override
        public boolean accept(LogNode comp) {
            return comp.getCountPrev()==0;
        }
        @Override
        public boolean stop(LogNode comp,boolean accepted) {
            return false;
        }
    };

    /**
     * Accepts sink nodes, meaning nodes with no outgoing link, and never stops the search.
     */
    public static AcceptNode outputs = new AcceptNode()
    {
        @Override
        public boolean accept(LogNode comp) {
            return comp.getCountNext()==0;
        }
        @Override
        public boolean stop(LogNode comp,boolean accepted) {
            return false;
        }
    };

    /** Collect the previous nodes accepted by accepter */
    public final void getAllPrevious(Set<LogNode> previous,AcceptNode accepter,long flag)
    {
        if(getFlag()==flag)
            return;
        setFlag(flag);
        boolean accept = accepter.accept(this);
        if(accept)
            previous.add(this);
        // When stop returns true the predecessors of this node are not visited, but the node
        // itself is still added if accepted.
        if(accepter.stop(this, accept))
            return;
        List<LogNode> prevs = getPreviousNodes();
        for (LogNode prev : prevs)
            prev.getAllPrevious(previous, accepter, flag);
    }
    /** Collect the next nodes accepted by accepter */
    public final void getAllNexts(Set<LogNode> nexts,AcceptNode accepter,long flag)
    {
        if(getFlag()==flag)
            return;
        setFlag(flag);
        boolean accept = accepter.accept(this);
        if(accept)
            nexts.add(this);
        if(accepter.stop(this, accept))
            return;
        List<LogNode> nextNodes = getNextNodes();
        for (LogNode next : nextNodes)
            next.getAllNexts(nexts, accepter, flag);
    }

    /** Search a loop through next nodes, return false if a loop is found */
    public boolean findLoop(List<Logical> logs,long valCurrent,long valClose)
    {
        logs.add(this);
        // Reaching a node still on the path means a cycle; the node stays in logs so the path
        // shows where it closes.
        if(getFlag()==valCurrent)
            return false;
        if(getFlag()==valClose)
        { // remove this in chemin because it will be loop in next element
            logs.remove(this);
            return true;
        }
        setFlag(valCurrent);
        Iterator i = _links.iterator();
        while(i.hasNext())
        {
            LogLink cur = (LogLink) i.next();
            if(cur.getSrc()==this)
            {
                LogNode next = cur.getDest();
                // Stops at once and keeps the flags and the path in logs as they are, so that the
                // loop can be reported.
                if(!next.findLoop(logs,valCurrent,valClose))
                    return false;
            }
        }
        setFlag(valClose);
        logs.remove(this);
        return true;
    }
/* *********************** Differences parts */
    /** Tag to represents added previous nodes */
    public static final String LOGICAL_PROP_PREVIOUS_ADDED = "LOGICAL_PROP_PREVIOUS_ADDED";
    /** Tag to represents removed previous nodes */
    public static final String LOGICAL_PROP_PREVIOUS_REMOVED = "LOGICAL_PROP_PREVIOUS_REMOVED";
    /** Tag to represents added next nodes */
    public static final String LOGICAL_PROP_NEXT_ADDED = "LOGICAL_PROP_NEXT_ADDED";
    /** Tag to represents removed next nodes */
    public static final String LOGICAL_PROP_NEXT_REMOVED = "LOGICAL_PROP_NEXT_REMOVED";
    /** Return true if obj have same properties of this Logical and save difference in InfoResult
     * InfoResult is destroy if return false
     * @param obj Logical to compare
     * @param diffs result differences
     * @param parentProp proterty in parent
     */
    @Override
    public boolean equals(Object obj, CvtDifferences diffs, String parentProp)
    {
        if(obj==null)  return false;
        if(obj==this) return true;
        if(!(obj instanceof LogNode)) return false;
        LogNode o = (LogNode) obj;
        List<LogNode> prevs1 = getPreviousNodes();
        List<LogNode> prevs2 = o.getPreviousNodes();
        LogIdentifier identifier = LogIdentifier.getInstance();
        List<CvtPair<Logical, Logical>> idts = identifier.identify(prevs1, prevs2);
        boolean ret = addDiffs(diffs, LOGICAL_PROP_PREVIOUS_ADDED,LOGICAL_PROP_PREVIOUS_REMOVED,idts);
        if(!ret) return false;
        List<LogNode> nexts1 = getNextNodes();
        List<LogNode> nexts2 = o.getNextNodes();
        LogIdentifier identifier1 = LogIdentifier.getInstance();
        List<CvtPair<Logical, Logical>> idts1 = identifier1.identify(nexts1, nexts2);
        boolean ret1 = addDiffs(diffs, LOGICAL_PROP_NEXT_ADDED,LOGICAL_PROP_NEXT_REMOVED,idts1);
        if(!ret1) return false;
        return super.equals(obj, diffs,  parentProp);
    }
    /** Add diffs in results if any */
    protected final boolean addDiffs(CvtDifferences diffs,String prop_added,String prop_removed, List<CvtPair<Logical, Logical>> idts)
    {
        for (CvtPair<Logical, Logical> idt : idts)
        {
            // No first element means the node exists only in obj, so it counts as added.
            if(idt.getE1()==null)
            {
                if(diffs==null) return false;
                List<Logical> adds=null;
                // Adds to the list already stored under this key so several nodes end up in one
                // entry.
                if(diffs._propertiesDiffs.containsKey(prop_added))
                    adds = (List<Logical>) diffs._propertiesDiffs.get(prop_added).getE2();
                else
                    adds = new ArrayList<>();
                adds.add(idt.getE2());
                diffs.add(prop_added,null,adds);
            }
            // No second element means the node exists only in this, so it counts as removed.
            if(idt.getE2()==null)
            {
                if(diffs==null) return false;
                List<Logical> rems=null;
                if(diffs._propertiesDiffs.containsKey(prop_removed))
                    rems = (List<Logical>) diffs._propertiesDiffs.get(prop_removed).getE1();
                else
                    rems = new ArrayList<>();

                rems.add(idt.getE1());
                diffs.add(prop_removed,rems,null);
            }
        }
        return true;
    }
}
