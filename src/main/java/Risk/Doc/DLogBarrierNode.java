package Risk.Doc;

import Bool.Doc.DagVariable;
import Bool.Indexing.LogIndexingUtils;

import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.LogLink;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import ETree.Doc.BarrierMode;
import ETree.Doc.ELogBarrierLaw;

import Risk.Computation.DComputeHelper;
import Risk.Res.ResRisk;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Risk network: node representing a barrier.
 * The barrier law is implemented with {@link ELogBarrierLaw}
 */
public class DLogBarrierNode extends LogNodeWithDelegate implements DagVariable {

	public static final String BASE_NAME="NB"; //$NON-NLS-1$
	/**
	 * identifier of XML format
	 */
	public static final String ID_XML="barrier-node"; //$NON-NLS-1$
	/**
	 * property key of the internal barrier law
	 */
	public static final String PROP_BARRIER_INTERN="BarrierIntern"; //$NON-NLS-1$
		 

	public DLogBarrierNode() {

		// A new barrier starts with automatic naming turned on.
		setProperty("AutoName", new CvtBool(true)); //$NON-NLS-1$

	}
	
	public Logical clone() {
		DLogBarrierNode clone = new DLogBarrierNode();
		clone.copy(this);

		return clone;
	}

	public int getDataType() {
		return 301;
	}
 
	public String getXMLKey() {
		return ID_XML;
	}
	@Override
	protected String getLogDegateDescKey() {
		return "GLOBAL_RISK_BARRIER_LAW"; //$NON-NLS-1$
 	}
	public ELogBarrierLaw getBarrierLaw() {
		return (ELogBarrierLaw)getLogDelegate();
	}
	/**
	 * return PROPERTIES barrier : we use intern structure
	 */
	@Override
	public String getLogDelegatePropKey() {
		return PROP_BARRIER_INTERN;
	}
	public String getBaseName() {
		return BASE_NAME;
	}	 
	/**
	 * Verify there is at least one connector in source and a destination
	 */
	@Override
	public boolean isCorrect(GRIFMessages mess,OptionsToolsInterface opts) {
		boolean result = super.isCorrect(mess,opts);



		// Both checks always run, so a node with neither source nor destination reports two
		// errors.
		if (getCountPrev() == 0) {
			GRIFMessageLog.addLogicalError(mess,this,
					ResRisk.getString("VERIFY_NODE_NO_SRC")); //$NON-NLS-1$ 

			result = false;
		}

		if (getCountNext() == 0) {
			GRIFMessageLog.addLogicalError(mess,this,
					ResRisk.getString("VERIFY_NODE_NO_DST"));//$NON-NLS-1$ 

			result = false;
		} 
		return result;
	}
	@Override
	public boolean canAddLink(LogNode dst, GRIFMessages msgs) {
		if (!super.canAddLink(dst,msgs)) return false;
		// In any mode other than BARRIER, at most two outgoing links are allowed, and a third is
		// refused. A node without a law counts as BARRIER, so it has no limit.
		if (!getBarrierMode().equals(BarrierMode.BARRIER) && getCountNext() == 2)
		{
			GRIFMessageLog.addLogicalError(msgs,this,
					ResCvt.getString("DLG_MSG_TWO_LINKS_ALREADY")); //$NON-NLS-1$
			return false;
		}
		return true;
	}
	/**
	 * type of the barrier (EXISTING if no law is defined)
	 * @return
	 */
	public ELogBarrierLaw.BarrierType getBarrierType()
	{
		ELogBarrierLaw ref = getBarrierLaw();
		if (ref == null) return ELogBarrierLaw.BarrierType.EXISTING;
		return  ref.getBarrierType();
		
		
	}
	/**
	 * mode of the barrier (BARRIER if no law is defined)
	 * @return
	 */
	public BarrierMode getBarrierMode()
	{
		ELogBarrierLaw ref = getBarrierLaw();
		if (ref == null) return BarrierMode.BARRIER;
		return  ref.getBarrierMode();
		
		
	}

	/**
	 * propagate flagDAG in sons direction
	 */
	public void flagDAGChildren(long flag, boolean incr,
			OptionsToolsInterface opts) {
		// changeFlag returning false stops the walk, so a node reached again through another path
		// is not traversed twice.
		if (!changeFlag(flag, incr)) {
			return;
		}

		// This "children" walk follows in-links, while flagDAGParent follows out-links.
		ArrayList<LogLink> ins = getInLinks();

		for (LogLink in : ins) {
			((DLogLink) in).flagDAGChildren(flag, incr,opts) ;
		}
	}

	/**
	 * propagate flagDAG in direction of parent
	 */
	public void flagDAGParent(long flag, boolean incr,
			boolean parentOnly) {
		// parentOnly skips this node's own flag change but still propagates. Links are called with
		// false, so every node further along does get flagged.
		if (!parentOnly && !changeFlag(flag, incr)) { 
			return;
		}

		ArrayList<LogLink> outs = getOutLinks();

		for (LogLink out : outs) {
			((DLogLink) out).flagDAGParent(flag, incr, false) ;
		}
	}
 

	public boolean isBooleanSonOfRef(DagVariable possibleParent, List<Object> chain) {
		// Meeting a node already on the current path counts as a match, which ends the recursion
		// on cycles.
		if (chain.contains(this)) {
			// loop!
			return true;
		}
		chain.add(this);
		if (this == possibleParent) { 
			return true;
		}
		ArrayList<LogLink> outs = getOutLinks();

		for (LogLink out : outs) {
			if (((DLogLink) out).isBooleanSonOfRef(possibleParent, chain)) {
				return true;
			} 
		}
		// on retire, car le noeud a deja ete teste
		chain.remove(this);

		return false; 
	}

	/**
	 * return end of name to print in the equation (use export if available)
	 */
	public String getVariableName() { 
		return DComputeHelper.getVariableName(this,getExport());
	}
	
	public void printEquation(Appendable formulaWriter)
		throws IOException {
		ArrayList<LogLink> ins = getInLinks();

		LogLink link;

		// A barrier with no in-links writes no equation line.
		if (!ins.isEmpty()) { 
			formulaWriter.append(getVariableName());
			formulaWriter.append( " := ("); //$NON-NLS-1$

			for (Iterator<LogLink> itLink = ins.iterator();
				itLink.hasNext();) {
				link = itLink.next(); 
				// Only links coming from state nodes carry the Negate prefix. For in-links A and
				// negated state B the output is "name := (A |  -B);".
				if ((link.getSrc() instanceof DLogStateNode)&&(((DLogLink)link).getBoolProperty("Negate"))) { //$NON-NLS-1$
					formulaWriter.append( " -");  //$NON-NLS-1$
				}  

				formulaWriter.append( ((DLogLink)link).getVariableName() );

				if (itLink.hasNext()) {
					formulaWriter.append(" | "); //$NON-NLS-1$
				}
			}

			formulaWriter.append(");\n"); //$NON-NLS-1$
		}
	}
	/**
	 * Define indexing of variable representing probability of system in failure state
	 *  Y=NB
	 *  X1=NB_P1
	 *  @param opts
	 *   */
		public double setIndexing(OptionsToolsInterface opts,double startingIdx,
				boolean overwriteIfExisting		 )  
			 
	{		 
			// Two consecutive indices are used: the _P1 variable gets startingIdx and the plain
			// name gets the next one. For example, a start of 10 gives 10 and 11 and returns 12.
			String firstVariableName = DComputeHelper.getVariableName("_P1",getExport());  //$NON-NLS-1$
			boolean indexingOK=LogIndexingUtils.setIndexing(this,firstVariableName,startingIdx ++,overwriteIfExisting);
			String secondVariableName = DComputeHelper.getVariableName( "",getExport());  //$NON-NLS-1$
			// &= does not short-circuit, so the second index is assigned even if the first failed.
			// In that case NaN is returned instead of the next index.
			indexingOK&=LogIndexingUtils.setIndexing(this, secondVariableName,startingIdx ++,overwriteIfExisting);
			return (indexingOK?startingIdx:Double.NaN);
		}
	@Override
	public String getOptionKey() {
		return "RiskBarrierNode"; //$NON-NLS-1$
	}
}
