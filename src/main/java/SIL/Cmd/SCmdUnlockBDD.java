package SIL.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.Command;
import Cvt.Document;

import SIL.Doc.SLogComponent;

import Util.Bean.CvtBool;

/**
 * Unlocks a component from the model or the record of the component database it was locked to:
 * its parameters become editable again and keep their values.
 */
public class SCmdUnlockBDD extends Command
{
	private final SLogComponent _comp;
	private CmdArray _cmds;

	public SCmdUnlockBDD(Document doc, SLogComponent comp)
	{
		super(doc);
		_comp = comp;
	}

	@Override
	public void firstdo()
	{
		_cmds = new CmdArray(_doc);
		// A component that is not locked has nothing to unlock, so the command has no effect.
		if (_comp == null || !_comp.isBoolProperty("Lock"))
		{
			withoutEffect = true;
			return;
		}
		_cmds.add(new CmdLogChgDataProperty<CvtBool>(_doc, _comp, "Lock", new CvtBool(false)));
		// Only the lock and its file are reset; the parameters keep the values copied from the
		// model.
		_cmds.add(new CmdLogChgDataProperty<String>(_doc, _comp, "LockedFile", ""));
		// Here the sub-commands are added first and run together through the array.
		_cmds.firstdo();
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
