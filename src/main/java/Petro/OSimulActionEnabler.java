package Petro;

import Cvt.Action.GrifActionMap;

import Petri.PSimulActionEnabler;

/**
 * Active ou désactive les actions de Petro selon le mode simulation : en simulation ne restent
 * actives que les actions de consultation ({@link PSimulActionEnabler}) et, pour Petro, les
 * tables de données et l'affichage des contributeurs aux pertes.
 */
public class OSimulActionEnabler extends PSimulActionEnabler
{
	/** Actions de Petro toujours accessibles en simulation. */
	private static final String[] PETRO_SIMUL_ACTIONS = {
		OApplActionsCreator.ACTION_ROTATING_MACHINES, OApplActionsCreator.ACTION_BLOCS, OApplActionsCreator.ACTION_RAMPUP,
		OApplActionsCreator.ACTION_TANKS, OApplActionsCreator.ACTION_FLARES, OApplActionsCreator.ACTION_PROCESS_INPUTS,
		OApplActionsCreator.ACTION_PROCESS_OUTPUTS, OApplActionsCreator.ACTION_UTILITY_INPUTS, OApplActionsCreator.ACTION_UTILITY_OUTPUTS,
		OApplActionsCreator.ACTION_TEAMS, OApplActionsCreator.ACTION_SPARES, OApplActionsCreator.ACTION_CCFS,
		OApplActionsCreator.ACTION_STATS, OApplActionsCreator.ACTION_TIMERS, OApplActionsCreator.ACTION_RESOURCES,
		OApplActionsCreator.ACTION_CONNECTORS, OApplActionsCreator.ACTION_CONNECTORS_CONV, OApplActionsCreator.ACTION_CONNECTORS_DIV,
		OApplActionsCreator.ACTION_CONNECTORS_SEP, OApplActionsCreator.ACTION_CONNECTORS_FLARE, OApplActionsCreator.ACTION_TABS,
		OApplActionsCreator.ACTION_TABS_PROFIL, OApplActionsCreator.ACTION_PLANNING_MAINTENANCE, OApplActionsCreator.ACTION_PLANNING_TEAM,
		OApplActionsCreator.ACTION_COSTS, OApplActionsCreator.ACTION_ZONE_GEOS, OApplActionsCreator.ACTION_SIMUL_EQUIPMENTS,
		OApplActionsCreator.ACTION_FLOWS, OApplActionsCreator.ACTION_CONTRIBS, "simulContibutorsDebug" };

	@Override
	public void init(GrifActionMap map)
	{
		// The base consultation actions are registered first. The loop only adds the Petro actions
		// on top of them.
		super.init(map);
		// Each id is looked up in the given map. The last id is a plain string, not an
		// OApplActionsCreator constant, so renaming the action means editing it here too.
		for (String id : PETRO_SIMUL_ACTIONS)
			add(map.getAction(id));
	}
}
