package Bool.Cmd;

import Bool.Computation.AlbiziaEngineManager;

import Computation.Case.CaseAnalysis;
import Computation.DefaultResultDisplayer;
import Computation.ResultDisplayer;

import Cvt.Cmd.CmdCompute;
import Cvt.Document;

import java.awt.Window;

/**
 * Computation of a boolean model by the boolean engine (Albizia): the model is written as a DAG,
 * computed, the results read and kept in the result bank, then shown.
 */
public class CmdComputeAlbizia extends CmdCompute
{
	/** The displayer of the results given by the caller, null for the default one. */
	private final ResultDisplayer _displayer;

	/**
	 * A computation with the options of the document, kept as the options of the application say.
	 *
	 * @param doc the document
	 * @param parent the parent window of the messages
	 */
	public CmdComputeAlbizia(final Document doc, final Window parent)
	{
		super(doc, parent);
		// A null displayer makes getResultDisplayer use the superclass default.
		_displayer = null;
	}

	/**
	 * @param doc the document
	 * @param parent the parent window of the messages
	 * @param caDest the case of the result bank that receives the results
	 */
	public CmdComputeAlbizia(final Document doc, final Window parent, final CaseAnalysis caDest)
	{
		super(doc, parent, caDest);
		_displayer = null;
	}

	/**
	 * @param doc the document
	 * @param caDest the case of the result bank that receives the results
	 */
	public CmdComputeAlbizia(final Document doc, final CaseAnalysis caDest)
	{
		super(doc, caDest);
		_displayer = null;
	}

	/**
	 * @param doc the document
	 * @param caDest the case of the result bank that receives the results
	 * @param displayer the displayer of the results of the module
	 */
	public CmdComputeAlbizia(final Document doc, final CaseAnalysis caDest, final ResultDisplayer displayer)
	{
		super(doc, caDest);
		_displayer = displayer;
	}

	@Override
	protected String getEngineID()
	{
		// Selects the boolean engine as the one that computes the model.
		return AlbiziaEngineManager.ENGINE_ID;
	}

	/**
	 * The displayer given to the constructor (initialised with the cases of this computation),
	 * the default one otherwise.
	 */
	@Override
	protected ResultDisplayer getResultDisplayer(final Document doc, final CaseAnalysis caCompute,
			final CaseAnalysis caDest)
	{
		if (_displayer == null)
			return super.getResultDisplayer(doc, caCompute, caDest);
		// A displayer given by the caller is re-initialised with the cases of each computation
		// only when it is a DefaultResultDisplayer. Other displayers are returned as given.
		if (_displayer instanceof DefaultResultDisplayer)
			((DefaultResultDisplayer) _displayer).init(doc, caCompute, caDest);
		return _displayer;
	}
}
