package Risk.Doc;

import Bool.Computation.AlbiziaEngineManager;
import Bool.Doc.BooleanManagerUtils;
import Bool.Doc.DagVariable;
import Bool.Doc.LogConsequence;
import Bool.Doc.WithConsequence;
import Bool.Doc.WithObservable;
import Bool.Law.ArlLawManager;

import Computation.EngineManager;

import Cvt.Box.GlobalActionType;
import Cvt.Box.GlobalActionTypeForLogNodes;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Import.XMLHelperReader;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Law.LawMode;
import Cvt.Logical.AssocValues;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogLink;
import Cvt.Logical.Logical;
import Cvt.Util.Xml.LogXMLUtils;

import ETree.Doc.StateCharacter;

import Risk.Computation.DComputeHelper;
import Risk.Res.DToolStateIcon;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtLinkedHashMap;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

import org.xml.sax.SAXParseException;

/**
 * State of a risk model (data type 300): the data shared by the state nodes that show it on the
 * pages (property "State" of {@link DLogStateNode}). In the computation the state is one variable:
 * <ul>
 * <li>an initiating cause (all its nodes are without incoming link) takes the law of the state;</li>
 * <li>another state is the union of its nodes, each node being the combination of its incoming
 * links.</li>
 * </ul>
 * The links that leave any node of the state start from this variable. The dangerous states are
 * the feared events (ER) of the model: they lead to a consequence (property "Consequence") that
 * places them in the risk matrices.
 */
public class DLogState extends Logical implements DagVariable, WithConsequence, WithObservable {

    static final long serialVersionUID = 1L;

    /** Data type of the states */
    public static final int DATA_TYPE = 300;

    /** Element name of a state in the files */
    public static final String ID_XML = "state";

    public static final String BASE_NAME = "S";

    public static final String PROP_CHARACTER = "Character";
    public static final String PROP_CCE_DESCRIPTION = "CCEDescription";
    public static final String PROP_REMARK = "remark";
    public static final String PROP_DATASOURCE = "datasource";
    /** How the law is edited: simplified (a frequency) or advanced */
    public static final String PROP_LAW_MODE = "LawMode";

    /** Suffix of the variable that replaces a forced node of the state */
    public static final String FORCED_SUFFIX = "_Forced";

    public DLogState() {
        // These defaults match the ones that writeAttributXML leaves out and readExternalXML falls
        // back to. A change on one side must be made on the others.
        setProperty(PROP_AUTONAME, new CvtBool(true));
        setProperty(PROP_LAW, LawManager.getManager("Aralia").createLaw(-1));
        setProperty(PROP_CHARACTER, StateCharacter.UNDEFINED);
        setProperty(PROP_CCE_DESCRIPTION, "");
        setProperty(PROP_REMARK, "");
        setProperty(PROP_DATASOURCE, "");
        setProperty(PROP_LAW_MODE, LawMode.SIMPLIFIED);
        setProperty(PROP_ATTS, new AssocValues());
        setProperty("indexingMAP", new CvtLinkedHashMap<Object, Object>());
    }

    @Override
    public int getDataType() {
        return DATA_TYPE;
    }

    @Override
    public Logical clone() {
        DLogState clone = new DLogState();
        clone.copy(this);
        return clone;
    }

    @Override
    public String getBaseName() {
        return BASE_NAME;
    }

    @Override
    public String getOptionKey() {
        return "RiskState";
    }

    @Override
    public Icon getDisplayedIcon() {
        // A new icon is created on each call.
        return new DToolStateIcon();
    }

    // ---------------------------------------------------------------------------
    // Structure
    // ---------------------------------------------------------------------------

    /**
     * @return the state nodes that show this state
     */
    public List<DLogStateNode> getStateNodes() {
        // The result is a fresh list, so callers may change it without touching the state.
        return new ArrayList<DLogStateNode>(getParentUsers(DLogStateNode.class, DLogStateNode.PROP_STATE));
    }

    /**
     * @return the character of the state (undefined, safe or dangerous)
     */
    public StateCharacter getCharacter() {
        Object c = getProperty(PROP_CHARACTER);
        // Any other value, null included, reads as UNDEFINED.
        return c instanceof StateCharacter ? (StateCharacter) c : StateCharacter.UNDEFINED;
    }

    /**
     * @return true for a feared event (ER): a dangerous state
     */
    public boolean isER() {
        return getCharacter() == StateCharacter.DANGEROUS;
    }

    /**
     * @return true when the state is only an initiating cause: it is shown by one node at least and
     *         none of its nodes has an incoming link
     */
    public boolean isCIOnly() {
        // A state shown by no node is never an initiating cause. This keeps an unused state from
        // being written with its law.
        List<DLogStateNode> nodes = getStateNodes();
        if (nodes.isEmpty()) {
            return false;
        }
        for (DLogStateNode node : nodes) {
            // A single node with an incoming link is enough to make the state computed rather than
            // a cause.
            if (node.getCountPrev() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return true when one node of the state is forced
     */
    public boolean isForcedSomewhere() {
        for (DLogStateNode node : getStateNodes()) {
            if (node.getProperty(DLogStateNode.PROP_BEHAVIOR) == StateBehavior.FORCED) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the first consequence of the state, null when it has none
     */
    public LogConsequence getConsequence() {
        FormatLogicals fl = getFLProperty(PROP_CONSEQUENCE);
        if (fl == null) {
            return null;
        }
        // Only the first attached LogConsequence is returned; any later ones are ignored.
        for (Logical log : fl.getAttachedLogicals()) {
            if (log instanceof LogConsequence) {
                return (LogConsequence) log;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------
    // DAG
    // ---------------------------------------------------------------------------

    @Override
    public String getVariableName() {
        // An initiating cause is a leaf with its law, the same in both phases: its variable has no
        // phase suffix (as in the scenarios of the LOPAs).
        if (isCIOnly()) {
            return DComputeHelper.getVariableName(DComputeHelper.DAGVAR_PHASE2, getExport());
        }
        return DComputeHelper.getVariableName(this, getExport());
    }

    /**
     * @return the variable that replaces the forced nodes of this state (quoted)
     */
    public String getForcedVariableName() {
        // The name comes from PROP_NAME, not from the export. For example, a state named "S1"
        // gives the quoted variable "S1_Forced".
        return AlbiziaEngineManager.quote(getProperty(PROP_NAME) + FORCED_SUFFIX);
    }

    /**
     * The state depends on its nodes (the combinations of their incoming links).
     */
    @Override
    public void flagDAGChildren(long flag, boolean incr, OptionsToolsInterface opts) {
        // When changeFlag returns false, the nodes are not walked again.
        if (!changeFlag(flag, incr)) {
            return;
        }
        for (DLogStateNode node : getStateNodes()) {
            node.flagDAGChildren(flag, incr, opts);
        }
    }

    /**
     * What depends on the state: the links that leave its nodes and its consequences.
     */
    public void flagDAGParent(long flag, boolean incr, boolean parentOnly) {
        // With parentOnly set, the state's own flag is left untouched and the dependents are
        // flagged anyway.
        if (!parentOnly && !changeFlag(flag, incr)) {
            return;
        }
        for (DLogStateNode node : getStateNodes()) {
            for (LogLink out : node.getOutLinks()) {
                ((DLogLink) out).flagDAGParent(flag, incr, false);
            }
        }
        FormatLogicals fl = getFLProperty(PROP_CONSEQUENCE);
        if (fl != null) {
            for (Logical csq : fl.getAttachedLogicals()) {
                // Consequences only get their own flag changed; nothing past them is walked.
                csq.changeFlag(flag, incr);
            }
        }
    }

    /**
     * Walks up: the state is a son of what uses its nodes' outgoing links.
     */
    @Override
    public boolean isBooleanSonOfRef(DagVariable possibleParent, List<Object> chain) {
        // The chain stops the walk from looping when links go back to a state already on the path.
        if (chain.contains(this)) {
            return false;
        }
        chain.add(this);
        if (this == possibleParent) {
            return true;
        }
        for (DLogStateNode node : getStateNodes()) {
            for (LogLink out : node.getOutLinks()) {
                if (((DLogLink) out).isBooleanSonOfRef(possibleParent, chain)) {
                    return true;
                }
            }
        }
        // On failure the state is taken off the chain again. On success it stays, so the chain
        // holds the path to the parent.
        chain.remove(this);
        return false;
    }

    /**
     * Writes the variable of the state: its law for an initiating cause, otherwise the union of
     * its nodes carrying the same flag. When a node of the state is forced, the law of the state
     * is also written, once (in the last phase), under the forced variable.
     */
    public void printEquation(Appendable formulaWriter, Appendable lawsAndParamsWriter, EvaluateHelper evaluator,
            boolean evaluate, EngineManager engine, OptionsToolsInterface opts) throws IOException {
        String varName = getVariableName();
        if (isCIOnly()) {
            BooleanManagerUtils.printEquation(this, formulaWriter, lawsAndParamsWriter, evaluator, evaluate, engine,
                    opts, false);
        } else {
            List<String> terms = new ArrayList<String>();
            // Flag 8, named phase1 here, decides which nodes go into the union.
            boolean phase1 = matchFlag(8L);
            for (DLogStateNode node : getStateNodes()) {
                // a node of the first phase only in the first phase, and conversely
                if (phase1 != node.matchFlag(8L)) {
                    continue;
                }
                String name = node.getVariableName();
                // Nodes that give the same variable name are written only once.
                if (!terms.contains(name)) {
                    terms.add(name);
                }
            }
            formulaWriter.append(varName).append(" := ");
            // A state with no node in this phase is the constant 0. For example, one node "N1"
            // gives "S := N1;" and two nodes give "S := (N1 | N2);".
            if (terms.isEmpty()) {
                formulaWriter.append("0");
            } else if (terms.size() == 1) {
                formulaWriter.append(terms.get(0));
            } else {
                formulaWriter.append("(").append(String.join(" | ", terms)).append(")");
            }
            formulaWriter.append(";\n");
        }
        // The forced variable is written only when flag 8 is not set, so it appears once across
        // the phases. Without a law it is the constant 0.
        if (!matchFlag(8L) && isForcedSomewhere()) {
            Law law = getLawProperty(PROP_LAW);
            if (law != null) {
                BooleanManagerUtils.printLaw(law, getForcedVariableName(), lawsAndParamsWriter, evaluator, evaluate,
                        engine, opts);
            } else {
                formulaWriter.append(getForcedVariableName()).append(" := 0;\n");
            }
        }
        // The observed attributes are written in both branches, for initiating causes and for
        // computed states.
        BooleanManagerUtils.printObservedAttributs(lawsAndParamsWriter, this);
    }

    // ---------------------------------------------------------------------------
    // Verification
    // ---------------------------------------------------------------------------

    /**
     * The law is checked only when it is used: for an initiating cause or a forced state.
     */
    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
        boolean result = super.isCorrect(mess, opts);
        if (isCIOnly() || isForcedSomewhere()) {
            // The non-short-circuit & checks the law even when super found errors, so both sets of
            // messages are reported.
            result = ArlLawManager.isCorrectLaw(this, opts, mess) & result;
        }
        return result;
    }

    @Override
    public Set<String> getComparableProperties() {
        Set<String> set = super.getComparableProperties();
        // indexingMAP is left out of the comparison of two states.
        set.remove("indexingMAP");
        return set;
    }

    // ---------------------------------------------------------------------------
    // XML
    // ---------------------------------------------------------------------------

    @Override
    public void writeAttributXML(IndentWriter out) throws IOException {
        super.writeAttributXML(out);
        // The defaults given here must match the ones read back in readExternalXML and set by the
        // constructor.
        writeEnumPropertyXML(out, PROP_CHARACTER, StateCharacter.UNDEFINED);
        writeStringPropertyXML(out, PROP_CCE_DESCRIPTION, true, "");
        writeStringPropertyXML(out, PROP_REMARK, true, "");
        writeStringPropertyXML(out, PROP_DATASOURCE, true, "");
        writeEnumPropertyXML(out, PROP_LAW_MODE, LawMode.SIMPLIFIED);
        for (String prop : OBSERVABLE_PROPS_LIST) {
            writePropertyXML(out, prop, CvtBool.False);
        }
    }

    @Override
    public void writeExternalXML(IndentWriter out) throws IOException {
        out.write("<" + ID_XML);
        writeAttributXML(out);
        out.write(">\n");
        out.addIndent(1);
        // Children are written in the order law, attributes, then consequence.
        Law law = getLawProperty(PROP_LAW);
        if (law != null) {
            LogXMLUtils.writeLawProperty(out, PROP_LAW, law);
            out.write("\n");
        }
        AssocValues atts = (AssocValues) getProperty(PROP_ATTS);
        if (atts != null) {
            atts.writeExternalXML(out, PROP_ATTS);
        }
        // The consequence is written only when it is held as a FormatLogicals.
        if (getProperty(PROP_CONSEQUENCE) instanceof FormatLogicals) {
            writeFLRessource(out, PROP_CONSEQUENCE);
        }
        out.addIndent(-1);
        out.write("</" + ID_XML + ">");
    }

    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
        super.readExternalXML(attMap, helper);
        readEnumPropertyXML(attMap, helper, PROP_CHARACTER, StateCharacter.class, StateCharacter.UNDEFINED);
        readStringPropertyXML(attMap, helper, PROP_CCE_DESCRIPTION, true);
        readStringPropertyXML(attMap, helper, PROP_REMARK, true);
        readStringPropertyXML(attMap, helper, PROP_DATASOURCE, true);
        readEnumPropertyXML(attMap, helper, PROP_LAW_MODE, LawMode.class, LawMode.SIMPLIFIED);
        for (String prop : OBSERVABLE_PROPS_LIST) {
            readBoolPropertyXML(attMap, helper, prop, false);
        }
    }

    @Override
    public void compilFormat(FormatLogsCompiler lfc) {
        super.compilFormat(lfc);
        Law law = getLawProperty(PROP_LAW);
        if (law != null) {
            law.compilFormat(lfc);
        }
        FormatLogicals csq = getFLProperty(PROP_CONSEQUENCE);
        if (csq != null) {
            lfc.action(csq);
        }
    }

    // ---------------------------------------------------------------------------
    // Global actions
    // ---------------------------------------------------------------------------

    /** Shared by every state and keyed to data type 300 */
    protected static GlobalActionType _globalAction = new GlobalActionTypeForLogNodes(DATA_TYPE);

    /**
     * @return the global action of the states
     */
    public static GlobalActionType getGlobalAction() {
        return _globalAction;
    }
}
