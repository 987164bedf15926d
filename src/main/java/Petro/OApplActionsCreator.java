/*
 * Registers the Petro actions in the application's GrifActionMap under the ACTION_ keys.
 * createApplActions adds them in this order: the data panel actions, the flow, contributor and
 * zone actions, the export and BStock option actions, and the simulation report action. Each
 * editing action runs a command with firstdo and pushes it to the document's undo list only when
 * the command reports an effect. The contributor report is built by the static
 * getContributorsReport from the simulator's current loss data and shown in a modal box.
 */
package Petro;

import Cvt.Action.DocGrifAbstractAction;
import Cvt.Action.GrifAbstractCheckAction;
import Cvt.Action.GrifActionMap;
import Cvt.ApplActionsCreator;
import Cvt.Bloc.ConnectorIcon;
import Cvt.Box.BoxLaunchError;
import Cvt.Cmd.CmdChgOptionTools;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Option.OptionsTools;
import Cvt.Res.Icon.ToolIcon;
import Cvt.Res.ResIcon;

import Petri.Doc.PSimulator;
import Petri.Simul.PSimulAbstractAction;

import Petro.Cmd.OCmdCreateFlow;
import Petro.Cmd.OCmdCreateZoneGeo;
import Petro.Cmd.OCmdEditContrib;
import Petro.Cmd.OCmdExportToPetriFile;
import Petro.Doc.Blocs.OToolBlocGeneric;
import Petro.Doc.Blocs.OToolBlocProcessInput;
import Petro.Doc.Blocs.OToolBlocProcessOutput;
import Petro.Doc.Blocs.OToolBlocRampUp;
import Petro.Doc.Blocs.OToolBlocRessourceCCF;
import Petro.Doc.Blocs.OToolBlocRessourceGeneric;
import Petro.Doc.Blocs.OToolBlocRessourceSpare;
import Petro.Doc.Blocs.OToolBlocRessourceTeam;
import Petro.Doc.Blocs.OToolBlocRessourceTimer;
import Petro.Doc.Blocs.OToolBlocStat;
import Petro.Doc.Blocs.OToolBlocTank;
import Petro.Doc.Blocs.OToolBlocTorch;
import Petro.Doc.Blocs.OToolBlocUtilityInput;
import Petro.Doc.Blocs.OToolBlocUtilityOutput;
import Petro.Doc.Connector.OToolConnectSep;
import Petro.Doc.Connector.OToolConnectTorch;
import Petro.Doc.OComponentWithContributionToLoss;
import Petro.Doc.PetroDoc;
import Petro.Doc.PetroManager;
import Petro.Res.ResPetro;
import Petro.Simul.Data.SimDataOComponentWithContributionToLoss;
import Petro.Simul.OSimulator;

import Util.Bean.CvtNumber;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Actions de l'application Petro : affichage des tables de données (équipements, blocs,
 * ressources, connecteurs, tableaux, plannings, coûts, zones géographiques), création des flux,
 * zones et contributeurs, export du réseau de Petri calculé et, en simulation, affichage des
 * contributeurs aux pertes de production.
 */
public class OApplActionsCreator
{
	/**
	 * Keys of the actions in _actionMap. Each key is used once below, either with addAction or,
	 * through panel or createActionsDataPanel, as a data panel action.
	 */
	public static final String ACTION_ROTATING_MACHINES = "rotatingMachines";
	public static final String ACTION_BLOCS = "blocs";
	public static final String ACTION_RAMPUP = "blocrampup";
	public static final String ACTION_TANKS = "bloctanks";
	public static final String ACTION_FLARES = "blocflares";
	public static final String ACTION_PROCESS_INPUTS = "blocprocessinputs";
	public static final String ACTION_PROCESS_OUTPUTS = "blocprocessoutputs";
	public static final String ACTION_UTILITY_INPUTS = "blocutilityinputs";
	public static final String ACTION_UTILITY_OUTPUTS = "blocutilityoutputs";
	public static final String ACTION_TEAMS = "teams";
	public static final String ACTION_SPARES = "spares";
	public static final String ACTION_CCFS = "ccfs";
	public static final String ACTION_STATS = "blocstats";
	public static final String ACTION_TIMERS = "bloctimers";
	public static final String ACTION_RESOURCES = "blocresources";
	public static final String ACTION_CONNECTORS = "connectors";
	public static final String ACTION_CONNECTORS_CONV = "connectorsConv";
	public static final String ACTION_CONNECTORS_DIV = "connectorsDiv";
	public static final String ACTION_CONNECTORS_SEP = "connectorsSep";
	public static final String ACTION_CONNECTORS_FLARE = "connectorsFlare";
	public static final String ACTION_TABS = "tabs";
	public static final String ACTION_TABS_PROFIL = "tabsProfil";
	public static final String ACTION_PLANNING_MAINTENANCE = "planningMaintenance";
	public static final String ACTION_PLANNING_TEAM = "planningTeam";
	public static final String ACTION_COSTS = "costs";
	public static final String ACTION_ZONE_GEOS = "zoneGeos";
	public static final String ACTION_SIMUL_EQUIPMENTS = "simulEquipments";
	public static final String ACTION_FLOWS = "flows";
	public static final String ACTION_FLOW_NEW = "flowNew";
	public static final String ACTION_CONTRIBS = "contribs";
	public static final String ACTION_CONTRIB_NEW = "contribNew";
	public static final String ACTION_ZONE_GEO_NEW = "zoneGeoNew";
	public static final String ACTION_EXPORT_PETRI = "exportPetri12";
	/** Export en mode BStock (option du document Export/bstock), case à cocher tenue à jour par PetroDoc. */
	public static final String ACTION_TOGGLE_BSTOCK = "toggleBStock";
	public static final String ACTION_SIMUL_CONTRIBUTORS = "simulContibutors";

	/** Type de données des flux. */
	private static final int FLOW_TYPE = 89;
	/** Type de données des contributeurs. */
	private static final int CONTRIB_TYPE = 93;

	/**
	 * Application that supplies the panels, the frame and the current document, and owns the
	 * simulation action.
	 */
	private final OAppl _appl;
	/**
	 * Shared map that receives every action; this creator only adds to it.
	 */
	private final GrifActionMap _actionMap;

	public OApplActionsCreator(OAppl appl, GrifActionMap actionMap)
	{
		_appl = appl;
		_actionMap = actionMap;
	}

	/** Ajoute les actions de Petro à la table des actions de l'application. */
	public void createApplActions()
	{
		// Each helper adds its own distinct keys, so the order of these calls does not change
		// which actions exist.
		createDataPanelActions();
		createDataActions();
		createExportActions();
		createSimulActions();
	}

	private void panel(String key, String panelKey, ToolIcon icon)
	{
		// panelKey fills both name arguments of createActionsDataPanel. A null icon stays null
		// instead of being configured for the tree node.
		ApplActionsCreator.createActionsDataPanel(_actionMap, key, panelKey, panelKey, icon == null ? null : icon.configure(ToolIcon.IconConfiguration.TREENODE));
	}

	/** Tables de données ouvertes dans leur propre fenêtre. */
	private void createDataPanelActions()
	{
		// Each bloc icon is requested in the tree-node configuration, and panel configures it once
		// more for that same configuration.
		ToolIcon.IconConfiguration cfg = ToolIcon.IconConfiguration.TREENODE;
		panel(ACTION_ROTATING_MACHINES, OAppl.PanelInfoRotatingMachine, OToolBlocGeneric.getIcon(cfg));
		panel(ACTION_BLOCS, OAppl.PanelInfoBloc, null);
		panel(ACTION_RAMPUP, OAppl.PanelInfoBlocsRampUp, OToolBlocRampUp.getIcon(cfg));
		panel(ACTION_TANKS, OAppl.PanelInfoBlocsTanks, OToolBlocTank.getIcon(cfg));
		panel(ACTION_FLARES, OAppl.PanelInfoBlocsFlares, OToolBlocTorch.getIcon(cfg));
		panel(ACTION_PROCESS_INPUTS, OAppl.PanelInfoBlocsProcessInput, OToolBlocProcessInput.getIcon(cfg));
		panel(ACTION_PROCESS_OUTPUTS, OAppl.PanelInfoBlocsProcessOutput, OToolBlocProcessOutput.getIcon(cfg));
		panel(ACTION_UTILITY_INPUTS, OAppl.PanelInfoBlocsUtilityInput, OToolBlocUtilityInput.getIcon(cfg));
		panel(ACTION_UTILITY_OUTPUTS, OAppl.PanelInfoBlocsUtilityOutput, OToolBlocUtilityOutput.getIcon(cfg));
		panel(ACTION_TEAMS, OAppl.PanelInfoBlocsTeam, OToolBlocRessourceTeam.getIcon(cfg));
		panel(ACTION_SPARES, OAppl.PanelInfoBlocsSpare, OToolBlocRessourceSpare.getIcon(cfg));
		panel(ACTION_CCFS, OAppl.PanelInfoBlocsCCF, OToolBlocRessourceCCF.getIcon(cfg));
		panel(ACTION_STATS, OAppl.PanelInfoBlocStat, OToolBlocStat.getIcon(cfg));
		panel(ACTION_TIMERS, OAppl.PanelInfoBlocTimer, OToolBlocRessourceTimer.getIcon(cfg));
		panel(ACTION_RESOURCES, OAppl.PanelInfoBlocResource, OToolBlocRessourceGeneric.getIcon(cfg));
		// Connector panels use ConnectorIcon objects built here. The separator and flare icons
		// also get their text or default configuration through chained setters.
		panel(ACTION_CONNECTORS, OAppl.PanelInfoConnectorConnectors, new ConnectorIcon(4));
		panel(ACTION_CONNECTORS_CONV, OAppl.PanelInfoConnectorConv, new ConnectorIcon(4));
		panel(ACTION_CONNECTORS_DIV, OAppl.PanelInfoConnectorDiv, new ConnectorIcon(4));
		panel(ACTION_CONNECTORS_SEP, OAppl.PanelInfoConnectorSep, new ConnectorIcon(3).setTextUnder("Sep").setDefaultCfg(OToolConnectSep.DEFAULT_SEP_CONFIGURATION));
		panel(ACTION_CONNECTORS_FLARE, OAppl.PanelInfoConnectorFlare, new ConnectorIcon(2).setDefaultCfg(OToolConnectTorch.DEFAULT_FLARE_CFG));
		// These panels call createActionsDataPanel directly, so their icons are passed as ResIcon
		// or the tool class return them, without the configure step of panel.
		ApplActionsCreator.createActionsDataPanel(_actionMap, ACTION_TABS, OAppl.PanelInfoTab, OAppl.PanelInfoTab, ResIcon.getIcon("TABLE"));
		ApplActionsCreator.createActionsDataPanel(_actionMap, ACTION_TABS_PROFIL, OAppl.PanelInfoTabProfile, OAppl.PanelInfoTabProfile, ResIcon.getIcon("TABLE_COLORED_HEADER"));
		ApplActionsCreator.createActionsDataPanel(_actionMap, ACTION_PLANNING_MAINTENANCE, OAppl.PanelInfoPlanningMaintenance, OAppl.PanelInfoPlanningMaintenance, ResIcon.getIcon("DEGRADED_OPERATIONS"));
		ApplActionsCreator.createActionsDataPanel(_actionMap, ACTION_PLANNING_TEAM, OAppl.PanelInfoPlanningTeam, OAppl.PanelInfoPlanningTeam, OToolBlocRessourceTeam.getIcon(cfg));
		ApplActionsCreator.createActionsDataPanel(_actionMap, ACTION_COSTS, OAppl.PanelInfoCosts, OAppl.PanelInfoCosts, null);
		ApplActionsCreator.createActionsDataPanel(_actionMap, ACTION_ZONE_GEOS, OAppl.PanelInfoZoneGeo, OAppl.PanelInfoZoneGeo, null);
		ApplActionsCreator.createActionsDataPanel(_actionMap, ACTION_SIMUL_EQUIPMENTS, OAppl.PanelInfoSimulEquipments, OAppl.PanelInfoSimulEquipments, ResIcon.getIcon("COMPONENTS"));
	}

	/** Tables des flux et des contributeurs (onglets des données), créations. */
	private void createDataActions()
	{
		// Flows and contributors open in the tabbed edit panel for their data type, FLOW_TYPE or
		// CONTRIB_TYPE, instead of in a data panel window.
		_actionMap.addAction(ACTION_FLOWS, new DocGrifAbstractAction("MENU_NET_FLOWS")
		{
			@Override
			public void actionPerformed(Document doc, ActionEvent evt)
			{
				_appl.displayTabbedPanelEdit(FLOW_TYPE);
			}
		});
		_actionMap.addAction(ACTION_FLOW_NEW, new DocGrifAbstractAction("MENU_NET_FLOW_NEW", ResIcon.getIcon("ADD_NEW"))
		{
			@Override
			public void actionPerformed(Document doc, ActionEvent evt)
			{
				// The creation command runs once through firstdo. A command that reports no effect
				// is dropped, so the undo list only grows by commands that reported one.
				OCmdCreateFlow cmd = new OCmdCreateFlow(doc);
				cmd.firstdo();
				if (!cmd.noEffect())
					doc.addCommandUndo(cmd);
			}
		});
		_actionMap.addAction(ACTION_CONTRIBS, new DocGrifAbstractAction("DLG_EDIT_BLOC_CONTRIBUTION_TO_LOSS")
		{
			@Override
			public void actionPerformed(Document doc, ActionEvent evt)
			{
				_appl.displayTabbedPanelEdit(CONTRIB_TYPE);
			}
		});
		_actionMap.addAction(ACTION_CONTRIB_NEW, new DocGrifAbstractAction("MENU_NET_CONTRIB_NEW", ResIcon.getIcon("ADD_NEW"))
		{
			@Override
			public void actionPerformed(Document doc, ActionEvent evt)
			{
				// Same firstdo and conditional undo pattern as flow creation.
				OCmdEditContrib cmd = new OCmdEditContrib(doc);
				cmd.firstdo();
				if (!cmd.noEffect())
					doc.addCommandUndo(cmd);
			}
		});
		_actionMap.addAction(ACTION_ZONE_GEO_NEW, new DocGrifAbstractAction("MENU_NET_ZONEGEO_NEW", ResIcon.getIcon("ADD_NEW"))
		{
			@Override
			public void actionPerformed(Document doc, ActionEvent evt)
			{
				// Same firstdo and conditional undo pattern as flow creation.
				OCmdCreateZoneGeo cmd = new OCmdCreateZoneGeo(doc);
				cmd.firstdo();
				if (!cmd.noEffect())
					doc.addCommandUndo(cmd);
			}
		});
	}

	/** Export du réseau de Petri calculé dans un fichier, ouvert ensuite. */
	private void createExportActions()
	{
		_actionMap.addAction(ACTION_EXPORT_PETRI, new DocGrifAbstractAction("MENU_FILE_EXPORT_PETRI12", ResIcon.getIcon("EXPORT"))
		{
			@Override
			public void actionPerformed(Document doc, ActionEvent evt)
			{
				// The command is set to write a file and open it before firstdo runs. It is never
				// added to the undo list, whatever its effect.
				OCmdExportToPetriFile cmd = new OCmdExportToPetriFile(doc);
				cmd.setExportToFile(true);
				cmd.setAutoOpenFile(true);
				cmd.firstdo();
			}
		});
		_actionMap.addAction(ACTION_TOGGLE_BSTOCK, new GrifAbstractCheckAction("MENU_COMPUTE_TOGGLE_BSTOCK", null, null)
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				// The check action takes the document from the application rather than as an
				// argument. With no open document nothing happens, not even a refresh of the check
				// mark.
				Document doc = OApplActionsCreator.this._appl.getDocument();
				if (doc == null)
					return;
				// export en mode BStock : option du document (Export/bstock), l'export calculé est à refaire
				OptionsTools opts = doc.getDocOptions();
				// The new value is the negation of the stored option: for example it is true when
				// the option is currently false, so each call flips the option.
				boolean bstock = !opts.isProperty(OApplOptionsCreator.OPTION_EXPORT, OApplOptionsCreator.OPTION_EXPORT_BSTOCK);
				CmdChgOptionTools cmd = new CmdChgOptionTools(doc, opts, OApplOptionsCreator.OPTION_EXPORT, OApplOptionsCreator.OPTION_EXPORT_BSTOCK,
						Boolean.valueOf(bstock));
				cmd.firstdo();
				// Only a command with an effect is kept for undo and, for a PetroDoc, also clears
				// its compute cache.
				if (!cmd.noEffect())
				{
					doc.addCommandUndo(cmd);
					if (doc instanceof PetroDoc)
						((PetroDoc) doc).invalideComputeCache();
				}
				// The check mark is set from the option as read after the command, so it matches
				// the stored value even when the command had no effect.
				refreshSelect(opts.isProperty(OApplOptionsCreator.OPTION_EXPORT, OApplOptionsCreator.OPTION_EXPORT_BSTOCK));
			}
		});
	}

	/**
	 * En simulation : les contributeurs aux pertes de production, avec pour chacun les composants
	 * qui y contribuent à l'instant courant et leur part de la perte.
	 */
	private void createSimulActions()
	{
		_actionMap.addAction(ACTION_SIMUL_CONTRIBUTORS, new PSimulAbstractAction(_appl, "MENU_SIMUL_CONTRIBUTORS", ResIcon.getIcon("EYE"), null)
		{
			@Override
			public void actionPerformed(Document doc)
			{
				// The whole report is built before the box is created and shown modally, so it
				// reflects the simulation at the moment of the call.
				String report = getContributorsReport(doc);
				BoxLaunchError box = new BoxLaunchError(OApplActionsCreator.this._appl.getFrame(), ResPetro.getString("MENU_SIMUL_CONTRIBUTORS"));
				box.append(report);
				box.DoModal();
			}

			@Override
			protected void enable(PSimulator sim)
			{
				// Enabled only while a simulator is present. getContributorsReport still handles a
				// manager without a simulator by returning a message.
				setEnabled(sim != null);
			}
		});
	}

	/** Rapport des contributions courantes aux pertes, par contributeur. */
	static String getContributorsReport(Document doc)
	{
		StringBuilder sb = new StringBuilder();
		// A document whose manager is not a PetroManager gives an empty report; one with no
		// simulator gives the NO_SIMUL message instead.
		if (!(doc.getLogicalManager() instanceof PetroManager))
			return sb.toString();
		PetroManager mng = (PetroManager) doc.getLogicalManager();
		OSimulator sim = mng.getSimulator();
		if (sim == null)
			return ResPetro.getString("MENU_SIMUL_CONTRIBUTORS_NO_SIMUL");
		// Contributors are copied into a list so that a contributor's position c can index each
		// component's loss lists.
		List<Logical> contribs = new ArrayList<Logical>(mng.logicals(CONTRIB_TYPE));
		List<Logical> comps = new ArrayList<Logical>();
		// Components of every component type are kept only if they implement
		// OComponentWithContributionToLoss; only those are looked up for loss data below.
		Collection<Logical> all = mng.logicals(mng.getComponentTypes());
		for (Logical log : all)
			if (log instanceof OComponentWithContributionToLoss)
				comps.add(log);
		for (int c = 0; c < contribs.size(); c++)
		{
			Logical contrib = contribs.get(c);
			StringBuilder lines = new StringBuilder();
			// total stays null until a component with a current loss is found, and then it comes
			// only from that first component's global totals. With no such component, the
			// contributor's name is written without parentheses.
			Double total = null;
			for (Logical comp : comps)
			{
				SimDataOComponentWithContributionToLoss data = sim.getSimData(comp, SimDataOComponentWithContributionToLoss.class);
				if (data == null || !data.hasCurrentLoss())
					continue;
				// Example: contributors A and B, and one component M whose current losses are
				// [2.0, 0.0] and whose global totals are [5.0, 1.0]. A gives "A (5.0)" then "    M
				// : 2.0"; B gives "B (1.0)" then "    -", because a zero loss is not listed.
				double loss = value(data.getCurrentLoss(), c);
				if (total == null)
					total = Double.valueOf(value(data.getGlobalTotalCurrentLoss(), c));
				if (loss > 0)
					lines.append("    ").append(comp.getUserUnderstandableName()).append(" : ").append(loss).append("\n");
			}
			sb.append(contrib.getUserUnderstandableName());
			if (total != null)
				sb.append(" (").append(total).append(")");
			sb.append("\n");
			// A contributor with no listed component still gets a dash line, so every contributor
			// appears once, in list order.
			sb.append(lines.length() == 0 ? "    -\n" : lines.toString());
		}
		return sb.toString();
	}

	private static double value(List<CvtNumber> values, int idx)
	{
		// A missing list, an index out of range or a null entry counts as 0, so loss lists shorter
		// than the contributor list never throw.
		if (values == null || idx < 0 || idx >= values.size() || values.get(idx) == null)
			return 0;
		// The stored number is read with Float() and widened to double.
		return values.get(idx).Float();
	}
}
