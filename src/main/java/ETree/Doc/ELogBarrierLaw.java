package ETree.Doc;

import Bool.BoolCCFUtils;
import Bool.BooleanReference;
import Bool.BooleanReferenceUtils;
import Bool.Computation.AlbiziaEngineManager;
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
import Cvt.Res.ResIcon;
import Cvt.Util.Xml.LogXMLUtils;

import ETree.Res.ResETree;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtLinkedHashMap;
import Util.EnumWithDesc;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

import org.xml.sax.SAXParseException;

/**
 * Barrier of the data of an event tree or of a risk model (data type 48): the law of the failure
 * of the barrier when it is solicited. A barrier exists or is to be studied ("Type"), and acts as a
 * barrier, an enabling event or a conditional modifier ("Mode"). It can also stand for the top of
 * another model (its boolean reference). The barrier columns of the event trees and the barrier
 * nodes of the risk models refer to it.
 */
public class ELogBarrierLaw extends Logical
		implements FailureMode, WithFailureMode, WithLawBehavior, WithObservable, WithInitiator, BooleanReference,
		WithBooleanReference {

	static final long serialVersionUID = 1L;

	/** Data type of the barrier laws */
	public static final int DATA_TYPE = 48;

	public static final String PROP_TYPE = "Type";
	public static final String PROP_MODE = "Mode";
	public static final String PROP_REMARK = "remark";
	public static final String PROP_DATASOURCE = "datasource";

	/** Element name of a barrier law in the files */
	public static final String ID_XML = "barrier-law";

	/**
	 * State of a barrier: existing, or to be studied (its requirement is computed).
	 */
	public enum BarrierType implements EnumWithDesc {
		EXISTING(ResETree.GLOBAL_BARRIER_EXISTING),
		TOSTUDY(ResETree.GLOBAL_BARRIER_TOSTUDY);

		private final String _descKey;

		private BarrierType(String descKey) {
			_descKey = descKey;
		}

		@Override
		public String getDesc() {
			return ResETree.getString(_descKey);
		}

		@Override
		public EnumWithDesc[] getValues() {
			return values();
		}

		@Override
		public String toString() {
			return getDesc();
		}
	}

	/**
	 * These defaults are the same ones passed to the XML write and read helpers below, so change
	 * them together.
	 */
	public ELogBarrierLaw() {
		setProperty(PROP_AUTONAME, new CvtBool(true));
		setProperty(PROP_LAW, LawManager.getManager("Aralia").createLaw(-1));
		setProperty(PROP_BEHAVIOR, ComputeBehavior.DEFAULT);
		setProperty(PROP_TYPE, BarrierType.EXISTING);
		setProperty(PROP_MODE, BarrierMode.BARRIER);
		setProperty(PROP_REMARK, "");
		setProperty(PROP_DATASOURCE, "");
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
		ELogBarrierLaw clone = new ELogBarrierLaw();
		clone.copy(this);
		return clone;
	}

	@Override
	public String getBaseName() {
		BarrierMode mode = getBarrierMode();
		return mode == null ? BarrierMode.BARRIER.getBaseName() : mode.getBaseName();
	}

	/**
	 * Names under which the risk module (its tables of barriers and the edition of a barrier) writes
	 * and reads the type and the mode: "toStudy" (a CvtBool, true for {@link BarrierType#TOSTUDY}) and
	 * "conditionalEvent" (the {@link BarrierMode}). They are kept in {@link #PROP_TYPE} and
	 * {@link #PROP_MODE}.
	 */
	public static final String PROP_TO_STUDY = "toStudy";
	public static final String PROP_CONDITIONAL_EVENT = "conditionalEvent";

	@Override
	public Object setProperty(String key, Object value) {
		// The alias "toStudy" is never stored itself. A CvtBool gives its value, a Boolean TRUE
		// gives true, and anything else (null included) gives false. The value lands in PROP_TYPE
		// as TOSTUDY or EXISTING. The old value is read through the alias, so it comes back as a
		// CvtBool.
		if (PROP_TO_STUDY.equals(key)) {
			Object old = getProperty(PROP_TO_STUDY);
			boolean toStudy = value instanceof CvtBool ? ((CvtBool) value).Bool() : Boolean.TRUE.equals(value);
			super.setProperty(PROP_TYPE, toStudy ? BarrierType.TOSTUDY : BarrierType.EXISTING);
			return old;
		}
		// The alias "conditionalEvent" is stored in PROP_MODE. A value that is not a BarrierMode,
		// null included, resets the mode to BARRIER rather than storing it.
		if (PROP_CONDITIONAL_EVENT.equals(key)) {
			Object old = getProperty(PROP_CONDITIONAL_EVENT);
			super.setProperty(PROP_MODE, value instanceof BarrierMode ? value : BarrierMode.BARRIER);
			return old;
		}
		return super.setProperty(key, value);
	}

	@Override
	public Object getProperty(String key) {
		// Rebuilt from PROP_TYPE on each call, so changing the returned CvtBool has no effect on
		// the barrier.
		if (PROP_TO_STUDY.equals(key)) {
			return new CvtBool(getBarrierType() == BarrierType.TOSTUDY);
		}
		if (PROP_CONDITIONAL_EVENT.equals(key)) {
			return getBarrierMode();
		}
		return super.getProperty(key);
	}

	/**
	 * @return existing or to be studied
	 */
	public BarrierType getBarrierType() {
		// A missing value, or a value of another type, is read as EXISTING.
		Object type = getProperty(PROP_TYPE);
		return type instanceof BarrierType ? (BarrierType) type : BarrierType.EXISTING;
	}

	/**
	 * @return barrier, enabling event or conditional modifier
	 */
	public BarrierMode getBarrierMode() {
		Object mode = getProperty(PROP_MODE);
		return mode instanceof BarrierMode ? (BarrierMode) mode : BarrierMode.BARRIER;
	}

	// ---------------------------------------------------------------------------
	// XML
	// ---------------------------------------------------------------------------

	@Override
	public void writeAttributXML(IndentWriter out) throws IOException {
		// The attributes and their defaults must match readExternalXML property for property, or a
		// saved file will not read back the same.
		super.writeAttributXML(out);
		writeEnumPropertyXML(out, PROP_TYPE, BarrierType.EXISTING);
		writeEnumPropertyXML(out, PROP_MODE, BarrierMode.BARRIER);
		writeEnumPropertyXML(out, PROP_BEHAVIOR, ComputeBehavior.DEFAULT);
		writeStringPropertyXML(out, PROP_REMARK, true, "");
		writeStringPropertyXML(out, PROP_DATASOURCE, true, "");
		writePropertyXML(out, PROP_INITITOR, CvtBool.False);
		for (String prop : OBSERVABLE_PROPS_LIST)
			writePropertyXML(out, prop, CvtBool.False);
	}

	@Override
	public void writeExternalXML(IndentWriter out) throws IOException {
		// The law and the Atts are nested first, and the boolean reference comes last.
		out.write("<" + ID_XML);
		writeAttributXML(out);
		out.write(">\n");
		out.addIndent(1);
		Law law = getLawProperty(PROP_LAW);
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
		super.readExternalXML(attMap, helper);
		readEnumPropertyXML(attMap, helper, PROP_TYPE, BarrierType.class, BarrierType.EXISTING);
		readEnumPropertyXML(attMap, helper, PROP_MODE, BarrierMode.class, BarrierMode.BARRIER);
		readEnumPropertyXML(attMap, helper, PROP_BEHAVIOR, ComputeBehavior.class, ComputeBehavior.DEFAULT);
		readStringPropertyXML(attMap, helper, PROP_REMARK, true);
		readStringPropertyXML(attMap, helper, PROP_DATASOURCE, true);
		readBoolPropertyXML(attMap, helper, PROP_INITITOR, false);
		for (String prop : OBSERVABLE_PROPS_LIST)
			readBoolPropertyXML(attMap, helper, prop, false);
	}

	@Override
	public void compilFormat(FormatLogsCompiler lfc) {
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
		// "indexingMAP" is left out when two barrier laws are compared.
		set.remove("indexingMAP");
		return set;
	}

	// ---------------------------------------------------------------------------
	// Verification and DAG
	// ---------------------------------------------------------------------------

	@Override
	public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
		boolean result = super.isCorrect(mess, opts);
		// The non-short-circuit & runs every check, so each one adds its messages even after an
		// earlier one has failed.
		result = BooleanReferenceUtils.isCorrectReference(this, mess) & result;
		result = BoolCCFUtils.isCorrect(this, mess) & result;
		// The law is checked only when there is no boolean reference and the barrier is not
		// forced, since the top of the other model then gives the failure.
		if (getBooleanReference() == null && !isForced())
			result = ArlLawManager.isCorrectLaw(this, opts, mess) & result;
		return result;
	}

	@Override
	public String getVariableName() {
		return AlbiziaEngineManager.quote(getExport());
	}

	/**
	 * A barrier law that refers to the top of another model depends on this top.
	 */
	@Override
	public void flagDAGChildren(long flag, boolean incr, OptionsToolsInterface opts) {
		// When changeFlag reports no change, neither this law nor its reference is walked again.
		if (!changeFlag(flag, incr))
			return;
		BooleanReference ref = getBooleanReference();
		if (ref != null)
			ref.flagDAGChildren(flag, incr, opts);
	}

	@Override
	public boolean isBooleanSonOfRef(DagVariable possibleParent, List<Object> chain) {
		// The chain holds the path being tested. This law is added before the tests and removed
		// only on failure, so on true the chain runs from here to possibleParent.
		chain.add(this);
		if (this == possibleParent)
			return true;
		if (BooleanReferenceUtils.isBooleanSonOfRef(this, possibleParent, chain))
			return true;
		chain.remove(this);
		return false;
	}

	// ---------------------------------------------------------------------------
	// BooleanReference
	// ---------------------------------------------------------------------------

	/**
	 * A barrier law is the reference of the barrier columns and of the branches of the event
	 * trees, and of the barrier nodes of the risk models; not of itself nor of what it depends on.
	 */
	@Override
	public boolean canBeRef(WithBooleanReference withBoolRef) {
		// A law cannot refer to itself. It also cannot be the reference of a variable it already
		// depends on, since that would close a loop in the DAG.
		if (withBoolRef == this)
			return false;
		if (withBoolRef instanceof DagVariable)
			return !isBooleanSonOfRef((DagVariable) withBoolRef, new java.util.ArrayList<Object>());
		return true;
	}

	@Override
	public Icon getDisplayedIcon() {
		return ResIcon.getIcon("BARRIER");
	}

	// ---------------------------------------------------------------------------
	// Global actions
	// ---------------------------------------------------------------------------

	/** Shared by every barrier law and keyed to data type 48 */
	protected static GlobalActionType _globalAction = new GlobalActionTypeForLogNodes(DATA_TYPE);

	/**
	 * @return the global action of the barrier laws
	 */
	public static GlobalActionType getGlobalAction() {
		return _globalAction;
	}
}
