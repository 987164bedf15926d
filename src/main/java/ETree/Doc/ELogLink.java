package ETree.Doc;

import Bool.BooleanReference;
import Bool.BooleanReferenceUtils;
import Bool.Computation.AlbiziaEngineManager;
import Bool.Doc.ComputeBehavior;
import Bool.Doc.DagVariable;
import Bool.Doc.WithLawBehavior;
import Bool.Law.ArlLawManager;
import Bool.Law.ParameterMathTypeArl;
import Bool.WithBooleanReference;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Import.XMLHelperReader;
import Cvt.Law.Law;
import Cvt.Law.Param;
import Cvt.Logical.AssocValues;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogLink;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Util.Xml.LogXMLUtils;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Branch of an event tree (data type 42): a link from a node to the next node of its branch. The
 * branches of a node of a barrier column are its success ("SuccessType" 0) and its failures
 * ("SuccessType" 1, 2...). A failure follows the law of the barrier of the column, or its own law
 * ("SpecificLaw"), or the top of another model (its boolean reference).
 */
public class ELogLink extends LogLink implements DagVariable, WithLawBehavior, WithBooleanReference {

	static final long serialVersionUID = 1L;

	/** Data type of the branches */
	public static final int DATA_TYPE = 42;

	/** 0 for the success, 1, 2... for the failures */
	public static final String PROP_SUCCESS_TYPE = "SuccessType";
	/** True when the failure has its own law */
	public static final String PROP_SPECIFIC_LAW = "SpecificLaw";

	/** Element name of a branch in the files */
	public static final String ID_XML = "link";

	public ELogLink() {
		super();
		setProperty(PROP_SUCCESS_TYPE, new CvtLong(0L));
		setProperty(PROP_SPECIFIC_LAW, new CvtBool(false));
		setProperty(PROP_BEHAVIOR, ComputeBehavior.DEFAULT);
		setProperty("Atts", new AssocValues());
	}

	@Override
	public int getDataType() {
		return DATA_TYPE;
	}

	@Override
	public Logical clone() {
		ELogLink clone = new ELogLink();
		clone.copy(this);
		return clone;
	}

	@Override
	public String getBaseName() {
		return "L";
	}

	@Override
	public boolean verifyName() {
		return true;
	}

	/**
	 * @return 0 for the success, 1, 2... for the failures
	 */
	public long getSuccessType() {
		return getLongProperty(PROP_SUCCESS_TYPE).longValue();
	}

	/**
	 * @return true for the success branch
	 */
	public boolean isSuccess() {
		return getSuccessType() == 0;
	}

	/**
	 * @return true when the node of the link branches (it has several outgoing links): the link
	 *         then holds a condition
	 */
	public boolean isConditional() {
		LogNode src = getSrc();
		return src != null && src.getCountNext() >= 2;
	}

	/**
	 * @return the barrier law of the column of the source node, null when there is none
	 */
	public ELogBarrierLaw getBarrierLaw() {
		LogNode src = getSrc();
		return src instanceof ELogNodeBarrier ? ((ELogNodeBarrier) src).getBarrierLaw() : null;
	}

	/**
	 * @return the law of the failure: its own law when it has one, else the law of the barrier
	 */
	public Law getFailureLaw() {
		// The branch's own law is used only when SpecificLaw is true and the law is set. Without a
		// barrier law, the own law is returned even when SpecificLaw is false, and it may be null.
		Law own = (Law) getProperty(PROP_LAW);
		if (isBoolProperty(PROP_SPECIFIC_LAW) && own != null)
			return own;
		ELogBarrierLaw barrier = getBarrierLaw();
		return barrier == null ? own : barrier.getLaw();
	}

	/**
	 * @param law a law
	 * @param evaluator the evaluator of the parameters
	 * @return the probability of a constant law, NaN for another law
	 */
	private static double getConstantProba(Law law, EvaluateHelper evaluator) {
		// Only a constant law gives a number. A null law, another law, or a missing PROBA
		// parameter gives NaN.
		if (law == null || law.getID() != ArlLawManager.CONSTANT_LAW)
			return Double.NaN;
		Param q = law.getParamWithID(ParameterMathTypeArl.PROBA);
		return q == null ? Double.NaN : q.getDoubleValue(evaluator);
	}

	/**
	 * @return the probability of the branch when the laws it depends on are constant: the
	 *         probability of the failure, or the complement of the failures of its node for the
	 *         success; 1 for the single branch of a node; NaN otherwise
	 */
	public double getConstanteProba() {
		// A node with a single outgoing link does not solicit the barrier, so its branch always
		// passes.
		if (!isConditional())
			return 1.0;
		// A reference to another model has no constant probability here.
		if (getBooleanReference() != null)
			return Double.NaN;
		// The evaluator is null when the branch has no document.
		EvaluateHelper evaluator = getDoc() == null ? null : getDoc().getLogicalManager().getEvaluateHelper();
		LogNode src = getSrc();
		// The success is 1 minus the sum of the failures of the same node, floored at 0. For
		// example, failures of 0.3 and 0.8 give max(0, -0.1) = 0. A failure never takes this path,
		// so the recursion is only one level deep.
		if (isSuccess()) {
			if (!(src instanceof ELogNode))
				return Double.NaN;
			double failure = 0;
			for (ELogLink branch : ((ELogNode) src).getBranches()) {
				if (branch == this || branch.isSuccess())
					continue;
				double p = branch.getConstanteProba();
				if (Double.isNaN(p))
					return Double.NaN;
				failure += p;
			}
			return Math.max(0.0, 1.0 - failure);
		}
		double p = getConstantProba(getFailureLaw(), evaluator);
		if (Double.isNaN(p))
			return p;
		if (src instanceof ELogNodeBarrier) {
			// For example, efficacity 0.9 and a failure probability of 0.01 give 1 - 0.9 * 0.99 =
			// 0.109.
			double eff = ((ELogNodeBarrier) src).getEfficacity();
			// the barrier acts only on the part of the solicitations given by its efficacity
			p = 1.0 - eff * (1.0 - p);
		}
		return p;
	}

	// ---------------------------------------------------------------------------
	// DAG
	// ---------------------------------------------------------------------------

	@Override
	public String getVariableName() {
		return AlbiziaEngineManager.quote(getExport());
	}

	/**
	 * @return true when the failure has a variable of its own in the DAG (its own law or a
	 *         reference to another model)
	 */
	public boolean hasOwnVariable() {
		// A success never has a variable of its own. A failure has one only through a reference,
		// or through SpecificLaw with a law set.
		return !isSuccess() && (getBooleanReference() != null
				|| (isBoolProperty(PROP_SPECIFIC_LAW) && getProperty(PROP_LAW) != null));
	}

	@Override
	public void flagDAGChildren(long flag, boolean incr, OptionsToolsInterface opts) {
		if (!changeFlag(flag, incr))
			return;
		BooleanReference ref = getBooleanReference();
		if (ref != null)
			ref.flagDAGChildren(flag, incr, opts);
		// The branch also depends on the barrier law of its column, which is walked after the
		// reference.
		ELogBarrierLaw law = getBarrierLaw();
		if (law != null)
			law.flagDAGChildren(flag, incr, opts);
	}

	@Override
	public boolean isBooleanSonOfRef(DagVariable possibleParent, List<Object> chain) {
		chain.add(this);
		if (this == possibleParent)
			return true;
		if (BooleanReferenceUtils.isBooleanSonOfRef(this, possibleParent, chain))
			return true;
		chain.remove(this);
		return false;
	}

	// ---------------------------------------------------------------------------
	// Verification, compilation, XML
	// ---------------------------------------------------------------------------

	@Override
	public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
		boolean result = super.isCorrect(mess, opts);
		result = BooleanReferenceUtils.isCorrectReference(this, mess) & result;
		// The own law is checked only when it is the one used, so a failure that falls back to the
		// barrier law is not checked here.
		if (hasOwnVariable() && getBooleanReference() == null && !isForced())
			result = ArlLawManager.isCorrectLaw(this, opts, mess) & result;
		return result;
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
	public void writeAttributXML(IndentWriter out) throws IOException {
		super.writeAttributXML(out);
		writePropertyXML(out, PROP_SUCCESS_TYPE, new CvtLong(0L));
		writePropertyXML(out, PROP_SPECIFIC_LAW, CvtBool.False);
		writeEnumPropertyXML(out, PROP_BEHAVIOR, ComputeBehavior.DEFAULT);
	}

	@Override
	public void writeExternalXML(IndentWriter out) throws IOException {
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
		readLongPropertyXML(attMap, helper, PROP_SUCCESS_TYPE, 0L);
		readBoolPropertyXML(attMap, helper, PROP_SPECIFIC_LAW, false);
		readEnumPropertyXML(attMap, helper, PROP_BEHAVIOR, ComputeBehavior.class, ComputeBehavior.DEFAULT);
	}
}
