/*
 * Switches the withAdditionalFailures flag of a rotating machine through a list of sub-commands.
 * Turning the flag off first replaces the AdditionalFailures collection with an empty list, then
 * changes the flag. Requesting the value the flag already has marks the command as having no
 * effect.
 */
package Petro.Cmd;

import Cvt.Cmd.AbstractCmdListLogModifier;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Document;

import Petro.Doc.Blocs.OLogRotatingMachine;

import Util.Bean.CvtBool;
import Util.Bean.CvtList;

public class OCmdLogModifierRMWithAF extends AbstractCmdListLogModifier
{
	public OCmdLogModifierRMWithAF(Document doc)
	{
		super(doc);
	}

	public OCmdLogModifierRMWithAF(Document doc, OLogRotatingMachine log, boolean value)
	{
		super(doc, log);
		setPropertyKey("withAdditionalFailures");
		setNewProperty(new CvtBool(value));
	}

	@Override
	public void firstdo()
	{
		boolean oldValue = _log.getBoolProperty(_key);
		boolean nVal = ((CvtBool) _nVal).Bool();
		if (oldValue == nVal)
		{
			withoutEffect = true;
			return;
		}
		// Clearing is queued before the flag change, so the list is emptied while the flag is
		// still on.
		if (!nVal)
			add(new CmdLogModifierVirtualCollectionsOParamCompiler(_doc, _log, "AdditionalFailures", new CvtList()));

		add(new CmdLogChgDataProperty(getDoc(), _log, _key, _nVal));
		super.firstdo();
	}

	@Override
	public String getXMLID()
	{
		return "Petro.Cmd.OCmdLogModifierRMWithAF";
	}

	@Override
	public OCmdLogModifierRMWithAF clone()
	{
		// The copy targets the same document and machine with the same requested value.
		return new OCmdLogModifierRMWithAF(_doc, (OLogRotatingMachine) _log, ((CvtBool) _nVal).Bool());
	}

}
