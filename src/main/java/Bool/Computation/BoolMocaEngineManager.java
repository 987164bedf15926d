package Bool.Computation;

import Computation.Case.CaseAnalysis;
import Computation.EngineComputeHelper;

import Moca.Computation.MocaEngineManagerForVars;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.GrifException;
import Util.Logging.GRIFMessages;

import java.io.IOException;

/**
 * The Monte Carlo simulation (engine Moca) of the boolean models: the DAG of the model is written
 * with the values of its parameters, simulated by Moca, and the results read by variable
 * ({@link BoolMocaCaseAnalysisForVars}).
 */
public class BoolMocaEngineManager extends MocaEngineManagerForVars
{
	public BoolMocaEngineManager()
	{
		super();
	}

	@Override
	public CaseAnalysis createEmptyCaseAnalysis(final String type)
	{
		final BoolMocaCaseAnalysisForVars ca = new BoolMocaCaseAnalysisForVars();
		ca.setCAType(type);
		ca.setName("default-Moca");
		return ca;
	}

	/** The model prepares the generation of its DAG (its own checks and data). */
	@Override
	public void prepareGeneration(final EngineComputeHelper helper, final OptionsToolsInterface opts) throws GrifException
	{
		super.prepareGeneration(helper, opts);
		// Other helpers get only the generic preparation of the superclass.
		if (helper instanceof BoolComputeHelper)
		{
			final BoolComputeHelper bool = (BoolComputeHelper) helper;
			bool.prepareGeneration(bool.getDoc().getLogicalManager(), opts);
		}
	}

	/** The whole model is simulated: every variable of the DAG is written. */
	@Override
	protected void writeModel(final CaseAnalysis ca, final EngineComputeHelper helper, final GRIFMessages msg)
			throws GrifException, IOException
	{
		if (helper instanceof BoolComputeHelper)
		{
			final BoolComputeHelper bool = (BoolComputeHelper) helper;
			// Every DAG variable is set to 0 before the children of all targets are flagged with
			// 4, so no flag from an earlier generation remains.
			bool.flagAllDagVar(0L);
			bool.flagDAGChildren(4L, false, ComputationTarget.TARGET_ALL, ca.getParams());
		}
		// The flags must be set before this call, which writes the model.
		super.writeModel(ca, helper, msg);
	}
}
