/*
 * Gathers every logical of data type 107 whose plug-in choice property names the import-excel
 * plug-in and which that plug-in uses for "Args", then runs the update command built for each.
 * Only the updates that had an effect are kept in one CmdArray, which undo and redo replay.
 * Messages from all updates are collected first and shown after the refresh.
 */
package Plugins.ImportExcel.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.Logical;
import Cvt.Plugin.Plugins.LogicalDefinePlugin;

import Plugins.ImportExcel.ImportExcelPlugin;

import Util.Logging.GRIFMessages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Update of the tables of profiles defined by the import-excel plug-in: their values are read
 * again from the workbooks. Tables defined otherwise are left alone; the messages of the update
 * are shown. Undo restores the former values.
 */
public class ImportExcelCmdUpdateDefines extends Command
{
	private final CmdArray _cmds;

	/**
	 * @param doc the document (Petro)
	 */
	public ImportExcelCmdUpdateDefines(Document doc)
	{
		super(doc);
		_cmds = new CmdArray(doc);
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	@Override
	public void firstdo()
	{
		GRIFMessages msgs = new GRIFMessages();
		int type = ImportExcelCmdImportLogsFromDefines.DATA_TYPE;
		String choiceKey = LogicalDefinePlugin.getLogPropKeyPluginChoice(type, ImportExcelCmdImportLogsFromDefines.PROP_KEY_DEFINED);
		// The matches are listed before any update runs, so no update happens while the manager's
		// iterator is still open.
		List<Logical> logs = new ArrayList<Logical>();
		for (Iterator<? extends Logical> it = _doc.getLogicalManager().iterator(type); it.hasNext();)
		{
			Logical log = it.next();
			// Without a choice key for the type, nothing matches and the command ends without
			// effect.
			if (choiceKey == null || !ImportExcelPlugin.PLUGIN_ID.equals(log.getProperty(choiceKey)))
				continue;
			if (!LogicalDefinePlugin.isUsedByPlugin(log, ImportExcelCmdImportLogsFromDefines.PROP_KEY_DEFINED))
				continue;
			logs.add(log);
		}
		for (Logical log : logs)
		{
			try
			{
				Command cmd = LogicalDefinePlugin.updateValues(log, msgs);
				if (cmd == null)
					continue;
				cmd.firstdo();
				if (!cmd.noEffect())
					_cmds.add(cmd);
			}
			catch (RuntimeException e)
			{
				// A failing update becomes an error message naming the logical, and the remaining
				// logicals are still updated.
				msgs.addError(String.valueOf(log.getProperty("Name")) + " : " + e);
			}
		}
		// When nothing changed, the document is neither marked modified nor refreshed, but the
		// messages are still reported.
		withoutEffect = _cmds.sizeOfCmds() == 0;
		if (!withoutEffect)
		{
			_doc.setModified(true);
			refresh();
		}
		if (!msgs.isEmpty())
		{
			msgs.log();
			// Without an application the messages are only logged.
			if (_doc.getAppl() != null)
				GRIFMessagesBox.showMessages(_doc.getAppl().getFrame(), msgs);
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
