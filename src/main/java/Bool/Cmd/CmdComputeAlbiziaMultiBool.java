package Bool.Cmd;

import Bool.Computation.BoolMultiResultDisplayer;

import Computation.Case.CaseAnalysis;
import Computation.ResultDisplayer;

import Cvt.Document;

import java.awt.Window;

/**
 * Computation of a multi-model document (fault trees, block diagrams, event trees, networks, SIL,
 * risk analyses in one document) by the boolean engine: the models of every module are written in
 * one DAG, where the references between them link them; the results are shown by module.
 */
public class CmdComputeAlbiziaMultiBool extends CmdComputeAlbizia
{
	/**
	 * @param doc the multi-model document
	 * @param parent the parent window of the messages
	 */
	public CmdComputeAlbiziaMultiBool(final Document doc, final Window parent)
	{
		super(doc, parent);
	}

	@Override
	protected ResultDisplayer getResultDisplayer(final Document doc, final CaseAnalysis caCompute,
			final CaseAnalysis caDest)
	{
		// A new displayer is made for each computation to show the results by module, and the
		// superclass default is never used.
		return new BoolMultiResultDisplayer(doc, caCompute, caDest);
	}
}
