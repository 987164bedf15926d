/*
 * Removes the selected logicals from the "Logicals" property of every CCF that holds them, as one
 * undoable command. The constructor turns the selection into logicals; firstdo groups them by CCF
 * and runs one property change per CCF, and undo and redo replay only the changes that took
 * effect.
 */
package Bool.Cmd;

import Bool.BoolCCFUtils;
import Bool.Doc.LogCCF;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Cmd.Command;
import Cvt.Cmd.Utils.CommandUtils;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Detaches the logicals selected from all the CCF that hold them.
 */
public class CmdDetachCCF extends Command
{
	private final List<Logical> _logs;
	private final CmdArray _cmds;

	/**
	 * @param doc the document
	 * @param objs the selection (graphics or logicals)
	 */
	public CmdDetachCCF(final Document doc, final List objs)
	{
		super(doc);
		_logs = new ArrayList<>(CommandUtils.getListLogs(doc, objs));
		_cmds = new CmdArray(doc);
	}

	@Override
	public void firstdo()
	{
		// the members that each CCF loses
		final Map<LogCCF, List<Logical>> removed = new LinkedHashMap<>();
		for (Logical log : _logs)
		{
			// A logical held by two CCF lands in both lists. The linked map keeps the CCF in the
			// order first met, so the sub-commands run and replay in a stable order.
			for (LogCCF ccf : BoolCCFUtils.getCCF(log))
				removed.computeIfAbsent(ccf, k -> new ArrayList<>()).add(log);
		}
		for (Map.Entry<LogCCF, List<Logical>> entry : removed.entrySet())
		{
			final LogCCF ccf = entry.getKey();
			final List<Logical> members = new ArrayList<>(ccf.getFLProperty("Logicals").getAttachedLogicals());
			// removeAll drops every occurrence: a CCF with members A, B, C and the selection A, C
			// keeps only B.
			members.removeAll(entry.getValue());
			final FormatLogicals newFL = FormatLogicals.createUnAttachedFormatLogicals(members, ccf);
			final CmdLogModifierFormatLogical cmd = new CmdLogModifierFormatLogical(_doc, ccf, "Logicals", newFL);
			cmd.firstdo();
			// A change with no effect is not kept, so an unchanged CCF adds nothing to undo or
			// redo.
			if (!cmd.noEffect())
				_cmds.add(cmd);
		}
		if (_cmds.sizeOfCmds() == 0)
			withoutEffect = true;
	}

	@Override
	public void undo()
	{
		_cmds.undo();
	}

	@Override
	public void redo()
	{
		_cmds.redo();
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}
}
