package Torsalio.Doc;

import Bool.BoolCCFUtils;
import Bool.BooleanReference;
import Bool.BooleanReferenceUtils;
import Bool.Computation.AlbiziaEngineManager;
import Bool.Doc.ComputeBehavior;
import Bool.Doc.DagVariable;
import Bool.Doc.FailureMode;
import Bool.Doc.GateType;
import Bool.Doc.IGate;
import Bool.Doc.WithFailureMode;
import Bool.Doc.WithLawBehavior;
import Bool.Doc.WithObservable;
import Bool.Indexing.LogIndexingUtils;
import Bool.Law.ArlLawManager;
import Bool.WithBooleanReference;

import Cvt.Box.GlobalActionType;
import Cvt.Box.GlobalActionTypeForLogNodes;
import Cvt.Import.XMLHelperReader;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.AssocValues;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogLink;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Util.Xml.LogXMLUtils;

import Torsalio.Res.ResTorsalio;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtLinkedHashMap;
import Util.Bean.CvtLong;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXParseException;

/**
 * class to represent a Torsalio Node in the Model representation
 */
public class RLogNode extends LogNode
	implements DagVariable, BooleanReference, WithBooleanReference, WithFailureMode,
	           FailureMode,
	           WithReliable, WithLawBehavior, WithObservable, IGate {
	
	//
	// Public static instance variables
	//
	public static final String PROP_SRC = "Src";
	public static final String PROP_TGT = "Tgt";
	public static final String PROP_TYPE = "Type";
	public static final String PROP_KOFN = "KofN";

	//
	// Static instance variables
	//
	static final long serialVersionUID = -2649511138180500772L;

	//
	// Constructors
	//
	/**
	 * build a RLogNode
	 */
	public RLogNode() {
		// Every new node starts reliable, neither source nor target, an OR gate with K = 1; the
		// XML writers below omit values equal to these defaults, so changing one here changes how
		// older files read back.
		setProperty("Reliable", new CvtBool(true)); 
		// The law comes from the "Aralia" manager; it is only written to XML and checked when the
		// node is not reliable.
		setProperty("Law", LawManager.getManager("Aralia").createLaw(-1));
		setProperty(PROP_SRC, new CvtBool(false));
		setProperty(PROP_TGT, new CvtBool(false));
		setProperty("AutoName", new CvtBool(true));
		
		// Holds the indexes set by setIndexing; getComparableProperties drops it, so two nodes
		// differing only in indexing still compare equal.
		setProperty("indexingMAP", new CvtLinkedHashMap<Object, Object>());
		setProperty("Atts", new AssocValues());
		setProperty("Behavior", ComputeBehavior.DEFAULT);
		setProperty(PROP_TYPE, NodeType.OR);
		setProperty(PROP_KOFN, new CvtLong(1l));
	}

	// ///////////////////////////////////////////////////////
	// Method overriden - write management in files
	// ///////////////////////////////////////////////////////
	/**
	 * overriden to output the logical type "NODES" as the category is defined
	 * by the name space
	 * 
	 * @return int value representing the category
	 */
	@Override
	public int getDataType() {
		// 30 is the node data type shared with RNetLogDefineFactory.createNodes, the global action
		// and the namespace set in RNetManager; all must stay in step.
		return 30;
	}

	@Override
	public Logical clone() {
		// Building through the constructor first gives every default property, so the copy only
		// has to overwrite what this node carries.
		RLogNode clone = new RLogNode();
		clone.copy(this);
		return clone;
	}

	/**
	 * write the attribut part of the XML file
	 * 
	 * @param out
	 *            IndentWriter intended to receive the result
	 * @throws IOException
	 *             a write exception occurred
	 * @see Torsalio.Doc.RLogNode#writeExternalXML
	 */
	@Override
	public void writeAttributXML(IndentWriter out) throws IOException {
		super.writeAttributXML(out);
		writePropertyXML(out, "Reliable", CvtBool.False);
		// Source and target are stored under the XML names "beg" and "end", not under PROP_SRC and
		// PROP_TGT; readExternalXML must use the same pairs.
		writePropertyXML(out, "beg", PROP_SRC, CvtBool.False);
		writePropertyXML(out, "end", PROP_TGT, CvtBool.False);
        writeEnumPropertyXML(out, "Behavior");
        writeEnumPropertyXML(out, PROP_TYPE, NodeType.OR);
		writePropertyXML(out, PROP_KOFN, new CvtLong(1l));
		// Attribute order here mirrors readExternalXML, which reads each one back with the same
		// default.
		writeObservableProperties(this, out);
	}

	/**
	 * write the classical content of the XML representation of the object
	 * 
	 * @param out
	 *            IndentWriter intended to receive the result
	 * @throws IOException
	 *             a write exception occurred
	 * 
	 * @see Torsalio.Doc.RLogNode#writeAttributXML
	 */
	@Override
	public void writeExternalXML(IndentWriter out) throws IOException {
		out.write("<node");
		writeAttributXML(out);
		out.write(">\n");
		out.addIndent(1);
		// The law element is written only for a non-reliable node, matching isCorrect, which
		// checks the law only in that case.
		if (getProperty("Reliable")
		    .equals(CvtBool.False)) {
			LogXMLUtils.writeLawProperty(out, "Law", getLawProperty("Law"));
			out.write("\n");
		}
		AssocValues attsvals = (AssocValues) getProperty("Atts");
		attsvals.writeExternalXML(out, "Atts");
        
        writeFLRessource(out, "Boolref");
		out.addIndent(-1);
		out.write("</node>");
	}

	/**
	 * read from the XML input
	 * 
	 * @param attMap
	 *            Map of Strings holding the attribut value
	 * @param helper
	 *            XMLHelperReader to access the external document
	 * @exception SAXParseException
	 *                an error occurred
	 */
	@Override
    public void readExternalXML(Map attMap, XMLHelperReader helper) 
		throws SAXParseException {
		super.readExternalXML(attMap, helper);
		readBoolPropertyXML(attMap, helper, "Reliable", false);
		readBoolPropertyXML(attMap, helper, "beg", PROP_SRC, false);
		readBoolPropertyXML(attMap, helper, "end", PROP_TGT, false);
        readEnumPropertyXML(attMap, helper, "Behavior", ComputeBehavior.class, ComputeBehavior.DEFAULT);
        readEnumPropertyXML(attMap, helper, PROP_TYPE, NodeType.class, NodeType.OR);
		// A missing KofN attribute falls back to 1, the same default as the constructor.
		readLongPropertyXML(attMap, helper, PROP_KOFN, 1l);
		readObservableProperties(this, attMap, helper);
	}
	
	/**
	 * get the name to be used for saving
	 */
	@Override
	public String getExport() {
		// A null or blank name exports as the generated ID, so an unnamed node still gets a unique
		// identifier in saved files.
		String name = (String) getProperty("Name");
		if (name == null || name.trim().length() == 0)
			name = getExportID();
		return name;
	}

	@Override
	public String getBaseName() {
		return "N";
	}

	// ///////////////////////////////////////////////////////
	// Additional method overriden - specially for Documents
	// ///////////////////////////////////////////////////////
	/**
	 * check whether the node is correct
	 * 
	 * @param mess
	 *            GRIFMessages to receive the error description
	 * @param opts
	 *            OptionsToolsInterface which contains new options required
	 *            for test
	 */
	@Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
		// Checks run in sequence and each adds its own messages, so one call reports every problem
		// found.
		boolean result = super.isCorrect(mess, opts);
		
		// add verification of the Reference to Boolean Network
		result = BooleanReferenceUtils.isCorrectReference(this, mess) & result; // must not do a shortcut : & instead && 
        // Again the non-short-circuit & keeps the CCF check running after an earlier failure.
        result = BoolCCFUtils.isCorrect(this, mess) & result;
		
		// test law only if node non reliable
		if (!isBoolProperty("Reliable")) {
			result = ArlLawManager.isCorrectLaw(this, opts, mess) & result; // must not do a shortcut : & instead && 
		}
		FormatLogicals ref = getFLProperty("Boolref");
		// A Boolean reference on a reliable node is an error: a reliable node cannot hold a
		// reference, and canBeRef and isReferenceAllowed also reject it.
		if (ref != null
			&& ref.getAttachedLogicals().size() > 0
			&& getBoolProperty("Reliable")) {
			GRIFMessageLog.addLogicalError(
				mess,
				this,
				ResTorsalio.getString("VERIFY_SAFE_WITHOUT_BOOL_REF"));
			result = false;
		}
		CvtLong K = (CvtLong) getProperty(PROP_KOFN);
		GateType Typ = getGateType();
		final int N = getCountPrev();
		// K must not exceed the number of predecessors; for example a 3-of-2 gate is rejected,
		// while K = 2 with N = 3 passes.
		if (Typ == GateType.KOFN && K.Long() > N) {
			result = false;
			GRIFMessageLog.addLogicalError(
				mess,
				this, 
				ResTorsalio.getString("VERIFY_K_OF_N_INVALID_K"));
		}
		// Only OR nodes may carry bidirectional links; every other gate type gets one error per
		// bidirectional link.
		if (Typ != GateType.OR) {
            Iterator i = _links.iterator();
            while (i.hasNext()) {
                LogLink cur = (LogLink)i.next();
    			if (cur.isBiDirectional()) {
                    //
                    // flag error for bidirectional link
                    //
    				result = false;
    				GRIFMessageLog.addLogicalError(
    					mess,
    					this, 
    					ResTorsalio.getString("VERIFY_NODE_WITHOUT_BIDIR"));
    			}
            }		
		}
		return result;
	}

	/**
	 * compile the external format
	 * 
	 * @param lfc
	 *            FormatLogicalsCompiler to receive the callbacks
	 */
	@Override
	public void compilFormat(FormatLogsCompiler lfc) {
		super.compilFormat(lfc);
		Law law =  (Law)getProperty("Law");
		law.compilFormat(lfc);
		FormatLogicals ref = getFLProperty("Boolref");
		if (ref != null) {
			lfc.action(getFLProperty("Boolref"));
		}
	}

	// ///////////////////////////////////////////////////////
	// Static getter method
	// ///////////////////////////////////////////////////////
	/**
	 * get the GlobalAction to apply to this logical type and this logical type
	 * only
	 * 
	 * @return GlobalActionType
	 */
	public static GlobalActionType getGlobalAction() {
		return _globalAction;
	}
	
	/**
	 * Shared by every RLogNode and keyed to data type 30.
	 */
	protected static GlobalActionType _globalAction = new GlobalActionTypeForLogNodes(30);
		
	// ///////////////////////////////////////////////////////
	// implement Bool.Doc.DagVariable
	// ///////////////////////////////////////////////////////
	
    public boolean isBooleanSonOfRef(DagVariable possibleParent, List<Object> chain) {
        // The chain records the path as it grows; this node is removed again when no path through
        // it leads to possibleParent, so only the path found stays in the list.
        chain.add(this);
        if (this==possibleParent) {
            return true;
        }
        if (BooleanReferenceUtils.isBooleanSonOfRef(this, possibleParent, chain)) { 
            return true; 
        }
        chain.remove(this);
        return false;

    }

	// ///////////////////////////////////////////////////////
	// implement Bool.BooleanReference
	// ///////////////////////////////////////////////////////

	public boolean canBeRef(WithBooleanReference withBoolRef) {
		// A source or reliable node cannot serve as a reference target.
		return !getBoolProperty(PROP_SRC)
			&& !getBoolProperty("Reliable");
	}

	public boolean isReferenceAllowed(StringBuffer msg) {
		return WithBooleanReference.super.isReferenceAllowed(msg)
		    && !isBoolProperty(PROP_TGT)
		    && !isBoolProperty(PROP_SRC)
		    && !isBoolProperty("Reliable");
	}

	// ///////////////////////////////////////////////////////
	// implement Bool.Doc.FailureMode
	// ///////////////////////////////////////////////////////
	/**
	 * the simplest implementation for FailureMode is that the Object is its own
	 * Failure mode.
	 */
    public Collection<FailureMode> getFailureModes() {
        List<FailureMode>  fms = new ArrayList<FailureMode>();
        // Only a node that is neither target, source nor reliable is its own failure mode;
        // otherwise the list is empty, never null.
        if (!getBoolProperty(PROP_TGT) && !getBoolProperty(PROP_SRC) && !getBoolProperty("Reliable")) {
            fms.add(this);
        }
        return fms;
    }

    @Override    
    public String getVariableName() {
        // Reliable and target nodes appear in equations as their quoted "NF.N" + ID variable, a
        // source node has no variable (null), and any other node uses its quoted name.
        if (isBoolProperty("Reliable")) {
        	return getNFVariableName();
        } else if (isBoolProperty(PROP_TGT)) {
            return getNFVariableName();
        } else if (isBoolProperty(PROP_SRC)) {
            return null;
        }
        // not ref in equations
        return AlbiziaEngineManager.quote(getProperty("Name").toString());
    }
    
    public String getFVariableName() {
        StringBuilder out = new StringBuilder();
        out.append("F.N");
        out.append(getProperty("ID"));
        return AlbiziaEngineManager.quote(out.toString());
    }

    public String getNFVariableName() {
        StringBuilder  out = new StringBuilder();
        out.append("NF.N");
        out.append(getProperty("ID"));
    	return AlbiziaEngineManager.quote(out.toString());
    }
    
    public String getConstraintVariableName() {
        StringBuilder  out = new StringBuilder();
        out.append("C.N");
        out.append(getProperty("ID"));
    	return AlbiziaEngineManager.quote(out.toString());
    }

    /**
     * Uses one index for the "F.N" variable, and a second one for the quoted name when the node is
     * not reliable. Returns the next free index, or NaN if any assignment failed; starting at 5
     * gives 6 for a reliable node and 7 otherwise.
     */
    public double setIndexing(OptionsToolsInterface opts, double startingIdx, boolean overwriteIfExisting) {
        String fVariableName = getFVariableName();
        double currentIdx = startingIdx;
        startingIdx = currentIdx + 1;
        boolean indexingOutOK = LogIndexingUtils.setIndexing(this, fVariableName, currentIdx, overwriteIfExisting);
        if (isBoolProperty("Reliable")) {
            return indexingOutOK ? startingIdx : Double.NaN;
        } else {
            // not ref in equations
            String quotedName = AlbiziaEngineManager.quote(getProperty("Name").toString());
            double nameIdx = startingIdx;
            startingIdx = nameIdx + 1;
            boolean indexing = LogIndexingUtils.setIndexing(this, quotedName, nameIdx, overwriteIfExisting);
            return (indexingOutOK && indexing) ? startingIdx : Double.NaN;
        }
    }
    
    @Override
    public Set<String> getComparableProperties() {
        Set<String> set = super.getComparableProperties();
        set.remove("indexingMAP");
        return set;
    }
	//
	// implement IGate methods
	//
    
	public int getK() {
		// Narrows the stored long to int; values outside the int range do not survive this cast.
		return getLongProperty(PROP_KOFN).intValue();
	}
	public int getAtMost() {
		throw new UnsupportedOperationException();
	}
	// specialization for IF THEN ELSE
	public LogNode getIfNode() {
		throw new UnsupportedOperationException();
	}
	public LogNode getElseNode() {
		throw new UnsupportedOperationException();
	}
	public LogNode getThenNode() {
		throw new UnsupportedOperationException();
	}

	/**
	 * get the links coming into this node and the bidirectional links
	 * 
	 * @return a list of the child links
	 */
	public List<? extends Logical> getChildren() {
	    // Incoming links, plus bidirectional links whichever end this node is on.
	    ArrayList<LogLink> result = new ArrayList<LogLink>();
		Iterator i = _links.iterator();
	    while (i.hasNext()) {
	        LogLink cur = (LogLink) i.next();
	        if (cur.getDest() == this) {
	            result.add(cur);
	        } else if (cur.isBoolProperty("bidirect")) {
	            result.add(cur);
	        }
	    }
	    return result;
	}
	public NodeType getType() {
		return (NodeType) getProperty(PROP_TYPE);
	}
	
	// ///////////////////////////////////////////////////////
	// implement Bool.Doc.IGate
	// ///////////////////////////////////////////////////////
	/**
	 * get the GateType of the Gate
	 * @return GateType
	 */
	public GateType getGateType() {
        return getType().getGateType();
	}
	
	/**
	 * get string representing the formula of father gate
     * @param child Logical represent the son in the formula
     * @param opts represent external options
	 * @return the formula translated with States of the logical
	 */
	public String getGateChildFormula(Logical child, OptionsToolsInterface opts) {
	    // The child must be an RLogLink. A reliable link is replaced by its source node's NF
	    // variable; otherwise the link's own NF variable is used.
	    RLogLink link = (RLogLink)child;
		if (link.getProperty("Reliable").equals(CvtBool.True)) {
		    RLogNode src = link.getSrc();
		    return src.getNFVariableName();
		} else {
			return link.getNFVariableName();
		}
	}
}
