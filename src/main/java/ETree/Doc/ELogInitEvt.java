/*
 * Models the root node of an event tree: the constructor sets defaults for its law, behavior,
 * initiator flag and two map properties, and the XML writer and reader use the same defaults so
 * attributes round-trip. The written element holds the attributes, then the law, "Atts", the
 * column and the boolean reference as indented children. Verification, format compilation and DAG
 * flagging each extend the behavior inherited from ELogNode with the law and the boolean reference
 * of the event. One static global action is shared by all instances.
 */
package ETree.Doc;

import Bool.BoolCCFUtils;
import Bool.BooleanReference;
import Bool.BooleanReferenceUtils;
import Bool.Doc.ComputeBehavior;
import Bool.Doc.DagVariable;
import Bool.Doc.FailureMode;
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
import Cvt.Logical.Logical;
import Cvt.Util.Xml.LogXMLUtils;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtLinkedHashMap;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXParseException;

/**
 * Initiating event of an event tree (data type 40): the root of the tree, with its law (its
 * frequency). It can also stand for the top of another model (its boolean reference).
 */
public class ELogInitEvt extends ELogNode
		implements FailureMode, WithFailureMode, WithLawBehavior, WithObservable, WithInitiator,
		WithBooleanReference {

	static final long serialVersionUID = 1L;

	/** Data type of the initiating events */
	public static final int DATA_TYPE = 40;

	/** Element name of an initiating event in the files */
	public static final String ID_XML = "initevt";

	public ELogInitEvt() {
		super();
		setProperty(PROP_AUTONAME, new CvtBool(true));
		// The default law is created by the manager registered as "Aralia".
		setProperty(PROP_LAW, LawManager.getManager("Aralia").createLaw(-1));
		setProperty(PROP_BEHAVIOR, ComputeBehavior.DEFAULT);
		// The initiator flag starts false, the same default that writeAttributXML and
		// readExternalXML use for it.
		setProperty(PROP_INITITOR, new CvtBool(false));
		setProperty("Atts", new AssocValues());
		setProperty("indexingMAP", new CvtLinkedHashMap<Object, Object>());
	}

	@Override
	public int getDataType() {
		return DATA_TYPE;
	}

	@Override
	public Logical clone() {
		ELogInitEvt clone = new ELogInitEvt();
		clone.copy(this);
		return clone;
	}

	@Override
	public String getBaseName() {
		return "IE";
	}

	// ---------------------------------------------------------------------------
	// XML
	// ---------------------------------------------------------------------------

	@Override
	public void writeAttributXML(IndentWriter out) throws IOException {
		// The observable flags are written with false as default, matching the false default used
		// when reading them back.
		super.writeAttributXML(out);
		writeEnumPropertyXML(out, PROP_BEHAVIOR, ComputeBehavior.DEFAULT);
		writePropertyXML(out, PROP_INITITOR, CvtBool.False);
		for (String prop : OBSERVABLE_PROPS_LIST)
			writePropertyXML(out, prop, CvtBool.False);
	}

	@Override
	public void writeExternalXML(IndentWriter out) throws IOException {
		out.write("<" + ID_XML);
		writeAttributXML(out);
		// The opening tag is closed with a newline and the indent raised by one, so each child is
		// written one level deeper until the matching addIndent(-1) before the closing tag.
		out.write(">\n");
		out.addIndent(1);
		Law law = getLawProperty(PROP_LAW);
		// With no law, no law child is written and no blank line is left behind.
		if (law != null) {
			LogXMLUtils.writeLawProperty(out, PROP_LAW, law);
			out.write("\n");
		}
		AssocValues atts = (AssocValues) getProperty("Atts");
		if (atts != null)
			atts.writeExternalXML(out, "Atts");
		// The column reference comes from ELogNode, shared with the other node types.
		writeColumnXML(out);
		writeFLRessource(out, PROP_BOOLREF);
		out.addIndent(-1);
		out.write("</" + ID_XML + ">");
	}

	@Override
	public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
		// Attributes missing from the file fall back to the constructor's defaults: DEFAULT
		// behavior, and false for the initiator and observable flags.
		super.readExternalXML(attMap, helper);
		readEnumPropertyXML(attMap, helper, PROP_BEHAVIOR, ComputeBehavior.class, ComputeBehavior.DEFAULT);
		readBoolPropertyXML(attMap, helper, PROP_INITITOR, false);
		for (String prop : OBSERVABLE_PROPS_LIST)
			readBoolPropertyXML(attMap, helper, prop, false);
	}

	@Override
	public void compilFormat(FormatLogsCompiler lfc) {
		// The column is registered by ELogNode; here the law and the boolean reference are added
		// so the compiler also reaches them.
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
		// The "indexingMAP" property is left out of the properties used to compare two events.
		set.remove("indexingMAP");
		return set;
	}

	// ---------------------------------------------------------------------------
	// Verification and DAG
	// ---------------------------------------------------------------------------

	@Override
	public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
		boolean result = super.isCorrect(mess, opts);
		// The non-short-circuit & runs every check, so each one logs its messages even after an
		// earlier check has failed.
		result = BooleanReferenceUtils.isCorrectReference(this, mess) & result;
		result = BoolCCFUtils.isCorrect(this, mess) & result;
		// The law is checked only when the event neither refers to another model nor is forced.
		if (getBooleanReference() == null && !isForced())
			result = ArlLawManager.isCorrectLaw(this, opts, mess) & result;
		return result;
	}

	/**
	 * An initiating event that refers to the top of another model depends on this top.
	 */
	@Override
	public void flagDAGChildren(long flag, boolean incr, OptionsToolsInterface opts) {
		// Nothing is propagated unless changeFlag reports a change, so the reference is flagged
		// only once per change of this node.
		if (!changeFlag(flag, incr))
			return;
		BooleanReference ref = getBooleanReference();
		if (ref != null)
			ref.flagDAGChildren(flag, incr, opts);
	}

	@Override
	public boolean isBooleanSonOfRef(DagVariable possibleParent, List<Object> chain) {
		// The event is pushed onto the chain before testing; it stays there on success and is
		// removed on failure, so the chain keeps only the path that was found.
		chain.add(this);
		if (this == possibleParent)
			return true;
		if (BooleanReferenceUtils.isBooleanSonOfRef(this, possibleParent, chain))
			return true;
		chain.remove(this);
		return false;
	}

	// ---------------------------------------------------------------------------
	// Global actions
	// ---------------------------------------------------------------------------

	/** Shared by every initiating event and keyed to data type 40 */
	protected static GlobalActionType _globalAction = new GlobalActionTypeForLogNodes(DATA_TYPE);

	/**
	 * @return the global action of the initiating events
	 */
	public static GlobalActionType getGlobalAction() {
		return _globalAction;
	}
}
