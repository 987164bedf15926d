/*
 * Shows a solver component's settings in two tabs, one for dangerous-failure parameters and one
 * for safe-failure parameters. Each ConfigPanel call (manager, logical, command register, refresh,
 * parameter, visibility and enable) is run on the base panel where it applies and then passed to
 * both tab panels.
 */
package SIL.Ihm.SComp;

import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import SIL.Ihm.UI.CmdRegister;
import SIL.Res.ResSIL;

import Util.Swing.GBC;

import javax.swing.JTabbedPane;

/**
 * Configuration panel for solver component.
 */
public class ConfigPanelSolver extends ConfigPanel{


	/**
	 * Passed only to the dangerous-failure panel when it is built.
	 */
	private final boolean _verticalAlign;
	
	/**
	 * Controls for dangerous failure
	 */
	private ConfigPanelSolverFailureDangerous _dangerousPanel;
	
	/**
	 * Controls for safe failure
	 */
	private ConfigPanelSolverFailureSafe _safePanel;
	
	/**
	 * Panel containing tab
	 */
	private JTabbedPane _tabPanel;
	
	/**
	 * The index of tab for dangerous parameters
	 */
	private static final int IDX_DANGEROUS_FAILURE = 0; 
	
	
	/**
	 * The index of tab for safe parameters
	 */
	private static final int IDX_SAFE_FAILURE = 1; 
	
	public ConfigPanelSolver(boolean vertical)
	{
		super();
		// Assigned before createLayout because createLayout reads it.
		_verticalAlign = vertical;
		createLayout();
	}
	
	@Override
	public void setLogicalManager(DataManager mng)
	{
		super.setLogicalManager(mng);
		_dangerousPanel.setLogicalManager(mng);
		_safePanel.setLogicalManager(mng);
	}	

	@Override
	public void setLogical(Logical log) {
		super.setLogical(log);
		_dangerousPanel.setLogical(log);
		_safePanel.setLogical(log);
	}

	@Override
	protected void createLayout() {
		
		_dangerousPanel = new ConfigPanelSolverFailureDangerous(_verticalAlign);
		_safePanel = new ConfigPanelSolverFailureSafe();
		int y=0;
		_tabPanel = new JTabbedPane();
		_tabPanel.addTab(ResSIL.getString("DLG_SIL_DANGEROUS_PANNE") , _dangerousPanel);
		_tabPanel.addTab(ResSIL.getString("DLG_SIL_SAFE_PANNE") , _safePanel);
		add(_tabPanel,new GBC(0,y).setWeight(100, 100).setFill(GBC.BOTH).setAnchor(GBC.CENTER));
	}
	
	@Override
	public void refreshUI(){

		super.refreshUI();
		
		_dangerousPanel.refreshUI();
		_safePanel.refreshUI();
		
		// These indices match the order in which createLayout adds the tabs.
		_tabPanel.setTitleAt(IDX_DANGEROUS_FAILURE, ResSIL.getString("DLG_SIL_DANGEROUS_PANNE"));
		_tabPanel.setTitleAt(IDX_SAFE_FAILURE, ResSIL.getString("DLG_SIL_SAFE_PANNE"));

	}
	
	@Override
	public void updateFromLog() {
		
		super.updateFromLog();
		
		_dangerousPanel.updateFromLog();
		_safePanel.updateFromLog();

	}

	@Override
	public void refreshParameter(String key) {
		super.refreshParameter(key);
		
		_dangerousPanel.refreshParameter(key);
		_safePanel.refreshParameter(key);

		// Only keys affecting locking, identity or nature trigger a full updateState here; both
		// tabs have already handled the key.
		if("Boolref".equals(key) || "IdenticalTo".equals(key) ||
		   "Lock".equals(key) || "LockedFile".equals(key) || "CompNature".equals(key) )
			updateState();
	}

	@Override
	public boolean updateVisibleState() {
		// The tab panels are updated only when the base check reports the panel visible.
		boolean v = updateVisibleStateFor(true, true, true);
		if(v)
		{
			_dangerousPanel.updateVisibleState();
			_safePanel.updateVisibleState();

		}
		return v;
	}

	@Override
	public boolean updateEnableState()
	{	
		// Unlike the actuator/sensor panel, no lock check is made here: both tabs are updated and
		// true is always returned.
		_dangerousPanel.updateEnableState();
		_safePanel.updateEnableState();
		
		return true;
	}
	
	@Override
	public void setCmdRegister(CmdRegister cmdRegister)
	{
		super.setCmdRegister(cmdRegister);
		_dangerousPanel.setCmdRegister(cmdRegister);
		_safePanel.setCmdRegister(cmdRegister);
	}
	
}
