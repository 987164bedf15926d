/*
 * Builds the read-only results table of systems of SIF in high demand or continuous mode on system
 * rows (type 505), with each row cast to SLogSys. The columns follow the basic delegate in the
 * order below: the system's SIFs and configuration come first, then the required SIL and PFH, the
 * computed PFH and SIL, the achieved SIL and the conclusion.
 */
package SIL.Computation;

import Bool.Computation.BDDDefaultCaseAnalysis;

import Cvt.Appl;

import SIL.Doc.SLogSys;

/**
 * Table of the results of the systems of SIF in high demand or continuous mode (PFH).
 */
public class SModelTableResSysPFH extends SModelTableRes
{
	public SModelTableResSysPFH(Appl appl, BDDDefaultCaseAnalysis ca)
	{
		super(appl, 505, ca);
	}

	@Override
	protected void addResultDelegates()
	{
		// Joins the SIFs by their text with ", " between them: two SIFs A and B give "A, B", and
		// no SIF gives an empty cell.
		addResult("DLG_RESULT_COL_SYS_LOOPS", "sifs", String.class, var -> {
			StringBuilder sb = new StringBuilder();
			for (Object sif : ((SLogSys) var).getSifs())
			{
				if (sb.length() > 0)
					sb.append(", ");
				sb.append(sif);
			}
			return sb.toString();
		});
		addResult("DLG_RESULT_COL_SYS_CONFIG", "config", String.class, var -> {
			// Anything other than an SLogSys.Config, null included, is shown empty.
			Object config = ((SLogSys) var).getProperty("Config");
			return (config instanceof SLogSys.Config) ? ((SLogSys.Config) config).getDesc() : "";
		});
		addResult("DLG_RESULT_COL_SIL_REQUIRED", "silRequired", String.class, var -> String.valueOf(getRequired(var, "expvalue")));
		addResult("DLG_RESULT_COL_PFH_REQUIRED", "pfhRequired", String.class, var -> String.valueOf(getRequired(var, "exppfh")));
		// format turns a NaN, infinite or negative PFH into an empty cell.
		addResult("DLG_RESULT_COL_PFH_COMPUTED", "pfh", String.class, var -> format(var.getPFDorPFH(var)));
		addResult("DLG_RESULT_COL_SIL_COMPUTED", "silComputed", Integer.class, var -> var.getComputedSil());
		addResult("DLG_RESULT_COL_SIL_REALISED", "silAchieved", Integer.class, var -> var.getAchievedSIL());
		addResult("DLG_RESULT_COL_CONCLUSION", "conclusion", String.class, var -> var.getConclusion());
	}

	@Override
	public String getFullSavingProperty()
	{
		return "ResSysPFH";
	}
}
