/*
 * Edits one component through a modal dialog and records every change as undoable sub-commands in
 * one command array. In simple SIL use mode, a component not yet locked to the model is first
 * locked by a nested command. If the dialog is then cancelled, that lock is undone again. Editor
 * panels are built once per component class and kept in a static cache that all instances share.
 * When the application's refresh code changes, every cached panel refreshes its UI before the next
 * lookup. Undo and redo replay the whole array.
 */
package SIL.Cmd;

import Cvt.Appl;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;

import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentPrimActuator;
import SIL.Doc.SLogComponentSecActuator;
import SIL.Doc.SLogComponentSensor;
import SIL.Doc.SLogComponentSolver;
import SIL.Ihm.SComp.Box.SBoxEditActuatorPrim;
import SIL.Ihm.SComp.Box.SBoxEditActuatorSec;
import SIL.Ihm.SComp.Box.SBoxEditComponent;
import SIL.Ihm.SComp.Box.SBoxEditSensor;
import SIL.Ihm.SComp.Box.SBoxEditSolver;
import SIL.UseModeSilSimple;

import java.util.HashMap;
import java.util.Map;

public class SCmdEditComponent
	extends Command
{
	private SLogComponent _log;
	private CmdArray _cmds;
	public SCmdEditComponent(Document doc, SLogComponent comp)
	{
		super(doc);
		_log = comp;
	}
	
	/**
	 * Keyed by the component's concrete class, so two components of the same class share one panel
	 * object.
	 */
	private static Map<Class, SBoxEditComponent>	__dlgs = new HashMap<Class, SBoxEditComponent>();
	private static int															_codeRefresh = -1;
	private SBoxEditComponent getPanel(SLogComponent comp)
	{
		// Compared with the static last-seen code, so refreshUI runs once per refresh-code change
		// for all cached panels, not once per command.
		if (_doc.getAppl().getCodeRefresh() != _codeRefresh)
		{
			for (SBoxEditComponent comps : __dlgs.values())
				comps.refreshUI();
			_codeRefresh = _doc.getAppl().getCodeRefresh();
		}

		SBoxEditComponent		dlg = __dlgs.get(comp.getClass());
		if (dlg == null)
		{
			if (comp.getClass().isAssignableFrom(SLogComponentSensor.class))
				dlg = new SBoxEditSensor();
			else
			if (comp.getClass().isAssignableFrom(SLogComponentSolver.class))
				dlg = new SBoxEditSolver();
			else
			if (comp.getClass().isAssignableFrom(SLogComponentPrimActuator.class))
				dlg = new SBoxEditActuatorPrim();
			else
			if (comp.getClass().isAssignableFrom(SLogComponentSecActuator.class))
				dlg = new SBoxEditActuatorSec();
		
			// doCreate runs only on the first use of a class; later lookups return the cached
			// panel that is already built.
			dlg.doCreate();

			__dlgs.put(comp.getClass(), dlg);
		}
		
		return dlg;
	}	
	
	@Override
	public void firstdo()
	{
		_cmds = new CmdArray(_doc);
		
		// lock the component to the model if needed
		if (UseModeSilSimple.isCurrent(_doc) && !_log.isLockedToBdd())
		{
			SCmdSifUseBDD	lockToModel = new SCmdSifUseBDD(getDoc(), _log);
			lockToModel.setLockToFile(true);
			lockToModel.setParentComponent(Appl.getAppl().getCurrentModal());
			lockToModel.firstdo();
			// When locking has no effect, the edit stops here and the dialog is never opened.
			if (lockToModel.noEffect())
			{
				withoutEffect = true;
				return;
			}
			_cmds.add(lockToModel);
		}
		
		// create editor panel
		SBoxEditComponent panel = getPanel(_log);
		// A fresh array per edit, so the changes the panel records belong only to this command.
		panel._cmds = new CmdArray(_doc);
		
		// intialise les data à afficher
		panel._log = _log;
		panel._mng = _doc.getLogicalManager();

		// edite dans une nouvelle boite et retourne le resultat
		DefaultBoxDialogEx box = new DefaultBoxDialogEx(Appl.getAppl().getCurrentModal(),panel);  
		// The cached panel was already built by doCreate, so the dialog must not construct it
		// again.
		box.setPanelAlreadyConstructed(true);
		// On cancel the command is marked without effect; any lock command already run is undone
		// here first.
		if (!box.DoModal()) 
		{ 
			_cmds.undo();
			withoutEffect = true; 
			return; 
		}
		
		// recupere les command de modif dans le panel
		_cmds.addAll(panel._cmds);
	}
	@Override
	public void undo() 
	{ 
		_cmds.undo(); 
	}
	@Override
	public void redo() 
	{ _cmds.redo(); }

	
	public boolean isUndoable()	{ return true; }
}
