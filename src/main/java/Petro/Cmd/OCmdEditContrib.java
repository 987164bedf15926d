/*
 * Creates or edits a contribution logical with ID, name, auto-name flag, output formula and flow
 * formula, as an undoable command. In create mode firstdo builds a fresh logical with the next ID
 * and a default name before showing the dialog, and after confirmation adds it to the data manager
 * through a CmdLogDataAdd kept in _cmds. Both modes then compile the new formulas and apply them,
 * announcing the change with a multi-property event that lists each property's old and new value.
 * Undo restores old values then undoes _cmds; redo replays _cmds first.
 */
package Petro.Cmd;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEventMultiProp;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petro.Box.Contrib.OBoxEditContrib;
import Petro.Doc.OLogContrib;
import Petro.Util.Compiler.OCompilHelper;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OCmdEditContrib extends Command
{
    /**
     * Holds the add command in create mode; stays empty when editing an existing logical.
     */
    private final CmdArray _cmds;
	protected Collection<FormatLogicals> _oldFormatLogicals;
	protected Collection<FormatLogicals> _newFormatLogicals;
	private   Logical _log;
	/**
	 * True only for the document-only constructor, which leaves _log null until firstdo builds it.
	 */
	private   final boolean _create;
	private   long       _oldID, _newID;
	private   String     _oldName, _newName;
	private   boolean    _oldAutoName, _newAutoName;

	private FormatLogicals  _oldOutput,  _newOutput;
	private FormatLogicals  _oldFlow,    _newFlow;

	public OCmdEditContrib(Document doc) 
	{
		super(doc);
		_cmds    = new CmdArray(doc);
		_create = true;
		_oldFormatLogicals = new ArrayList<FormatLogicals>();
		_newFormatLogicals = new ArrayList<FormatLogicals>();
	}

	public OCmdEditContrib(Document doc, OLogContrib log) 
	{
		super(doc);
		_cmds = new CmdArray(doc);
		_log = log;
		_create = false;
		_oldFormatLogicals	= new ArrayList<FormatLogicals>();
		_newFormatLogicals	= new ArrayList<FormatLogicals>();
	}

	/**
	 * Returns the logical built in create mode, or the edited one; null before firstdo in create
	 * mode.
	 */
	public OLogContrib getCreatedLog()
	{
		return (OLogContrib)_log;
	}

	protected static OBoxEditContrib __dlg = null;
	protected static int __codeRefresh = -1;
	protected OBoxEditContrib getDlg()
	{
		Appl appl = _doc.getAppl();
		Window parentModal = appl.getCurrentModal();
		if (__dlg == null || appl.getCodeRefresh() != __codeRefresh ||
				__dlg.getParentWindow() != parentModal)
		{
			__dlg = OBoxEditContrib.create(parentModal);
			__codeRefresh = appl.getCodeRefresh();
		}		
		return __dlg;
	}
	
	public void firstdo() 
	{
		DataManager mng = _doc.getLogicalManager();
		if (_create) 
		{
			// One above the manager's last ID for that kind, e.g. last ID 4 gives 5 and the name
			// "contrib5".
			long id = mng.getLastID(93) + 1;
			String name = "contrib" + id;
			_log = new OLogContrib();
			CvtLong ID = (CvtLong)_log.getProperty("ID");
			ID.setValue(id);
			
			_log.setProperty("Name", name);
			// AutoName is true only when the logical's export ID already equals the generated
			// name.
			if (!_log.getExportID().equals(name)) {
				_log.setProperty("AutoName", new CvtBool(false));
			} else {
				_log.setProperty("AutoName", new CvtBool(true));
			}			
		}
		
		OBoxEditContrib dlg = getDlg();
		
        toDlg(dlg);
        if(!dlg.DoModal()) { 
			withoutEffect = true;
            return ;
        }
        fromDlg(dlg);

        // The logical is added only after the dialog is confirmed, so cancelling in create mode
        // leaves the manager untouched.
        if (_create) 
		{
			CmdLogDataAdd cmd = new CmdLogDataAdd(_doc, mng, _log); 
			cmd.firstdo();
			_cmds.add(cmd);
		}
		
		compile();
		
		myRedo();
	}

	/**
	 * Records old values for undo while filling the dialog; both old formulas go to the list whose
	 * users are removed on redo.
	 */
	protected void toDlg(OBoxEditContrib dlg)
	{
		_oldID = dlg._ID = _log.getLongProperty("ID");
		_oldAutoName = dlg._autoName = _log.getBoolProperty("AutoName");
		_oldName = dlg._name = (String)_log.getProperty("Name");

		_oldOutput   = _log.getFLProperty("Output");
		dlg._output  = _oldOutput.getFirstLogical();
		_oldFlow    = _log.getFLProperty("Flow");
		dlg._flow   = _oldFlow.getFirstLogical();

		_oldFormatLogicals.add(_oldOutput);
		_oldFormatLogicals.add(_oldFlow);

		dlg.setDataManager(_doc.getLogicalManager());
		dlg.setLogical(_log);
	}
	
	protected void fromDlg(OBoxEditContrib dlg)
	{
		_newID   = dlg._ID;		
		_newName = dlg._name;
		_newAutoName = dlg._autoName;

		// Each formula's text is the chosen logical's Name, or empty when none is chosen.
		_newOutput	= new FormatLogicals((dlg._output == null)?"":dlg._output.getProperty("Name").toString());
		_newFlow	= new FormatLogicals((dlg._flow == null)?"":dlg._flow.getProperty("Name").toString());
	}
	
	private static OCompilHelper _oCompil = null;
	public static OCompilHelper getCompilHelper()
	{
		if (_oCompil == null)
			_oCompil = new OCompilHelper();
		return _oCompil;
	}

	/**
	 * Output and flow formulas are compiled with different parsing types, and empty ones are
	 * skipped; both still join _newFormatLogicals whether compiled or not.
	 */
	private void compile()
	{
		List<FormatLogicals> lstFlows = new ArrayList<FormatLogicals>();
		List<FormatLogicals> lstComponents = new ArrayList<FormatLogicals>();
		
		lstFlows.add(_newFlow);
		lstComponents.add(_newOutput);
		
		OCompilHelper oCompil = getCompilHelper();
		oCompil.init(_doc.getLogicalManager(), _log);
		oCompil.setParsingType(2);
		oCompil.setTarget(1);
		
		for (FormatLogicals fl : lstComponents)
			if (fl != null && fl.getText() != null && fl.getText().length() > 0)
				oCompil.action(fl);
		
		oCompil.setParsingType(4);
		oCompil.setTarget(1);
		
		for (FormatLogicals fl : lstFlows)
			if (fl != null && fl.getText() != null && fl.getText().length() > 0)
				oCompil.action(fl);
		
		_newFormatLogicals.addAll(lstFlows);
		_newFormatLogicals.addAll(lstComponents);
	}

	/**
	 * Parallel to getOldValues and getNewValues: value i belongs to property i, so the three
	 * orders must match.
	 */
	private String[] getProperties() 
	{     
		String[] res ={"ID","Name","AutoName","Output","Flow"};
		return res;
	}

	private Object[] getOldValues() 
	{
		Object[] old={
			_oldID,_oldName,_oldAutoName, _oldOutput, _oldFlow
		};
		return old;
	}

	private Object[] getNewValues() 
	{
		Object[] old={
			_newID,_newName,_newAutoName, _newOutput, _newFlow
		};
		return old;
	}

	private void myRedo()
	{
       	DataManager math = _doc.getLogicalManager();
        // Unlike the connector commands, the formula user swap happens inside the
        // willBeModified/modified bracket.
        LogEventMultiProp evt = new LogEventMultiProp( _log, getProperties(), getOldValues(), getNewValues());
        math.willBeModified(evt);
		redoProperties();
		FormatLogicals.delUsers(_oldFormatLogicals);
		FormatLogicals.addUsers(_newFormatLogicals);
        math.modified(evt);
		_doc.setModified(true);
		refresh();
	}

	public void undo()
	{
       	DataManager math = _doc.getLogicalManager();
        LogEventMultiProp evt = new LogEventMultiProp( _log, getProperties(), getOldValues(), getNewValues());
        math.willBeModified(evt);
		undoProperties();
		FormatLogicals.delUsers(_newFormatLogicals);
		FormatLogicals.addUsers(_oldFormatLogicals);
        math.modified(evt);
		// The add command is undone last, after properties and formula users were restored on the
		// logical.
		_cmds.undo();
		_doc.setModified(true);
		refresh();
    }

	public void redo()
    {
	    // Replaying the add first puts the logical back in the manager before its properties are
	    // reapplied.
	    _cmds.redo();
		myRedo();

		_doc.setModified(true);
		refresh();
    }

	public boolean isUndoable() { return true; }

	protected void undoProperties()
	{
		_log.setProperty("ID", new CvtLong(_oldID));
		_log.setProperty("Name", _oldName);
		_log.setProperty("AutoName", new CvtBool(_oldAutoName));
		_log.setProperty("Output", _oldOutput);
		_log.setProperty("Flow", _oldFlow);
	}
	
	protected void redoProperties()
	{
		_log.setProperty("ID", new CvtLong(_newID));
		_log.setProperty("Name", _newName);
		_log.setProperty("AutoName", new CvtBool(_newAutoName));
		_log.setProperty("Output", _newOutput);
		_log.setProperty("Flow", _newFlow);
	}
}
