/*
 * Groups several logical-modifier commands into one undoable step. Subclasses call add to fill the
 * internal CmdArray, and firstdo, undo and redo simply forward to it, so children run in order on
 * do and redo and in reverse on undo. The logical, property key and new value are only stored and
 * returned by the accessors.
 */
package Cvt.Cmd;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Logical.Logical;

import java.awt.Component;

/**
 * Create a command with a list of command logical modifier.
 */
public abstract class AbstractCmdListLogModifier extends DefaultCmdLogModifier
{
	protected CmdArray _cmds;
	protected Logical _log;
	protected String _key;
	protected Object _nVal;
	
	public AbstractCmdListLogModifier(Document doc)
	{
		this(doc, null, null, null);
	}
	public AbstractCmdListLogModifier(Document doc, Logical log)
	{
		this(doc, log, null, null);
	}
	public AbstractCmdListLogModifier(Document doc, Logical log, String key, Object newVal)
	{
		super(doc);
		_log = log;
		_key = key;
		_nVal = newVal;
		_cmds = new CmdArray(doc);
	}
	
	protected void add(CmdLogModifier cmd)
	{
		// Each modifier must also be a Command, otherwise this cast fails.
		_cmds.add((Command) cmd);
	}
	
	@Override public Logical getLogical()	{ return _log; }
	@Override public void setLogical(Logical log)	{ _log = log; }
	@Override public String getPropertyKey() { return _key; }
	@Override public void setPropertyKey(String key) { _key = key; }
	@Override public Object getNewProperty()	{ return _nVal; }	
	@Override public void setNewProperty(Object logProp) { _nVal = logProp; }

	@Override public void firstdo()	{ _cmds.firstdo(); }	
	@Override public void undo()	{ _cmds.undo(); }	
	@Override public void redo() { _cmds.redo(); }
	@Override public boolean isUndoable()	{ return true; }
	protected boolean manageConflict(Document doc) { return ((Boolean) doc.getAppl().getApplOptions().getProperty("Paste", "Nonameconflict")).booleanValue(); }	
	protected Component getComponent()	{ return Appl.getAppl().getCurrentWindowFocusOwner(); }	
	
	@Override
	public final boolean noEffect() { return _cmds.noEffect(); }
	
	@Override
	public abstract AbstractCmdListLogModifier clone();
	
}
