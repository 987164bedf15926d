/*
 * Describes what a simulation-capable application must provide: a shared CentralizedSimul, a Moca
 * simulation helper, and whether starting a simulation asks for a start configuration. The default
 * initSimulRegister adds one instance of each listed simulation log action to the static
 * SimulActionsRegister. The two constants are the keys of the simulation view panel and its
 * test-case panel.
 */
package Petri;

import Petri.Simul.CentralizedSimul;

import Petri12.Simul.MocaSimulationHelper;
import Petri12.SimulLog.Actions.BreakSimulAction;
import Petri12.SimulLog.Actions.RunChangeSimulOptionAction;
import Petri12.SimulLog.Actions.RunInstantaneousSimulAction;
import Petri12.SimulLog.Actions.RunMoreTimeSimulAction;
import Petri12.SimulLog.Actions.RunNextSimulAction;
import Petri12.SimulLog.Actions.RunTrAction;
import Petri12.SimulLog.Actions.RunUntilSimulAction;
import Petri12.SimulLog.Actions.StopSimulAction;
import Petri12.SimulLog.Asserts.AssertAction;
import Petri12.SimulLog.SimulActionsRegister;

public interface ApplSimul
{
  public CentralizedSimul getSimul();
  public boolean withSimulStartConfigSollicitation();
  
  public default void initSimulRegister() {
  	SimulActionsRegister.registerAction(new RunUntilSimulAction());
		SimulActionsRegister.registerAction(new RunMoreTimeSimulAction());
		SimulActionsRegister.registerAction(new RunNextSimulAction());
		SimulActionsRegister.registerAction(new RunInstantaneousSimulAction());
		SimulActionsRegister.registerAction(new RunTrAction());
		SimulActionsRegister.registerAction(new RunChangeSimulOptionAction());
		SimulActionsRegister.registerAction(new StopSimulAction());
		SimulActionsRegister.registerAction(new BreakSimulAction());
		// Two AssertAction instances are registered, one built with false and one with true, so
		// the register holds both variants.
		SimulActionsRegister.registerAction(new AssertAction(false));
		SimulActionsRegister.registerAction(new AssertAction(true));
  }

  
  public MocaSimulationHelper getMocaSimulationHelper();

  public static final String PanelInfoSimul = "DLG_VIEW_SIMUL";
  public static final String PanelInfoSimulTestCases = "DLG_SIMUL_TESTCASES";
}
