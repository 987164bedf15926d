package Cvt.Cmd;

import Cvt.Document;

/**
 * Base des commandes de la modification globale qui fusionnent un objet dans un autre ou en créent une copie.
 * La sous-classe exécute ses commandes élémentaires dans <code>firstdo()</code> et les range dans
 * <code>_cmds</code> : l'annulation et le rétablissement les rejouent.
 */
public abstract class CmdGlobalMerge extends Command
{
	/** Les commandes élémentaires exécutées. */
	protected final CmdArray _cmds;

	public CmdGlobalMerge(Document doc)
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
	public boolean noEffect()
	{
		// The command is also without effect when its elementary commands report none, so an empty
		// merge stays out of the history.
		return withoutEffect || _cmds.noEffect();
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
