/*
 * Edits the Name, ID, AutoName and Init properties of a place's logical object as an undoable
 * command. The constructor resolves that logical object through the document's mediator. firstdo
 * loads the current values into a shared dialog and keeps them as the old state, then on
 * acceptance keeps the dialog's values as the new state and applies them through redo. undo and
 * redo each write one of the two states between willBeModified and modified calls on the net
 * manager with one event, then mark the document modified and refresh.
 */
package Petri;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.Event.LogEvent;

import Petri.Doc.PLogPlace;
import Petri.Doc.PNetManager;
import Petri.Doc.PToolPlace;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Bean.CvtNumber;

public class PCmdPropertyPlace extends Command {

	protected PToolPlace _place;
	protected PLogPlace _log;
	protected String _oldName, _newName;
	protected boolean _oldAutoName,_newAutoName;
	protected long _oldID, _newID;
	protected long _oldJets,_newJets;


	public PCmdPropertyPlace(Document doc, PToolPlace place) {
		super(doc);
		_place = place;
		_log = (PLogPlace)doc.getMediator().getLogical(place);
	}


	/**
	 * One dialog is shared by every instance; getDlg rebuilds it when none exists yet or when the
	 * application's refresh code differs from the one recorded at its creation.
	 */
	protected static PBoxPropPlace _dlg = null;
	protected static int _codeRefresh = -1;

	protected PBoxPropPlace getDlg() {
		if ((_dlg == null) || (_doc.getAppl().getCodeRefresh() != _codeRefresh)) {
			_dlg = new PBoxPropPlace(_doc.getAppl().getFrame());
			_codeRefresh = _doc.getAppl().getCodeRefresh();
		}
		return _dlg;
	}

	@Override
	public boolean isUndoable() {
		return true;
	}

	@Override
	public void firstdo() {
		PBoxPropPlace dlg = getDlg();
		dlg.setLogical(_log);
		dlg.setDataManager(_doc.getLogicalManager());
		_oldName =  dlg._name = (String) _log.getProperty("Name");
		// ID is read as a CvtNumber and narrowed with Int() before being widened to long; undo and
		// redo write it back as a CvtLong.
		_oldID = dlg._ID = ((CvtNumber) _log.getProperty("ID")).Int();
		_oldJets = dlg.jets= _log.getLongProperty("Init");
		_oldAutoName=dlg._autoName=_log.getBoolProperty("AutoName");
		// On cancel the command is flagged withoutEffect and the new-state fields stay unset, so
		// redo is not called.
		if (dlg.DoModal() == false) {
			withoutEffect = true;
			return;
		}
		_newName = dlg._name;
		_newID =  dlg._ID;
		_newJets = dlg.jets;
		_newAutoName=dlg._autoName;
		redo();
	}

	@Override
	public void undo() {
		PNetManager mng = (PNetManager) _doc.getLogicalManager();
		LogEvent evt = new LogEvent(_log, true);
		mng.willBeModified(evt);
		_log.setProperty("Name", _oldName);
		_log.setProperty("ID",new CvtLong(_oldID));
		_log.setProperty("AutoName",new CvtBool(_oldAutoName));
		_log.setProperty("Init",new CvtLong(_oldJets));
		 
		mng.modified(evt);
		_doc.setModified(true);
		refresh();
	}

	@Override
	public void redo() {
		PNetManager mng = (PNetManager) _doc.getLogicalManager();
		LogEvent evt = new LogEvent(_log, true);
		mng.willBeModified(evt);
		_log.setProperty("Name", _newName);
		_log.setProperty("ID", new CvtLong(_newID));
		_log.setProperty("AutoName", new CvtBool(_newAutoName)); 
		_log.setProperty("Init", new CvtLong(_newJets));
		mng.modified(evt);
		_doc.setModified(true);
		refresh();
	}


}
