/*
 * Opens a modal editor for one SIF. A register writes the panel's changes straight into this
 * command's array. Cancelling undoes whatever was already applied, and undo and redo replay that
 * array.
 */
package SIL.Cmd;

import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.Logical;

import SIL.Doc.SSIF;
import SIL.Ihm.SIFPanel;
import SIL.Ihm.UI.CmdRegister;
import SIL.Ihm.UI.CmdRegisterForBox;

public class SCmdEditSIF extends Command
{
	private final CmdArray _cmds;
	private final Logical _ssif;
	public SCmdEditSIF(Document doc,SSIF sif)
	{
		super(doc);
		_cmds = new CmdArray(getDoc());
		_ssif = sif;
	}
	@Override
	public void firstdo() 
	{

			SIFPanel panel = new SIFPanel();
			CmdRegister reg = new CmdRegisterForBox(_cmds);
			panel.setCmdRegister(reg);
			panel.setLogicalManager(getDoc().getLogicalManager());
			panel.setLogical(_ssif);
			panel.setSaveOnFocusLoss(false);
			DefaultBoxDialogEx box = new DefaultBoxDialogEx(getDoc().getAppl().getFrame(),panel);  
			if (!box.DoModal())	
			{
				// The register already ran the panel's changes, so cancelling must roll them back
				// rather than just drop them.
				_cmds.undo();
				withoutEffect = true;
			}
	}

	public void undo() 
	{
		_cmds.undo();
	}
	public void redo() 
	{
		_cmds.redo();
	}
	
	public boolean isUndoable()
	{
		return true;
	}
}
