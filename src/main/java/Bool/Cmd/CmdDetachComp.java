/*
 * Removes the selected logicals from the "Logicals" property of the system components that list
 * them, as one undoable command. firstdo finds, for each logical, the components using it through
 * that property, groups the logicals by component, and then builds each component's new list and
 * applies it with one sub-command; undo and redo replay the kept sub-commands.
 */
package Bool.Cmd;

import Bool.Doc.BoolLogSysComponent;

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
 * Detaches the logicals selected from the system components that use them.
 */
public class CmdDetachComp extends Command
{
	private final List<Logical> _logs;
	private final CmdArray _cmds;

	/**
	 * @param doc the document
	 * @param objs the selection (graphics or logicals)
	 */
	public CmdDetachComp(final Document doc, final List objs)
	{
		super(doc);
		_logs = new ArrayList<>(CommandUtils.getListLogs(doc, objs));
		_cmds = new CmdArray(doc);
	}

	@Override
	public void firstdo()
	{
		// the logicals that each component loses
		final Map<BoolLogSysComponent, List<Logical>> removed = new LinkedHashMap<>();
		for (Logical log : _logs)
		{
			// Only components that use the logical through "Logicals" are found. A logical listed
			// by two components is added to both lists, and the linked map keeps the components in
			// the order first met.
			for (BoolLogSysComponent comp : log.getParentUsers(BoolLogSysComponent.class, "Logicals"))
				removed.computeIfAbsent(comp, k -> new ArrayList<>()).add(log);
		}
		for (Map.Entry<BoolLogSysComponent, List<Logical>> entry : removed.entrySet())
		{
			final BoolLogSysComponent comp = entry.getKey();
			// The members are copied, then the whole group is removed at once: members X, Y with X
			// selected leave [Y].
			final List<Logical> members = new ArrayList<>(comp.getFLProperty("Logicals").getAttachedLogicals());
			members.removeAll(entry.getValue());
			final FormatLogicals newFL = FormatLogicals.createUnAttachedFormatLogicals(members, comp);
			final CmdLogModifierFormatLogical cmd = new CmdLogModifierFormatLogical(_doc, comp, "Logicals", newFL);
			cmd.firstdo();
			if (!cmd.noEffect())
				_cmds.add(cmd);
		}
		// When no component changed, the command is flagged without effect.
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
