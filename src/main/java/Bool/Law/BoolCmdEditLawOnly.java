package Bool.Law;

import Bool.Cmd.CmdLogModifierLawBoolParamCompiler;

import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Logical.Logical;

/**
 * Edits only the law held by a property of a logical (the law of a failure mode of a component
 * of a safety function, of a barrier...): the law editor of the boolean engine opens on it; when
 * it is confirmed, the new law (and the parameters created meanwhile) are set as one undoable
 * command.
 */
public class BoolCmdEditLawOnly extends Command
{
	private final Logical _log;
	private final String _propKey;
	private final CmdArray _cmds;

	/**
	 * @param doc the document
	 * @param log the logical that holds the law
	 * @param propKey the property of the law ("Law", "LawSafe"...)
	 */
	public BoolCmdEditLawOnly(final Document doc, final Logical log, final String propKey)
	{
		super(doc);
		_log = log;
		_propKey = propKey;
		_cmds = new CmdArray(doc);
	}

	@Override
	public void firstdo()
	{
		// Without a logical the command has no effect and does nothing.
		if (_log == null)
		{
			withoutEffect = true;
			return;
		}
		final LawManager lawMng = ArlLawManager.getInstance();
		final Object current = _log.getProperty(_propKey);
		// a copy: the panel writes the values it accepts into its law, which must stay apart from the current one
		final Law law = current instanceof Law ? ((Law) current).clone() : lawMng.createLaw(1);

		final CmdArray paramCmds = new CmdArray(_doc);
		final ArlLawPanel panel = new ArlLawPanel(lawMng, true);
		panel.init(_doc.getLogicalManager(), paramCmds, law, _log);
		final DefaultBoxDialogEx box = new DefaultBoxDialogEx(_doc.getAppl().getCurrentWindowFocusOwner(), panel);
		if (!box.DoModal())
		{
			// On cancel, the parameters created in the editor are removed again.
			paramCmds.undo();
			withoutEffect = true;
			return;
		}
		// the parameters created by the editor, then the law
		_cmds.add(paramCmds);
		final Law newLaw = panel.getLaw();
		if (newLaw == null || newLaw.equals(current))
		{
			// An unchanged law makes the command effective only when parameters were created.
			if (paramCmds.noEffect())
				withoutEffect = true;
			return;
		}
		final CmdLogModifierLawBoolParamCompiler cmd = new CmdLogModifierLawBoolParamCompiler(_doc, _log, _propKey,
				newLaw);
		// The law command runs here and is then added, so undo and redo replay it through _cmds
		// along with the parameters.
		cmd.firstdo();
		_cmds.add(cmd);
		refresh();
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

	@Override
	public boolean isUndoable()
	{
		return true;
	}
}
