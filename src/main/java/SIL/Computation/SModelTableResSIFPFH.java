/*
 * Builds the read-only results table of SIFs in high demand or continuous mode on SIF rows (type
 * 501). The base addDelegates calls addResultDelegates after the basic delegate, so these columns
 * follow it in the order below. Unlike the PFD table, the required PFH replaces the required RRF,
 * and there is no computed RRF column.
 */
package SIL.Computation;

import Bool.Computation.BDDDefaultCaseAnalysis;

import Cvt.Appl;

import SIL.Doc.SPart;

/**
 * Table of the results of the SIF in high demand or continuous mode (PFH).
 */
public class SModelTableResSIFPFH extends SModelTableRes
{
	public SModelTableResSIFPFH(Appl appl, BDDDefaultCaseAnalysis ca)
	{
		super(appl, 501, ca);
	}

	@Override
	protected void addResultDelegates()
	{
		addResult("DLG_RESULT_COL_SIL_REQUIRED", "silRequired", String.class, var -> String.valueOf(getRequired(var, "expvalue")));
		addResult("DLG_RESULT_COL_PFH_REQUIRED", "pfhRequired", String.class, var -> String.valueOf(getRequired(var, "exppfh")));
		// A NaN, infinite or negative PFH gives an empty cell through format.
		addResult("DLG_RESULT_COL_PFH_COMPUTED", "pfh", String.class, var -> format(var.getPFDorPFH(var)));
		addResult("DLG_RESULT_COL_SIL_COMPUTED", "silComputed", Integer.class, var -> var.getComputedSil());
		// Each part column is empty when the SIF lacks that part.
		addResult("DLG_RESULT_COL_MAX_SIL_SENSOR", "silMaxSensors", String.class, var -> getMaxSilOfPart(var, SPart.PartID.SENSORS));
		addResult("DLG_RESULT_COL_MAX_SIL_ACTUATOR", "silMaxActuators", String.class, var -> getMaxSilOfPart(var, SPart.PartID.ACTUATORS));
		addResult("DLG_RESULT_COL_SIL_REALISED", "silAchieved", Integer.class, var -> var.getAchievedSIL());
		addResult("DLG_RESULT_COL_CONCLUSION", "conclusion", String.class, var -> var.getConclusion());
	}

	@Override
	public String getFullSavingProperty()
	{
		return "ResSIFPFH";
	}
}
