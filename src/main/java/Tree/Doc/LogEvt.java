/*
 * Represents a fault-tree leaf event whose data lives in named properties; the constructor sets
 * their defaults, and the XML, verification and DAG methods read them back. The XML write and read
 * methods handle the same attributes, in the same order and with the same defaults, and the law
 * and boolean reference are written as child elements. When a boolean reference is set, the
 * verification and DAG code follow it instead of the law.
 */
package Tree.Doc;

import Bool.BoolCCFUtils;
import Bool.BooleanReference;
import Bool.BooleanReferenceUtils;
import Bool.Doc.ComputeBehavior;
import Bool.Doc.DagVariable;
import Bool.Doc.FailureMode;
import Bool.Doc.WithAllocation;
import Bool.Doc.WithCost;
import Bool.Doc.WithFailureMode;
import Bool.Doc.WithInitiator;
import Bool.Doc.WithLawBehavior;
import Bool.Doc.WithObservable;
import Bool.Law.ArlLawManager;
import Bool.WithBooleanReference;

import Cvt.Box.GlobalActionType;
import Cvt.Box.GlobalActionTypeForLogNodes;
import Cvt.Import.XMLHelperReader;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Logical.AssocValues;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Util.Xml.LogXMLUtils;

import Tree.Res.ToolEventIcon16;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Bean.CvtLinkedHashMap;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

import org.xml.sax.SAXParseException;

/**
 * Logical event of a fault tree (data type 10): a leaf of the tree, with its law of failure. An
 * event can also stand for the top of another model (its boolean reference); it is then replaced
 * by this top in the DAG.
 */
public class LogEvt extends LogNode
		implements FailureMode, WithFailureMode, WithLawBehavior, WithObservable, WithAllocation, WithCost,
		WithInitiator, WithBooleanReference {

	static final long serialVersionUID = 1L;

	public static final String PROP_TYPE = "Type";
	public static final String PROP_LAW = "Law";

	/** Element name of an event in the files */
	public static final String ID_XML = "event";

	/**
	 * Each default set here is the same default given to writeAttributXML and readExternalXML, so
	 * keep the three in step when adding or changing a property.
	 */
	public LogEvt() {
		setProperty(PROP_AUTONAME, new CvtBool(true));
		setProperty(PROP_TYPE, EventType.ELEM);
		setProperty(PROP_LAW, LawManager.getManager("Aralia").createLaw(-1));
		setProperty(PROP_BEHAVIOR, ComputeBehavior.DEFAULT);
		setProperty(PROP_INITITOR, new CvtBool(false));
		setProperty(PROP_ALLOCATION, new CvtFloat(0.0));
		setProperty("Atts", new AssocValues());
		setProperty("indexingMAP", new CvtLinkedHashMap<Object, Object>());
	}

	@Override
	public int getDataType() {
		// Must stay equal to the key given to the shared global action at the end of the class.
		return 10;
	}

	@Override
	public Logical clone() {
		// The new event starts with constructor defaults, and copy then overwrites them with this
		// event's properties.
		LogEvt clone = new LogEvt();
		clone.copy(this);
		return clone;
	}

	@Override
	public String getBaseName() {
		return "E";
	}

	/**
	 * @return the type of the event
	 */
	public EventType getEventType() {
		Object type = getProperty(PROP_TYPE);
		// A missing property or a value of another class falls back to ELEM, so callers never get
		// null.
		return type instanceof EventType ? (EventType) type : EventType.ELEM;
	}

	// ---------------------------------------------------------------------------
	// XML
	// ---------------------------------------------------------------------------

	@Override
	public void writeAttributXML(IndentWriter out) throws IOException {
		// The common node attributes come first, then each event property with the default handed
		// to its helper; readExternalXML follows the same order.
		super.writeAttributXML(out);
		writeEnumPropertyXML(out, PROP_TYPE, EventType.ELEM);
		writeEnumPropertyXML(out, PROP_BEHAVIOR, ComputeBehavior.DEFAULT);
		writePropertyXML(out, PROP_INITITOR, CvtBool.False);
		// Every observable flag uses false as its default, and the read loop over the same list
		// mirrors this.
		for (String prop : OBSERVABLE_PROPS_LIST) {
			writePropertyXML(out, prop, CvtBool.False);
		}
		writePropertyXML(out, PROP_ALLOCATION, new CvtFloat(0.0));
		writePropertyXML(out, PROPERTY_TARGET_VALUE, new CvtFloat(0.0));
		writeCostProperties(this, out);
	}

	@Override
	public void writeExternalXML(IndentWriter out) throws IOException {
		// The element holds the opening tag with the attributes, then the indented law, attribute
		// values and boolean reference, then the closing tag. The addIndent(1) and addIndent(-1)
		// calls must stay paired.
		out.write("<" + ID_XML);
		writeAttributXML(out);
		out.write(">\n");
		out.addIndent(1);
		Law law = getLawProperty(PROP_LAW);
		// An event without a law writes no law element.
		if (law != null) {
			LogXMLUtils.writeLawProperty(out, PROP_LAW, law);
			out.write("\n");
		}
		AssocValues atts = (AssocValues) getProperty("Atts");
		if (atts != null)
			atts.writeExternalXML(out, "Atts");
		writeFLRessource(out, PROP_BOOLREF);
		out.addIndent(-1);
		out.write("</" + ID_XML + ">");
	}

	@Override
	public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
		// Must read back exactly what writeAttributXML writes, with the same defaults.
		super.readExternalXML(attMap, helper);
		readEnumPropertyXML(attMap, helper, PROP_TYPE, EventType.class, EventType.ELEM);
		readEnumPropertyXML(attMap, helper, PROP_BEHAVIOR, ComputeBehavior.class, ComputeBehavior.DEFAULT);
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
		// Both the law and the boolean reference are forwarded to the compiler, so the format
		// logicals they hold are compiled along with the event.
		super.compilFormat(lfc);
		Law law = getLawProperty(PROP_LAW);
		if (law != null)
			law.compilFormat(lfc);
		FormatLogicals ref = getFLProperty(PROP_BOOLREF);
		if (ref != null)
			lfc.action(ref);
	}

	@Override
	public Set<String> getComparableProperties() {
		Set<String> set = super.getComparableProperties();
		// With indexingMAP removed, two events that differ only in it compare as equal.
		set.remove("indexingMAP");
		return set;
	}

	// ---------------------------------------------------------------------------
	// Verification
	// ---------------------------------------------------------------------------

	@Override
	public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
		boolean result = super.isCorrect(mess, opts);
		// no shortcut: every check adds its own messages
		result = BooleanReferenceUtils.isCorrectReference(this, mess) & result;
		result = BoolCCFUtils.isCorrect(this, mess) & result;
		// The law is checked only when the event has no boolean reference and is not forced.
		if (getBooleanReference() == null && !isForced())
			result = ArlLawManager.isCorrectLaw(this, opts, mess) & result;
		return result;
	}

	// ---------------------------------------------------------------------------
	// DAG
	// ---------------------------------------------------------------------------

	/**
	 * An event that refers to the top of another model depends on this top.
	 */
	@Override
	public void flagDAGChildren(long flag, boolean incr, OptionsToolsInterface opts) {
		// The walk goes on to the referenced top only when changeFlag returns true.
		if (!changeFlag(flag, incr))
			return;
		BooleanReference ref = getBooleanReference();
		// Without a reference the event is a leaf, so nothing below it is flagged.
		if (ref != null)
			ref.flagDAGChildren(flag, incr, opts);
	}

	@Override
	public boolean isBooleanSonOfRef(DagVariable possibleParent, List<Object> chain) {
		// This event is added before the tests and removed only on failure. On true, the chain
		// ends with the path that was found; on false, it is left as the caller passed it.
		chain.add(this);
		if (this == possibleParent)
			return true;
		if (BooleanReferenceUtils.isBooleanSonOfRef(this, possibleParent, chain))
			return true;
		chain.remove(this);
		return false;
	}

	@Override
	public Icon getDisplayedIcon() {
		return new ToolEventIcon16(getEventType());
	}

	/**
	 * @return the first node (a gate) this event is linked to, null when it is alone
	 */
	public LogNode getParentGate() {
		// Only the first next node is returned, so any further links are ignored.
		List<LogNode> nexts = getNextNodes();
		return nexts.isEmpty() ? null : nexts.get(0);
	}

	// ---------------------------------------------------------------------------
	// Global actions
	// ---------------------------------------------------------------------------

	/** Shared by every event and keyed to data type 10 */
	protected static GlobalActionType _globalAction = new GlobalActionTypeForLogNodes(10);

	/**
	 * @return the global action of the events
	 */
	public static GlobalActionType getGlobalAction() {
		return _globalAction;
	}
}
