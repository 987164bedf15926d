/*
 * Copies model property values onto one logical component from another that the user picks in a
 * modal dialog. firstdo shows the dialog, and on confirmation with a selection it builds a copy
 * command over the target's own model property list, runs it once and keeps it in a command array
 * that undo and redo replay. Cancelling or selecting nothing marks the command as without effect.
 */
package SIL.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogCopyFromLog;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.Logical;

import SIL.Doc.SLogComponent;
import SIL.Ihm.TBoxCopyFrom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SCmdCopyFrom  extends Command
{
	private SLogComponent _log				= null;
	private SLogComponent _selComp;
	private CmdArray _cmds;

	public SCmdCopyFrom(Document doc,SLogComponent log)
	{
		super(doc);
		_log = log;
		_cmds = new CmdArray(doc);
	}
	
	protected TBoxCopyFrom _dlg = null;
	/**
	 * Static, so the stored refresh code is shared by every instance; when the application's
	 * refresh code differs from it, getDlg builds a fresh dialog instead of reusing the cached
	 * one.
	 */
	protected static int _codeRefresh = -1;
	    
    protected TBoxCopyFrom getDlg()
    {
        if (_dlg == null || (_doc.getAppl().getCodeRefresh() != _codeRefresh))
        {
        	_dlg = new TBoxCopyFrom(_doc.getAppl().getFrame());
            _codeRefresh = _doc.getAppl().getCodeRefresh();
        }
        return _dlg;
    }
    @Override
	public void firstdo()
	{
		TBoxCopyFrom dlg = getDlg();
		dlg.init(_doc.getLogicalManager(),_log);
        if (!dlg.DoModal()) 
        {
            withoutEffect = true;
            return;
        }
        _selComp = dlg.selComp;
		if (_selComp == null)
		{
            withoutEffect = true;
            return;
		}
		// Read once here, so the anonymous copy command copies exactly the target's model
		// properties whatever the reference declares; the empty not-modifiable set lets every one
		// of them be overwritten.
		final String [] propsOfLogical = _log.getPropertiesForModel();
		CmdLogCopyFromLog cmd = new CmdLogCopyFromLog(_doc)
		{
 			@Override
			protected Set<String> getPropertiesKeys(Logical toBeModified, Logical ref)
			{
				Set<String> props = new HashSet<String>();
				props.addAll(Arrays.asList(propsOfLogical));
				return props;
			}
 			@Override
 			public Set<String> getNotModifiablePropertiesKeys(Logical toBeModified,Logical inModelLog)
 			{
 				return new TreeSet<String>();
 			}
		};
		cmd.setReferenceLog(_selComp);
		List<Logical> toBeModified = new ArrayList<Logical>();
		toBeModified.add(_log);
		cmd.setToBeModifiedLog(toBeModified);
		cmd.setSwitchMap(new HashMap<>());
		cmd.firstdo();
		_cmds.add(cmd);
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
