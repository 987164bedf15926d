package ETree.Doc;

import Bool.BooleanReferenceUtils;
import Bool.WithBooleanReference;

import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;

import ETree.Res.ResETree;

import Util.Appl.Option.OptionsToolsInterface;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;

/**
 * Barrier column of an event tree (data type 45): the nodes of the column branch on the success
 * or the failure of its barrier, whose law is the barrier law it refers to (its boolean
 * reference, an {@link ELogBarrierLaw}).
 */
public class ELogBarrier extends ELogColumn implements WithBooleanReference {

	static final long serialVersionUID = 1L;

	/** Data type of the barrier columns */
	public static final int DATA_TYPE = 45;

	/** Element name of a barrier column in the files */
	public static final String ID_XML_BARRIER = "barrier";

	public ELogBarrier() {
		super(DATA_TYPE);
		setProperty(PROP_ORDER, new Util.Bean.CvtLong(1L));
	}

	@Override
	public int getDataType() {
		return DATA_TYPE;
	}

	@Override
	public Logical clone() {
		ELogBarrier clone = new ELogBarrier();
		// copy replaces the defaults set by the constructor, the order included.
		clone.copy(this);
		return clone;
	}

	@Override
	public String getBaseName() {
		return "BarrierCol";
	}

	/**
	 * @return the barrier law of the column, null when it has none
	 */
	public ELogBarrierLaw getBarrierLaw() {
		Object ref = getBooleanReference();
		return ref instanceof ELogBarrierLaw ? (ELogBarrierLaw) ref : null;
	}

	/**
	 * The column refers to a barrier law.
	 */
	@Override
	public boolean isReferenceSameTypeAllowed(Bool.BooleanReference ref) {
		return ref instanceof ELogBarrierLaw;
	}

	@Override
	public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
		boolean result = super.isCorrect(mess, opts);
		if (getBarrierLaw() == null) {
			GRIFMessageLog.addLogicalError(mess, this, ResETree.getString(ResETree.VERIFY_ETREE_NO_BARRIER_LAW));
			result = false;
		}
		// The non-short-circuit & runs the reference check, and logs its messages, even when the
		// earlier checks failed.
		return BooleanReferenceUtils.isCorrectReference(this, mess) & result;
	}

	@Override
	public void compilFormat(FormatLogsCompiler lfc) {
		super.compilFormat(lfc);
		FormatLogicals ref = getFLProperty(PROP_BOOLREF);
		// The format of the barrier law is compiled only when the column refers to one.
		if (ref != null)
			lfc.action(ref);
	}

	@Override
	protected String getXMLKey() {
		return ID_XML_BARRIER;
	}

	@Override
	public void writeExternalXML(IndentWriter out) throws IOException {
		out.write("<" + getXMLKey());
		writeAttributXML(out);
		out.write(">\n");
		out.addIndent(1);
		// The only child element is the boolean reference; the other properties go in the
		// attributes.
		writeFLRessource(out, PROP_BOOLREF);
		out.addIndent(-1);
		out.write("</" + getXMLKey() + ">");
	}
}
