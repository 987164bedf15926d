package TalveVel.Doc;

import TalveVel.Res.ResTalveVel;

import Bool.BooleanReference;
import Bool.Computation.AlbiziaEngineManager;
import Bool.Doc.DagVariable;
import Bool.Doc.GateType;
import Bool.Doc.IGate;
import Bool.Doc.WithObservable;
import Bool.Doc.WithOutVarNode;
import Bool.Indexing.LogIndexingUtils;
import Bool.WithBooleanReference;

import Cvt.Bloc.LogConnect;
import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtLong;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Specifc logical for B editor
 */
public class BLogConnect extends LogConnect implements BooleanReference, WithOutVarNode, WithObservable, IGate {
	// ********************************************************************
	// Static zone
	// ********************************************************************
	
	/**
	 * String associated with type of gate property
	 */
	public static final String PROP_TYPE = "type";
	
	// ********************************************************************
	// Constructors
	// ********************************************************************
	
	/**
	 * Constructor
	 * Add in property : KofN, 1
	 * Add in property : PROP_TYPE, GateType.KOFN
	 * Default creator
	 */
	public BLogConnect() {
		// Property
		setProperty("KofN", new CvtLong(1L));

		// New property for B
		setProperty(PROP_TYPE, GateType.KOFN);
	}

	/**
	 * clone
	 * @return the clone
	 */
	@Override
	public Logical clone() {
		BLogConnect clone = new BLogConnect();
		clone.copy(this);

		return clone;
	}
	
	/**
	 * getBaseName
	 * @return the name of connect
	 */
	@Override
	public String getBaseName() {
		// The cast and Int() assume the constructor's KofN default is still present; a missing or
		// non-CvtLong property fails here.
		CvtLong K = (CvtLong) getProperty("KofN");
		return getBaseName(K.Int());
	}

	/**
	 * isCorrect
	 * @param mess : log for errors
	 * @param opts : options for correct
	 * @return true : no errors, false otherwise
	 */
	@Override
	public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
		boolean result = super.isCorrect(mess, opts);

		// Counts incoming links once, reused by both the linkage check and the KofN check below.
		int nbPrev = getCountPrev();
		// Connector must be connected with entry and output
		if ((nbPrev == 0) || (getCountNext() == 0)) {
			GRIFMessageLog.addLogicalError(mess, this, ResCvt.getString("DLG_ERROR_CONNECTOR_NOT_LINKED"));
			result = false;
		}
		// A NEG gate accepts exactly one input, so more than one is an error and the KofN check is
		// skipped for it.
		if (getGateType() == GateType.NEG && nbPrev > 1) {
			GRIFMessageLog.addLogicalError(mess, this, ResTalveVel.getString("ERROR_NEG_CONNECT_WITH_MULTIPLE_INPUTS"));
			result = false;
		} else {
			Object propK = getProperty("KofN");
			if (propK != null) {
				CvtLong kOfN = (CvtLong) propK;
				// K is only checked once there are at least two inputs; with one input any K is
				// accepted. Example: K=3 with 2 inputs is reported, K=2 with 2 inputs is not.
				if (nbPrev > 1 && kOfN.Long() > nbPrev) {
					GRIFMessageLog.addLogicalError(mess, this, ResCvt.getString("VERIFY_CONNECTOR_KOFN"));
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * writeAttributXML : write attribut (KofN, type, observable properties)
	 * @param out : writer
	 * @exception IOException : write IOException
	 */
	@Override
	public void writeAttributXML(IndentWriter out) throws IOException {
		super.writeAttributXML(out);
		// Export of Number K of N
		CvtLong kOfN = (CvtLong) getProperty("KofN");
		// K=1 is the constructor default, so it is left out of the XML and restored by the
		// constructor on read.
		if (kOfN != null && kOfN.Long() != 1) {
			out.write(" k=\"");
			out.write(kOfN.toString());
			out.write("\"");
		}
		writeEnumPropertyXML(out, PROP_TYPE);
		writeObservableProperties(this, out);
	}

	/**
	 * readExternalXML
	 * @param attMap : attribut map
	 * @param helper : XML reading helper
	 * @exception SAXParseException : parsor exception
	 */
	@Override
	public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
		super.readExternalXML(attMap, helper);
		// Import of Number K of N
		Object k = attMap.get("k");
		// With no "k" attribute the KofN value set by the constructor, 1, stays in place.
		if (k != null) {
			setProperty("KofN", new CvtLong(k));
		}
		// A missing or unreadable type falls back to KOFN, matching the constructor default.
		readEnumPropertyXML(attMap, helper, PROP_TYPE, GateType.class, GateType.KOFN);
		readObservableProperties(this, attMap, helper);
	}

	/**
	 * canBeRef
	 * @param withBoolRef : reference test
	 * @return true : can, false otherwise
	 */
	@Override
	public boolean canBeRef(WithBooleanReference withBoolRef) {
		// Only a connector with two or more inputs can be referenced; a single-input connector is
		// a pass-through.
		return (getCountPrev() > 1);
	}

	/**
	 * getVariableName
	 * @return the name of variable
	 */
	@Override
	public String getVariableName() {
		return getOutVariableName();
	}
	
	/**
	 * @return the name of output variable
	 */
	@Override
	public String getOutVariableName() {
		StringBuffer out = new StringBuffer();

		out.append("Out.");
		out.append(getProperty("Name"));

		// The name is "Out." followed by the Name property, quoted for the computation engine.
		return AlbiziaEngineManager.quote(out.toString());
	}

	/**
	 * Set indexing
	 * @param opts : options
	 * @param startingIdx : starting indec
	 * @param overwriteIfExisting : if TRUE then overwrite existing index
	 * @return the next indec else Double.NaN for an error
	 */
	@Override
	public double setIndexing(OptionsToolsInterface opts, double startingIdx, boolean overwriteIfExisting) {
		// A single-input connector takes no index and leaves the counter unchanged.
		if (getCountPrev() == 1) {
			return startingIdx;
		}

		String variableName = getVariableName();
		// Post-increment: the current index is assigned and the next one is returned. Example:
		// start 5 gives this node 5 and returns 6.
		boolean indexingOK = LogIndexingUtils.setIndexing(this, variableName, startingIdx++, overwriteIfExisting);
		return indexingOK ? startingIdx : Double.NaN;
	}

	/**
	 * canReceiveLink
	 * @param src : source of link
	 * @param msgs : for information
	 * @return TRUE if this can receive link
	 */
	@Override
	public boolean canReceiveLink(LogNode src, GRIFMessages msgs) {
		// A NEG gate refuses any link once it already has one input, keeping it at a single input.
		if (getGateType() == GateType.NEG && getCountPrev() != 0) {
			GRIFMessageLog.addLogicalError(msgs, this, ResTalveVel.getString("ERROR_NEG_CONNECT_WITH_MULTIPLE_INPUTS"));
			return false;
		}
		return super.canAddLink(src, msgs);
	}

	/**
	 * getChildren (for IGate)
	 * @return the children of this gate
	 * @see IGate#getChildren()
	 */
	@Override
	public List<? extends Logical> getChildren() {
		return getPreviousNodes();
	}

	/**
	 * getGateChildFormula (for IGate)
	 * @param child : child who should be convert into formula
	 * @param opts : options
	 * @return a String which contains the formula of child for gate or null for a failure
	 * @see IGate#getGateChildFormula(Logical, OptionsToolsInterface)
	 */
	@Override
	public String getGateChildFormula(Logical child, OptionsToolsInterface opts) {
		// Outputs of other gates are named by their output variable, plain variables by their own
		// name; other children give null.
		if (child instanceof WithOutVarNode) {
			return ((WithOutVarNode) child).getOutVariableName();
		} else if (child instanceof DagVariable) {
			return ((DagVariable) child).getVariableName();
		}
		return null;
	}

	/**
	 * getGateType (for IGate)
	 * @return the type of gate
	 * @see IGate#getGateType()
	 */
	@Override
	public GateType getGateType() {
		return (GateType) getProperty(PROP_TYPE);
	}

	/**
	 * getK (for IGate)
	 * @return the K factor of k of N gate or at most and exactly
	 * @see IGate#getK()
	 */
	@Override
	public int getK() {
		return ((CvtLong) getProperty("KofN")).Int();
	}

	/**
	 * getAtMost (for IGate)
	 * @return always 0 for this gate
	 * @see IGate#getAtMost()
	 */
	@Override
	public int getAtMost() {
		return 0;
	}

	/**
	 * getIfNode (for IGate)
	 * @return the if gate of the ite gate
	 * @see IGate#getIfNode()
	 */
	@Override
	public LogNode getIfNode() {
		return null;
	}

	/**
	 * getThenNode (for IGate)
	 * @return the then gate of the ite gate
	 * @see IGate#getThenNode()
	 */
	@Override
	public LogNode getThenNode() {
		return null;
	}

	/**
	 * getElseNode (for IGate)
	 * @return the else gate of the ite gate
	 * @see IGate#getElseNode()
	 */
	@Override
	public LogNode getElseNode() {
		return null;
	}
}
