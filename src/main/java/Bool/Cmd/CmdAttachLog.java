package Bool.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Cmd.Command;
import Cvt.Cmd.Utils.CommandUtils;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Attaches logicals to parents that gather them in a set property (by default "Logicals"): the
 * CCF, the system components... The logicals are taken from a selection (graphics or logicals)
 * and the parents are asked to the user ({@link #askUserForParents()}, by the subclasses); or the
 * parent and the logicals are given, and the logicals then replace the content of the property.
 */
public class CmdAttachLog extends Command
{
	/** The property of the parents that holds the logicals. */
	protected final String _propKey;
	/** The logicals selected. */
	protected final List<Logical> _logs;
	/** The parents the logicals are attached to. */
	protected List<Logical> _newParentsOfLogs = new ArrayList<>();
	/** True when the logicals replace the content of the property of the parents. */
	private final boolean _replace;

	private final CmdArray _cmds;

	/**
	 * Attaches the logicals of a selection to the parents chosen by the user.
	 *
	 * @param doc the document
	 * @param objs the selection (graphics or logicals)
	 */
	public CmdAttachLog(final Document doc, final List objs)
	{
		super(doc);
		_propKey = "Logicals";
		// The parents stay empty until askUserForParents fills them.
		_logs = new ArrayList<>(CommandUtils.getListLogs(doc, objs));
		_replace = false;
		_cmds = new CmdArray(doc);
	}

	/**
	 * Sets the logicals held by a property of a parent.
	 *
	 * @param doc the document
	 * @param parent the parent
	 * @param propKey the property of the parent
	 * @param logs the logicals, that replace the content of the property
	 */
	public CmdAttachLog(final Document doc, final Logical parent, final String propKey, final List logs)
	{
		super(doc);
		_propKey = propKey;
		_logs = new ArrayList<>();
		for (Object obj : logs)
		{
			// Objects that are not logicals are dropped.
			if (obj instanceof Logical)
				_logs.add((Logical) obj);
		}
		_newParentsOfLogs.add(parent);
		// In replace mode the user is never asked, and the given parent is used.
		_replace = true;
		_cmds = new CmdArray(doc);
	}

	/**
	 * Fills {@link #_newParentsOfLogs} with the parents chosen by the user. By default the
	 * parents are the ones given to the constructor.
	 */
	public void askUserForParents()
	{
		// the parents given to the constructor are kept
		_newParentsOfLogs = new ArrayList<>(_newParentsOfLogs);
	}

	/**
	 * @param logs the logicals of the selection
	 * @return the ones that can be attached (by default all)
	 */
	public Set<Logical> filterSelection(final List<Logical> logs)
	{
		return new LinkedHashSet<>(logs);
	}

	@Override
	public void firstdo()
	{
		final Set<Logical> selection = filterSelection(_logs);
		// In replace mode an empty selection still goes on, and it empties the property.
		if (selection.isEmpty() && !_replace)
		{
			withoutEffect = true;
			return;
		}
		if (!_replace)
			askUserForParents();
		// A subclass sets withoutEffect when the user cancels.
		if (withoutEffect || _newParentsOfLogs.isEmpty())
		{
			withoutEffect = true;
			return;
		}
		for (Logical parent : _newParentsOfLogs)
		{
			final List<Logical> newContent = new ArrayList<>();
			if (!_replace)
			{
				// When adding, the current members come first and the selection is appended after
				// them.
				final FormatLogicals old = parent.getFLProperty(_propKey);
				if (old != null && old.getAttachedLogicals() != null)
					newContent.addAll(old.getAttachedLogicals());
			}
			for (Logical log : selection)
			{
				// A logical is never added twice, and a parent never holds itself.
				if (!newContent.contains(log) && log != parent)
					newContent.add(log);
			}
			final FormatLogicals newFL = FormatLogicals.createUnAttachedFormatLogicals(newContent, parent);
			final CmdLogModifierFormatLogical cmd = new CmdLogModifierFormatLogical(_doc, parent, _propKey, newFL);
			// Each sub-command is run now. Only those that changed something are kept, so undo and
			// redo replay them alone.
			cmd.firstdo();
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
