/*
 * Edits one team resource through a modal dialog as an undoable command. firstdo fetches a dialog
 * shared by all instances, and toDlg snapshots every current property into the _old fields while
 * filling the dialog. On confirmation, fromDlg builds new FormatLogicals from the dialog text,
 * compiles them and runs zone sub-commands. myRedo then writes the _new values. undo restores the
 * _old values, reverses the sub-commands and moves expression user registrations back.
 */
package Petro.Cmd;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.AssocValue;
import Cvt.Logical.AssocValues;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.RecupFL;
import Cvt.Logical.LogZoneGeo;
import Cvt.Option.OptionsTools;

import Moca.MocaOptions;

import Petro.Box.OBoxEditTeam;
import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Doc.Blocs.OToolBlocRessourceTeam;
import Petro.Doc.LogProp.OConditionSet;
import Petro.Planning.CvtPeriodSet;
import Petro.Util.Compiler.OCompilHelper;

import Util.Bean.CvtBool;
import Util.Bean.CvtList;
import Util.Bean.CvtLong;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OCmdEditTeam extends Command 
{	
	private	OToolBlocRessourceTeam	_team;
	private	OLogBlocRessourceTeam	_log;
	
	/**
	 * These two collections let undo and redo drop the user registrations of one set of
	 * expressions and add them to the other.
	 */
	private	Collection<FormatLogicals>	_oldFormatLogicals;
	private	Collection<FormatLogicals>	_newFormatLogicals;
	/**
	 * Holds sub-commands that have already run (zone changes, and whatever the dialog puts in);
	 * undo reverses them before this command's own properties, and redo replays them after.
	 */
	private	CmdArray					_otherCmds;
	private	String					_oldName, _newName;
	private	long					_oldId, _newId;
	private	boolean					_oldAutoName, _newAutoName;
	private	FormatLogicals			_oldTeamcount, _newTeamcount;
	private	FormatLogicals			_oldCostHour, _newCostHour;
	private	FormatLogicals			_oldCostHourAvailable, _newCostHourAvailable;
		
	private	boolean					_oldWithmob, _newWithmob;
	private	boolean					_oldWithZone, _newWithZone;
	private	FormatLogicals			_oldMobtime, _newMobtime;
	private	FormatLogicals			_oldNbfail, _newNbfail;
	private	FormatLogicals			_oldCostMob, _newCostMob;
	private	FormatLogicals			_oldCostMobHour, _newCostMobHour;
		
	private	boolean					_oldNeverStop, _newNeverStop;	
	private	boolean					_oldWithhours, _newWithhours;
	private	FormatLogicals			_oldStarthour, _newStarthour;
	private	FormatLogicals			_oldStophour, _newStophour;
	private	boolean					_oldWithhoursWeek, _newWithhoursWeek;
	/**
	 * The per-day arrays hold seven entries, indexed like the PROPERTIES_*_DAY name arrays of
	 * OLogBlocRessourceTeam.
	 */
	private	boolean[]				_oldWithhoursD, _newWithhoursD;
	private	FormatLogicals[]		_oldStarthourD, _newStarthourD;
	private	FormatLogicals[]		_oldStophourD, _newStophourD;
		
	private	OLogBlocRessourceTeam.AvailableMode		_oldAvailableMode, _newAvailableMode;
	private	OConditionSet		_oldAvailableCond, _newAvailableCond;
	private	CvtPeriodSet			_oldPeriodsDetailed, _newPeriodsDetailed;
	private List<CvtPeriodSet>	_oldPeriodsPeriodics, _newPeriodsPeriodics;
	
	public OCmdEditTeam(Document doc, OToolBlocRessourceTeam team)
	{
		super(doc);
		_team = team;
		// The mediator maps the graphic tool to its logical; the cast needs it to be an
		// OLogBlocRessourceTeam.
		_log = (OLogBlocRessourceTeam) doc.getMediator().getLogical(team);
		_oldFormatLogicals = new ArrayList<FormatLogicals>();
		_newFormatLogicals = new ArrayList<FormatLogicals>();
		_otherCmds = new CmdArray(doc);
	}
	
	public OCmdEditTeam(Document doc, OLogBlocRessourceTeam team)
	{
		super(doc);
		_team = (OToolBlocRessourceTeam) doc.getMediator().getGraph(team);
		_log = team;
		_oldFormatLogicals = new ArrayList<FormatLogicals>();
		_newFormatLogicals = new ArrayList<FormatLogicals>();
		_otherCmds = new CmdArray(doc);
	}
	
	/**
	 * One dialog instance is reused by every edit command, so it is only rebuilt when it goes
	 * stale.
	 */
	protected static	OBoxEditTeam	__dlg = null;
	protected static	int				__codeRefresh = -1;
	private static		boolean			__withDates;
	protected OBoxEditTeam getDlg() 
	{
		Appl appl = _doc.getAppl();
		OptionsTools opts = _doc.getDocOptions();
		boolean withDates = (MocaOptions.isCalendarMode(opts));
		// The dialog is rebuilt when the application asks for a refresh, or when calendar mode
		// differs from the one it was built under, since the box may lay out differently with
		// dates.
		if ((appl.needRefresh(__dlg, __codeRefresh)) || (withDates != __withDates)) {
			__dlg = new OBoxEditTeam(appl.getCurrentModal());
			__codeRefresh = appl.getCodeRefresh();
			__withDates = withDates;
		}
		return __dlg;
	}			
	
	@Override
	public boolean isUndoable() 
	{
		return true;
	}
	
	@Override
	public void firstdo() 
	{
		OBoxEditTeam	dlg = getDlg();
		toDlg(dlg);
		// A cancelled dialog marks the command as without effect and skips fromDlg and myRedo, so
		// nothing is written to the logical.
		if (!dlg.DoModal()) {
			withoutEffect = true;
			return;
		}
		fromDlg(dlg);
		myRedo();
	}
	
	private		String	_initialPanel = null;
	/**
	 * The panel keys reach the dialog only in toDlg, so they must be set before firstdo.
	 */
	public void	setInitialPanel(String panelTitleKey)
	{
		_initialPanel = panelTitleKey;
	}
	
	private		String	_initialSubPanel = null;
	public void	setInitialsubPanel(String panelTitleKey)
	{
		_initialSubPanel = panelTitleKey;
	}
	
	protected void toDlg(OBoxEditTeam dlg) 
	{
		// Each value is both stored as its undo snapshot and copied into the dialog in one chained
		// assignment.
		_oldName = dlg._name = _log.getExport();
		_oldId = dlg._ID = _log.getLongProperty("ID");
		_oldAutoName = dlg._autoName = _log.getBoolProperty("AutoName");
		_oldCostHour = _log.getFLProperty("CostHour");
		dlg.costHour = _oldCostHour.getFormatedText();
		// Each old expression is collected so myRedo can remove its user registrations once the
		// new ones replace it.
		_oldFormatLogicals.add(_oldCostHour);	
		_oldCostHourAvailable = _log.getFLProperty("CostHourAvailable");
		dlg.costHourAvailable = _oldCostHourAvailable.getFormatedText();
		_oldFormatLogicals.add(_oldCostHourAvailable);
		
		_oldTeamcount = _log.getFLProperty("TeamCount");
		dlg.teamcount = _oldTeamcount.getFormatedText();
		_oldFormatLogicals.add(_oldTeamcount);
		
		_oldWithmob = dlg._panelMob.withMob = ((CvtBool) _log.getProperty("WithMob")).Bool(); 
		// zone
		_oldWithZone = dlg._panelMob.withZone = ((CvtBool)_log.getProperty("WithZones")).Bool();
		
		_oldNbfail = _log.getFLProperty("NbFailToStart");
		dlg._panelMob.nbfail = _oldNbfail.getFormatedText();
		_oldFormatLogicals.add(_oldNbfail);
		
		_oldCostMob = _log.getFLProperty("CostMob");
		dlg._panelMob.costMob = _oldCostMob.getFormatedText();
		_oldFormatLogicals.add(_oldCostMob);		
		_oldCostMobHour = _log.getFLProperty("CostHourMob");
		dlg._panelMob.costMobHour = _oldCostMobHour.getFormatedText();
		_oldFormatLogicals.add(_oldCostMobHour);
		_oldMobtime = _log.getFLProperty("MobTime");
		dlg._panelMob.mobtime = _oldMobtime.getFormatedText();
		_oldFormatLogicals.add(_oldMobtime);
		// The zone values object itself, not a copy, is handed to the zones control.
		dlg._panelMob._zonesCtrl.values = (AssocValues) _log.getProperty("Zones");
		
		// hours
		_oldNeverStop = dlg._panelHours.neverStop = ((CvtBool) _log.getProperty("NeverStopIfStarted")).Bool();
		
		_oldWithhours = dlg._panelHours.withhours = ((CvtBool) _log.getProperty("WithHours")).Bool();
		_oldStarthour = _log.getFLProperty("StartHour");
		dlg._panelHours.starthour = _oldStarthour.getFormatedText();
		_oldFormatLogicals.add(_oldStarthour);	
		_oldStophour = _log.getFLProperty("StopHour");
		dlg._panelHours.stophour = _oldStophour.getFormatedText();
		_oldFormatLogicals.add(_oldStophour);
		_oldWithhoursWeek = dlg._panelHours.withhoursWeek = ((CvtBool) _log.getProperty("WithHoursWeek")).Bool();
		_oldWithhoursD = new boolean[7];
		_oldStarthourD = new FormatLogicals[7];
		_oldStophourD = new FormatLogicals[7];
		for(int i = 0; i < 7; i++){
			_oldWithhoursD[i] = dlg._panelHours._days[i].withhoursD = ((CvtBool) _log.getProperty(OLogBlocRessourceTeam.PROPERTIES_WITH_HOURS_DAY[i])).Bool();
			_oldStarthourD[i] = _log.getFLProperty(OLogBlocRessourceTeam.PROPERTIES_START_HOUR_DAY[i]);
			dlg._panelHours._days[i].starthourD = _oldStarthourD[i].getFormatedText();
			_oldStophourD[i] = _log.getFLProperty(OLogBlocRessourceTeam.PROPERTIES_STOP_HOUR_DAY[i]);
			dlg._panelHours._days[i].stophourD = _oldStophourD[i].getFormatedText();
			_oldFormatLogicals.add(_oldStarthourD[i]);
			_oldFormatLogicals.add(_oldStophourD[i]);
		}
		
		// available
		_oldAvailableMode = dlg._panelAvailable._mode = (OLogBlocRessourceTeam.AvailableMode)_log.getProperty("AvailableMode");
		_oldAvailableCond = dlg._panelAvailable._condSet = (OConditionSet)_log.getProperty("AvailableCond");
		_oldPeriodsDetailed = _log.getPlanningDetailed();
		// The dialog edits a clone of the detailed periods, so the old set kept for undo stays
		// untouched; the periodic list is cloned item by item below for the same reason.
		dlg._panelAvailable._periodsDetailed = _oldPeriodsDetailed.clone();
		
		_oldPeriodsPeriodics = _log.getPlanningPeriodic();
		dlg._panelAvailable._periodsPeriodic = new ArrayList<CvtPeriodSet>();
		for(CvtPeriodSet cf : _oldPeriodsPeriodics){
			CvtPeriodSet cf2 = cf.clone();
			dlg._panelAvailable._periodsPeriodic.add(cf2);
		}		
	
		// A null condition set contributes no expressions.
		if(_oldAvailableCond != null){
			_oldFormatLogicals.addAll(_oldAvailableCond.getAllFls());
		}
		
		// The collected old expressions, wrapped in a RecupFL, go to the logical's planning
		// compile step before the dialog opens.
		RecupFL recupFl = new RecupFL(_oldFormatLogicals);
		_log.compilFormatPlanning(recupFl);
		
		dlg.setLogical(_log);
		dlg.setDataManager(_doc.getLogicalManager());
		// The dialog gets the same CmdArray, so any command it adds there is undone and redone
		// with this one.
		dlg.setOtherCommands(_otherCmds);
		dlg.setInitialPanel(_initialPanel);
		dlg.setInitialsubPanel(_initialSubPanel);
	}

	static private OCompilHelper _oCompil = null;
	/**
	 * Creates one compile helper lazily and shares it between calls; fromDlg calls init on it
	 * again before each use.
	 */
	public static OCompilHelper getCompilHelper (){
		 if(_oCompil == null){
			 _oCompil =	 new OCompilHelper ();
		 }
		 return _oCompil;
	}

	protected void fromDlg(OBoxEditTeam dlg)
	{
		List<FormatLogicals> lstExprs = new ArrayList<FormatLogicals>();
		
		_newName = dlg._name;
		_newId = dlg._ID;
		_newAutoName = dlg._autoName;
		_newTeamcount  =new FormatLogicals(dlg.teamcount);
		_newCostHour = new FormatLogicals(dlg.costHour);
		_newCostHourAvailable = new FormatLogicals(dlg.costHourAvailable);
		_newWithmob = dlg._panelMob.withMob;
		_newMobtime = new FormatLogicals(dlg._panelMob.mobtime);
		_newNbfail = new FormatLogicals(dlg._panelMob.nbfail);
		_newCostMob = new FormatLogicals(dlg._panelMob.costMob);
		_newCostMobHour = new FormatLogicals(dlg._panelMob.costMobHour);
		_newWithZone = dlg._panelMob.withZone;
		// Zone edits are applied only while zones are enabled; each attached value yields a
		// CmdLogChgZoneGeo that runs immediately and is queued in _otherCmds.
		if(_newWithZone){
			AssocValues	newValues = dlg._panelMob._zonesCtrl.values;
			Collection<AssocValue> attachedValues = newValues.getAttValues();
			for(AssocValue v : attachedValues){
				CmdLogChgZoneGeo	cmd = new CmdLogChgZoneGeo(_doc, _log,  (LogZoneGeo) v.getAssociable(),  (AssocValues) v.getProperty("value"));
				cmd.firstdo();
				_otherCmds.add(cmd);
			}
		}		
		_newNeverStop = dlg._panelHours.neverStop;
		_newWithhours = dlg._panelHours.withhours;
		_newStarthour = new FormatLogicals(dlg._panelHours.starthour);
		_newStophour = new FormatLogicals(dlg._panelHours.stophour);
		_newWithhoursWeek = dlg._panelHours.withhoursWeek ;
		_newWithhoursD = new boolean[7];
		_newStarthourD = new FormatLogicals[7];
		_newStophourD = new FormatLogicals[7];
		// The list gets the 14 per-day start and stop expressions first, then the 9 single ones,
		// 23 entries in all.
		for(int i = 0; i < 7; i++){
			_newWithhoursD[i] = dlg._panelHours._days[i].withhoursD;
			_newStarthourD[i] = new FormatLogicals(dlg._panelHours._days[i].starthourD);
			_newStophourD[i] = new FormatLogicals(dlg._panelHours._days[i].stophourD);
			lstExprs.add(_newStarthourD[i]);
			lstExprs.add(_newStophourD[i]);
		}
		lstExprs.add(_newTeamcount);
		lstExprs.add(_newCostHour);
		lstExprs.add(_newCostHourAvailable);
		lstExprs.add(_newMobtime);
		lstExprs.add(_newNbfail);
		lstExprs.add(_newCostMob);
		lstExprs.add(_newCostMobHour);
		lstExprs.add(_newStarthour);
		lstExprs.add(_newStophour);

		_newAvailableMode = dlg._panelAvailable._mode;
		_newAvailableCond = dlg._panelAvailable._condSet;
		// Periodic sets are cloned into a fresh CvtList; the detailed set is taken as the dialog's
		// own instance, which was itself a clone made in toDlg.
		_newPeriodsPeriodics = new CvtList<CvtPeriodSet>();
		for(CvtPeriodSet cf : dlg._panelAvailable._periodsPeriodic){
			_newPeriodsPeriodics.add(cf.clone());
		}
		_newPeriodsDetailed = dlg._panelAvailable._periodsDetailed;

		List<FormatLogicals> lstCondComplexeAll = new ArrayList<FormatLogicals>();
		if(_newAvailableCond != null){
			lstCondComplexeAll.addAll(_newAvailableCond.getAllFls());
		}
		
		// Both kinds of period set are compiled against the new plain expressions, not the
		// condition ones.
		RecupFL newFLs = new RecupFL(lstExprs);
		_newPeriodsDetailed.compilFormat(newFLs);
		for(CvtPeriodSet s : _newPeriodsPeriodics){
			s.compilFormat(newFLs);
		}

		OCompilHelper oCompil = getCompilHelper();
		oCompil.init( _doc.getLogicalManager(), _log );
		// Plain expressions are compiled with parsing type 1 and condition expressions with type
		// 2, both with target 1. Null or empty text is skipped, so a blank cost field is never
		// passed to action.
		oCompil.setParsingType(1);
		oCompil.setTarget(1);					
		
		for (FormatLogicals fl : lstExprs){
			if (fl!=null && fl.getText()!=null && fl.getText().length()>0){
				oCompil.action(fl);
			}
		}
		oCompil.setParsingType(2);
		oCompil.setTarget(1);	
		
		for (FormatLogicals fl : lstCondComplexeAll){
			if (fl!=null && fl.getText()!=null && fl.getText().length()>0){
				oCompil.action(fl);
			}
		}
		// Plain and condition expressions together form the new set whose users myRedo registers.
		_newFormatLogicals.addAll(lstExprs);
		_newFormatLogicals.addAll(lstCondComplexeAll);
	}
	
	/**
	 * Property writes sit between willBeModified and modified on a single LogEvent, so listeners
	 * see one change. Expression users then move from the old set to the new one before the
	 * document is flagged and refreshed.
	 */
	private void myRedo()
	{
		DataManager	dataManager = _doc.getLogicalManager();
		LogEvent	evt = new LogEvent(_log, true);
		dataManager.willBeModified(evt);

		redoProperties();
		
		dataManager.modified(evt);		
		FormatLogicals.delUsers(_oldFormatLogicals);		
		FormatLogicals.addUsers(_newFormatLogicals);
		_doc.setModified(true);
		refresh();
	}
	
	@Override
	public void undo() 
	{
		// Sub-commands are reversed first, the mirror of redo, which applies this command's
		// properties before replaying them.
		_otherCmds.undo();
		
		DataManager dataManager = _doc.getLogicalManager();
		LogEvent evt = new LogEvent(_log, true);
		dataManager.willBeModified(evt);
		undoProperties();		
		dataManager.modified(evt);
		FormatLogicals.delUsers(_newFormatLogicals);		
		FormatLogicals.addUsers(_oldFormatLogicals);
		_doc.setModified(true);
		refresh();
	}
	
	@Override
	public void redo() 
	{
		myRedo();
		_otherCmds.redo();
	}

	protected void undoProperties() 
	{
		// The name is restored under "Name" although toDlg read it through getExport.
		_log.setProperty("Name", _oldName);
		_log.setProperty("ID", new CvtLong(_oldId));
		_log.setProperty("AutoName", new CvtBool(_oldAutoName));
		_log.setProperty("TeamCount", _oldTeamcount);
		_log.setProperty("CostHour", _oldCostHour);
		_log.setProperty("CostHourAvailable", _oldCostHourAvailable);
		_log.setProperty("WithMob", new CvtBool(_oldWithmob));
		_log.setProperty("WithZones", new CvtBool(_oldWithZone));
		_log.setProperty("MobTime", _oldMobtime);
		_log.setProperty("CostMob", _oldCostMob);
		_log.setProperty("CostHourMob", _oldCostMobHour);
		_log.setProperty("NbFailToStart", _oldNbfail);
		_log.setProperty("NeverStopIfStarted", new CvtBool(_oldNeverStop));
		_log.setProperty("WithHours", new CvtBool(_oldWithhours));
		_log.setProperty("StartHour", _oldStarthour);
		_log.setProperty("StopHour", _oldStophour);
		_log.setProperty("WithHoursWeek", new CvtBool(_oldWithhoursWeek));
		for (int i=0; i<7; i++){
			_log.setProperty(OLogBlocRessourceTeam.PROPERTIES_WITH_HOURS_DAY[i], new CvtBool(_oldWithhoursD[i]));
			_log.setProperty(OLogBlocRessourceTeam.PROPERTIES_START_HOUR_DAY[i], _oldStarthourD[i]);
			_log.setProperty(OLogBlocRessourceTeam.PROPERTIES_STOP_HOUR_DAY[i], _oldStophourD[i]);
		}
		
		_log.setProperty("AvailableMode", _oldAvailableMode);
		_log.setProperty("AvailableCond",	_oldAvailableCond);
		// The period sets are written back under "detailed" and "periodic", the same keys
		// redoProperties uses.
		_log.setProperty("detailed", _oldPeriodsDetailed);
		_log.setProperty("periodic", _oldPeriodsPeriodics);
	}
	
	/**
	 * Mirrors undoProperties key for key, writing the _new values that fromDlg gathered.
	 */
	protected void redoProperties() 
	{
		_log.setProperty("Name", _newName);
		_log.setProperty("ID", new CvtLong(_newId));
		_log.setProperty("AutoName", new CvtBool(_newAutoName));		
		_log.setProperty("TeamCount", _newTeamcount);
		_log.setProperty("CostHour", _newCostHour);
		_log.setProperty("CostHourAvailable", _newCostHourAvailable);
		_log.setProperty("WithMob", new CvtBool(_newWithmob));
		_log.setProperty("WithZones", new CvtBool(_newWithZone));
		_log.setProperty("MobTime", _newMobtime);
		_log.setProperty("CostMob", _newCostMob);
		_log.setProperty("CostHourMob", _newCostMobHour);
		_log.setProperty("NeverStopIfStarted", new CvtBool(_newNeverStop));
		_log.setProperty("WithHours", new CvtBool(_newWithhours));
		_log.setProperty("StartHour", _newStarthour);
		_log.setProperty("StopHour", _newStophour);
		_log.setProperty("NbFailToStart", _newNbfail);
		_log.setProperty("WithHoursWeek", new CvtBool(_newWithhoursWeek));
		for(int i = 0; i < 7; i++) {
			_log.setProperty(OLogBlocRessourceTeam.PROPERTIES_WITH_HOURS_DAY[i], new CvtBool(_newWithhoursD[i]));
			_log.setProperty(OLogBlocRessourceTeam.PROPERTIES_START_HOUR_DAY[i], _newStarthourD[i]);
			_log.setProperty(OLogBlocRessourceTeam.PROPERTIES_STOP_HOUR_DAY[i], _newStophourD[i]);
		}
		_log.setProperty("AvailableMode", _newAvailableMode);
		_log.setProperty("AvailableCond", _newAvailableCond);
		_log.setProperty("detailed", _newPeriodsDetailed);
		_log.setProperty("periodic", _newPeriodsPeriodics);
	}
}
