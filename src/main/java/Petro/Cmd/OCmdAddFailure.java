/*
 * Lets the user enter additional failures in a dialog and appends copies of them to every selected
 * logical, as one undoable command. firstdo sets withoutEffect and stops if any selected logical's
 * data type is not 80, if the dialog is cancelled, or if no failure was entered. For each logical
 * it may first turn on withAdditionalFailures, then replaces the AdditionalFailures collection
 * through the compiling modifier command. Every sub-command runs at once and is kept in a shared
 * CmdArray, which undo and redo replay as a whole.
 */
package Petro.Cmd;

import Cvt.Appl;
import Cvt.Box.BoxDialogEXPanel;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Cmd.AbstractContextualCommand;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifierVirtualCollections;
import Cvt.Document;
import Cvt.Logical.Logical;

import Petro.Box.OPanelEditAdditionalFailures;
import Petro.Doc.LogProp.AdditionalFailure;

import Util.Bean.CvtBool;
import Util.Bean.CvtList;
import Util.Exception.DialogException;
import Util.Swing.GBC;

import java.util.ArrayList;
import java.util.List;

/** 
 * addition failures 
 * 
 */ 
public class OCmdAddFailure extends AbstractContextualCommand
{
	/**
	 * Sub-commands are kept in the order they ran. The same array is handed to the editor panel
	 * through init, and the panel's cancel undoes it.
	 */
	private CmdArray _cmds; 

	public OCmdAddFailure(Document doc) 
	{
		super(doc);
		_cmds = new CmdArray(_doc); 
	} 
	@Override
	public void firstdo()
	{
		List<Logical> logs = getSelectedLogs(); 
		for( Logical log : logs )
		{
			// A single logical of another type stops the command before the dialog opens, so
			// nothing is changed.
			if( log.getDataType() != 80 )
			{
				withoutEffect = true;
				return; 
			}
		} 
		FailureEditorPanel panel = new FailureEditorPanel(); 
		DefaultBoxDialogEx box = new DefaultBoxDialogEx(Appl.getAppl().getCurrentModal(), panel); 
		if (box.DoModal() == false) 
		{
			withoutEffect = true;
			return;  			
		} 
		List<AdditionalFailure> lst = panel._lst; 
		if (lst == null || lst.isEmpty()) 
		{
			withoutEffect = true;
			return;   
		}
		for( Logical log : logs )
		{
			// The flag command is recorded only when the flag is still false, so no empty change
			// is stored.
			if (!log.getBoolProperty("withAdditionalFailures"))
			{
				CmdLogChgDataProperty cmd = new CmdLogChgDataProperty(_doc, log, "withAdditionalFailures", new CvtBool(true));
				cmd.firstdo(); 
				_cmds.add(cmd); 
			}
			
			List<AdditionalFailure> oldFailures = (List<AdditionalFailure>) log.getProperty("AdditionalFailures"); 
			// The new list starts from the current failures and appends a clone of each entered
			// failure, so each logical receives its own copies.
			List<AdditionalFailure> newFailures = new CvtList<AdditionalFailure>(oldFailures); 
			for( AdditionalFailure af : lst )
			{
				AdditionalFailure clo = af.clone();  
				newFailures.add(clo); 
			}
			
			// met a jour l'ensemble 
			CmdLogModifierVirtualCollections cmd = new CmdLogModifierVirtualCollectionsOParamCompiler(_doc, log, "AdditionalFailures", newFailures); 
			cmd.firstdo(); 
			_cmds.add(cmd); 
		}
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


	/**
	 * doCreate builds the editor and copyToCtrl starts it with an empty list. copyFromCtrl stores
	 * the entered list in _lst, which firstdo reads once DoModal returns true.
	 */
	class FailureEditorPanel extends BoxDialogEXPanel
	{
		private OPanelEditAdditionalFailures _failuresCtrl; 
		protected List<AdditionalFailure> _lst ; 
		
		@Override
		public void doCreate()
		{	   
			_failuresCtrl = new OPanelEditAdditionalFailures(); 
			_failuresCtrl.doCreate(); 
			_failuresCtrl.setWithSimops(true); 
			_failuresCtrl.setWithTeething(true); 
			
			_failuresCtrl._conditionsPanel.setVisible(false); 
			add(_failuresCtrl, new GBC(0, 0).setFill(GBC.BOTH).setWeight(100.0, 100.0)); 
		}

	

		@Override
		public void copyToCtrl()
		{
			_failuresCtrl.init(OCmdAddFailure.this._doc.getLogicalManager(), null, OCmdAddFailure.this._cmds); 
			_failuresCtrl.setList(new ArrayList<AdditionalFailure>()); 
		}


		@Override
		public void copyFromCtrl() throws DialogException
		{
			_lst = _failuresCtrl.getNewList(); 
		}


		@Override
		public void onCancel() 
		{
			// Cancelling happens before firstdo adds its own commands, so only commands already in
			// _cmds at that point are undone.
			OCmdAddFailure.this._cmds.undo(); 
		}  
		
 
	} 
}
