/*
 * Edits a separator connector's ID, name, auto-name flag, description and coefficient table
 * through a modal dialog, as an undoable command. firstdo rejects a missing or unlinked connector,
 * loads current values into the dialog, reads the edits back and compiles the per-flow formulas
 * before applying them. Old and new values sit in paired fields that redoProperties and
 * undoProperties write back wholesale. Commands raised from inside the dialog are gathered in
 * _otherCmds and undone or redone with this one.
 */
package Petro.Cmd;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.AssocValue;
import Cvt.Logical.AssocValues;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.RecupFL;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Petro.Box.OBoxEditConnectorSep;
import Petro.Doc.Connector.OLogConnectSep;
import Petro.Doc.Connector.OToolConnectSep;
import Petro.Doc.OComponent;
import Petro.Util.Compiler.OCompilHelper;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Swing.CvtOptionPane;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;

public class OCmdEditConnectorSep extends Command
{
	private ToolGraph   _graph;
    private OLogConnectSep _log;
	private long		_oldID, _newID;
	private String		_oldName, _newName;
	private boolean		_oldAutoName, _newAutoName;
	private String		_oldDesc, _newDesc;
	
	/**
	 * Coefficient tables: entries keyed by component, each holding a nested table keyed by flow.
	 */
	private AssocValues _oldCoeffs, _newCoeffs;

	private Collection<FormatLogicals>	_oldFormatLogicals;
	private Collection<FormatLogicals>	_newFormatLogicals;
	/**
	 * Handed to the dialog so commands it runs are rolled back or replayed together with this one.
	 */
	private CmdArray		 _otherCmds;

	public OCmdEditConnectorSep(Document doc, OToolConnectSep grph) 
	{
		super(doc);

		_graph = grph;
        _log = (OLogConnectSep)doc.getMediator().getLogical(grph);
    }

	public OCmdEditConnectorSep(Document doc, OComponent log) 
	{
		super(doc);

		_graph = doc.getMediator().getGraph((Logical)log);
		_log = (OLogConnectSep)log;
	}

	/**
	 * Dialog shared by all instances of this command, rebuilt only when the application reports a
	 * refresh is needed for the stored code.
	 */
	private static OBoxEditConnectorSep __dlg = null;
	private static int __codeRefresh = -1;
	private OBoxEditConnectorSep getDlg()
	{
		Appl appl = _doc.getAppl();
		if (appl.needRefresh(__dlg, __codeRefresh))
		{
			Window parentModal = appl.getCurrentModal();
			__dlg = new OBoxEditConnectorSep(parentModal);
			__codeRefresh = appl.getCodeRefresh();
		}		
		return __dlg;
	}

	public boolean isUndoable() 
	{
		return true;
	}

	/**
	 * Each assignment both records the old value for undo and seeds the dialog field, so this must
	 * run before DoModal.
	 */
	private void toDlg(OBoxEditConnectorSep dlg)
	{
		_oldID = dlg._ID = _log.getLongProperty("ID");
		_oldAutoName = dlg._autoName = _log.getBoolProperty("AutoName");
		_oldName = dlg._name = (String)_log.getProperty("Name");
		_oldDesc = dlg._desc = (String) _log.getProperty("Desc");
		
		_oldCoeffs = (AssocValues)_log.getProperty("CoeffRep");
		// The builder is made over the old formula list and handed to compilFormat on the old
		// coefficient table.
		RecupFL recup = new RecupFL(_oldFormatLogicals);
		
		_oldCoeffs.compilFormat(recup);
		dlg._coeffsByComps = _oldCoeffs;
		dlg._otherCmds = _otherCmds;

		dlg.setLogical(_log);
		dlg.setDataManager(_doc.getLogicalManager());
	}
	
 	private static OCompilHelper _oCompil = null;
	private static OCompilHelper getCompilHelper()
	{
		if (_oCompil == null)
			_oCompil = new OCompilHelper();
		return _oCompil;
	}

	
	/**
	 * Needs firstdo to have created _newFormatLogicals. Per component it takes the attribute
	 * formula; per flow, the attribute and the value formula, and only the value is compiled.
	 * Every formula is parented to this connector and collected for user registration.
	 */
	private void fromDlg(OBoxEditConnectorSep dlg)
	{
		_newID = dlg._ID;
		_newName = dlg._name;
		_newAutoName = dlg._autoName;
		_newDesc = dlg._desc;
		
		_newCoeffs = dlg._coeffsByComps;
		
		OCompilHelper oCompil = getCompilHelper();
		oCompil.init(_doc.getLogicalManager(), _log);
		oCompil.setParsingType(1);
		oCompil.setTarget(2);
		
		FormatLogicals fl ;
		for (AssocValue valForComp : _newCoeffs.getAttValues())
		{
			fl = (FormatLogicals) valForComp.getProperty("attribut");
			fl.setParent(_log);
			_newFormatLogicals.add(fl);
			
			AssocValues assocByFlows = (AssocValues) valForComp.getValue();
           	for (AssocValue valForFlow : assocByFlows.getAttValues())
			{
				fl = (FormatLogicals) valForFlow.getProperty("attribut");
				fl.setParent(_log);
				_newFormatLogicals.add(fl);
				
				fl = (FormatLogicals) valForFlow.getValue();
				oCompil.action(fl);
				fl.setParent(_log);
				_newFormatLogicals.add(fl);
			}
		}
	}
	
	public void firstdo()
	{
		_oldFormatLogicals	= new ArrayList<FormatLogicals>();
		_newFormatLogicals	= new ArrayList<FormatLogicals>();

		_otherCmds = new CmdArray(_doc);

		// A connector with zero next links cannot be edited: an error is shown and the command is
		// flagged without effect.
		if ((_log == null) || (_log.getCountNext() == 0))
		{
			CvtOptionPane.showMessageDialog(getView(), ResCvt.getString("DLG_ERROR_CONNECTOR_NOT_LINKED"));
			withoutEffect = true;
			return;
			
		}
		
		OBoxEditConnectorSep dlg = getDlg();
        toDlg(dlg);
        if(!dlg.DoModal())
        {
        	// Cancelling reverts anything the dialog already pushed into _otherCmds.
        	_otherCmds.undo();
        	withoutEffect = true;
            return ;
        }
        fromDlg(dlg);
		myRedo();
	}

	private void myRedo()
	{
       	// Properties change between willBeModified and modified so listeners see one bracketed
       	// change; old formulas lose their users before new ones gain theirs.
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

	    // Dependent commands are undone after this connector's own properties are restored, the
	    // reverse of redo.
	    _otherCmds.undo();

		_doc.setModified(true);
		refresh();
	}
	
	public void redo()
	{
	    // Dialog-side commands are replayed before this command's properties are reapplied.
	    _otherCmds.redo();

		myRedo();
	}
	
	protected void undoProperties()
	{
		_log.setProperty("ID", new CvtLong(_oldID));
		_log.setProperty("Name", _oldName);
		_log.setProperty("AutoName", new CvtBool(_oldAutoName));
		_log.setProperty("Desc", _oldDesc);
		_log.setProperty("CoeffRep", _oldCoeffs);
	}
	
	protected void redoProperties()
	{
		_log.setProperty("ID", new CvtLong(_newID));
		_log.setProperty("Name", _newName);
		_log.setProperty("AutoName", new CvtBool(_newAutoName));
		_log.setProperty("Desc", _newDesc);
		_log.setProperty("CoeffRep", _newCoeffs);
	}
}
