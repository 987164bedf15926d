package Torsalio.Doc;

import Bool.Computation.BoolComputeHelper;
import Bool.Doc.BoolLogCst;
import Bool.Doc.BooleanManager;
import Bool.Doc.BooleanManagerUtils;
import Bool.Indexing.IndexableNetworkManager;
import Bool.Law.ArlLawManager;
import Bool.Parsing.BoolVerifyHelper;
import Bool.Parsing.ParamCompiler;

import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogsCompileHelper;
import Cvt.Logical.FormatLogicals.FormatLogsVerifyHelper;
import Cvt.Logical.LogLink;
import Cvt.Logical.LogNode;
import Cvt.Logical.LogTypeDefineFactory;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;
import Cvt.Logical.NetManager;
import Cvt.Res.ResCvt;

import Moca.Moca12Manager;

import Torsalio.Res.ResTorsalio;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Logging.GRIFMessages;
import Util.Math.CvtDimension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class is the Manager of the Document for Torsalio
 */
 

public class RNetManager extends DataManager implements Moca12Manager, BooleanManager, NetManager,
	IndexableNetworkManager {
	/**
	 * Constructor
	 *
	 * @param doc Doc for which this manager is created
	 */
	public RNetManager(Document doc) {
		super(doc);
	}

	/**
	 * get the function to create the Factory
	 */
	@Override
	protected LogTypeDefineFactory getFactory()  {
		return new RNetLogDefineFactory();
	}
	
	@Override
    public String getModelName() {
        return "MENU_NET_MODEL_RN"; 
    }
	
	@Override
	public int getType() {
		return 4;
	}
	
	/**
	 * is the logical type a link type
	 * @param type logical type to test
	 * @return true if the type represent a link
	 */
	@Override
	public boolean isLink(int type) {
		return type == 31;
	}
	
	@Override
	public int getLinkDataType(int mngType) {
		return 31;
	}

	/**
	 * Test if an identifier if valid
	 *
	 * @param type data type to test
	 * @param sval String to test
	 * @return true if identifier is correct
	 */
	@Override
	public boolean verifyNameCharacters(int type, String sval) {
		// For nodes (30), links (31) and type 51, an empty name passes, and a name longer than two
		// characters that starts with "RZA" after trimming is rejected. Any other name goes to the
		// superclass check.
		if (type==30 
			|| type==31 
			|| type==51) {
			if (sval.length()==0) {
				return true;
			} else if (sval.length() > 2 && sval.trim().startsWith("RZA")) {
				// names starting with RZA are rejected
				return false;
			} 
		}
		return super.verifyNameCharacters(type, sval);
	}

	// ---------------------------------------------------------------
	// Implement Bool.Indexing.IndexableNetworkManager Interface methods
	// ---------------------------------------------------------------
	
    private static final Set<Integer> DAGVAR_NAMESPACE = new HashSet<Integer>(
        Arrays.asList(
            new Integer[] {
                30,
                31,
                51,
                101
            }
        )
    );

    // ---------------------------------------------------------------
    // Implement Cvt.Logical.NamespaceLogicalsManager Interface methods
    // ---------------------------------------------------------------
    /**
     * get the data types whose Logicals belong to the namespace of the
     * DagVariables
     *
     * @return Set of Integer representing the data types of the namespace 
     */    
    public Set<Integer> getDataTypesInDagVarNameSpace() {
        return DAGVAR_NAMESPACE;
    }

    /**
     * get the set of data type whose namespace of ID is common.
     * For example, transfer gate and transfer start points have their IDs in the same namespace.
     * @param dataType one of values returned by getDataTypesInNamespace
     * @return set of data type 
     * 
     * @see Cvt.Logical.NamespaceLogicalsManager
     */
    public Set<Integer> getDataTypesOfSameNamespace(int dataType) {
        if (DAGVAR_NAMESPACE.contains(dataType)) {
            return DAGVAR_NAMESPACE;
        } else {
            return super.getDataTypesOfSameNamespace(dataType);
        }
    }

    // ///////////////////////////////////////////////////////
    // Overriden methods
    // ///////////////////////////////////////////////////////
    
    /**
     * true if the manager holds no node and no link
     */
    @Override
    public boolean isEmptyManager() {
        return size(30) + size(31) == 0;
    }

	/**
	 * verify if a collection of logicals are well formed
	 * 
	 * @param logs
	 *            the collection of Logical to test
	 * @param mess
	 *            GRIFMessageManager which will receive the notice of errors
	 * @param opts
	 *            OptionsToolsInterface to set external user defined options
	 * @return true if every Logical are correct
	 */
	@Override
	public boolean verifyLogicals(
		Collection<Logical> logs,
		GRIFMessages mess,
		OptionsToolsInterface opts) {
		// A sub-document manager with no nodes and no links passes without any check.
		if (!isManagerOfTheDoc() && isEmptyManager()) {
			return true;
		}
		boolean result = true;
		// test free and independant index
    	result &= verifyExport(getConcernedLogicals(logs, 30, 31, 51).iterator(), mess,
    	                        ResCvt.getString("VERIFY_DOUBLE_NODE"));
    	result &= verifyExport(getConcernedLogicals(logs, 101).iterator(), mess,
    	                        ResCvt.getString("VERIFY_DOUBLE_CST"));
		// test to verify minimum number of SRC and Dest for a correct
		// Reliabilty model
    	List<LogNode> srcs = new ArrayList<LogNode>();
    	List<LogNode> tgts = new ArrayList<LogNode>();
    	{
        	Iterator<Logical> i = getConcernedLogicals(logs, 30).iterator();
        	while (i.hasNext()) {
        		LogNode log = (LogNode)i.next();
        		if (log.isBoolProperty(RLogNode.PROP_SRC)) {
        			srcs.add(log);
        		} 
        		if (log.isBoolProperty(RLogNode.PROP_TGT)) {
        			tgts.add(log); 
        		}
        	}
    	}
		// A model needs at least one source and one target; otherwise the connectivity pass below
		// is skipped.
		if (srcs.isEmpty() || tgts.isEmpty()) {
			result = false;
			getDoc().getGraphicManager().pageIterator();
			mess.addError(
				ResTorsalio.getString("VERIFY_NO_SRC_OR_TGT"));
		}
		if (!srcs.isEmpty() && !tgts.isEmpty()) {
			// test every nodes for reaching source node
        	{
            	Iterator<? extends Logical> iLog = getConcernedLogicals(logs, 31, 30).iterator();
        		while (iLog.hasNext()) {
        			Logical log = iLog.next();
        			// Flags are cleared first, because the walks stop at any node already flagged
        			// and a flag left from an earlier run would hide a node that is not connected.
        			log.resetFlagBin(FLAG_CONNECTED_TO_SRC);
        			log.resetFlagBin(FLAG_CONNECTED_TO_TGT);
        		}
        	}
        	// The flood from each source marks every node reachable downstream; the flood from
        	// each target marks every node that can reach it upstream.
        	for (LogNode src : srcs) {
        		verifyConnectToSrc(src);
        	}
			// test every nodes for reaching target node
			for (LogNode tgt : tgts) {
				verifyConnectToTgt(tgt);						
			}
			// verify if every node is flagged
        	{
            	Iterator<Logical> iLog = getConcernedLogicals(logs, 30).iterator();
    			while (iLog.hasNext()) {
    				Logical log = iLog.next();
    				if (!log.matchFlag(FLAG_CONNECTED_TO_SRC)) {
    					GRIFMessageLog.addLogicalError(mess,
    						log,
    						ResTorsalio.getString("VERIFY_NOT_CONNECTED_TO_SRC"));
    					result &= false; // test must not stop at this pass (&&)
    				}
    				if (!log.matchFlag(FLAG_CONNECTED_TO_TGT)) {
    					GRIFMessageLog.addLogicalError(mess,
    						log,
    						ResTorsalio.getString("VERIFY_NOT_CONNECTED_TO_TGT"));
    					result &= false; // test must not stop at this pass (&&)
    				}
    			}
        	}
		}
		
		// Source and target nodes must be reliable, whatever the connectivity result.
		for (LogNode src : srcs) { 
			if (!src.getBoolProperty("Reliable")) {
				result &= false;
				GRIFMessageLog.addLogicalError(mess,
						src, 
						ResTorsalio.getString("VERIFY_SAFE_SRC_AND_DST"));
			}
		}
		for (LogNode tgt : tgts) {
			if (!tgt.getBoolProperty("Reliable")) {
				result &= false;
				GRIFMessageLog.addLogicalError(mess,
						tgt, 
						ResTorsalio.getString("VERIFY_SAFE_SRC_AND_DST"));
			}
		}
		
		// A sub-document manager stops after the local checks; the document-wide checks run once,
		// only from the owning manager.
		if (!isManagerOfTheDoc()) {
			return result;
			// stop here if not source model
			// all the remaining tests should only need to be performed once
			// ie, if all sub doc were correct
		}
		result &= super.verifyLogicals(logs, mess, opts);
        result &= BooleanManagerUtils.verifyLogicals(logs, this, mess, opts);
		return result;
	}
	
	private void verifyConnectToTgt(final LogNode node) {
		// The flag doubles as the visited mark, so cycles and shared nodes end the recursion. It
		// walks backward along directed links and both ways on bidirectional ones.
		if (node.matchFlag(FLAG_CONNECTED_TO_TGT)) {
			return;
		}
		node.incFlagBin(FLAG_CONNECTED_TO_TGT);
		Iterator<LogLink> iLink = node.linkIterator();
		while (iLink.hasNext()) {
			LogLink link = iLink.next(); 
			if (link.getProperty("bidirect").equals(CvtBool.True)) {
				LogNode other = link.getSrc();
				if (other == node) {
					other = link.getDest();
				}
				verifyConnectToTgt(other);
			} else {
				if (link.getDest() == node) {
					verifyConnectToTgt(link.getSrc());
				}
			}	
		}
	}
	
	/**
	 * Mirror of verifyConnectToTgt, walking forward along directed links. Recursion depth grows
	 * with path length, so very long chains use deep stack.
	 */
	private void verifyConnectToSrc(final LogNode node) {
		if (node.matchFlag(FLAG_CONNECTED_TO_SRC)) {
			return;
		}
		node.incFlagBin(FLAG_CONNECTED_TO_SRC);
		Iterator<LogLink> iLink = node.linkIterator();
		while (iLink.hasNext()) {
			LogLink link = iLink.next(); 
			if (link.isBoolProperty("bidirect")) {
				LogNode other = link.getSrc();
				if (other == node) {
					other = link.getDest();
				}
				verifyConnectToSrc(other);
			} else {
				if (link.getSrc() == node) {
					verifyConnectToSrc(link.getDest());
				}
			}	
		}
	}


	// ///////////////////////////////////////////////////////
	// Method required by Moca12Manager interface
	// ///////////////////////////////////////////////////////
	/**
	 * get a list of the types which are the root of the model fault tree
	 * usefull for transcription algorithm to find the data to include in the
	 * transcription
	 */
	public int[] getDagNodesTypes() {
		return new int[] { 30 };
	}
	
	/**
	 * Target nodes act as the roots; a node with no target property is skipped rather than
	 * failing.
	 */
	public List<Logical> getRoots() {
		List<Logical> roots = new ArrayList<Logical>();
		Iterator nodes = iterator(30);
		while (nodes.hasNext()) {
			Logical node = (Logical) nodes.next();
			CvtBool isTgt = (CvtBool) node.getProperty(RLogNode.PROP_TGT);
			if (isTgt != null && isTgt.Bool()) { 
				roots.add(node);
			}
		}
		return roots;
	}
    public LogVar createVar(String name, Double value, CvtDomain domain, CvtDimension dim, boolean cst) {
        // Only float constants are expected; the checks apply only when assertions are enabled.
        assert cst;
        assert domain == CvtDomain.FLOAT;
        return new BoolLogCst(name, value, dim);
    }
    
	public EvaluateHelper getEvaluateHelper() {
		return ArlLawManager.getEvaluator(this);
	}

    private FormatLogsVerifyHelper _verifyHelper;
    public FormatLogsVerifyHelper getSyntaxVerifyHelper() {
        if (_verifyHelper == null) {
            _verifyHelper = new BoolVerifyHelper();
        }
        return _verifyHelper;
    }

	private FormatLogsCompileHelper _compiler = null;
	public FormatLogsCompileHelper getCompileHelper() {
		if (_compiler == null) {
			_compiler = new ParamCompiler();
		}
		return _compiler;
	}

    private RComputeHelper _computeHelper;
    public BoolComputeHelper getComputeHelper() {
        if (_computeHelper == null) {
           _computeHelper = new RComputeHelper(this);
        }
        return _computeHelper;
    }
    
    /**
     * Separate bits, so a node can carry both connectivity flags at once.
     */
    public static final long FLAG_CONNECTED_TO_SRC       = 0x0001;
    public static final long FLAG_CONNECTED_TO_TGT       = 0x0002;

}
