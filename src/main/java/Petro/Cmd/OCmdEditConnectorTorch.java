/*
 * Edits a torch connector's ID, name, auto-name flag, description and single output formula
 * through a modal dialog, as an undoable command. firstdo copies the current values into a shared
 * dialog and, on confirmation, builds a new output formula from the chosen logical's name,
 * compiles it when non-empty and applies all new values. Undo and redo write the stored old or new
 * values back between data-manager change notifications and move formula user registration between
 * the old and new formula lists.
 */
package Petro.Cmd;

import Cvt.Appl;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Petro.Box.OBoxEditConnectorTorch;
import Petro.Doc.Connector.OLogConnectTorch;
import Petro.Doc.Connector.OToolConnectTorch;
import Petro.Util.Compiler.OCompilHelper;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;

public class OCmdEditConnectorTorch extends Command
{
	protected OToolConnectTorch   _graph;
    protected OLogConnectTorch _log;
    protected Collection<FormatLogicals>	_oldFormatLogicals;
	protected Collection<FormatLogicals>	_newFormatLogicals;
	protected long		_oldID, _newID;
	protected String		_oldName, _newName;
	protected boolean		_oldAutoName, _newAutoName;
	protected String		_oldDesc, _newDesc;
	

	protected FormatLogicals _oldOutput, _newOutput;

	public OCmdEditConnectorTorch(Document doc, OToolConnectTorch grph) 
	{
		super(doc);

		_graph = grph;
        _log = (OLogConnectTorch)doc.getMediator().getLogical(grph);
		_oldFormatLogicals	= new ArrayList<FormatLogicals>();
		_newFormatLogicals	= new ArrayList<FormatLogicals>();
    }

	public OCmdEditConnectorTorch(Document doc, OLogConnectTorch log) 
	{
		super(doc);

		_graph = (OToolConnectTorch)(doc.getMediator().getGraph(log));
		_log = log;
		_oldFormatLogicals	= new ArrayList<FormatLogicals>();
		_newFormatLogicals	= new ArrayList<FormatLogicals>();
	}

	/**
	 * Shared by all instances; getDlg recreates it when absent, when the application's refresh
	 * code changed, or when the current modal parent differs from the dialog's parent.
	 */
	protected static OBoxEditConnectorTorch __dlg = null;
	protected static int __codeRefresh = -1;
	protected OBoxEditConnectorTorch getDlg()
	{
		Appl appl = _doc.getAppl();
		Window parentModal = appl.getCurrentModal();
		if (__dlg == null || appl.getCodeRefresh() != __codeRefresh ||
				__dlg.getParentWindow() != parentModal)
		{
			__dlg = OBoxEditConnectorTorch.create(parentModal);
			__codeRefresh = appl.getCodeRefresh();
		}		
		return __dlg;
	}

	/**
	 * Static compile helper reused by every call; fromDlg re-inits it with the manager and this
	 * connector before compiling.
	 */
	private static OCompilHelper _oCompil = null;
	public static OCompilHelper getCompilHelper()
	{
		if (_oCompil == null)
			_oCompil = new OCompilHelper();
		return _oCompil;
	}

	public boolean isUndoable() 
	{
		return true;
	}

	/**
	 * Records old values for undo while filling the dialog, and keeps the old output formula in
	 * the list whose users are removed on redo.
	 */
	protected void toDlg(OBoxEditConnectorTorch dlg)
	{
		_oldID = dlg._ID = _log.getLongProperty("ID");
		_oldAutoName = dlg._autoName = _log.getBoolProperty("AutoName");
		_oldName = dlg._name = (String)_log.getProperty("Name");
		_oldDesc = dlg._desc = (String) _log.getProperty("Desc");
		
		_oldOutput = _log.getFLProperty("TorchOutput");
		dlg._output = _oldOutput.getFirstLogical();
		_oldFormatLogicals.add(_oldOutput);
		dlg.setLogical(_log);
		dlg.setDataManager(_doc.getLogicalManager());
	}
	
	protected void fromDlg(OBoxEditConnectorTorch dlg)
	{
		_newID = dlg._ID;
		_newName = dlg._name;
		_newAutoName = dlg._autoName;
		_newDesc = dlg._desc;
		// With no logical chosen the formula text is empty; otherwise it is that logical's Name,
		// e.g. a logical named "out1" gives text "out1".
		_newOutput = new FormatLogicals((dlg._output == null)?"":dlg._output.getProperty("Name").toString());
		_newFormatLogicals.add(_newOutput);
		
		OCompilHelper oCompil = getCompilHelper();
		oCompil.init(_doc.getLogicalManager(), _log);
		oCompil.setParsingType(2);
		oCompil.setTarget(1);
		
		// Only non-empty formula text reaches the compile helper.
		if (_newOutput != null && _newOutput.getText() != null 
				&& _newOutput.getText().length() > 0)
			oCompil.action(_newOutput);
	}
	
	public void firstdo()
	{
		OBoxEditConnectorTorch dlg = getDlg();
		
        toDlg(dlg);
        if(!dlg.DoModal())
        {
        	// On cancel no property is touched and the command is flagged without effect.
        	withoutEffect = true;
            return ;
        }
        fromDlg(dlg);
		
		myRedo();
	}
	
	private void myRedo()
	{
       	// Listeners are notified before and after the property change; the swap of formula users
       	// follows outside that bracket.
       	DataManager math = _doc.getLogicalManager();
        LogEvent evt = new LogEvent( _log, true);
        math.willBeModified(evt);
		redoProperties();
        math.modified(evt);
		FormatLogicals.delUsers(_oldFormatLogicals);
		FormatLogicals.addUsers(_newFormatLogicals);
		_doc.setModified(true);
		refresh();
	}
	
	
	public void undo()
	{
       	DataManager math = _doc.getLogicalManager();
        LogEvent evt = new LogEvent( _log, true);
        math.willBeModified(evt);
		undoProperties();
        math.modified(evt);
		FormatLogicals.delUsers(_newFormatLogicals);
		FormatLogicals.addUsers(_oldFormatLogicals);
		_doc.setModified(true);
		refresh();
	}
	
	/**
	 * Redo just reapplies the new values; this command keeps no dependent commands to replay.
	 */
	public void redo()
	{
		myRedo();
	}
	
	protected void undoProperties()
	{
		_log.setProperty("ID", new CvtLong(_oldID));
		_log.setProperty("Name", _oldName);
		_log.setProperty("AutoName", new CvtBool(_oldAutoName));
		_log.setProperty("Desc", _oldDesc);
		_log.setProperty("TorchOutput", _oldOutput);
	}
	
	protected void redoProperties()
	{
		_log.setProperty("ID", new CvtLong(_newID));
		_log.setProperty("Name", _newName);
		_log.setProperty("AutoName", new CvtBool(_newAutoName));
		_log.setProperty("Desc", _newDesc);
		_log.setProperty("TorchOutput", _newOutput);
	}
}
