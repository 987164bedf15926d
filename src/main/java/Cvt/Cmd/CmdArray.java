package Cvt.Cmd;

import Cvt.Document;

import java.util.ArrayList;

/**
 * Create a command with a set of child commands.
 */
public class CmdArray extends Command
{
	protected ArrayList<Command> _cmds = new ArrayList<Command>();

	/**
	 * {@inheritDoc}
	 * {@link Command#Command(Document)} required.
	 */
	public CmdArray(Document doc)
	{
		super(doc);
	}

	/**
	 * Add a <code>Command</code> at the end of list.<br>
	 * If <code>Command.firstdo()</code> as already been performed, a new <code>Command.firstdo()</code> must be also applied.<br>
	 * If an <code>undo()</code> is already done, an assertion is generated.
	 * @param cmd <code>Command</code> to add
	 */
	public void add(Command cmd)
	{
		// Children can be added only while the array is not in the undone state.
		assert !_undoActif;
		_cmds.add(cmd);
	}

	/**
	 * Add a set of commands at the end of list.
	 * Sea also: {@link #add(Command)}
	 */
	public void addAll(CmdArray cmds)
	{
		assert !_undoActif;
		_cmds.addAll(cmds._cmds);
	}

	/**
	 * Get <code>Command</code> at idx indice.<br>
	 * It is used by <code>firstdo()</code>, <code>undo()</code> and <code>redo()</code>.
	 * @param idx indice
	 * @return <code>Command</code> at idx
	 */
	public Command get(int idx)
	{
		return _cmds.get(idx);
	}

	/**
	 * Verify if all <code>Command</code> are being undoable.
	 * @return true if all is OK
	 */
	@Override
	public boolean isUndoable()
	{
		for (int i = 0; i < _cmds.size(); i++)
		{
			if (!get(i).isUndoable()) return false;
		}
		return true;
	}
	
	/**
	 * Verify if all <code>Command</code> have no effect.
	 * @return true if all have no effect.
	 * Sea also: {@link Command#noEffect()}
	 */
	@Override
	public boolean noEffect()
	{
		for (int i = 0; i < _cmds.size(); i++)
		{
			if (!get(i).noEffect()) return false;
		}
		return true;
	}

	/**
	 * Apply <code>Command.firstdo</code> each <code>Command</code>.
	 */
	@Override
	public void firstdo()
	{
		// Children run in insertion order; undo walks them in reverse so that later changes are
		// reverted first.
		for (int i = 0; i < _cmds.size(); i++) get(i).firstdo();
	}

	protected boolean _undoActif = false;

	/**
	 * Apply <code>undo()</code> each <code>Command</code>.<br>
	 * Commands without effect are dinamically omitted.
	 */
	@Override
	public void undo()
	{
		assert !_undoActif;
		
		for (int i = _cmds.size() - 1; i >= 0; i--)
		{
			final Command cmd = get(i);
			// Children reporting no effect are skipped on both undo and redo, evaluated at the
			// time of the call.
			if (!cmd.noEffect()) cmd.undo();
		}

		// Set only after every child has been undone, so undo and redo must alternate under
		// assertions.
		_undoActif = true;
	}

	/**
	 * Apply <code>redo()</code> each <code>Command</code>.<br>
	 * Commands without effect are dinamically omitted.
	 */
	@Override
	public void redo()
	{
		assert _undoActif;
		
		for (int i = 0; i < _cmds.size(); i++)
		{
			final Command cmd = get(i);
			if (!cmd.noEffect()) cmd.redo();
		}

		_undoActif = false;
	}
	
	/**
	 * Clear all commands without undoing.
	 */
	public void clear()
	{
		_cmds.clear();
		_undoActif = false;
	}
	
	/** 
	 * Get the number of commands. 
	 */
	public int sizeOfCmds()
	{
		return _cmds.size();
	}
	
	/** 
	 * Get a representation of atomic commands list. 
	 */
	@Override
	public String toString()
	{
		return _cmds.toString();
	}

	@Override
	public boolean verifyDebug()
	{
		boolean verifyOK = true;
		
		// Childs
		for (Command cmd : _cmds) { verifyOK = verifyOK  & cmd.verifyDebug(); }
		
		return verifyOK;
	}
}
