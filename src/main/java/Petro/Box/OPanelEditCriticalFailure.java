/*
 * Shows and edits the failure data of a rotating machine: failure rate, ageing parameters and
 * repair time at the top, then a panel of other failures and a tabbed pane holding the
 * critical-failure table and the repair-condition panel. doCreate builds and places every control
 * and must run before init. init binds the data manager, the logical and the shared command list,
 * first through the parent, then to the text field and the two sub-panels. Finally it switches the
 * ageing controls on or off from the logical's "WithAgeing" property.
 */
package Petro.Box;

import Cvt.Cmd.CmdArray;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Res.ResPetro;

import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

public class OPanelEditCriticalFailure extends OPanelEditAgeingFailure{

	//controls related to this failure
	protected CvtJTextField _mttrCtrl;
	
	//tab
	protected OPanelEditCriticalFailureOF _otherFailuresCtrl;
	protected OPanelEditCriticalFailureCF _criticalFailuresCtrl;
	protected OPanelEditConditions _conditionsPanel;

	
	/**
	 * Builds the lambda label and field here, takes the ageing controls from createAgeingCtrl, and
	 * lays everything out on a four-column grid.
	 */
	public void doCreate(){
		_lambdaLbl = new JLabel(ResPetro.getString("DLG_EDIT_TAB_FAILURE_LAMBDA"));
		_lambdaLbl.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_FAILURE_LAMBDA_TOOLTIP"));
		_lambdaCtrl = new CvtJTextField(5);
		_lambdaCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_FAILURE_LAMBDA_TOOLTIP"));
		
		// The eta, beta, repair-efficiency and ageing-mode labels and fields added to the grid
		// below are not created in this method, so this call must come before the layout code.
		createAgeingCtrl();
				
		JLabel mttrLbl = new JLabel(ResPetro.getString("DLG_EDIT_TAB_FAILURE_COMPONENT_MTTR"));
		_mttrCtrl = new CvtJTextField(5);
		
		_otherFailuresCtrl = new OPanelEditCriticalFailureOF();
		_otherFailuresCtrl.doCreate();
		_criticalFailuresCtrl = new OPanelEditCriticalFailureCF();
		_criticalFailuresCtrl.doCreate();
		_conditionsPanel = new OPanelEditConditions();
		
		// Only the critical-failure table and the conditions panel go in tabs; the other-failures
		// panel is placed above the tabs on its own row.
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.add(ResPetro.getString("DLG_EDIT_TAB_CRITICAL_FAILURE"), _criticalFailuresCtrl);
		tabbedPane.add(ResPetro.getString("DLG_EDIT_TAB_FAILURE_CONDITION_TO_REPAIR"), _conditionsPanel);
		
		// Each grid row ends with a post-increment of y on its last cell, so the next add lands on
		// the following row.
		int y = 0;
		add(_lambdaLbl, new GBC(0, y).setInsets(10, 10, 5, 5).setAnchor(GBC.WEST).setWeight(0, 0).setFill(GBC.NONE));
		add(_lambdaCtrl, new GBC(1, y).setInsets(10, 5, 5, 5).setAnchor(GBC.WEST).setWeight(100, 0).setFill(GBC.HORIZONTAL));
		
		add(_etaLbl, new GBC(0, y).setInsets(10, 10, 5, 5).setAnchor(GBC.WEST).setWeight(0, 0).setFill(GBC.NONE));  
		add(_etaCtrl, new GBC(1, y).setInsets(10, 5, 5, 5).setAnchor(GBC.WEST).setWeight(100, 0).setFill(GBC.HORIZONTAL));
		add(mttrLbl, new GBC(2, y).setInsets(10, 5, 5, 5).setAnchor(GBC.WEST).setWeight(0, 0).setFill(GBC.NONE));
		add(_mttrCtrl, new GBC(3, y++).setInsets(10, 5, 5, 5).setAnchor(GBC.WEST).setWeight(100, 0).setFill(GBC.HORIZONTAL));
		
		add(_betaLbl, new GBC(0, y).setInsets(5, 10, 5, 5).setAnchor(GBC.WEST).setWeight(0, 0).setFill(GBC.NONE));
		add(_betaCtrl, new GBC(1, y).setInsets(5).setAnchor(GBC.WEST).setWeight(100, 0).setFill(GBC.HORIZONTAL));
		add(_ageingRepEffLbl, new GBC(2, y).setInsets(5, 5, 5, 5).setAnchor(GBC.WEST).setWeight(0, 0).setFill(GBC.NONE));
		add(_ageingRepEffCtrl, new GBC(3, y++).setInsets(5).setAnchor(GBC.WEST).setWeight(100, 0).setFill(GBC.HORIZONTAL));
		
		add(_ageingModeLbl, new GBC(2, y).setInsets(5, 5, 5, 5).setAnchor(GBC.WEST).setWeight(0, 0).setFill(GBC.NONE));
		add(_ageingModeCtrl, new GBC(3, y++).setInsets(5).setAnchor(GBC.WEST).setWeight(100, 0).setFill(GBC.NONE));
		
		
		// Both lower panels span all four columns and share extra height by weight 40 to 60; for
		// example, 100 spare pixels give 40 to this panel and 60 to the tabs.
		add(_otherFailuresCtrl, new GBC(0, y++, 4, 1).setInsets(5).setAnchor(GBC.NORTH).setWeight(100, 40).setFill(GBC.BOTH));
		add(tabbedPane, new GBC(0, y++, 4, 1).setInsets(5).setAnchor(GBC.NORTH).setWeight(100, 60).setFill(GBC.BOTH));
	}
		
	public void init(DataManager mng, Logical log, CmdArray otherCmds){
		// The parent is initialised first, because the lines below read _log.
		super.init(mng, log, otherCmds);
		CvtTextComponentFactory.init(_mttrCtrl, mng);
		

		_otherFailuresCtrl.init(mng, otherCmds);
		// The cast requires the logical to be an OLogRotatingMachine or null; any other type
		// throws ClassCastException.
		_criticalFailuresCtrl.init(mng, (OLogRotatingMachine) _log, otherCmds);
		
		// With no logical, ageing is switched off.
		setWithAgeing(_log != null ? _log.isBoolProperty("WithAgeing") : false);
	}
	
}
