/*
 * Lets the user edit a generic block through a modal dialog, as an undoable command. The block's
 * ID, name, auto-name flag, description, petri file path and model property map are copied into
 * the dialog, and the edited values are read back. firstdo runs getDlg, toDlg, DoModal, fromDlg
 * and then myRedo in that order, and toDlg is what fills the old snapshot that undo needs. Each
 * apply or restore writes the properties between willBeModified and modified on the data manager.
 * It then moves FormatLogicals users from one property map's definitions to the other's. Commands
 * the dialog records in _otherCmds are undone before this block's changes and redone after them.
 */
package Petro.Cmd;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Petro.Box.OBoxEditBlocGeneric;
import Petro.Doc.OLogBloc;
import Petro.Doc.OToolBloc;
import Petro.Util.GenericPropDefine;
import Petro.Util.OLogBlocGenericUtils;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.awt.Window;
import java.util.Map;

/**
 * Comande generique d'edition des blocs
 * ces blocs ont un LogicalBloc
 * ils ont un fichier petri associe
 * ils ont une liste de logicals defines par des [code]+[variables]
 * et dont le nom correpond a un generiques
 */
public class OCmdEditBlocGeneric extends Command {
	// doc
	protected OToolBloc _graph;
	/**
	 * Logical side of _graph, resolved through the document's mediator. Every property read and
	 * write of this command goes through it.
	 */
	protected OLogBloc _log;

	/**
	 * Keyed by petro property name: the old map is taken in toDlg and the new one comes from
	 * fromDlg. Both are iterated by myRedo, undo and the property methods, so both must be set
	 * before any of them runs.
	 */
	protected Map<String,GenericPropDefine> _oldFormatLogicals, _newFormatLogicals;
	/**
	 * Nested commands handed to the dialog through setOtherCommands, so that edits it makes
	 * elsewhere are undone and redone with this command.
	 */
	protected CmdArray _otherCmds;

	/**
	 * Each old/new pair is filled in toDlg and fromDlg; redoProperties writes the new halves and
	 * undoProperties writes the old halves.
	 */
	protected long _oldID, _newID;
	protected String _oldName, _newName;
	protected boolean _oldAutoName, _newAutoName;
	protected String _oldDesc, _newDesc;

	protected String _oldPath, _newPath;


	/**
	 * The cast to OLogBloc throws ClassCastException if the mediator maps this graph to another
	 * logical type; the second constructor does the reverse lookup.
	 */
	public OCmdEditBlocGeneric(Document doc, OToolBloc graph) {
		super(doc);
		_graph = graph;
		_log = (OLogBloc)doc.getMediator().getLogical(graph);
		_otherCmds = new CmdArray(doc);
	}
	public OCmdEditBlocGeneric(Document doc, OLogBloc log) {
		super(doc);
		_graph = (OToolBloc)doc.getMediator().getGraph(log);
		_log = log;
		_otherCmds = new CmdArray(doc);
	}

	/**
	 * One dialog shared by every instance of this command, together with the refresh code it was
	 * built under.
	 */
	protected static OBoxEditBlocGeneric __dlg = null;
	protected static int __codeRefresh = -1;
	/**
	 * Builds a new dialog when none exists, when the application's refresh code has changed, or
	 * when the current modal window is not the dialog's parent. Otherwise the same instance is
	 * reused, so toDlg must reset every field it shows.
	 */
	protected OBoxEditBlocGeneric getDlg()
	{
		Appl appl = _doc.getAppl();
		Window parent = appl.getCurrentModal();
		if(__dlg==null || appl.getCodeRefresh()!=__codeRefresh
			|| __dlg.getParentWindow()!=parent)
		{
			__dlg = OBoxEditBlocGeneric.create(parent);
			__codeRefresh = appl.getCodeRefresh();
		}
		return __dlg;
	}

	@Override
	public boolean isUndoable() { return true; }

	/**
	 * Each chained assignment reads a property once and stores it both in the dialog and in the
	 * old snapshot.
	 */
	protected void toDlg(OBoxEditBlocGeneric dlg)
	{
		_oldID = dlg._ID = _log.getLongProperty("ID");
		_oldAutoName = dlg._autoName = _log.getBoolProperty("AutoName");
		_oldName = dlg._name = (String)_log.getProperty("Name");
		_oldDesc = dlg._desc = (String)_log.getProperty("Desc");
		_oldPath = dlg._filePath = (String)_log.getProperty("PetriFile");
		_oldFormatLogicals = dlg._mapProperties = OLogBlocGenericUtils.getModelProperties(_log);
		dlg.setLogical( _log );
		dlg.setDataManager(_doc.getLogicalManager());
		dlg.setOtherCommands(_otherCmds);
	}
	protected void fromDlg(OBoxEditBlocGeneric dlg)
	{
		_newID = dlg._ID;
		_newName = dlg._name;
		_newAutoName = dlg._autoName;
		_newDesc = dlg._desc;
		_newPath = dlg._filePath;
		_newFormatLogicals = dlg._mapProperties;
	}
	
	@Override
	public void firstdo() {
		// Show the modal dialog
		OBoxEditBlocGeneric dlg = getDlg();
		toDlg(dlg);
		// On cancel, only withoutEffect is set; fromDlg and myRedo are skipped and the new fields
		// stay unset.
		if(!dlg.DoModal()) { withoutEffect = true; return; }
		fromDlg(dlg);
		myRedo();
	}
	
	/**
	 * Applies the new values, notifying the data manager before and after the property writes. It
	 * then releases the old definitions' users and registers the new ones, marks the document
	 * modified and refreshes.
	 */
	private void myRedo()
	{
		DataManager dataManager = _doc.getLogicalManager();
		LogEvent evt = new LogEvent(_log, true);
		dataManager.willBeModified(evt);
		// set prop
		redoProperties();
		dataManager.modified(evt);
		// FormatLogicals
		FormatLogicals.delUsers(OLogBlocGenericUtils.getFLs(_oldFormatLogicals.values()));
		FormatLogicals.addUsers(OLogBlocGenericUtils.getFLs(_newFormatLogicals.values()));
		_doc.setModified(true);
		refresh();
	}
	
	@Override
	public void undo() {
		// other commands
		_otherCmds.undo();
		// cmd de base
		DataManager dataManager = _doc.getLogicalManager();
		LogEvent evt = new LogEvent(_log, true);
		dataManager.willBeModified(evt);
		undoProperties();
		dataManager.modified(evt);
		// FormatLogicals
		FormatLogicals.delUsers(OLogBlocGenericUtils.getFLs(_newFormatLogicals.values()));
		FormatLogicals.addUsers(OLogBlocGenericUtils.getFLs(_oldFormatLogicals.values()));
		_doc.setModified(true);
		refresh();
	}
	@Override
	public void redo() {
		myRedo();
		// other commands
		_otherCmds.redo();
	}
	/**
	 * Clears every property named in the new map before writing back the old ones, so properties
	 * added by the edit disappear. Example: the old map has A and the new map has A and B, so A
	 * and B are cleared and A is restored, leaving B unset.
	 */
	protected void undoProperties() {
		_log.setProperty("ID", new CvtLong(_oldID));
		_log.setProperty("Name", _oldName);
		_log.setProperty("AutoName", new CvtBool(_oldAutoName));
		_log.setProperty("Desc", _oldDesc);
		_log.setProperty("PetriFile", _oldPath);
		for (String petroPropName : _newFormatLogicals.keySet()) 
		{
			_log.setProperty(petroPropName, null);
			// The switchable flag's property name is derived in two steps, from petro name to
			// petri name to switchable name.
			String petriProp = OLogBlocGenericUtils.toPetriPropName(petroPropName);
			_log.setProperty(OLogBlocGenericUtils.toPetroSwitchableName(petriProp), null);
		}
		for (String petroPropName : _oldFormatLogicals.keySet()) 
		{
			GenericPropDefine d = _oldFormatLogicals.get(petroPropName);
			_log.setProperty(petroPropName, d.getDefine());
			String petriProp = OLogBlocGenericUtils.toPetriPropName(petroPropName);
			_log.setProperty(OLogBlocGenericUtils.toPetroSwitchableName(petriProp), new CvtBool(d.getSwitchable()));
		}
	}
	/**
	 * Same pattern as undoProperties with old and new swapped: properties named only in the old
	 * map end up unset.
	 */
	protected void redoProperties() {
		_log.setProperty("ID", new CvtLong(_newID));
		_log.setProperty("Name", _newName);
		_log.setProperty("AutoName", new CvtBool(_newAutoName));
		_log.setProperty("Desc", _newDesc);
		_log.setProperty("PetriFile", _newPath);
		for (String petroPropName : _oldFormatLogicals.keySet()) 
		{
			_log.setProperty(petroPropName, null);
			String petriProp = OLogBlocGenericUtils.toPetriPropName(petroPropName);
			_log.setProperty(OLogBlocGenericUtils.toPetroSwitchableName(petriProp), null);
		}
		for (String petroPropName : _newFormatLogicals.keySet()) 
		{
			GenericPropDefine d = _newFormatLogicals.get(petroPropName);
			_log.setProperty(petroPropName, d.getDefine());
			String petriProp = OLogBlocGenericUtils.toPetriPropName(petroPropName);
			_log.setProperty(OLogBlocGenericUtils.toPetroSwitchableName(petriProp), new CvtBool(d.getSwitchable()));
		}
	}
}
