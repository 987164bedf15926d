/*
 * Manages block diagram data by type code: 20 for blocks, 21 for connectors and 22 for links.
 * verifyLogicals runs the parent checks, then a duplicate-export check over blocks and connectors,
 * then verifyBlocs. verifyBlocs checks each block's source and target flags against its previous
 * and next nodes and then calls isCloseDAG, which finds loops from the sources and unconnected
 * nodes from the targets. getRoots returns the blocks flagged as target.
 */
package Cvt.Bloc;

import TalveVel.Res.ResTalveVel;

import Cvt.Document;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Logging.GRIFMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class BlocManager extends DataManager
{
    // Les noms de propriétés qui décrivent les blocs
    public static final String PROP_SRC = "Src";
    /**
     * Boolean properties marking a block as a source or a target of the diagram.
     */
    public static final String PROP_TGT = "Tgt";

	public BlocManager() {
		super();
	}

	public BlocManager(Document doc) {
		super(doc);
	}
	
    /**
     * Link type is always 22; getLinkDataType ignores its argument.
     */
    public boolean isLink(int type)	{
		return type == 22;
	}

    public int getLinkDataType(int mngType)	{
		return 22;
	}

    /**
     * Connectors (21) are not counted, so a manager holding only connectors is treated as empty.
     */
    public boolean isEmptyManager() {
 		return 	size(20)
 				+ size(22) == 0; 
 	}

    public boolean verifyLogicals(Collection<Logical> logs, GRIFMessages mess, OptionsToolsInterface opts) {
		boolean		result			= true;
		
		result &= super.verifyLogicals(logs, mess, opts);
		
		// Managers other than the document's own that hold no blocks or links skip the export and
		// block checks.
		if (!isManagerOfTheDoc() && isEmptyManager())
			return true;
		
		// Blocks and connectors are checked together, so a block and a connector with the same
		// export name clash.
		result &= verifyExport(getConcernedLogicals(logs, 20, 21).iterator(), 
							   mess, ResCvt.getString("VERIFY_DOUBLE_NODE"));

		result &= verifyBlocs(getConcernedLogicals(logs, 20).iterator(), mess);
		
		return result;
    }

	/**
	 * A source block must have no previous node and a non-source block must have one; the same
	 * rule applies to target flags and next nodes. Any logical that is not a LogBloc is ignored.
	 * Blocks flagged both source and target are also collected in ressource.
	 */
	public final boolean verifyBlocs(Iterator<Logical> logIt, GRIFMessages mess) {
		boolean		result			= true;
	    List<LogNode>	srcs	= new ArrayList<>();
	    List<LogNode>	tgts	= new ArrayList<>();
	    List<Logical>	ressource	= new ArrayList<>();

		while(logIt.hasNext()) {
		    Logical		log = logIt.next();
		    if (log instanceof LogBloc bloc) {
		    	Logical	previous	= bloc.getPrevious();
		    	
		    	if (log.isBoolProperty(PROP_SRC)) {
		    		if (previous != null) {
		    			result = false;
		    			GRIFMessageLog.addLogicalError(mess, log, ResTalveVel.getString("VERIFY_SOURCE_BAD"));
		    		}
		    		else
		    			srcs.add(bloc);
		    	}
		    	else {
		    		if (previous == null){
		    			result = false;
		    			GRIFMessageLog.addLogicalError(mess, log, ResTalveVel.getString("VERIFY_SOURCE_BAD"));
		    		}
		    	}
		    	
		    	Logical	next	= bloc.getNext();
		    	if (log.isBoolProperty(PROP_TGT)) {
		    		if (next != null) {
		    			result = false;
		    			GRIFMessageLog.addLogicalError(mess, log, ResTalveVel.getString("VERIFY_TARGET_BAD"));
		    		}
		    		else
		    			tgts.add(bloc);
		    	}
		    	else {
		    		if (next == null){
		    			result = false;
		    			GRIFMessageLog.addLogicalError(mess, log, ResTalveVel.getString("VERIFY_TARGET_BAD"));
		    		}
		    	}
		    	if (log.isBoolProperty(PROP_SRC) && log.isBoolProperty(PROP_TGT))
		    		ressource.add(log);
		    }
		}
		
		// Sources that are also targets do not count as real sources. For example, 2 sources that
		// are both also targets give 2 == 2 and report "no source"; the target check below works
		// the same way.
		if (srcs.isEmpty() || srcs.size() == ressource.size()) {
			result = false;
			mess.addError(ResCvt.getString("VERIFY_NO_SOURCE"));
		}

		if (tgts.isEmpty() || tgts.size() == ressource.size()) {
			result = false;
			mess.addError(ResCvt.getString("VERIFY_NO_TARGET"));
		}
		
		
		// The loop and connectivity check runs only when at least one source and one target exist.
		if (tgts.isEmpty() == false && srcs.isEmpty() == false) {
			result &= isCloseDAG(mess, srcs, tgts);
		}
		return result;			
	}

	/**
	 * Clears the flag on every logical returned by iterator(0). findLoop then runs from each
	 * source; on a failure the path is reversed, its first element is reported and the method
	 * returns at once. After that, propageIncFlag runs from every target. Any block or connector
	 * whose flag ends as anything other than 0 or 3 is reported as not connex.
	 */
	public boolean isCloseDAG(GRIFMessages mess, List<LogNode> srcs, List<LogNode> tgts) {
		boolean	result	= true;

        // unset
        Iterator	logIt = iterator(0);
        while(logIt.hasNext()) {
	    	Logical		log = (Logical)logIt.next();
    		log.setFlag(0L);
        }
        
 	   Iterator<LogNode> srcIt = srcs.iterator();
 	   while(srcIt.hasNext()) {
 		   LogNode	bloc = srcIt.next();

	    	List<Logical>	logs = new ArrayList<>();
 		   if (bloc.findLoop(logs, 5L, 1L) == false)	{
 			 Collections.reverse(logs);
		 	   GRIFMessageLog.addLogicalError(mess, logs.get(0), 
		 			   						  ResCvt.getString("VERIFY_LOOP") + "\n" + logs.toString());
	 		   return false;
 		   }
 	   }
 	   
 	   // Always true at this point, because a loop returns early.
 	   if(result)	{
 		   Iterator<LogNode> tgtIt = tgts.iterator();
 		   while(tgtIt.hasNext()) {
 			   LogNode	bloc = tgtIt.next();
 		   
 			   bloc.propageIncFlag(2, true, false);
 		   }
 		   
 	       StringBuffer	notConnexMsg	= new StringBuffer();
 	       int nbrError = 0;
 	       
 	       Iterator			it		= iterator(20, 21);
 	       while(it.hasNext()) {
 	    	   Logical	log = (Logical)it.next();
 	    	   if (log.getFlag() == 0L || log.getFlag() == 3L)
 	    		   continue;
 	    	   result = false;
 	    	   
 	    	   if (nbrError == 0) {
 	    		   notConnexMsg.append(ResCvt.getString("DLG_MSG_VIEW_NOT_CONNEX"));
 	    		   notConnexMsg.append(" : ");
 	    	   }
 	    	   
 	    	   // Lists at most ten names and puts three on each line: the separator is "\n\t"
 	    	   // before entries 0, 3, 6 and 9 and ", " before the others.
 	    	   if (nbrError >= 10)
 	    		   break;
		    			
 	    	   notConnexMsg.append((nbrError % 3 == 0) ? "\n\t" : ", ");
 	    	   notConnexMsg.append(log.getExport());
 	    	   nbrError++;
   	       	}
 	       
 	       if (nbrError > 0)
 	    	   mess.addError(notConnexMsg.toString());
 	   }
 	   
 	   return result;
	}

	/**
	 * Collects blocks whose Tgt property is true and skips those without it; Tgt must hold a
	 * CvtBool, otherwise the cast throws.
	 */
	public List<Logical> getRoots() {
		List<Logical>	roots	= new ArrayList<>();
        Iterator	blocs	= iterator(20);
 
        while (blocs.hasNext()) {
            Logical			bloc = (Logical)blocs.next();
            CvtBool			isTgt	= (CvtBool) bloc.getProperty(BlocManager.PROP_TGT);
            if (isTgt != null && isTgt.Bool()) {
				roots.add(bloc);
            }
        }
		return roots;
	}

}
