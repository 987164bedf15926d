/*
 * Edits the ID, name, auto-name flag, description, configuration and manual configuration
 * expression of a SLogSys through a shared modal dialog. toDlg snapshots the current values as the
 * old state and fills the dialog. After OK, fromDlg captures the new state, runs a sub-command
 * that replaces the "Sifs" collection and compiles a non-empty manual expression. myRedo then
 * applies the new values. Undo and redo swap the six properties inside one multi-property event
 * bracketed by willBeModified and modified, and switch which manual expression is attached. The
 * dialog is one static instance, rebuilt when missing, when the refresh code changes or when the
 * current modal window is a different parent.
 */
package SIL.Cmd;

import Cvt.Appl;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogEventMultiProp;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.TextFormater;
import Cvt.Logical.Logical;

import SIL.Doc.SLogSys;
import SIL.Ihm.SBoxEditSLogSys;
import SIL.Util.SLogSysConfigExpressionCompiler;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.awt.Window;

/**
 * -------------------------
 * Commande d'édition d'un SLogSys
 * -------------------------
 */
public class SCmdEditSLogSys	
	extends Command
{
	protected SLogSys											_log;

	protected String 											_oldName;
	protected String											_newName;

	protected long 												_oldId;
	protected long												_newId;

	protected boolean 										_oldAutoName;
	protected boolean											_newAutoName;

	protected String 											_oldDesc;
	protected String											_newDesc;

	protected SLogSys.Config							_oldConf;
	protected SLogSys.Config							_newConf;


	protected FormatLogicals							_oldConfManual;
	protected FormatLogicals							_newConfManual;

	private CmdLogModifierFormatLogical		_cmdModifierCollection;


	public SCmdEditSLogSys(Document doc,SLogSys log)
	{
		super(doc);
		_log = log;
	}	
	protected static SBoxEditSLogSys					__dlg = null;
	protected static	int												__codeRefresh = -1;
	protected SBoxEditSLogSys getDlg()
	{
		Appl												appl = _doc.getAppl();
		// Suivant compilation _code
		Window  							parent = appl.getCurrentModal();
		if (__dlg == null || appl.getCodeRefresh() != __codeRefresh || __dlg.getParentWindow() != parent)
		{ 
			__dlg = SBoxEditSLogSys.create(parent); 
			__codeRefresh 		= appl.getCodeRefresh(); 
		}
		return __dlg;
	}

	public boolean isUndoable()
	{
		return true;
	}

	protected void toDlg(final SBoxEditSLogSys dlg)
	{
		// recupere les valeur a memoriser
		_oldId									= dlg._ID = _log.getLongProperty("ID");
		_oldName								= dlg._name = (String) _log.getProperty("Name");
		_oldAutoName						= dlg._autoName = _log.getBoolProperty("AutoName");
		_oldDesc								= dlg._desc = (String) _log.getProperty("Desc");
		_oldConf								= dlg._config = (SLogSys.Config) _log.getProperty("Config");
		
		_oldConfManual					= _log.getFLProperty("ConfigManual");
		// Writes each logical referenced by the manual configuration as its ID property, so the
		// dialog edits plain text; fromDlg parses that text back into a new FormatLogicals.
		TextFormater		tf			= new TextFormater()				{
				public void apprendLog(StringBuffer buf, Logical log)
				{
					buf.append(log.getProperty("ID"));
				}
		};
		dlg._configManual				= _oldConfManual.getFormatedText(tf);
		
		dlg.setLogical(_log);
		dlg.setDataManager(_doc.getLogicalManager());
	}

	protected void fromDlg(final SBoxEditSLogSys dlg)
	{
		_newId								= dlg._ID;
		_newName							= dlg._name;
		_newAutoName					= dlg._autoName;
		_newDesc							= dlg._desc;
		_newConf							= dlg._config;
		
		// The edited text becomes a new object while the old one stays intact, so undo can
		// reattach it.
		_newConfManual				= new FormatLogicals(dlg._configManual);
		_cmdModifierCollection=new CmdLogModifierFormatLogical(_doc,_log,"Sifs",dlg._logicals);
		// Runs at once, before the properties are applied; undo and redo later reverse or replay
		// it separately.
		_cmdModifierCollection.firstdo();
	
		// An empty manual configuration is not compiled.
		if (!dlg._configManual.isEmpty())
		{
			SLogSysConfigExpressionCompiler	compiler	= _log.getCfgManualCompiler();
			compiler.setLogicals(dlg._logicals);
			compiler.action(_newConfManual);
			assert !compiler.getExpressionParser().withError();
		}	
	}
	@Override
	public void firstdo() 
	{
		SBoxEditSLogSys							dlg = getDlg();
		
		toDlg(dlg);

		// On cancel nothing has been applied and no sub-command exists yet, so only the flag is
		// set.
		if (!dlg.DoModal()) 
		{ 
			withoutEffect = true; 
			return; 
		}
		
		fromDlg(dlg);

		// fait la modification
		myRedo();
	}
	@Override
	public void undo() 
	{
		DataManager						math = _doc.getLogicalManager();
		// The old and new arrays are passed in the reverse order from myRedo, so listeners see a
		// change from the new values back to the old ones.
		LogEvent							evt = new LogEventMultiProp(_log,getModifiedProps(),getNewValues(),getOldValues());
		math.willBeModified(evt);

		// Only the expression that matches the restored property stays attached.
		_newConfManual.detachs();
		_oldConfManual.attachs();

		
		undoProperties();
		
		math.modified(evt);
		
		// Skipped when the collection sub-command was never created or had no effect.
		if (_cmdModifierCollection!=null && !_cmdModifierCollection.noEffect())
		_cmdModifierCollection.undo();
		
		_doc.setModified(true);
		refresh(); 
	}
	private void myRedo()
	{
		DataManager						math = _doc.getLogicalManager();
		LogEvent							evt = new LogEventMultiProp(_log,getModifiedProps(),getOldValues(),getNewValues());
		math.willBeModified(evt);

		redoProperties();

		_oldConfManual.detachs();
		_newConfManual.attachs();

		
		math.modified(evt);

		_doc.setModified(true);
		refresh();
	}

	
	@Override
	public void redo() 
	{
		// Reapplies the properties, then replays the collection change that fromDlg performed.
		myRedo();

		if (_cmdModifierCollection!=null && !_cmdModifierCollection.noEffect())
			_cmdModifierCollection.redo();
		_doc.setModified(true);
		refresh();
	}

	public void		undoProperties()
	{

		// ID and AutoName are stored wrapped in CvtLong and CvtBool, while the event arrays carry
		// plain boxed values.
		_log.setProperty("ID",new CvtLong(_oldId));
		_log.setProperty("Name",_oldName);
		_log.setProperty("AutoName",new CvtBool(_oldAutoName));
		_log.setProperty("Desc",_oldDesc);
		_log.setProperty("Config",_oldConf);
		_log.setProperty("ConfigManual",_oldConfManual);
		
	}
	public void		redoProperties()
	{

		_log.setProperty("ID",new CvtLong(_newId));
		_log.setProperty("Name",_newName);
		_log.setProperty("AutoName",new CvtBool(_newAutoName));
		_log.setProperty("Desc",_newDesc);
		_log.setProperty("Config",_newConf);
		_log.setProperty("ConfigManual",_newConfManual);
		
	}

	/**
	 * The three arrays are parallel: index i of the old and new values belongs to the property
	 * name at index i.
	 */
	protected String[] 	getModifiedProps()
	{
		return new String[]{"ID","Name","AutoName","Desc","Config","ConfigManual"};
	}
	protected Object[] 	getOldValues()
	{
		return new Object[]{_oldId,_oldName,_oldAutoName,_oldDesc,_oldConf,_oldConfManual};
	}
	protected Object[] 	getNewValues()
	{
		return new Object[]{_newId,_newName,_newAutoName,_newDesc,_newConf,_newConfManual};
	}
}
