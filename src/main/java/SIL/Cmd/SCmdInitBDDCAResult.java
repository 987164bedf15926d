package SIL.Cmd;

import Bool.Computation.BDDDefaultCaseAnalysis;

import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.WrongResultsComputationException;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;

import SIL.Doc.LogSILBDDVariable;
import SIL.Doc.SSIF;

import java.util.ArrayList;
import java.util.List;

/**
 * Initialises the results of a SIF in the default case analysis of the document: the results held
 * under the names of the variables of the SIF (those of a SIF of the same name computed before, or
 * of the SIF the new one was copied from) are removed, so the SIF shows no result until it is
 * computed.
 */
public class SCmdInitBDDCAResult extends Command
{
	private final SSIF _sif;
	private BDDDefaultCaseAnalysis _ca;
	private BDDDefaultCaseAnalysis _oldResults;
	private List<String> _names;

	public SCmdInitBDDCAResult(Document doc, SSIF sif)
	{
		super(doc);
		_sif = sif;
	}

	@Override
	public void firstdo()
	{
		// Without a document, or without a BDD default case analysis, there is nothing to clear.
		CaseAnalysis ca = (_doc == null) ? null : _doc.getResultBank().getDefaultCaseAnalysis();
		if (_sif == null || !(ca instanceof BDDDefaultCaseAnalysis))
		{
			withoutEffect = true;
			return;
		}
		_ca = (BDDDefaultCaseAnalysis) ca;
		_names = new ArrayList<String>();
		// Both the name of each variable and its spurious name are cleared, for the SIF and for
		// every son at any depth.
		_names.add(_sif.getVariableName());
		_names.add(_sif.getSpuriousVarName());
		for (LogSILBDDVariable var : _sif.getAllSonsRec(false))
		{
			_names.add(var.getVariableName());
			_names.add(var.getSpuriousVarName());
		}
		// When no name has results, there is no effect and no copy of the results is taken.
		if (findTargets().isEmpty())
		{
			withoutEffect = true;
			return;
		}
		// The whole case analysis is copied before removal, and undo restores it from this copy.
		_oldResults = _ca.clone();
		redo();
	}

	private List<CATarget> findTargets()
	{
		List<CATarget> targets = new ArrayList<CATarget>();
		DataManager mng = _doc.getLogicalManager();
		for (String name : _names)
		{
			try
			{
				CATarget target = _ca.getTarget(mng.getComputeHelper(), name);
				if (target != null)
					targets.add(target);
			}
			catch (WrongResultsComputationException e)
			{
				// no result under this name
			}
		}
		return targets;
	}

	@Override
	public void redo()
	{
		// When no type is computed yet, only the node data type is cleared.
		List<Integer> types = new ArrayList<Integer>(_ca.getComputedTypes());
		if (types.isEmpty())
			types.add(BDDDefaultCaseAnalysis.NODE_DATA_TYPE);
		// Targets are looked up again from the names at every redo.
		for (CATarget target : findTargets())
		{
			for (Integer type : types)
				_ca.removeTarget(type.intValue(), target);
		}
		_doc.getResultBank().fireChangeBankNode(_ca);
	}

	@Override
	public void undo()
	{
		_ca.copy(_oldResults);
		_doc.getResultBank().fireChangeBankNode(_ca);
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}
}
