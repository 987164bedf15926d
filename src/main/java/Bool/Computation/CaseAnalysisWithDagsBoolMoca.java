/*
 * Moca variant of the DAG delegate. Its merge writes a Moca header, then the formula and
 * laws-and-parameters files, then a Moca footer. Before writing the header it updates the duration
 * from the compute time in the analysis parameters.
 */
package Bool.Computation;

import Moca.CmdsGenHelper.Moca12CmdGenerator;
import Moca.MocaOptions;

import Util.File.FileCopyUtility;

import java.io.File;
import java.io.IOException;

public class CaseAnalysisWithDagsBoolMoca extends CaseAnalysisWithDagsBool
{
	public CaseAnalysisWithDagsBoolMoca(CaseAnalysisWithDags ca)
	{
		super(ca);
	}

	@Override
	public CaseAnalysisWithDags clone()
	{
		CaseAnalysisWithDagsBoolMoca clone = new CaseAnalysisWithDagsBoolMoca((CaseAnalysisWithDags)_ca);
		clone.copy(this);
		return clone;
	}
	
	/**
	 * There is no extra state, so copying only forwards to the superclass.
	 */
	public void copy(CaseAnalysisWithDags src)
	{
		super.copy(src);
	}

	public void mergeDagParts(Appendable wr) throws IOException
	{
		File formula = getFileOfGenModeFormula();
		File lawsAndParams = getFileOfGenModeLawsAndParams();
	    // This update runs before the header is written, so the header is built from the updated
	    // parameters.
	    MocaOptions.updateDurationFromComputeTime(_ca.getParams());
		Moca12CmdGenerator.generateMocaHeaderForDAG(wr, _ca.getParams());
		FileCopyUtility.readTextFile(formula, wr);
		FileCopyUtility.readTextFile(lawsAndParams, wr);
		Moca12CmdGenerator.generateMocaFooter(wr);
	}
}
