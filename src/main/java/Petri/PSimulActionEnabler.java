/*
 * Enables or disables UI actions according to a simulation flag, acting as a visitor over actions.
 * init fills a list of actions that stay usable during simulation, looked up by fixed names in an
 * action map; setSimulMode stores the flag; visit then applies the flag to each action it is
 * handed. Actions of type PSimulAbstractAction are never changed by visit, whatever the flag.
 */
package Petri;

import Cvt.Action.GrifActionMap;
import Cvt.Action.GrifUIAction;
import Cvt.Action.GrifUIActionVisitor;

import Petri.Simul.PSimulAbstractAction;

import java.util.ArrayList;
import java.util.List;

public class PSimulActionEnabler implements GrifUIActionVisitor {
	
	/**
	 * Searched with contains, so membership follows the actions' equals; calling init twice adds
	 * duplicates, which leaves every lookup result unchanged.
	 */
	private List<GrifUIAction>		_actionsForSimul = new ArrayList<GrifUIAction>();
	private boolean			_simulMode = false;
	
	public void add(GrifUIAction action) {
		// Null actions are dropped, so init can pass each map lookup straight in without checking
		// it.
		if (action != null) _actionsForSimul.add(action);
	}
	
	
	/**
	 * Activation ou désactivation de toutes les actions sauf celles explicitées comme actions de simulation
	 * @param isModeSimul
	 */
	public void setSimulMode(boolean isModeSimul) {
		// Only the flag changes here; actions keep their current enabled state until they are
		// visited again.
		_simulMode = isModeSimul;
	}


	/**
	 * Methode de l'interface visitor
	 */
	@Override
	public void visit(GrifUIAction action) {
		// Worked case: with the flag true, an action found in the list, such as "copy", gets
		// setEnabled(true) and any other action gets false; with the flag false, every visited
		// action gets true.
		if (! (action instanceof PSimulAbstractAction)) {
			action.setEnabled(!_simulMode || _actionsForSimul.contains(action));
		}
	}


	/**
	 * on construit ici la liste des actions toujours accessible
	 * ATTENTION : si l'on ajoute d'autres actions il faut les reporter ici !
	 * @param map
	 */
	public void init(GrifActionMap map) {
		
		// la liste des actions que l'on souhaite laisser toujours active
		add(map.getAction("page-combo-select"));
		// Every name from here down is fetched the same way; a name the map does not resolve is
		// skipped by add rather than failing.
		add(map.getAction("page-group-combo-select"));
		add(map.getAction("page-breadcrumb"));
		add(map.getAction("zoom-combo-select"));
		add(map.getAction("zoom-global"));
		add(map.getAction("next-doc"));
		add(map.getAction("previous-doc"));
		add(map.getAction("currentDoc"));
		add(map.getAction("new"));
		add(map.getAction("open"));
		add(map.getAction("close"));
		add(map.getAction("statistics"));
		add(map.getAction("generalInfo"));
		add(map.getAction("recentFile"));
		add(map.getAction("exit"));
		
		add(map.getAction("copy"));
		add(map.getAction("selectAll"));
		add(map.getAction("selectNone"));
		add(map.getAction("connexSelect"));
		add(map.getAction("amontSelect"));
		add(map.getAction("avalSelect"));

		add(map.getAction("groupEdition"));
		add(map.getAction("groupEditionQuit"));
		
		add(map.getAction("increasePage"));
		add(map.getAction("decreasePage"));
		add(map.getAction("newPageSize"));
		add(map.getAction("refreshPage"));
		add(map.getAction("raise"));
		add(map.getAction("lower"));
		
		add(map.getAction("toolbar-pages"));
		add(map.getAction("toolbar-files"));
		add(map.getAction("toolbar-undo"));
		add(map.getAction("toolbar-edit"));
		add(map.getAction("toolbar-align"));
		add(map.getAction("toolbar-zoom"));
		add(map.getAction("toolbar-group"));
		add(map.getAction("toolbar-simul"));
		
		add(map.getAction("drawToggleBar"));
		add(map.getAction("infoselect"));
		add(map.getAction("attributs"));
		add(map.getAction("vars"));
		add(map.getAction("csts"));
		add(map.getAction("tabs"));
		add(map.getAction("tabsProfil"));
		add(map.getAction("places"));
		add(map.getAction("trans"));
		add(map.getAction("stats"));
		add(map.getAction("assumptions"));
		
		// Simulation controls are listed too, since visit would disable any of them that is not a
		// PSimulAbstractAction while the flag is true.
		add(map.getAction("simulStartOpt"));
		add(map.getAction("simulGoInitialState"));
		add(map.getAction("simulGoBackardOpt"));
		add(map.getAction("simulGoForwardOpt"));
		add(map.getAction("simulGoNext"));
		add(map.getAction("simulStop"));
		add(map.getAction("simulView"));
		add(map.getAction("simulLegend"));
		add(map.getAction("about"));
		add(map.getAction("help"));
		add(map.getAction("helpContext"));
		add(map.getAction("sendLogs"));
		add(map.getAction("languageFR"));
		add(map.getAction("languageEN"));
		add(map.getAction("tools"));
		add(map.getAction("modes"));
	}
}
