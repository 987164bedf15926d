/*
 * Represents a state node in the logical graph: a gate whose value comes from a DLogState stored
 * under the "State" property and whose gate kind comes from the StateType property. The
 * constructor sets the defaults, and the XML writer and reader use the same defaults as fallbacks.
 * Validation, ancestry search and loop search walk incoming or outgoing links and also go through
 * the shared state. Flag propagation and equation output change with the behavior property: a
 * FORCED node cuts off its inputs and is assigned a variable derived from its state's name.
 */
package Risk.Doc;

import Bool.Computation.AlbiziaEngineManager;
import Bool.Doc.DagVariable;
import Bool.Doc.GateType;
import Bool.Doc.IGate;
import Bool.Indexing.LogIndexingUtils;
import Bool.LogNodeUtils;

import Computation.EngineManager;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.LogLink;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Risk.Computation.DComputeHelper;
import Risk.Res.ResRisk;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.xml.sax.SAXParseException;

public class DLogStateNode extends LogNodeWithDelegate implements DagVariable, IGate {
    public static final String BASE_NAME = "NS";

    public static final String ID_XML = "state-node";


    public static final String PROP_STATE = "State";
    public static final String PROP_BEHAVIOR = "BehaviorState";
    public static final String PROP_TYPE = "Type";
    public static final String PROP_KOFN = "KofN";
    public static final String PROP_CCE = "CCE";

    /**
     * These defaults (OR, K = 1, CCE false, DEFAULT behavior) are repeated as fallbacks in
     * writeAttributXML and readExternalXML, so change them together to keep saved and reloaded
     * nodes consistent.
     */
    public DLogStateNode() {
        setProperty("AutoName", new CvtBool(true));
        setProperty(PROP_TYPE, StateType.OR);
        setProperty(PROP_KOFN, new CvtLong(1L));
        setProperty(PROP_CCE, new CvtBool(false));
        setProperty(PROP_BEHAVIOR, StateBehavior.DEFAULT);
    }

    @Override
    public Logical clone() {
        DLogStateNode node = new DLogStateNode();
        node.copy(this);
        return node;
    }

    @Override
    public int getDataType() {
        // Must equal the data type registered for this class in
        // DNetLogDefineFactory.createDLogStateNode.
        return 304;
    }

    public DLogState getState() {
        return (DLogState) getLogDelegate();
    }

    @Override
    public String getLogDelegatePropKey() {
        return PROP_STATE;
    }

    public boolean isCIOnly() {
        DLogState lds = getState();
        // Returns false when no state delegate is set, rather than failing.
        return (lds != null) && lds.isCIOnly();
    }

    @Override
    public String getXMLKey() {
        return ID_XML;
    }

    @Override
    public void writeAttributXML(IndentWriter out) throws IOException {
        super.writeAttributXML(out);
        writeEnumPropertyXML(out, PROP_TYPE, StateType.OR);
        writeEnumPropertyXML(out, PROP_BEHAVIOR, StateBehavior.DEFAULT);
        writePropertyXML(out, PROP_KOFN, new CvtLong(1L));
        writePropertyXML(out, PROP_CCE);
    }

    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
        super.readExternalXML(attMap, helper);
        readEnumPropertyXML(attMap, helper, PROP_TYPE, StateType.class, StateType.OR);
        readEnumPropertyXML(attMap, helper, PROP_BEHAVIOR, StateBehavior.class, StateBehavior.DEFAULT);
        readLongPropertyXML(attMap, helper, PROP_KOFN, 1L);
        readBoolPropertyXML(attMap, helper, PROP_CCE, false);
    }

    @Override
    public String getBaseName() {
        return BASE_NAME;
    }

    public StateType getType() {
        return (StateType) getProperty(PROP_TYPE);
    }

    @Override
    public GateType getGateType() {
        return getType().getGateType();
    }

    @Override
    protected String getLogDegateDescKey() {
        return "GLOBAL_RISK_STATE";
    }

    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
        boolean ok = super.isCorrect(mess, opts);
        // A node with neither incoming nor outgoing links is reported as an error, but checking
        // continues so that every problem is logged in one pass.
        if (getCountPrev() == 0 && getCountNext() == 0) {
            GRIFMessageLog.addLogicalError(mess, this, ResRisk.getString("VERIFY_NODE_NO_SRC_DST"));
            ok = false;
        }
        StateType type = getType();
        if (type == StateType.KOFN) {
            // N is the number of incoming links, so K greater than N is impossible to satisfy: K =
            // 3 with two inputs logs an error, while K = 2 with two inputs passes.
            int N = getCountPrev();
            long K = getLongProperty(PROP_KOFN);
            if (K > N) {
                ok = false;
                GRIFMessageLog.addLogicalError(mess, this, ResCvt.msgFormat("VERIFY_STATE_K_OF_N_INVALID_K", K, N));
            }
        }
        return ok;
    }

    @Override
    public boolean isBooleanSonOfRef(DagVariable possibleParent, List<Object> chain) {
        // The node is added on entry and removed only when no path is found, so on a true result
        // the chain holds the route from this node up to possibleParent; the state is tried before
        // the outgoing links.
        chain.add(this);
        if (this == possibleParent) {
            return true;
        }

        DLogState event = getState();
        if (event != null && event.isBooleanSonOfRef(possibleParent, chain)) {
            return true;
        }

        ArrayList<LogLink> outs = getOutLinks();
        for (LogLink out : outs) {
            if (((DLogLink) out).isBooleanSonOfRef(possibleParent, chain)) {
                return true;
            }
        }

        chain.remove(this);
        return false;
    }

    @Override
    public boolean findLoop(List<Logical> logs, long valCurrent, long valClose) {
        logs.add(this);
        // A node or state already carrying valCurrent is being revisited in the current descent;
        // returning false makes each caller return false too, which leaves the cycle in logs.
        if (getFlag() == valCurrent) {
            return false;
        }
        if (getState().getFlag() == valCurrent) {
            return false;
        }

        // Both the node and its state are marked, so reaching another node that shares the same
        // state also counts as a revisit.
        setFlag(valCurrent);
        getState().setFlag(valCurrent);

        Iterator i = _links.iterator();
        LogLink cur;
        while (i.hasNext()) {
            cur = (LogLink) i.next();
            if (cur.getSrc() == this) {
                LogNode next = cur.getDest();
                if (!next.findLoop(logs, valCurrent, valClose)) {
                    return false;
                }
            }
        }
        // Once every outgoing branch has finished, valClose marks the node as done, so reaching it
        // later by another path is not taken for a loop.
        setFlag(valClose);
        getState().setFlag(valClose);

        logs.remove(this);
        return true;
    }

    @Override
    public String getVariableName() {
        return DComputeHelper.getVariableName(this, getExport());
    }

    @Override
    public void flagDAGChildren(long flag, boolean incr, OptionsToolsInterface opts) {
        // changeFlag returning false stops the walk, which keeps nodes from being visited again.
        if (!changeFlag(flag, incr)) {
            return;
        }
        // a forced state does not depend on its inputs
        if (getProperty(PROP_BEHAVIOR) == StateBehavior.FORCED) {
            return;
        }
        ArrayList<LogLink> ins = getInLinks();
        for (LogLink in : ins) {
            ((DLogLink) in).flagDAGChildren(flag, incr, opts);
        }
    }

    @Override
    public void flagDAGParent(long flag, boolean incr, boolean parentOnly) {
        // With parentOnly the node's own flag is left unchanged, but its state and outgoing links
        // are still flagged.
        if (!parentOnly && !changeFlag(flag, incr)) {
            return;
        }
        DLogState state = getState();
        if (state != null) {
            state.flagDAGParent(flag, incr, false);
        }
        ArrayList<LogLink> outs = getOutLinks();
        for (LogLink out : outs) {
            ((DLogLink) out).flagDAGParent(flag, incr, false);
        }
    }

    @Override
    public int getK() {
        // The long property is narrowed to int.
        return getLongProperty(PROP_KOFN).intValue();
    }

    @Override
    public int getAtMost() {
        throw new UnsupportedOperationException();
    }

    @Override
    public LogNode getIfNode() {
        throw new UnsupportedOperationException();
    }

    @Override
    public LogNode getElseNode() {
        throw new UnsupportedOperationException();
    }

    @Override
    public LogNode getThenNode() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<? extends Logical> getChildren() {
        return getInLinks();
    }

    @Override
    public String getGateChildFormula(Logical child, OptionsToolsInterface opts) {
        StringBuilder sb = new StringBuilder();
        if (child instanceof DLogLink link) {
            // Only a link coming from another state node with Negate set gets the " -" prefix
            // before the child's variable name; other children are written by name alone.
            if (link.getSrc() instanceof DLogStateNode && link.getBoolProperty("Negate")) {
                sb.append(" -");
            }
        }
        sb.append(((DagVariable) child).getVariableName());
        return sb.toString();
    }

    public void printEquation(Appendable formulaWriter, Appendable lawsAndParamsWriter, EvaluateHelper evaluator, boolean evaluate, EngineManager engine, OptionsToolsInterface opts, boolean writeLaw) throws IOException {
        ArrayList<LogLink> ins = getInLinks();
        // DEFAULT with inputs writes "name := <gate equation>;", and DEFAULT without inputs writes
        // "name := 0;". Any other behavior assigns the quoted state name with "_Forced" appended;
        // for example, a state named Pump yields the quoted form of "Pump_Forced".
        if (getProperty(PROP_BEHAVIOR) == StateBehavior.DEFAULT) {
            if (!ins.isEmpty()) {
                formulaWriter.append(getVariableName());
                formulaWriter.append(" := ");
                LogNodeUtils.printGateEquation(this, formulaWriter, lawsAndParamsWriter, opts);
                formulaWriter.append(";\n");
            } else {
                formulaWriter.append(getVariableName());
                formulaWriter.append(" := 0;\n");
            }
        } else {
            String newName = AlbiziaEngineManager.quote((String) getState().getProperty("Name") + "_Forced");
            formulaWriter.append(getVariableName());
            formulaWriter.append(" := " + newName + ";\n");
        }
    }

    @Override 
    public double setIndexing(OptionsToolsInterface opts, double startingIdx, boolean overwriteIfExisting){
        boolean indexingOK = true;
        // Two consecutive indices are claimed: the "_P1" variable gets startingIdx and the plain
        // one the next. Starting at 10 gives 10 and 11 and returns 12. Because &= does not
        // short-circuit, both are attempted, and NaN is returned if either fails.
        String variableName = DComputeHelper.getVariableName("_P1", this.getExport()) ;
        indexingOK &= LogIndexingUtils.setIndexing(this, variableName, startingIdx++, overwriteIfExisting);
        variableName = DComputeHelper.getVariableName("", this.getExport()) ;
        indexingOK &= LogIndexingUtils.setIndexing(this, variableName, startingIdx++, overwriteIfExisting);

        return indexingOK ? startingIdx : Double.NaN;
    }


    public final void propageFlagOnStateNode(final long flag,final boolean previous,final boolean next, final boolean withReports) {
        // Without reports only the plain propagation runs. With reports, the consumer passes
        // itself into each node's propageFlag, and for a state node it also propagates to every
        // other DLogStateNode that uses the same state under "State".
        if(!withReports) {
            propageFlag(flag, previous, next);
        }
        else {
            Consumer<LogNode> consumer = new Consumer<>() {
                @Override
                public void accept(LogNode t) {
                    t.propageFlag(flag,previous,next, this);
                    if (!(t instanceof DLogStateNode node)) {
                        return;
                    }
                    DLogState state = node.getState();
                    Collection<Logical> logs = state.getParentUsers(PROP_STATE);
                    for (Logical log : logs) {
                        if (log instanceof DLogStateNode) {
                            ((DLogStateNode) log).propageFlag(flag,previous,next, this);
                        }
                    }
                }
                
            };
            propageFlag(flag, previous, next, consumer);
        }
    }

}
