/*
 * Registers the simulation actions in an action map. Most of them are built by the application's
 * CentralizedSimul through createUIAction, under the same name used as the map key. Only simulView
 * is built here; it opens the simulation panel and has its own help ID.
 */
package Petri;

import Cvt.Action.GrifAbstractAction;
import Cvt.Action.GrifActionMap;
import Cvt.Appl;
import Cvt.Res.ResIcon;

import Petri.Simul.CentralizedSimul;

import java.awt.event.ActionEvent;

public class PApplActionCreator
{
  public static void createActionSimulation(final ApplSimul appl, GrifActionMap actionMap) {
    // getSimul is called once, and that same instance builds every UI action below.
    CentralizedSimul centralizedSim = appl.getSimul();
    actionMap.addAction("simulStart", centralizedSim.createUIAction(appl,"simulStart"));
    actionMap.addAction("simulStartOpt", centralizedSim.createUIAction(appl,"simulStartOpt"));
    // The appl is cast to Appl to open the frame, so this action needs an ApplSimul that is also
    // an Appl.
    actionMap.addAction("simulView", new GrifAbstractAction("MENU_SIMUL_VIEW", ResIcon.getIcon("SimulView"), null)
    {
    	@Override
	    public void actionPerformed(ActionEvent e)
	    {
	    	((Appl)appl).displayFrame(ApplSimul.PanelInfoSimul);
	    }
    	
    	@Override
    	public String getHelpId() {
    		return "simulation_interactive.SimulInter";
    	}
    });
		actionMap.addAction("simulGoInitialState", 	centralizedSim.createUIAction(appl,"simulGoInitialState"));
		actionMap.addAction("simulGoBackard", 				centralizedSim.createUIAction(appl,"simulGoBackard"));
		actionMap.addAction("simulGoBackardOpt", 			centralizedSim.createUIAction(appl,"simulGoBackardOpt"));
		actionMap.addAction("simulGoForward", 				centralizedSim.createUIAction(appl,"simulGoForward"));
		actionMap.addAction("simulGoForwardOpt", 			centralizedSim.createUIAction(appl,"simulGoForwardOpt"));
		actionMap.addAction("simulGoNext", 						centralizedSim.createUIAction(appl,"simulGoNext"));
		actionMap.addAction("simulGoNextOpt", 				centralizedSim.createUIAction(appl,"simulGoNextOpt"));
		actionMap.addAction("simulStop", 							centralizedSim.createUIAction(appl,"simulStop"));
		actionMap.addAction("simulOptions", 					centralizedSim.createUIAction(appl,"simulOptions"));
  }
}
