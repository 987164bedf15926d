/*
 * Switches the WithCF flag of a rotating machine through a list of sub-commands. Turning it off
 * first empties the OtherFailures and CriticalFailures collections and sets the LambdaC and MttrC
 * expressions to 0.0, then changes the flag. Requesting the value the flag already has marks the
 * command as having no effect.
 */
package Petro.Cmd;

import Cvt.Cmd.AbstractCmdListLogModifier;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Document;

import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Tables.OModelTableBlocAbstract;

import Util.Bean.CvtBool;
import Util.Bean.CvtList;

public class OCmdLogModifierRMWithCF extends AbstractCmdListLogModifier
{
	public OCmdLogModifierRMWithCF(Document doc)
	{
		super(doc);
	}

	public OCmdLogModifierRMWithCF(Document doc, OLogRotatingMachine log, boolean value)
	{
		super(doc, log);
		setPropertyKey("WithCF");
		setNewProperty(new CvtBool(value));
	}

	@Override
	public void firstdo()
	{
		boolean oldValue = _log.getBoolProperty(_key);
		boolean nVal = ((CvtBool) _nVal).Bool();
		// Comparing with the stored value keeps the command from queuing sub-commands that would
		// change nothing.
		if (oldValue == nVal)
		{
			withoutEffect = true;
			return;
		}
		if (!nVal)
		{
			add(new CmdLogModifierVirtualCollectionsOParamCompiler(_doc, _log, "OtherFailures", new CvtList()));
			add(new CmdLogModifierVirtualCollectionsOParamCompiler(_doc, _log, "CriticalFailures", new CvtList()));
			// Sub-commands run in the order they are queued: the collections first, then both
			// expressions, and the flag last.
			add(OModelTableBlocAbstract.createExprModifier(_doc, _log, "0.0", "LambdaC", 1));
			add(OModelTableBlocAbstract.createExprModifier(_doc, _log, "0.0", "MttrC", 1));
		}
		add(new CmdLogChgDataProperty(getDoc(), _log, _key, _nVal));
		super.firstdo();
	}

	@Override
	public String getXMLID()
	{
		return "Petro.Cmd.OCmdLogModifierRMWithCF";
	}

	@Override
	public OCmdLogModifierRMWithCF clone()
	{
		return new OCmdLogModifierRMWithCF(_doc, (OLogRotatingMachine) _log, ((CvtBool) _nVal).Bool());
	}

}
