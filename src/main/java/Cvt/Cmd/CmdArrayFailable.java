package Cvt.Cmd;

import Cvt.Document;

import java.util.ArrayList;
import java.util.List;

/**
 * Liste de commandes exécutées en bloc : si l'une d'elles échoue (ou reste sans effet, selon le mode donné à son
 * ajout), les commandes déjà exécutées sont défaites et la liste entière est en échec et sans effet.
 * <p>
 * Les commandes ajoutées par {@link #add(Command, RollBackMode)} ne doivent pas avoir été exécutées : c'est le
 * <code>firstdo()</code> de la liste qui les exécute, dans l'ordre d'ajout.
 */
public class CmdArrayFailable extends CmdArray implements CmdFailable
{
	/**
	 * Condition qui fait défaire toute la liste.
	 */
	public enum RollBackMode
	{
		/** Défaire la liste si la commande échoue ({@link CmdFailable#isFailed()} ou annulation). */
		RollBack_On_Failure,
		/** Défaire la liste si la commande échoue ou reste sans effet. */
		RollBack_On_noEffect,
		/** Ne jamais défaire la liste à cause de cette commande. */
		RollBack_Never
	}

	/** Le mode de chaque commande, dans l'ordre de la liste. */
	private final List<RollBackMode> _modes = new ArrayList<RollBackMode>();

	private boolean _isFailed = false;

	public CmdArrayFailable(Document doc)
	{
		super(doc);
	}

	/**
	 * Ajoute une commande qui ne fait jamais défaire la liste.
	 */
	@Override
	public void add(Command cmd)
	{
		add(cmd, RollBackMode.RollBack_Never);
	}

	/**
	 * Ajoute une commande, non encore exécutée, à la fin de la liste.
	 *
	 * @param cmd la commande.
	 * @param mode la condition qui fait défaire toute la liste.
	 */
	public void add(Command cmd, RollBackMode mode)
	{
		super.add(cmd);
		_modes.add(mode);
	}

	@Override
	public void addAll(CmdArray cmds)
	{
		// Each command of the other list is added with RollBack_Never, so none of them can roll
		// this list back.
		for (int i = 0; i < cmds.sizeOfCmds(); i++)
		{
			add(cmds.get(i));
		}
	}

	@Override
	public void clear()
	{
		super.clear();
		_modes.clear();
		_isFailed = false;
	}

	/**
	 * Exécute les commandes dans l'ordre. Dès qu'une commande remplit la condition de son mode, les commandes déjà
	 * exécutées sont défaites (dans l'ordre inverse) et la liste est en échec.
	 */
	@Override
	public void firstdo()
	{
		// Both flags are reset so a failure from an earlier run does not carry over.
		_isFailed = false;
		withoutEffect = false;
		for (int i = 0; i < sizeOfCmds(); i++)
		{
			Command cmd = get(i);
			cmd.firstdo();
			// The loop stops at the first command whose mode calls for a rollback. Later commands
			// are never run.
			if (mustRollBack(cmd, _modes.get(i)))
			{
				// The failing command undid itself; the ones before it are taken back.
				for (int j = i - 1; j >= 0; j--)
				{
					Command done = get(j);
					// Only commands that changed something and can be undone are taken back, from
					// the most recent to the oldest.
					if (!done.noEffect() && done.isUndoable())
						done.undo();
				}
				_isFailed = true;
				// A rolled-back list leaves nothing applied, so as a whole it is without effect.
				withoutEffect = true;
				return;
			}
		}
	}

	private static boolean mustRollBack(Command cmd, RollBackMode mode)
	{
		// A cancelled command counts as failed, the same as one reporting isFailed.
		boolean failed = (cmd instanceof CmdFailable && ((CmdFailable) cmd).isFailed())
				|| (cmd instanceof CmdCancelable && ((CmdCancelable) cmd).isCanceled());
		switch (mode)
		{
			case RollBack_On_Failure:
				return failed;
			case RollBack_On_noEffect:
				return failed || cmd.noEffect();
			default:
				return false;
		}
	}

	@Override
	public boolean isFailed()
	{
		return _isFailed;
	}

	/**
	 * Une liste en échec est sans effet ; sinon elle est sans effet si toutes ses commandes le sont.
	 */
	@Override
	public boolean noEffect()
	{
		if (_isFailed)
			return true;
		return super.noEffect();
	}

	@Override
	public void undo()
	{
		// After a rollback nothing is applied, so undo and redo do nothing.
		if (_isFailed)
			return;
		super.undo();
	}

	@Override
	public void redo()
	{
		if (_isFailed)
			return;
		super.redo();
	}
}
