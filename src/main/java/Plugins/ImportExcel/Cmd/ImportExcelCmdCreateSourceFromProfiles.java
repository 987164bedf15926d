package Plugins.ImportExcel.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdCreateNode;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Plugin.Props.PluginLogPropsValue;

import Petri12.Doc.QLogTabProfils;

import Petro.Cmd.CmdLogModifierProfile;
import Petro.Doc.Blocs.OToolBlocProcessInput;
import Petro.Doc.LogProp.OTabProfile;
import Petro.Doc.OComponentWithProfile;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creation of one process input (source) a table of profiles imported, on the current page: the
 * sources are laid out in a column, each named by the mediator and following its table (coefficient
 * 1). Without tables the command has no effect. Undo removes the sources.
 */
public class ImportExcelCmdCreateSourceFromProfiles extends Command
{
	/** Position of the first source. */
	private static final double X0 = 60.0;
	private static final double Y0 = 60.0;
	/** Vertical spacing between two sources. */
	private static final double DY = 80.0;

	private final Map<PluginLogPropsValue, Logical> _created = new LinkedHashMap<PluginLogPropsValue, Logical>();
	private final CmdArray _cmds;

	/**
	 * @param doc the document (Petro)
	 */
	public ImportExcelCmdCreateSourceFromProfiles(Document doc)
	{
		super(doc);
		_cmds = new CmdArray(doc);
	}

	/**
	 * @param created the tables of profiles created by the import, by imported value
	 */
	public void setCreatedProfiles(Map<PluginLogPropsValue, Logical> created)
	{
		_created.clear();
		if (created != null)
			_created.putAll(created);
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	@Override
	public void firstdo()
	{
		Page page = _page;
		if (_created.isEmpty() || page == null)
		{
			withoutEffect = true;
			return;
		}
		int i = 0;
		for (Logical tab : _created.values())
		{
			if (!(tab instanceof QLogTabProfils) || tab.getDoc() == null)
				continue;
			OToolBlocProcessInput source = new OToolBlocProcessInput();
			source.setParentDoc(_doc);
			source.setParentPage(page);
			source.setCoord(X0, Y0 + i * DY);
			CmdCreateNode cmdNode = new CmdCreateNode(_doc, source);
			cmdNode.setCurrentPage(page);
			cmdNode.firstdo();
			if (cmdNode.noEffect())
				continue;
			_cmds.add(cmdNode);
			i++;
			Logical log = cmdNode.getCreatedLog();
			if (log instanceof OComponentWithProfile)
			{
				OTabProfile profile = new OTabProfile(FormatLogicals.createUnAttachedFormatLogicals(tab, log), new FormatLogicals("1"));
				CmdLogModifierProfile cmdProfile = new CmdLogModifierProfile(_doc, log, OComponentWithProfile.PROP_PROFILES, profile);
				cmdProfile.firstdo();
				if (!cmdProfile.noEffect())
					_cmds.add(cmdProfile);
			}
			source.updateRessources(null);
		}
		withoutEffect = _cmds.sizeOfCmds() == 0;
		if (!withoutEffect)
		{
			_doc.setModified(true);
			refresh();
		}
	}

	@Override
	public void undo()
	{
		_cmds.undo();
		refresh();
	}

	@Override
	public void redo()
	{
		_cmds.redo();
		refresh();
	}
}
