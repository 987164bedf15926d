package ETree.Doc;

import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.Logical;

import ETree.Res.ResETree;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Branching node of a barrier column of an event tree (data type 41): its outgoing links are the
 * success and the failures of the barrier of its column. A node with a single outgoing link does
 * not solicit the barrier. The "Efficacity" (1 by default) is the part of the solicitations where
 * the barrier can act: below 1, the barrier fails also for the remaining part.
 */
public class ELogNodeBarrier extends ELogNode {

	static final long serialVersionUID = 1L;

	/** Data type of the nodes */
	public static final int DATA_TYPE = 41;

	/** Efficacity of the barrier at this node (between 0 and 1) */
	public static final String PROP_EFFICACITY = "Efficacity";

	/** Element name of a node in the files */
	public static final String ID_XML = "node";

	public ELogNodeBarrier() {
		super();
		setProperty(PROP_AUTONAME, new CvtBool(true));
		// The default of 1 is the same one passed to the XML write and read helpers, so change
		// them together.
		setProperty(PROP_EFFICACITY, new CvtFloat(1.0));
	}

	@Override
	public int getDataType() {
		return DATA_TYPE;
	}

	@Override
	public Logical clone() {
		ELogNodeBarrier clone = new ELogNodeBarrier();
		clone.copy(this);
		return clone;
	}

	@Override
	public String getBaseName() {
		return "N";
	}

	/**
	 * @return the efficacity of the barrier at this node
	 */
	public double getEfficacity() {
		// Below 1, the failure probability of each failure branch is raised in
		// ELogLink.getConstanteProba.
		return getFloatProperty(PROP_EFFICACITY).doubleValue();
	}

	/**
	 * @return the barrier column of the node, null when the node is not in a barrier column
	 */
	public ELogBarrier getBarrier() {
		ELogColumn col = getColumn();
		// The result is null for a node lying in the initiating event column or the sequence
		// column.
		return col instanceof ELogBarrier ? (ELogBarrier) col : null;
	}

	/**
	 * @return the barrier law of the column of the node, null when there is none
	 */
	public ELogBarrierLaw getBarrierLaw() {
		ELogBarrier barrier = getBarrier();
		return barrier == null ? null : barrier.getBarrierLaw();
	}

	@Override
	public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
		boolean result = super.isCorrect(mess, opts);
		double eff = getEfficacity();
		// NaN fails every comparison, so it is tested on its own. The bounds 0 and 1 are allowed.
		if (Double.isNaN(eff) || eff < 0 || eff > 1) {
			GRIFMessageLog.addLogicalError(mess, this, ResETree.getString(ResETree.VERIFY_ETREE_NODE_EFFICACITY));
			result = false;
		}
		return result;
	}

	@Override
	public void writeAttributXML(IndentWriter out) throws IOException {
		super.writeAttributXML(out);
		writePropertyXML(out, PROP_EFFICACITY, new CvtFloat(1.0));
	}

	@Override
	public void writeExternalXML(IndentWriter out) throws IOException {
		out.write("<" + ID_XML);
		writeAttributXML(out);
		out.write(">\n");
		out.addIndent(1);
		// Only the column is nested, because the node has no law of its own.
		writeColumnXML(out);
		out.addIndent(-1);
		out.write("</" + ID_XML + ">");
	}

	@Override
	public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
		super.readExternalXML(attMap, helper);
		readFloatPropertyXML(attMap, helper, PROP_EFFICACITY, 1.0);
	}
}
