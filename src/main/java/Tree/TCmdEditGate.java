/*
 * Undoable command that edits a gate's logical properties through a shared modal dialog. firstdo
 * copies the current values into the dialog with toDlg, shows it, and reads the edited values back
 * with fromDlg. It then passes the three if/then/else expressions through the compiler helper and
 * collects which expressions used, and will use, other logicals. Finally it applies everything
 * through myRedo. undo and redo swap old and new values inside a LogEventMultiProp event that is
 * bracketed by willBeModified and modified on the document's DataManager, and then move user
 * registrations between the old and new expressions. The old and new fields are filled only by
 * firstdo, so undo and redo rely on firstdo having completed with effect.
 */
package Tree;

import Bool.Doc.ComputeBehavior;
import Bool.Doc.GateType;

import Cvt.Appl;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogEventMultiProp;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompileHelper;
import Cvt.Logical.FormatLogicals.FormatLogsRecupUsers;
import Cvt.Logical.FormatLogicals.LogicalCompiler;
import Cvt.Logical.Logical;

import Tree.Doc.LogGate;
import Tree.Doc.ToolGate;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/***
 * Command used for edit gate
 */
public class TCmdEditGate extends Command
{
	/**
	 * Graphic node being edited; its bounds are added to the clip area both before and after each
	 * change so that the old and new extents get repainted.
	 */
	protected ToolGraph		_graph;
	/**
	 * Logical behind the graph, looked up once in the constructor; every property read and write
	 * in this command goes through it.
	 */
	protected Logical		_log;

	/**
	 * Each _old/_new pair holds the value before the edit and the value chosen in the dialog;
	 * toDlg fills the old values and fromDlg fills the new ones.
	 */
	protected CvtLong		_oldID;
	protected CvtLong		_newID;
	protected String		_oldName;
	protected String		_newName;
	protected CvtBool		_oldAutoName;
	protected CvtBool		_newAutoName;
	protected String		_oldDesc;
	protected String		_newDesc;
	protected GateType		_oldType;
	protected GateType		_newType;
	protected CvtLong		_oldK;
	protected CvtLong		_newK;
	protected CvtLong		_oldAtMost;
	protected CvtLong		_newAtMost;
	protected ComputeBehavior 		_oldBehavior;
	protected ComputeBehavior		_newBehavior;
	/**
	 * Unlike the other old values, the three old expressions are read in firstdo from SonIf,
	 * SonThen and SonElse after the dialog closes.
	 */
	protected FormatLogicals		_oldIf;
	protected FormatLogicals		_newIf;
	protected FormatLogicals		_oldThen;
	protected FormatLogicals		_newThen;
	protected FormatLogicals		_oldElse;
	protected FormatLogicals		_newElse;
	protected CvtBool				_oldConf;
	protected CvtBool				_newConf;

	/**
	 * Expressions collected by FormatLogsRecupUsers from the new (_addLogs) and old (_delLogs)
	 * sons; redo removes the old ones as users and adds the new ones, undo does the reverse.
	 */
	protected Collection    _addLogs;
	protected Collection    _delLogs;

	/***
	 * Constructs the command.
	 * @param doc Document which use this command.
	 * @param grph Gate to edit.
	 */
	public TCmdEditGate(Document doc, ToolGate grph)
	{
		super(doc);
		_graph = grph;
		// The gate must already have a logical registered with the mediator, since every later
		// step dereferences _log.
		_log = doc.getMediator().getLogical(grph);
	}

	/**
	 * One dialog is cached statically for all instances and rebuilt whenever the application's
	 * refresh code changes or the current modal window differs from its parent.
	 */
	protected static TBoxEditGate  __dlg   = null;
	protected static int          __codeRefresh = -1;

	protected TBoxEditGate getDlg()
	{
		Appl app = _doc.getAppl();
		final Window w = app.getCurrentModal();
		
		if (__dlg == null || app.getCodeRefresh()!=__codeRefresh || __dlg.getParentWindow() != w) 
		{
			__dlg = TBoxEditGate.create(w);
			__codeRefresh = app.getCodeRefresh();
		}
		
		return __dlg;
	}
	
	/***
	 *	For the one which have correctly finished, they must return
	 *		"TRUE"
	 */
	@Override
	public boolean isUndoable()  			{ return true; }
	

	
	
	/**
	 * Old values are captured here at the same moment they are shown, so the snapshot matches what
	 * the user starts from; the cast to LogGate requires the logical to be a gate.
	 */
	protected void toDlg(TBoxEditGate dlg)
	{
		_oldID = (CvtLong)_log.getProperty("ID");
		// ID and KofN are stored as CvtLong, but the dialog works with int values obtained through
		// Int().
		dlg._ID = _oldID.Int();

		_oldAutoName = new CvtBool(_log.getBoolProperty("AutoName"));
		dlg._autoName = _oldAutoName.Bool();
		
		_oldName = dlg._name = (String)_log.getProperty("Name");
		_oldDesc = dlg._desc = (String)_log.getProperty("Desc");
		_oldType = (GateType)_log.getProperty("Typ");
		dlg._type = _oldType;
		_oldK = (CvtLong)_log.getProperty("KofN");
		dlg._K = _oldK.Int();
		_oldAtMost = (CvtLong)_log.getProperty("AtMost");
		dlg._atMost = _oldAtMost.Int();
		_oldBehavior = dlg._Behavior = (ComputeBehavior)_log.getProperty("Behavior");
		_oldConf = new CvtBool(_log.getBoolProperty("Confidentiality"));
		dlg._isConfidential = _oldConf.Bool();
		dlg._nbrPrevious =((LogGate)_log).getCountPrev();
		
		
		/* IF THEN ELSE */
		dlg.setLogical(_log); 
		// The dialog gets the logical and the data manager so it can build the if/then/else nodes
		// read back in fromDlg.
		dlg.setDataManager(_doc.getLogicalManager());
		
		
	}
	
	/**
	 * Builds fresh wrapper objects from the dialog fields, so the new values do not share
	 * instances with the dialog.
	 */
	protected void fromDlg(TBoxEditGate dlg)
	{
		_newID = new CvtLong(dlg._ID);
		_newName = dlg._name;
		_newAutoName = new CvtBool(dlg._autoName);
		_newDesc = dlg._desc;
		_newType = dlg._type;
		_newK = new CvtLong(dlg._K);
		_newAtMost = new CvtLong(dlg._atMost);
		_newBehavior = dlg._Behavior;
		_newConf = new CvtBool(dlg._isConfidential);
		// Only the ITE type keeps expressions built from the dialog nodes; any other type stores
		// empty FormatLogicals, so switching away from ITE clears all three sons.
		if(_newType == GateType.ITE )
		{
			_newIf = new FormatLogicals(dlg.getIfNode());
	        _newThen = new FormatLogicals(dlg.getThenNode());
	        _newElse = new FormatLogicals(dlg.getElseNode());
		}
		else 
		{ 
			_newIf = new FormatLogicals("");
	        _newThen = new FormatLogicals("");
	        _newElse= new FormatLogicals("");
		}
	}
	

	
	/**
	 * The compiler is shared statically and created only once, so it is re-initialised with the
	 * data manager and the current _log on every call; otherwise it could still refer to a
	 * previous gate's logical.
	 */
	private static FormatLogsCompileHelper _compiler =null;
	protected FormatLogsCompileHelper getCompiler()
	{
		if(_compiler == null) { _compiler = new LogicalCompiler(11, 10); }
		((LogicalCompiler)_compiler).init(_doc.getLogicalManager(),_log);
		return _compiler;
	}
	
	
	/**
	 * Shared collector; callers must call init with a target list before each series of action
	 * calls.
	 */
	private static FormatLogsRecupUsers _recupHelper =null;
	protected FormatLogsRecupUsers getRecupHelper()
	{
		if(_recupHelper == null) { _recupHelper = new FormatLogsRecupUsers(); }
		return _recupHelper;
	}
	

	/***
	 * Create the object and execute it for the very first time.
	 */
	@Override
	public void firstdo()
	{
		// If DoModal returns false, the command is marked without effect and nothing is stored or
		// applied.
		TBoxEditGate dlg = getDlg();
		toDlg(dlg);
		if (!dlg.DoModal()) { withoutEffect = true; return; }
		fromDlg(dlg);
		
		
		// The new expressions go through the compiler before their users are collected below.
		FormatLogsCompileHelper lawCompil = getCompiler();
		
		lawCompil.action(_newIf);
		lawCompil.action(_newThen);
		lawCompil.action(_newElse);
	
		// The old sons must be read here, before myRedo overwrites these properties with the new
		// ones.
		_oldIf =	_log.getFLProperty("SonIf");
	    _oldThen = 	_log.getFLProperty("SonThen");
	    _oldElse = 	_log.getFLProperty("SonElse");

	    ArrayList<FormatLogicals> allNewLog = new ArrayList<FormatLogicals>();
	    ArrayList<FormatLogicals> allOldLog = new ArrayList<FormatLogicals>();
	    
	    
	    
	    // The same helper fills two lists in turn: init first binds it to allNewLog for the new
	    // sons, then to allOldLog for the old ones.
	    FormatLogsRecupUsers recup = getRecupHelper();
	    recup.init(allNewLog);  
	    recup.action(_newIf);
		recup.action(_newThen);
		recup.action(_newElse);
		
		recup.init(allOldLog); 
	    recup.action(_oldIf);
		recup.action(_oldThen);
		recup.action(_oldElse);
		
		// Both lists must be assigned before myRedo, which iterates them.
		_delLogs  =allOldLog;
		_addLogs  =allNewLog; 
		
		myRedo(_doc.getLogicalManager());	
		
	}
	
	
	

	/**
	 * The names are matched to values by position, so their order must match getOldValues and
	 * getNewValues; there are 11 entries in each.
	 */
	protected String[] getModifiedProps()
	{
		return new String[] { "ID", "Name", "AutoName", "Desc", "Typ", "KofN", "AtMost", "Behavior","SonIf", "SonThen", "SonElse"};
	}
	
	
	protected Object[] getOldValues()
	{
		return new Object[] {				_oldID, _oldName, _oldAutoName, _oldDesc, _oldType, _oldK,_oldAtMost, _oldBehavior,_oldIf,_oldThen,_oldElse };
	}
	
	protected Object[] getNewValues()
	{
		return new Object[] {				_newID, _newName, _newAutoName, _newDesc, _newType, _newK, _newAtMost, _newBehavior,_newIf,_newThen,_newElse };
	}
	
	/**
	 * ID and AutoName are wrapped in new objects, so the logical never holds the instance stored
	 * in this command.
	 */
	protected void undoProperties()
	{
		_log.setProperty("ID", new CvtLong(_oldID));
		_log.setProperty("Name", _oldName);
		_log.setProperty("AutoName", new CvtBool(_oldAutoName));
		_log.setProperty("Desc", _oldDesc);
		_log.setProperty("Typ", _oldType);
		_log.setProperty("KofN", _oldK);
		_log.setProperty("AtMost", _oldAtMost);
		_log.setProperty("Behavior", _oldBehavior);
		_log.setProperty("SonIf", _oldIf);
		_log.setProperty("SonThen", _oldThen);
		_log.setProperty("SonElse", _oldElse);
		_log.setProperty("Confidentiality", _oldConf);
	}

	@Override
	public void undo()
	{
		DataManager mng = _doc.getLogicalManager();

		// valeurs de la boite AVANT d'etre modifiees
		addClipArea(_graph.getBounds(true));
		// The event lists the new values as "before" and the old ones as "after", the mirror of
		// myRedo; willBeModified must fire before the properties change and modified after.
		LogEvent evt = new LogEventMultiProp(_log, getModifiedProps(), getNewValues(), getOldValues(), true);
		mng.willBeModified(evt);
		undoProperties();
		// valeurs de la boite APRES avoir ete modifiees
		mng.modified(evt);

		// Resources are updated before the second clip area is added, so the area covers the
		// node's size after the change.
		_graph.updateRessources(null);
		addClipArea(_graph.getBounds(true));
		
		//ENFANTS
		Iterator iLF = _addLogs.iterator();
		// Reverses myRedo's user bookkeeping: the new expressions are removed as users of the
		// logicals they reference, then the old expressions are registered again.
		while(iLF.hasNext())
		{
			FormatLogicals logF = (FormatLogicals)iLF.next();
			List<Logical> logsOfParam = logF.getLogicals();
			// Expressions with a null or empty logical list have no users to remove and are
			// skipped.
			if(logsOfParam==null || logsOfParam.size()==0) { continue;}
			Iterator iL = logF.getLogicals().iterator(); 
			while(iL.hasNext())
			{
				Logical log = (Logical) iL.next();
				//delUser sur les FL !!
				log.delUser(logF);
			}

		}
		
		iLF = _delLogs.iterator();
		while(iLF.hasNext())
		{
			FormatLogicals logF = (FormatLogicals)iLF.next();
			Iterator iL = logF.getLogicals().iterator(); 
			while(iL.hasNext())
			{
				Logical log = (Logical) iL.next();
				log.addUser(logF);
			}

		}
		
		
		
		// Observers of a ToolNode are notified with code 2; the document is then marked modified
		// and the view refreshed.
		if (_graph instanceof ToolNode) ((ToolNode)_graph).notifyObservers(2);
		_doc.setModified(true);
		refresh();
	

	}
	
	@Override
	public void redo()
	{	
		// Replays myRedo with the values stored by firstdo, without reopening the dialog.
		DataManager math = _doc.getLogicalManager();
		myRedo(math);
	}

	protected void redoProperties()
	{
		_log.setProperty("ID", new CvtLong(_newID));
		_log.setProperty("Name", _newName);
		_log.setProperty("AutoName", new CvtBool(_newAutoName));
		_log.setProperty("Desc", _newDesc);
		_log.setProperty("Typ", _newType);
		_log.setProperty("KofN", _newK);
		_log.setProperty("AtMost", _newAtMost);
		_log.setProperty("Behavior", _newBehavior);
		_log.setProperty("SonIf", _newIf);
		_log.setProperty("SonThen", _newThen);
		_log.setProperty("SonElse", _newElse);
		_log.setProperty("Confidentiality", _newConf);
	}
	

	/**
	 * Applies the new values; it is shared by firstdo and redo, so both produce the same events
	 * and user changes.
	 */
	protected void myRedo(DataManager mng)
	{
		// valeurs de la boite AVANT d'etre modifiees
		addClipArea(_graph.getBounds(true));
		// Old values as "before" and new values as "after", the reverse of undo.
		LogEvent evt = new LogEventMultiProp(_log, getModifiedProps(), getOldValues(), getNewValues(), true);
		mng.willBeModified(evt);

		redoProperties();
		
		// valeurs de la boite APRES avoir ete modifiees
		mng.modified(evt);

		_graph.updateRessources(null);
		addClipArea(_graph.getBounds(true	));
		
		// The old expressions are unregistered before the new ones are registered, the reverse of
		// undo's order.
		Iterator iLF = _delLogs.iterator();
		while(iLF.hasNext())
		{
			FormatLogicals logF = (FormatLogicals)iLF.next();
			List<Logical> logsOfParam = logF.getLogicals();
			if(logsOfParam==null || logsOfParam.size()==0) {continue;}
			Iterator iL = logsOfParam.iterator(); 
			while(iL.hasNext())
			{

				Logical log = (Logical) iL.next();
				//delUser sur les FL !!
				log.delUser(logF);
			}

		}
		
		iLF = _addLogs.iterator();
		while(iLF.hasNext())
		{
			FormatLogicals logF = (FormatLogicals)iLF.next();
			Iterator iL = logF.getLogicals().iterator(); 
			while(iL.hasNext())
			{
				Logical log = (Logical) iL.next();
			
				log.addUser(logF);
			}

		}
		
		
		
		if (_graph instanceof ToolNode) ((ToolNode)_graph).notifyObservers(2);
		_doc.setModified(true);
		refresh();
    
    }
	
  
}
