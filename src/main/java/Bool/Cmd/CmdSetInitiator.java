package Bool.Cmd;

import Bool.Doc.WithInitiator;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.Command;
import Cvt.Cmd.Utils.CommandUtils;
import Cvt.Document;
import Cvt.Logical.Logical;

import Util.Bean.CvtBool;

/**
 * Marks the elements selected as initiators, or clears the mark: the frequency of a system whose
 * failure starts with an initiator is computed for the initiating event (see the UFI options).
 */
public class CmdSetInitiator extends Command
{
	private final boolean _initiator;
	private final CmdArray _cmds;

	/**
	 * @param doc the document (its selection is changed)
	 * @param initiator true to mark the elements as initiators, false to clear the mark
	 */
	public CmdSetInitiator(final Document doc, final boolean initiator)
	{
		super(doc);
		_initiator = initiator;
		_cmds = new CmdArray(doc);
	}

	@Override
	public void firstdo()
	{
		for (Logical log : CommandUtils.getListLogs(_doc, _doc.getGraphicManager().getSelectedGraphs()))
		{
			// An element is skipped when it is not a WithInitiator and does not already hold the
			// property.
			if (!(log instanceof WithInitiator) && log.getProperty(WithInitiator.PROP_INITITOR) == null)
				continue;
			// An element already in the asked state gets no command, so only real changes are
			// recorded for undo.
			if (log.isBoolProperty(WithInitiator.PROP_INITITOR) == _initiator)
				continue;
			final CmdLogChgDataProperty cmd = new CmdLogChgDataProperty(_doc, log, WithInitiator.PROP_INITITOR,
					new CvtBool(_initiator));
			cmd.firstdo();
			_cmds.add(cmd);
		}
		// When no element changed, the command is without effect.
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
