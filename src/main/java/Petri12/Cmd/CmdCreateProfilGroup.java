/*
 * Builds a self-running Petri net group that plays a profile table into a variable, as one
 * undoable command. firstdo asks for the variable and table when they are not preset, then checks
 * that none of the helper variables it needs already exist. It then runs a chain of sub-commands
 * that create index, delay and optional step variables, an empty group, and inside it a start
 * place, a wait place and transitions whose generated code reads table rows into the variable.
 * Each sub-command runs at once through its own firstdo and is kept in _cmds, so undo and redo
 * replay them together.
 */
package Petri12.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdCreateGroupEmpty;
import Cvt.Cmd.CmdCreateLink;
import Cvt.Cmd.CmdCreateLocalData;
import Cvt.Cmd.CmdCreateNode;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.Group;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolNode;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Law.ParamNamed;
import Cvt.Law.ParamValue;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petri12.Doc.QLogPlace;
import Petri12.Doc.QLogTabProfils;
import Petri12.Doc.QLogTrans;
import Petri12.Doc.QLogVar;
import Petri12.Doc.QNetManager;
import Petri12.Doc.QToolData;
import Petri12.Doc.QToolLink;
import Petri12.Doc.QToolPlace;
import Petri12.Doc.QToolTrans;
import Petri12.Res.ResPetri12;

import Petro.Export.CmdCreateGroupEmptyQ;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Swing.CvtOptionPane;

public class CmdCreateProfilGroup extends Command {
	
	/**
	 * Suffixes added to the profiled variable's name to build the helper variable names; firstdo
	 * refuses to run when the index, delay or step names are already taken in namespace 100.
	 */
	public static final String INDEX_SUFFIX = "_Profil_Idx";
	public static final String DELAY_SUFFIX = "_Profil_Delay";
	public static final String STEPS_SUFFIX = "_Profil_Step";
	public static final String STEPS_DELAY_SUFFIX = "_Profil_StepDelay";
	public static final String STEPS_DELTA_SUFFIX = "_Profil_StepDelta";
	public static final String GROUP_NAME_SUFFIX = "_Profil";
	/**
	 * Indentation for the nested blocks of the generated transition code.
	 */
	private static final String TABULATION_1 = "  ";
	private static final String TABULATION_2 = "    ";
	
	private final QNetManager _mng;
	/**
	 * Sub-commands in the order they ran; undo and redo delegate to this array.
	 */
	private CmdArray _cmds;
	private QLogTabProfils _logTab;
	/**
	 * Priority given to the compute and update transitions; the step transition gets one less.
	 */
	private int _profilingPriority = 0;
	private QLogVar _logVar = null;
	private QLogVar _delayVar;
	private QLogVar _idxVar;
	
	/**
	 * The three step variables are created only for discretized tables, and the delta one only
	 * when the table is also a loop profile; otherwise they stay null.
	 */
	private QLogVar _stepVar;
	private QLogVar _stepVarDelay;
	private QLogVar _stepVarDelta;
	private Group _group;

	public CmdCreateProfilGroup(Document doc) {
		this(doc, 0);
	}
	
	public CmdCreateProfilGroup(Document doc, int profilingPriority) {
		super(doc);
		_profilingPriority = profilingPriority;
		_mng = (QNetManager) _doc.getLogicalManager();
		_cmds = new CmdArray(doc);
	}
	
	public void setVariable(QLogVar var) {
		_logVar = var;
	}
	
	public void setProfil(QLogTabProfils tab) {
		_logTab = tab;
	}
	
	/**
	 * Joins the export name, after QNetManager.unQuote, with the suffix; for an export that
	 * unQuote returns as Speed, INDEX_SUFFIX gives Speed_Profil_Idx.
	 */
	private String getVarName(Logical log, String saffix) {
		return QNetManager.unQuote(log.getExport()) + saffix;
	}
	
	/**
	 * Validates everything before any sub-command runs, so an early return sets withoutEffect and
	 * leaves the document untouched.
	 */
	@Override
	public void firstdo() {
		
		// A cancelled dialog or a choice that is not a QLogVar aborts the command.
		if (_logVar == null) {
			Object sel = CvtOptionPane.showInputDialog(
					this._doc.getAppl().getCurrentModal(),
					ResPetri12.getString("DLG_TABS_USE_PROFIL_VAR"),
					ResPetri12.getString("DLG_TABS_USE_PROFIL_TITLE"),
					3,
					null,
					_doc.getLogicalManager().logicals(100).toArray(),
					"");
			if (sel == null || !(sel instanceof QLogVar)) {
				withoutEffect = true;
				return;
			}
			_logVar = (QLogVar) sel;
		}
		
		// The same rule applies to the table choice, which must be a QLogTabProfils.
		if (_logTab == null) {
			Object sel = CvtOptionPane.showInputDialog(
					this._doc.getAppl().getCurrentModal(),
					ResPetri12.getString("DLG_TABS_USE_PROFIL"),
					ResPetri12.getString("DLG_TABS_USE_PROFIL_TITLE"),
					3,
					null,
					_doc.getLogicalManager().logicals(107).toArray(),
					"");
			if (sel == null || !(sel instanceof QLogTabProfils)) {
				withoutEffect = true;
				return;
			}
			_logTab = (QLogTabProfils) sel;
		}		
		
		String idxName = this.getVarName(_logVar, INDEX_SUFFIX);
		if (_mng.findByNamespace(100, idxName) != null) {
			CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(), 
					ResPetri12.getString("DLG_TABS_USE_PROFIL_VAR_ALREADY_PROFILED")+" "+idxName);
			withoutEffect = true;
			return;
		}

		String delayName = this.getVarName(_logVar, DELAY_SUFFIX);
		if (_mng.findByNamespace(100, delayName) != null) {
			CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(), 
					ResPetri12.getString("DLG_TABS_USE_PROFIL_VAR_ALREADY_PROFILED")+" "+delayName);
			withoutEffect = true;
			return;
		}
		
		// A fresh array is made only after the index and delay checks pass; the step checks below
		// still come before any sub-command is added.
		_cmds = new CmdArray(_doc);
		Command cmd;
		
		if (_logTab.isDiscretized()) {
			
			String stepName = this.getVarName(_logVar, STEPS_SUFFIX);
			if (_mng.findByNamespace(100, stepName) != null) {
				CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(), 
						ResPetri12.getString("DLG_TABS_USE_PROFIL_VAR_ALREADY_PROFILED")+" "+stepName);
				withoutEffect = true;
				return;
			}

			String stepDelayName = this.getVarName(_logVar, STEPS_DELAY_SUFFIX);
			if (_mng.findByNamespace(100, stepDelayName) != null) {
				CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(), 
						ResPetri12.getString("DLG_TABS_USE_PROFIL_VAR_ALREADY_PROFILED")+" "+stepDelayName);
				withoutEffect = true;
				return;
			}
			
			String stepDeltaName = this.getVarName(_logVar, STEPS_DELTA_SUFFIX);
			// The delta variable is created and checked only for loop profiles, because only the
			// loop code reads it.
			if (_logTab.isLoopProfile()) {
				if (_mng.findByNamespace(100, stepDeltaName) != null) {
					CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(), 
							ResPetri12.getString("DLG_TABS_USE_PROFIL_VAR_ALREADY_PROFILED")+" "+stepDeltaName);
					withoutEffect = true;
					return;
				}
				
				_stepVarDelta = new QLogVar(stepDeltaName, 0.0);
				cmd = new CmdLogDataAdd(_doc, _mng, _stepVarDelta);
				cmd.firstdo();
				_cmds.add(cmd);
				
			}
			
			_stepVar = new QLogVar(stepName, 0.0);
			_stepVarDelay = new QLogVar(stepDelayName, 0.0);
			

			cmd = new CmdLogDataAdd(_doc, _mng, _stepVar);
			cmd.firstdo();
			_cmds.add(cmd);

			// The step count becomes the Steps property plus one, floored at 1.0, so the generated
			// divisions by it never divide by zero; Steps 4 gives 5.
			StringBuilder sbDefine = new StringBuilder();
			sbDefine.append("max(1.0, float(");
			sbDefine.append(_logTab.getFLProperty("Steps").getFormatedText());
			sbDefine.append(") + 1.0)");
			cmd = new QCmdVarChgFL(_doc, _stepVar, sbDefine.toString());
			cmd.firstdo();
			_cmds.add(cmd);
			
			cmd = new CmdLogDataAdd(_doc, _mng, _stepVarDelay);
			cmd.firstdo();
			_cmds.add(cmd);			
		}
		
		_delayVar = new QLogVar(delayName, 0.0);
		cmd = new CmdLogDataAdd(_doc, _mng, _delayVar);
		cmd.firstdo();
		_cmds.add(cmd);
		
		_idxVar = new QLogVar(idxName, 0L);
		cmd = new CmdLogDataAdd(_doc, _mng, _idxVar);
		cmd.firstdo();
		_cmds.add(cmd);
		
		// The group is named after the variable's export and placed where the current page reports
		// free space; every node and link below goes into it.
		CmdCreateGroupEmpty cmdCreateGroupEmpty = new CmdCreateGroupEmptyQ(_doc, _logVar.getExport(), this._page.findAvailablePlace());
		cmdCreateGroupEmpty.setCurrentPage(this._page);
		cmdCreateGroupEmpty.firstdo();
		_cmds.add(cmdCreateGroupEmpty);
		_group = cmdCreateGroupEmpty.getCreatedGroup();
		
		QToolData toolDataIdx = new QToolData();
		toolDataIdx.setCoord(100.0, 30.0);
		cmd = new CmdCreateLocalData(_doc, toolDataIdx, _idxVar);
		cmd.setCurrentPage(_group);
		cmd.firstdo();
		_cmds.add(cmd);
		
		QToolData toolDataDelay = new QToolData();
		toolDataDelay.setCoord(400.0, 30.0);
		cmd = new CmdCreateLocalData(_doc, toolDataDelay, _delayVar);
		cmd.setCurrentPage(_group);
		cmd.firstdo();
		_cmds.add(cmd);
		
		// Both the fixed delay of the compute transition and the variable delays of the update
		// transitions are laws from this manager.
		LawManager delayLawManager = LawManager.getManager("Delay12"); 
		
		QToolTrans tr1 = new QToolTrans();
		tr1.setCoord(100.0, 100.0);
		
		QLogTrans logTr1 = new QLogTrans();
		// The ID is one above the manager's last transition ID, read after the previous node
		// command has already run.
		logTr1.setProperty("ID", new CvtLong(_mng.getLastID(4)+1L));
		logTr1.setProperty("Name", this.getVarName(_logVar, "_Profil_Compute"));
		logTr1.setProperty("AutoName", new CvtBool(false));
		
		Law dirac1Law = delayLawManager.createLaw(0);
		dirac1Law.setParamAt(0, new ParamValue(0, delayLawManager, 0.0));
		logTr1.setProperty("Delay", dirac1Law);
		logTr1.setProperty("Seq", new CvtBool(true));
		// Seq is set on the compute transition, and Prio takes the profiling priority.
		logTr1.setProperty("Prio", new FormatLogicals(String.valueOf(_profilingPriority)));
		
		cmd = new CmdCreateNode(_doc, tr1, logTr1);
		cmd.setCurrentPage(_group);
		cmd.firstdo();
		_cmds.add(cmd);
	
		// The compute code goes into MsgOut; updateIECCType is called only after it is set.
		cmd = new CmdLogModifierFLQParamCompiler(_doc, logTr1, "MsgOut", new FormatLogicals(this.getAffectTrCompute()), 7);
		cmd.firstdo();
		_cmds.add(cmd);
		
		logTr1.updateIECCType();
		
		QToolTrans tr2 = new QToolTrans();
		tr2.setCoord(400.0, 100.0);
		
		QLogTrans logTr2 = new QLogTrans();
		logTr2.setProperty("ID", new CvtLong(_mng.getLastID(4)+1L));
		logTr2.setProperty("Name", this.getVarName(_logVar, "_Profil_Update"));
		logTr2.setProperty("AutoName", new CvtBool(false));
		logTr2.setProperty("Prio", new FormatLogicals(String.valueOf(_profilingPriority)));
		// Only a stepped loop profile marks the update transition Seq and gives it MsgOut code.
		if (this.withStepVar() && _logTab.isLoopProfile()) {
			logTr2.setProperty("Seq", new CvtBool(true));
		}
		
		cmd = new CmdCreateNode(_doc, tr2, logTr2);
		cmd.setCurrentPage(_group);
		cmd.firstdo();
		_cmds.add(cmd);
		
		// The update transition waits for the duration held in the delay variable, which the
		// compute code sets per row.
		Law delayLaw = delayLawManager.createLaw(0);
		ParamNamed paramDelay = new ParamNamed(0, delayLawManager, 
				new FormatLogicals(_delayVar)
				);
		delayLaw.setParamAt(0, paramDelay);
		
		cmd = new CmdLogModifierLawQParamCompiler(
				_doc, logTr2, "Delay", 5, delayLaw
				);
		cmd.firstdo();
		_cmds.add(cmd);
		
		// The guard keeps the update transition from firing once the delay variable holds the 2E9
		// end value.
		cmd = new CmdLogModifierFLQParamCompiler(_doc, logTr2, "MsgIn", new FormatLogicals(this.getGuardCodeTime()),
				2);
		cmd.firstdo();
		_cmds.add(cmd);
		
		if (this.withStepVar() && _logTab.isLoopProfile()) {
			cmd = new CmdLogModifierFLQParamCompiler(_doc, logTr2, "MsgOut", new FormatLogicals(this.getAffectTrUpdateStepLoop()),
					7);
			cmd.firstdo();
			_cmds.add(cmd);
		}
		
		QToolPlace placeStart = new QToolPlace();
		placeStart.setCoord(250.0, 20.0);
		
		QLogPlace logStart = new QLogPlace();
		logStart.setProperty("ID", new CvtLong(_mng.getLastID(3)+1L));
		logStart.setProperty("Name", this.getVarName(_logVar, "_Profil_Start"));
		logStart.setProperty("AutoName", new CvtBool(false));
		// One initial token in the start place lets the compute transition fire at start-up.
		logStart.setProperty("Init", new CvtLong(1L));
		
		cmd = new CmdCreateNode(_doc, placeStart, logStart);
		cmd.setCurrentPage(_group);
		cmd.firstdo();
		_cmds.add(cmd);
		
		QToolPlace placeWait = new QToolPlace();
		placeWait.setCoord(250.0, 200.0);
		
		QLogPlace logWait = new QLogPlace();
		logWait.setProperty("ID", new CvtLong(_mng.getLastID(3)+1L));
		logWait.setProperty("Name", this.getVarName(_logVar, "_Profil_Wait"));
		logWait.setProperty("AutoName", new CvtBool(false));
		
		cmd = new CmdCreateNode(_doc, placeWait, logWait);
		cmd.setCurrentPage(_group);
		cmd.firstdo();
		_cmds.add(cmd);
		
		// The links close the cycle start, compute, wait, update, back to start, so each row's
		// value is set, its delay waited out, and the next row read.
		_cmds.add(this.createLink(placeStart, tr1, _group));
		_cmds.add(this.createLink(tr1, placeWait, _group));
		_cmds.add(this.createLink(placeWait, tr2, _group));
		_cmds.add(this.createLink(tr2, placeStart, _group));
		
		// Boolean variables get no step transition even when the step variables exist, because
		// withStepVar excludes the BOOL domain.
		if (this.withStepVar()) {
			QToolTrans tr3 = new QToolTrans();
			tr3.setCoord(400.0, 300.0);
			
			QLogTrans logTr3 = new QLogTrans();
			logTr3.setProperty("ID", new CvtLong(_mng.getLastID(4)+1L));
			logTr3.setProperty("Name", this.getVarName(_logVar, "_Profil_Update_Step"));
			logTr3.setProperty("AutoName", new CvtBool(false));
			logTr3.setProperty("Seq", new CvtBool(true));
			// Priority one below the others and Limit 1 on this transition, which loops on the
			// wait place and is delayed by the step delay variable.
			logTr3.setProperty("Prio", new FormatLogicals(String.valueOf(_profilingPriority-1)));
			logTr3.setProperty("Limit", new CvtLong(1L));
			
			cmd = new CmdCreateNode(_doc, tr3, logTr3);
			cmd.setCurrentPage(_group);
			cmd.firstdo();
			_cmds.add(cmd);
			
			// The step delay law refers to the step delay variable by its export name, while the
			// update transition's law wraps the variable in FormatLogicals.
			delayLaw = delayLawManager.createLaw(0);
			paramDelay = new ParamNamed(0, delayLawManager, 
					_stepVarDelay.getExport()
					);
			delayLaw.setParamAt(0, paramDelay);
			
			cmd = new CmdLogModifierLawQParamCompiler(
					_doc, logTr3, "Delay", 5, delayLaw
					);
			cmd.firstdo();
			_cmds.add(cmd);
			
			cmd = new CmdLogModifierFLQParamCompiler(_doc, logTr3, "MsgIn", new FormatLogicals(this.getGuardCodeStep()),
					2);
			cmd.firstdo();
			_cmds.add(cmd);
			
			cmd = new CmdLogModifierFLQParamCompiler(_doc, logTr3, "MsgOut", new FormatLogicals(this.getAffectTrUpdateStep()),
					7);
			cmd.firstdo();
			_cmds.add(cmd);
			
			// Wait-to-step and step-to-wait links form a self-loop, so the token returns to the
			// wait place after each step.
			_cmds.add(this.createLink(placeWait, tr3, _group));
			_cmds.add(this.createLink(tr3, placeWait, _group));
			
		}
		
		this.refresh();
		
	}
	
	/**
	 * True only when the step variables were created and the variable's domain is not BOOL.
	 */
	private boolean withStepVar() {
		return (_stepVar != null &&
				(_logVar == null || !((CvtDomain)_logVar.getProperty("Domain")).equals(CvtDomain.BOOL)));
	}
	
	/**
	 * Creates a link from src to dest in destPg, runs its creation command at once and returns it
	 * so the caller can add it to _cmds.
	 */
	private Command createLink(ToolNode src, ToolNode dest, Page destPg) {
		QToolLink link = new QToolLink();
		link.setParentDoc(_doc);
		link.setParentPage(destPg);
		link.setConnectAndAttach(src, dest);
	
		link.initialize();
		
		CmdCreateLink cmdCreateLink = new CmdCreateLink(
				_doc, link);
		cmdCreateLink.setCurrentPage(destPg);
		cmdCreateLink.firstdo();
		
		return cmdCreateLink;
	}
	
	/**
	 * Each table row has a time and a value, plus the index of the next row for loop profiles, so
	 * the row stride is 3 for loops and 2 otherwise.
	 */
	private int getColCount() {
		return this._logTab.isLoopProfile() ? 3 : 2;
	}
	
	private String getTimeIdx(String rowIdx) {
		return rowIdx + "*" + this.getColCount();
	}
	
	private String getValueIdx(String rowIdx) {
		return rowIdx + "*" + this.getColCount() + "+1";
	}
	
	/**
	 * Boolean variables receive the table cell wrapped in bool( ... ); other domains take the cell
	 * as is.
	 */
	private void appendValue(StringBuilder affect, String tabString) {
		
		CvtDomain domain = (CvtDomain) _logVar.getProperty("Domain");
		switch (domain) {
			case BOOL:
				affect.append(" bool( ");
				break;
			default:
				break;
		}
		
		affect.append(tabString);
		
		switch (domain) {
			case BOOL:
				affect.append(" )");
				break;
			default:
				break;
		}
	}
	
	private String getAffectTrCompute() {
		if (_logTab.isLoopProfile()) {
			return this.getAffectTrComputeLoop();
		} else {
			return this.getAffectTrComputeTime();
		}
	}
	
	/**
	 * Time-mode code: a first table time other than 0 is first waited out; otherwise the value of
	 * row idx is set, the delay becomes the time gap to the next row and idx advances. With rows
	 * (0,10),(5,20), the first firing sets the variable to 10, the delay to 5 and idx to 1.
	 */
	private String getAffectTrComputeTime() {
		StringBuilder affect = new StringBuilder();
		
		affect.append("if (");
		affect.append(_idxVar.getExport());
		affect.append(" > 0 | ");
		affect.append(this.getTabString("0"));
		affect.append(" == 0 | ");
		affect.append(_delayVar.getExport());
		affect.append(" != 0");
		affect.append(") {\n");
		
		affect.append(TABULATION_1);
		affect.append(_logVar.getExport());
		affect.append(" = ");
		appendValue(affect, this.getTabString(this.getValueIdx(_idxVar.getExport())));
		affect.append(";\n");
		
		affect.append(TABULATION_1);
		affect.append("if (");
		// The bound check uses (idx+1)*stride against the table's size().
		affect.append(this.getTimeIdx("("+_idxVar.getExport()+"+1)"));
		affect.append(" < ");
		affect.append(this.getSizeTabString());
		affect.append(") {\n");
		
		affect.append(TABULATION_2);
		affect.append(_delayVar.getExport());
		affect.append(" = ");
		affect.append(this.getTabString(this.getTimeIdx("("+_idxVar.getExport()+"+1)")));
		affect.append(" - ");
		affect.append(this.getTabString(this.getTimeIdx(_idxVar.getExport())));
		affect.append(";\n");
		
		if (this.withStepVar()) {
			affect.append(TABULATION_2);
			affect.append(_stepVarDelay.getExport());
			affect.append(" = ");
			affect.append(_delayVar.getExport());
			affect.append(" / ");
			affect.append(_stepVar.getExport());
			affect.append(";\n");
		}
		
		affect.append(TABULATION_2);
		affect.append(_idxVar.getExport());
		affect.append(" = ");
		affect.append(_idxVar.getExport());
		affect.append(" + 1;\n");
		
		affect.append(TABULATION_1);
		affect.append("} else {\n");
		
		// Past the last row both delays become 2E9, which the update and step guards compare
		// against.
		affect.append(TABULATION_2);
		affect.append(_delayVar.getExport());
		affect.append(" = 2E9;\n");
		
		if (this.withStepVar()) {
			affect.append(TABULATION_2);
			affect.append(_stepVarDelay.getExport());
			affect.append(" = 2E9;\n");
		}
		
		affect.append(TABULATION_1);
		affect.append("}\n");
		
		// Reached only on the first firing when idx is 0, the delay is 0 and the first time is not
		// 0; the first time becomes the delay and the value is not yet set.
		affect.append("} else { /* t==0 & tab[0]!=0 */\n");
		
		affect.append(TABULATION_1);
		affect.append(_delayVar.getExport());
		affect.append(" = ");
		affect.append(this.getTabString("0"));
		affect.append(";\n");
		
		if (this.withStepVar()) {
			affect.append(TABULATION_1);
			affect.append(_stepVarDelay.getExport());
			affect.append(" = 2E9;\n");
		}
		
		affect.append("}\n");
		
		return affect.toString();
	}
	
	private String getNextPhaseIdx(String rowIdx) {
		return rowIdx + "*" + this.getColCount() + "+2";
	}
	
	/**
	 * Loop-mode code: the delay is the time of row idx, then idx jumps to the row named in that
	 * row's third column, so rows can repeat in cycles. With steps, the variable is not set here
	 * but moved by the per-step delta.
	 */
	private String getAffectTrComputeLoop() {
		
		StringBuilder affect = new StringBuilder();
		
		affect.append(_delayVar.getExport());
		affect.append(" = ");
		affect.append(this.getTabString(this.getTimeIdx(_idxVar.getExport())));
		affect.append(";\n");
		
		if (this.withStepVar()) {
			
			affect.append(_stepVarDelay.getExport());
			affect.append(" = ");
			affect.append(_delayVar.getExport());
			affect.append(" / ");
			affect.append(_stepVar.getExport());
			affect.append(";\n");
			
			// The per-step delta spreads the gap between the target value and the current one over
			// the step count.
			affect.append(_stepVarDelta.getExport());
			affect.append(" = (");
			affect.append(this.getTabString(this.getValueIdx(_idxVar.getExport())));
			affect.append(" -");
			affect.append(_logVar.getExport());
			affect.append(") / ");
			affect.append(_stepVar.getExport());
			affect.append(";\n");
			
		} else {
			affect.append(_logVar.getExport());
			affect.append(" = ");
			appendValue(affect, this.getTabString(this.getValueIdx(_idxVar.getExport())));
			affect.append(";\n");
		}
		
		affect.append(_idxVar.getExport());
		affect.append(" = int(");
		affect.append(this.getTabString(this.getNextPhaseIdx(_idxVar.getExport())));
		affect.append(");\n");
		
		// A next-row index whose offset reaches the table size ends playback with the 2E9 end
		// value.
		affect.append("if (");
		affect.append(this.getTimeIdx(_idxVar.getExport()));
		affect.append(" >= ");
		affect.append(this.getSizeTabString());
		affect.append(") {\n");
		
		affect.append(TABULATION_1);
		affect.append(_delayVar.getExport());
		affect.append(" = 2E9;\n");
		
		if (this.withStepVar()) {
			affect.append(TABULATION_1);
			affect.append(_stepVarDelay.getExport());
			affect.append(" = 2E9;\n");
		}
		
		affect.append("}\n");
		
		return affect.toString();
	}
	
	private String getAffectTrUpdateStep() {
		if (_logTab.isLoopProfile()) {
			return this.getAffectTrUpdateStepLoop();
		} else {
			return this.getAffectTrUpdateStepTime();
		}
	}
	
	/**
	 * Time-mode step code: the step delay is refreshed, then the variable is moved by one step's
	 * share of the difference between row idx and row idx-1. The compute code has already advanced
	 * idx, so this ramps from the current value toward the next one.
	 */
	private String getAffectTrUpdateStepTime() {
		StringBuilder affect = new StringBuilder();
		
		affect.append(_stepVarDelay.getExport());
		affect.append(" = ");
		affect.append(_delayVar.getExport());
		affect.append(" / ");
		affect.append(_stepVar.getExport());
		affect.append(";\n");
		
		affect.append(_logVar.getExport());
		affect.append(" = ");
		affect.append(_logVar.getExport());
		affect.append(" + (");
		affect.append(this.getTabString(this.getValueIdx(_idxVar.getExport())));
		affect.append(" - ");
		affect.append(this.getTabString(this.getValueIdx("("+_idxVar.getExport()+"-1)")));
		affect.append(") / ");
		affect.append(_stepVar.getExport());
		affect.append(";\n");
		
		return affect.toString();
	}
	
	/**
	 * Loop-mode step code adds the delta the compute code stored.
	 */
	private String getAffectTrUpdateStepLoop() {
		StringBuilder affect = new StringBuilder();
		
		affect.append(_stepVarDelay.getExport());
		affect.append(" = ");
		affect.append(_delayVar.getExport());
		affect.append(" / ");
		affect.append(_stepVar.getExport());
		affect.append(";\n");
		
		affect.append(_logVar.getExport());
		affect.append(" = ");
		affect.append(_logVar.getExport());
		affect.append(" + ");
		affect.append(_stepVarDelta.getExport());
		affect.append(";\n");
		
		return affect.toString();
	}
	
	/**
	 * Every index has +1 added before the cell is read, so index I*2 reads cell [I*2+1].
	 */
	private String getTabString(String index) {
		StringBuffer get = new StringBuffer();
		get.append(_logTab.getExport());
		get.append("[");
		get.append(index+"+1");
		get.append("]");
		
		return get.toString();
	}
	
	private String getSizeTabString() {
		StringBuffer get = new StringBuffer();
		get.append(_logTab.getExport());
		get.append(".size()");
		
		return get.toString();
	}

	/**
	 * Guard for the update transition; it is blocked once the delay variable holds 2E9.
	 */
	private String getGuardCodeTime() {
		StringBuffer guard = new StringBuffer();
		guard.append(_delayVar.getExport());
		guard.append(" != 2E9");
		
		return guard.toString();
	}
	
	/**
	 * Guard for the step transition; it uses the step delay variable in the same way.
	 */
	private String getGuardCodeStep() {
		StringBuffer guard = new StringBuffer();
		guard.append(_stepVarDelay.getExport());
		guard.append(" != 2E9");
		
		return guard.toString();
	}
	
	@Override
	public boolean isUndoable() {
		return true;
	}
	
	/**
	 * Redo and undo replay or reverse every sub-command that firstdo collected.
	 */
	@Override
	public void redo() {
		_cmds.redo();
	}
	
	@Override
	public void undo() {
		_cmds.undo();
	}
	
}
