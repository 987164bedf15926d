/*
 * Extends the Moca case analysis for variables with Boolean model options and DAG file handling.
 * The constructor adds Boolean model options and result options to the inherited _params. Every
 * DAG method forwards to a delegate that is created on first use and builds file paths from this
 * analysis's parameters. Copying clones the source's delegate, when there is one, and points the
 * clone back at the new analysis rather than the source.
 */
package Bool.Computation;

import Bool.BoolModelOptions;
import Bool.Computation.Ihm.BoolBoxComputationResults;

import Computation.Case.CaseAnalysis;

import Moca.Computation.MocaCaseAnalysisForVars;

import java.io.File;
import java.io.IOException;

public class BoolMocaCaseAnalysisForVars extends MocaCaseAnalysisForVars implements CaseAnalysisWithDags
{

	public BoolMocaCaseAnalysisForVars()
	{
		super();
		// _params is inherited and set up by super(). The Boolean model options and result options
		// are added on top of whatever the superclass put there.
		BoolModelOptions.addOptions(null,_params);
		BoolBoxComputationResults.createOptionsResult(_params);
	}

	public BoolMocaCaseAnalysisForVars clone()
	{
		// The clone is built through the constructor, so it gets its own option set before copy
		// brings over the source state.
		BoolMocaCaseAnalysisForVars clone = new BoolMocaCaseAnalysisForVars();
		clone.copy(this);
		return clone;
	}
	
	public void copy(CaseAnalysis src)
	{
		super.copy(src);
		BoolMocaCaseAnalysisForVars Src = (BoolMocaCaseAnalysisForVars)src;
		// When the source has no delegate, this analysis keeps its own, and getCaWithDagDelegate
		// creates one on demand.
		if ( Src._caWithDags != null ) {
			// The delegate's clone keeps the same _ca. Without the setCaseAnalysisWithDags call,
			// it would still read parameters and files from the source analysis.
			this._caWithDags = Src._caWithDags.clone();
			((CaseAnalysisWithDagsBool)_caWithDags).setCaseAnalysisWithDags(this);
		}
	}
	
	/**
	 * Stays null until the first DAG call, or until a copy from a source that already has a
	 * delegate.
	 */
	private CaseAnalysisWithDags _caWithDags = null;
	public CaseAnalysisWithDags getCaWithDagDelegate()
	{
		if ( _caWithDags == null ) {
			// This is the Moca delegate, which wraps the merged DAG in a Moca header and footer.
			_caWithDags = new CaseAnalysisWithDagsBoolMoca(this);
		}
		return _caWithDags;
	}
	
	@Override
	public int getShortNametype(String shortName)
	{
		// Returns 100 for every short name; the argument is ignored.
		return 100;
	}

	@Override
	public String getTypeShortName(int type)
	{
		// Returns "nodes" for every type value.
		return "nodes";
	}

	@Override
	public void mergeDagPartsToFullDag() throws IOException
	{
		// This method and all those below forward unchanged to the delegate. The CRC map and the
		// cached-BDD flag therefore live in the delegate, not in this class.
		getCaWithDagDelegate().mergeDagPartsToFullDag();
	}

	@Override
	public void mergeDagParts(Appendable wr) throws IOException
	{
		getCaWithDagDelegate().mergeDagParts(wr);
	}

	@Override
	public File getFileOfGenModeFormula() throws IOException
	{
		return getCaWithDagDelegate().getFileOfGenModeFormula();
	}

	@Override
	public File getFileOfGenModeFormula(long typeOfgeneration) throws IOException
	{
		return getCaWithDagDelegate().getFileOfGenModeFormula(typeOfgeneration);
	}

	@Override
	public File getFileOfGenModeLawsAndParams() throws IOException
	{
		return getCaWithDagDelegate().getFileOfGenModeLawsAndParams();
	}

	@Override
	public File getFileOfGenModeLawsAndParams(long typeOfgeneration) throws IOException
	{
		return getCaWithDagDelegate().getFileOfGenModeLawsAndParams(typeOfgeneration);
	}

	@Override
	public File getFileOfGenModeFull() throws IOException
	{
		return getCaWithDagDelegate().getFileOfGenModeFull();
	}

	@Override
	public File getFileOfGenModeFull(long typeOfgeneration) throws IOException
	{
		return getCaWithDagDelegate().getFileOfGenModeFull(typeOfgeneration);
	}

	@Override
	public String getFileCRC(File file)
	{
		return getCaWithDagDelegate().getFileCRC(file);
	}

	@Override
	public void setFileCRC(File file, String crc)
	{
		getCaWithDagDelegate().setFileCRC(file,crc);
	}

	@Override
	public boolean isComputedWithCachedBDD()
	{
		return getCaWithDagDelegate().isComputedWithCachedBDD();
	}

	@Override
	public void setComputedWithCachedBDD(boolean computedWithCachedBDD)
	{
		getCaWithDagDelegate().setComputedWithCachedBDD(computedWithCachedBDD);
	}
	
}
