package Tree.Doc;

import Bool.BooleanReference;
import Bool.Computation.AlbiziaEngineManager;
import Bool.Doc.ComputeBehavior;
import Bool.Doc.DagVariable;
import Bool.Doc.GateType;
import Bool.Doc.IGate;
import Bool.Doc.WithAllocation;
import Bool.Doc.WithCost;
import Bool.Doc.WithInitiator;
import Bool.Doc.WithLawBehavior;
import Bool.Doc.WithObservable;
import Bool.LogNodeUtils;
import Bool.WithBooleanReference;

import Cvt.Box.GlobalActionType;
import Cvt.Box.GlobalActionTypeForLogNodes;
import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.AssocValues;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Tree.Res.ResTree;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Bean.CvtLinkedHashMap;
import Util.Bean.CvtLong;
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
 * Logical gate of a fault tree (data type 11). Its inputs are the events and gates linked to it
 * (its previous nodes); its type says how they are combined:
 * <ul>
 * <li>AND, OR: all the inputs, one input at least;</li>
 * <li>KOFN: K inputs at least ("KofN");</li>
 * <li>CARD: between K ("KofN") and "AtMost" inputs;</li>
 * <li>ITE: if the input "SonIf" then "SonThen" else "SonElse" (three inputs chosen among the
 * linked ones);</li>
 * <li>NEG: negation of its single input, RMK: copy of its single input.</li>
 * </ul>
 * A gate is a variable of the DAG written for the engine, and it can be the boolean reference of
 * a logical of another model (its top).
 */
public class LogGate extends LogNode
		implements IGate, BooleanReference, WithLawBehavior, WithObservable, WithAllocation, WithCost,
		WithInitiator {

	static final long serialVersionUID = 1L;

	/**
	 * Differs from the "Type" key of events. Keys are the property names used when writing and
	 * reading, so keep them unchanged.
	 */
	public static final String PROP_TYPE = "Typ";
	public static final String PROP_KOFN = "KofN";
	public static final String PROP_AT_MOST = "AtMost";
	public static final String PROP_SON_IF = "SonIf";
	public static final String PROP_SON_THEN = "SonThen";
	public static final String PROP_SON_ELSE = "SonElse";
	public static final String PROP_CONFIDENTIALITY = "Confidentiality";

	/** Element name of a gate in the files */
	public static final String ID_XML = "gate";

	public LogGate() {
		setProperty(PROP_AUTONAME, new CvtBool(true));
		setProperty(PROP_TYPE, GateType.OR);
		// KofN and AtMost both default to 1, the same as when reading.
		setProperty(PROP_KOFN, new CvtLong(1L));
		setProperty(PROP_AT_MOST, new CvtLong(1L));
		setProperty(PROP_BEHAVIOR, ComputeBehavior.DEFAULT);
		// Empty formats: getSon returns null for them until a node is chosen.
		setProperty(PROP_SON_IF, new FormatLogicals(""));
		setProperty(PROP_SON_THEN, new FormatLogicals(""));
		setProperty(PROP_SON_ELSE, new FormatLogicals(""));
		setProperty(PROP_CONFIDENTIALITY, new CvtBool(false));
		setProperty(PROP_INITITOR, new CvtBool(false));
		setProperty("Atts", new AssocValues());
		setProperty("indexingMAP", new CvtLinkedHashMap<Object, Object>());
	}

	@Override
	public int getDataType() {
		return 11;
	}

	@Override
	public Logical clone() {
		LogGate clone = new LogGate();
		clone.copy(this);
		return clone;
	}

	@Override
	public String getBaseName() {
		return "G";
	}

	/**
	 * @return true when no link leaves the gate: the gate is the top of a tree
	 */
	public boolean isRoot() {
		return getCountNext() == 0;
	}

	// ---------------------------------------------------------------------------
	// XML
	// ---------------------------------------------------------------------------

	@Override
	public void writeAttributXML(IndentWriter out) throws IOException {
		super.writeAttributXML(out);
		writeEnumPropertyXML(out, PROP_TYPE, GateType.OR);
		writePropertyXML(out, PROP_KOFN, new CvtLong(1L));
		writePropertyXML(out, PROP_AT_MOST, new CvtLong(1L));
		writeEnumPropertyXML(out, PROP_BEHAVIOR, ComputeBehavior.DEFAULT);
		writePropertyXML(out, PROP_CONFIDENTIALITY, CvtBool.False);
		writePropertyXML(out, PROP_INITITOR, CvtBool.False);
		for (String prop : OBSERVABLE_PROPS_LIST) {
			writePropertyXML(out, prop, CvtBool.False);
		}
		writePropertyXML(out, PROP_ALLOCATION, new CvtFloat(0.0));
		writePropertyXML(out, PROPERTY_TARGET_VALUE, new CvtFloat(0.0));
		writeCostProperties(this, out);
	}

	@Override
	public void writeExternalXML(IndentWriter out) throws IOException {
		out.write("<" + ID_XML);
		writeAttributXML(out);
		out.write(">\n");
		out.addIndent(1);
		// The ITE inputs are written only for an ITE gate, so a gate of another type is saved
		// without them.
		if (getGateType() == GateType.ITE) {
			writeFLRessource(out, PROP_SON_IF);
			writeFLRessource(out, PROP_SON_THEN);
			writeFLRessource(out, PROP_SON_ELSE);
		}
		AssocValues atts = (AssocValues) getProperty("Atts");
		if (atts != null)
			atts.writeExternalXML(out, "Atts");
		out.addIndent(-1);
		out.write("</" + ID_XML + ">");
	}

	@Override
	public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
		super.readExternalXML(attMap, helper);
		readEnumPropertyXML(attMap, helper, PROP_TYPE, GateType.class, GateType.OR);
		readLongPropertyXML(attMap, helper, PROP_KOFN, 1L);
		readLongPropertyXML(attMap, helper, PROP_AT_MOST, 1L);
		readEnumPropertyXML(attMap, helper, PROP_BEHAVIOR, ComputeBehavior.class, ComputeBehavior.DEFAULT);
		readBoolPropertyXML(attMap, helper, PROP_CONFIDENTIALITY, false);
		readBoolPropertyXML(attMap, helper, PROP_INITITOR, false);
		for (String prop : OBSERVABLE_PROPS_LIST) {
			readBoolPropertyXML(attMap, helper, prop, false);
		}
		readFloatPropertyXML(attMap, helper, PROP_ALLOCATION, 0.0);
		readFloatPropertyXML(attMap, helper, PROPERTY_TARGET_VALUE, 0.0);
		readCostProperties(this, attMap, helper);
	}

	@Override
	public void compilFormat(FormatLogsCompiler lfc) {
		super.compilFormat(lfc);
		// All three formats are compiled, whatever the gate type, unlike writing.
		for (String prop : new String[] { PROP_SON_IF, PROP_SON_THEN, PROP_SON_ELSE }) {
			FormatLogicals fl = getFLProperty(prop);
			if (fl != null)
				lfc.action(fl);
		}
	}

	@Override
	public Set<String> getComparableProperties() {
		Set<String> set = super.getComparableProperties();
		set.remove("indexingMAP");
		return set;
	}

	// ---------------------------------------------------------------------------
	// Verification
	// ---------------------------------------------------------------------------

	@Override
	public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
		boolean result = super.isCorrect(mess, opts);
		// A forced gate does not depend on its inputs, so none of the checks below applies.
		if (isForced())
			return result;
		GateType type = getGateType();
		int n = getCountPrev();
		// With no input every type is wrong, so the type checks are skipped.
		if (n == 0) {
			GRIFMessageLog.addLogicalError(mess, this, ResTree.getString(ResTree.VERIFY_GATE_WITHOUT_SON));
			return false;
		}
		switch (type) {
		case NEG:
		case RMK:
			if (n > 1) {
				GRIFMessageLog.addLogicalError(mess, this, ResTree.getString(ResTree.VERIFY_GATE_ONE_SON_ONLY));
				result = false;
			}
			break;
		case KOFN:
			// Requires 1 <= K <= n; with 3 inputs, K may be 1, 2 or 3.
			if (getK() < 1 || getK() > n) {
				GRIFMessageLog.addLogicalError(mess, this, ResTree.getString(ResTree.VERIFY_GATE_K_OF_N_INVALID_K));
				result = false;
			}
			break;
		case CARD:
			// Requires 0 <= K <= AtMost <= n; with 4 inputs, K = 0 and AtMost = 3 is valid, K = 2
			// and AtMost = 1 is not.
			if (getK() < 0 || getK() > getAtMost() || getAtMost() > n) {
				GRIFMessageLog.addLogicalError(mess, this, ResTree.getString(ResTree.VERIFY_GATE_AT_MOST_INVALID));
				result = false;
			}
			break;
		case ITE: {
			LogNode ifNode = getIfNode();
			LogNode thenNode = getThenNode();
			LogNode elseNode = getElseNode();
			List<LogNode> prevs = getPreviousNodes();
			// Exactly three inputs, each son set, all three distinct, and each of them linked to
			// the gate.
			boolean ok = n == 3 && ifNode != null && thenNode != null && elseNode != null
					&& ifNode != thenNode && ifNode != elseNode && thenNode != elseNode
					&& prevs.contains(ifNode) && prevs.contains(thenNode) && prevs.contains(elseNode);
			if (!ok) {
				GRIFMessageLog.addLogicalError(mess, this, ResTree.getString(ResTree.VERIFY_GATE_ITE_SONS));
				result = false;
			}
			break;
		}
		// AND, OR and any other type need only one input at least, checked above.
		default:
			break;
		}
		return result;
	}

	// ---------------------------------------------------------------------------
	// IGate
	// ---------------------------------------------------------------------------

	@Override
	public GateType getGateType() {
		Object type = getProperty(PROP_TYPE);
		// Any other value falls back to OR, the default used by the constructor and by XML
		// reading.
		return type instanceof GateType ? (GateType) type : GateType.OR;
	}

	/**
	 * The inputs of a gate are the nodes linked to it.
	 */
	@Override
	public List<? extends Logical> getChildren() {
		return getPreviousNodes();
	}

	@Override
	public String getGateChildFormula(Logical child, OptionsToolsInterface opts) {
		// A child that is not a DAG variable has no formula: null.
		if (child instanceof DagVariable)
			return ((DagVariable) child).getVariableName();
		return null;
	}

	@Override
	public int getK() {
		return getLongProperty(PROP_KOFN).intValue();
	}

	@Override
	public int getAtMost() {
		return getLongProperty(PROP_AT_MOST).intValue();
	}

	private LogNode getSon(String prop) {
		FormatLogicals fl = getFLProperty(prop);
		// The son is the first logical of the format; null when the format is missing or empty, or
		// when that logical is not a node.
		if (fl == null || fl.getLogicals() == null || fl.getLogicals().isEmpty())
			return null;
		Logical log = fl.getFirstLogical();
		return log instanceof LogNode ? (LogNode) log : null;
	}

	@Override
	public LogNode getIfNode() {
		return getSon(PROP_SON_IF);
	}

	@Override
	public LogNode getThenNode() {
		return getSon(PROP_SON_THEN);
	}

	@Override
	public LogNode getElseNode() {
		return getSon(PROP_SON_ELSE);
	}

	/**
	 * A gate forced to a value does not depend on its inputs.
	 */
	@Override
	public void flagDAGChildren(long flag, boolean incr, OptionsToolsInterface opts) {
		// Only the gate itself is flagged; its inputs are not reached through it.
		if (isForced()) {
			changeFlag(flag, incr);
			return;
		}
		IGate.super.flagDAGChildren(flag, incr, opts);
	}

	@Override
	public boolean isBooleanSonOfRef(DagVariable possibleParent, List<Object> chain) {
		// Same chain rule as for events: the gate stays in the chain only on a path to
		// possibleParent. Inputs that are not DAG variables are not followed.
		chain.add(this);
		if (this == possibleParent)
			return true;
		for (Logical child : getChildren()) {
			if (child instanceof DagVariable && ((DagVariable) child).isBooleanSonOfRef(possibleParent, chain))
				return true;
		}
		chain.remove(this);
		return false;
	}

	/**
	 * Writes the equation of the gate: its forced value, or the combination of its inputs.
	 * @param formulaWriter the formulas part of the DAG
	 * @param lawsAndParamsWriter the laws part of the DAG
	 * @param opts the computation options
	 * @throws IOException when writing fails
	 */
	public void printEquation(Appendable formulaWriter, Appendable lawsAndParamsWriter, OptionsToolsInterface opts)
			throws IOException {
		formulaWriter.append(getVariableName()).append(" := ");
		// The forced value comes first, even when the gate has no input. Without inputs the
		// equation is "<name> := 0;".
		if (isForced()) {
			formulaWriter.append(getBehavior().getForcedDagValue());
		} else if (getCountPrev() == 0) {
			formulaWriter.append("0");
		} else {
			LogNodeUtils.printGateEquation(this, formulaWriter, lawsAndParamsWriter, opts);
		}
		formulaWriter.append(";\n");
	}

	// ---------------------------------------------------------------------------
	// BooleanReference
	// ---------------------------------------------------------------------------

	/**
	 * A gate can be the reference of any logical it does not depend on: a logical below the gate
	 * that referred to it would make a loop.
	 */
	@Override
	public boolean canBeRef(WithBooleanReference withBoolRef) {
		// Searches from this gate down through its inputs, with a new chain each call. A logical
		// that is not a DAG variable can always refer to the gate.
		if (withBoolRef instanceof DagVariable)
			return !isBooleanSonOfRef((DagVariable) withBoolRef, new ArrayList<Object>());
		return true;
	}

	@Override
	public Icon getDisplayedIcon() {
		return new Tree.Res.ToolGateIcon16(getGateType());
	}

	@Override
	public String getVariableName() {
		// The export name is quoted for the engine.
		return AlbiziaEngineManager.quote(getExport());
	}

	// ---------------------------------------------------------------------------
	// Global actions
	// ---------------------------------------------------------------------------

	/** Shared by every gate and keyed to data type 11 */
	protected static GlobalActionType _globalAction = new GlobalActionTypeForLogNodes(11);

	/**
	 * @return the global action of the gates
	 */
	public static GlobalActionType getGlobalAction() {
		return _globalAction;
	}
}
