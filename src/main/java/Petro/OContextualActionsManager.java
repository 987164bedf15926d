/*
 * Extends the block-diagram context menus with actions on rotating machines. COPY_GROUPS maps a
 * resource key to property names, and a static block turns each key into an action identifier by
 * adding a prefix. createAction strips that prefix to find the group again. createPopup appends a
 * copy submenu and three actions for the default selection contexts. updateAction enables all of
 * them only when getMachines finds that every selected graphic is an OLogRotatingMachine. Each
 * action builds a command, applies it with firstdo and registers it with addCommandUndo, and most
 * of them drop commands that report no effect.
 */
package Petro;

import Cvt.Action.ContextualGrifAbstractAction;
import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Bloc.BlocContextualActionsManager;
import Cvt.Bloc.CmdCreateGlueGroup;
import Cvt.Bloc.CmdUnglueGlueGroup;
import Cvt.Bloc.ToolTagInput;
import Cvt.Bloc.ToolTagOutput;
import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;
import Cvt.Res.ResIcon;

import Petro.Cmd.OCmdAddFailure;
import Petro.Cmd.OCmdChgIconOfRotatingMachine;
import Petro.Cmd.OCmdLogCopyFromLog;
import Petro.Cmd.OCmdSwitchSerialFailuresToAddionalFailures;
import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Doc.OComponentWithPM;
import Petro.Doc.OComponentWithSIMOPS;
import Petro.Doc.OComponentWithUtilities;
import Petro.Doc.OLogBlocWithAttributsAndUtilities;
import Petro.Doc.OToolTagInput;
import Petro.Doc.OToolTagOutput;
import Petro.Res.ResPetro;

import Util.Swing.CvtOptionPane;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Menus contextuels des schémas Petro : ceux des schémas de blocs (blocs, connecteurs, liens,
 * sous-systèmes construits avec les étiquettes Petro), complétés pour les équipements (rotating
 * machines) par la copie de groupes de propriétés depuis un autre équipement, le changement de
 * type, l'ajout de défaillances additionnelles et le passage des défaillances critiques en
 * défaillances additionnelles.
 */
public class OContextualActionsManager extends BlocContextualActionsManager
{
	/** Copie depuis un autre équipement (seulement les propriétés Petro copiables). */
	public static final String ACTION_COPY_FROM_LOG = ACTION_COPY_FROM_OTHER_LOG;
	/** Changement du type (icône) des équipements. */
	public static final String ACTION_CHG_ICON_TYPE = "chg-icon-type";
	/** Ajout de défaillances additionnelles aux équipements. */
	public static final String ACTION_ADD_AF = "addAF";
	/** Passage des défaillances critiques en défaillances additionnelles. */
	public static final String ACTION_SWITCH_PC = "ACTION_SWITCH_PC";
	/** Sous-menu de copie de groupes de propriétés. */
	public static final String MENU_COPY_FROM_LOG_PROPS = "menu-copy-from-log-props";

	/** Préfixe des actions de copie d'un groupe de propriétés. */
	private static final String COPY_PROPS_PREFIX = "copy-from-log-props-";

	/** Groupes de propriétés des équipements copiables séparément (clé de ressource, propriétés). */
	private static final Map<String, String[]> COPY_GROUPS = new LinkedHashMap<String, String[]>();
	/**
	 * This block must stay above the next one. Java runs static initializers in textual order, and
	 * the identifier array is built from the keys put here, so a reversed order would leave the
	 * array empty.
	 */
	static
	{
		// Each key is both the suffix of its action identifier and the argument given to that
		// action's constructor.
		COPY_GROUPS.put("TABLEMODEL_GROUP_CAPACITY", new String[] { OLogRotatingMachine.PROP_NK, OLogRotatingMachine.PROP_NK_REL, OLogRotatingMachine.PROP_WITH_NK_REL,
			OLogRotatingMachine.PROP_NK_REL_TO });
		COPY_GROUPS.put("DLG_EDIT_TAB_CRITICAL_FAILURE", new String[] { OLogRotatingMachine.PROP_WITH_CF, OLogRotatingMachine.PROP_LAMBDA_C, OLogRotatingMachine.PROP_MTTR_C,
			OLogRotatingMachine.PROP_CRITICAL_FAILURES, OLogRotatingMachine.PROP_OTHER_FAILURES, OLogRotatingMachine.PROP_TEAM, OLogRotatingMachine.PROP_SPARE,
			OLogRotatingMachine.PROP_CCF });
		COPY_GROUPS.put("DLG_EDIT_TAB_ADDITIONALFAILURES", new String[] { OLogRotatingMachine.PROP_WITH_ADDITIONAL_FAILURES, OLogRotatingMachine.PROP_ADDITIONAL_FAILURES });
		COPY_GROUPS.put("TABLEMODEL_GROUP_DEGRADED_FAILURE", new String[] { OLogRotatingMachine.PROP_WITH_DEGRADED_FAILURE, OLogRotatingMachine.PROP_LAMBDA_D,
			OLogRotatingMachine.PROP_MTTR_D, OLogRotatingMachine.PROP_NK_REL_D, OLogRotatingMachine.PROP_NK_DEG_REPAIR, OLogRotatingMachine.PROP_DF_IMPACTING_CF });
		COPY_GROUPS.put("TABLEMODEL_GROUP_HIDDEN_FAILURE", new String[] { OLogRotatingMachine.PROP_WITH_HIDDEN_FAILURE, OLogRotatingMachine.PROP_LAMBDA_H,
			OLogRotatingMachine.PROP_TEST_PERIOD_H, OLogRotatingMachine.PROP_WITH_BYPASS, OLogRotatingMachine.PROP_BYPASS_DELAY });
		COPY_GROUPS.put("TABLEMODEL_GROUP_AGEING", new String[] { OLogRotatingMachine.PROP_WITH_AGEING, OLogRotatingMachine.PROP_AGEING_ETA, OLogRotatingMachine.PROP_AGEING_BETA,
			OLogRotatingMachine.PROP_AGEING_MODE, OLogRotatingMachine.PROP_AGEING_REP_EFF });
		COPY_GROUPS.put("TABLEMODEL_GROUP_TEETHING", new String[] { OLogRotatingMachine.PROP_WITH_TEETHING, OLogRotatingMachine.PROP_TEETHING_DURATION,
			OLogRotatingMachine.PROP_TEETHING_COEFF });
		COPY_GROUPS.put("TABLEMODEL_GROUP_START", new String[] { OLogRotatingMachine.PROP_WITH_START_DELAY, OLogRotatingMachine.PROP_START_DELAY, OLogRotatingMachine.PROP_WITH_GAMMA,
			OLogRotatingMachine.PROP_GAMMA });
		// Not every group holds OLogRotatingMachine properties. This group and the next two also
		// use names declared by the PM, utilities, SIMOPS and attribute classes.
		COPY_GROUPS.put("TABLEMODEL_GROUP_PM", new String[] { OComponentWithPM.PROP_WITH_PM, OComponentWithPM.PROP_PM_TEAM, OComponentWithPM.PROP_PLANNING_DETAILED,
			OComponentWithPM.PROP_PLANNING_PERIODIC });
		COPY_GROUPS.put("DLG_EDIT_TAB_CONDITIONS", new String[] { OLogBlocWithAttributsAndUtilities.PROP_USER_COND_START, OComponentWithUtilities.PROP_UTILITIES });
		COPY_GROUPS.put("TABLEMODEL_GROUP_SIMOPS", new String[] { OComponentWithSIMOPS.PROP_WITH_SIMOPS });
		COPY_GROUPS.put("TABLEMODEL_GROUP_COST", new String[] { OLogRotatingMachine.PROP_COST });
	}

	/** Actions de copie des groupes de propriétés, dans l'ordre du sous-menu. */
	public static final String[] ACTION_COPY_FROM_OTHER_LOG_PROPS_IDS;
	static
	{
		// LinkedHashMap keeps insertion order, so the submenu follows the put order. The first
		// identifier is "copy-from-log-props-TABLEMODEL_GROUP_CAPACITY".
		List<String> ids = new ArrayList<String>();
		for (String key : COPY_GROUPS.keySet())
			ids.add(COPY_PROPS_PREFIX + key);
		ACTION_COPY_FROM_OTHER_LOG_PROPS_IDS = ids.toArray(new String[0]);
	}

	public OContextualActionsManager(Appl appl)
	{
		super(appl);
	}

	/** Les actions propres aux équipements sont proposées (faux pour Flex, qui n'en a pas). */
	protected boolean withEquipmentActions()
	{
		// Returns true unconditionally here. createPopup and updateAction both test this flag
		// before touching equipment actions.
		return true;
	}

	/** Sous-systèmes des schémas Petro : leurs connexions sont des paires d'étiquettes Petro. */
	@Override
	protected CmdCreateGlueGroup createCmdCreateGlueGroup(Document doc, Point pt, int nbrSrc, int nbrTgt)
	{
		// The anonymous subclass overrides only the tag factories, so subsystems created here use
		// Petro's input and output tags.
		return new CmdCreateGlueGroup(doc, pt, nbrSrc, nbrTgt)
		{
			@Override
			protected ToolTagOutput createTagOutPut()
			{
				return new OToolTagOutput();
			}

			@Override
			protected ToolTagInput createTagInPut()
			{
				return new OToolTagInput();
			}
		};
	}

	@Override
	protected CmdUnglueGlueGroup createCmdUnglueGlueGroup(Document doc)
	{
		return new CmdUnglueGlueGroup(doc);
	}

	/** Equipements de la sélection (tous les logicals doivent en être). */
	private static List<OLogRotatingMachine> getMachines(Document doc, List<ToolGraph> selection)
	{
		// The result is all or nothing. A selection of two machines and one link returns an empty
		// list, as do a null document, a null selection or an empty selection.
		List<OLogRotatingMachine> machines = new ArrayList<OLogRotatingMachine>();
		if (doc == null || selection == null)
			return machines;
		for (ToolGraph tg : selection)
		{
			// The mediator maps each graphic to its logical, and the type test is made on that
			// logical.
			Logical log = doc.getMediator().getLogical(tg);
			if (!(log instanceof OLogRotatingMachine))
				return new ArrayList<OLogRotatingMachine>();
			machines.add((OLogRotatingMachine) log);
		}
		return machines;
	}

	@Override
	protected JPopupMenu createPopup(Integer id)
	{
		JPopupMenu popup = super.createPopup(id);
		// Equipment entries are added only when the base class built a popup and the context is a
		// single or multiple default selection.
		if (popup != null && withEquipmentActions() && (id.intValue() == SELECT_DEFAULT || id.intValue() == SELECT_DEFAULT_MULTI))
		{
			popup.addSeparator();
			// The submenu is built by this class's createMenuItem, not by the base class.
			popup.add(createMenuItem(MENU_COPY_FROM_LOG_PROPS));
			popup.add(getAction(ACTION_CHG_ICON_TYPE));
			popup.add(getAction(ACTION_ADD_AF));
			popup.add(getAction(ACTION_SWITCH_PC));
		}
		return popup;
	}

	@Override
	public JMenu createMenuItem(String menuID)
	{
		if (MENU_COPY_FROM_LOG_PROPS.equals(menuID))
		{
			JMenu menu = new JMenu(ResPetro.getString("MENU_TOOLS_COPY_FROM_OTHER_LOG_PROPS"));
			// Every identifier here carries the copy prefix, so createAction can decode it back to
			// its group.
			for (String id : ACTION_COPY_FROM_OTHER_LOG_PROPS_IDS)
				menu.add(getAction(id));
			return menu;
		}
		return super.createMenuItem(menuID);
	}

	@Override
	protected GrifAbstractAction createAction(String actionID)
	{
		// This identifier is shared with the base class, but it is handled here before
		// super.createAction is reached. This version builds OCmdLogCopyFromLog without a property
		// list.
		if (actionID.equals(ACTION_COPY_FROM_LOG))
		{
			return new ContextualGrifAbstractAction("MENU_TOOLS_COPY_FROM_OTHER_LOG", ResIcon.getIcon("copy.gif"), null)
			{
				@Override
				public void actionPerformed(Document doc, ActionEvent ae)
				{
					OCmdLogCopyFromLog cmd = new OCmdLogCopyFromLog(doc);
					cmd.setSelected(_selection);
					// The command is applied first and then recorded for undo. Unlike the
					// add-failure and per-machine actions, it is recorded without a noEffect test.
					cmd.firstdo();
					doc.addCommandUndo(cmd);
				}
			};
		}
		if (actionID.startsWith(COPY_PROPS_PREFIX))
		{
			// For "copy-from-log-props-TABLEMODEL_GROUP_AGEING" the suffix is
			// TABLEMODEL_GROUP_AGEING, which selects the five ageing properties.
			final String groupKey = actionID.substring(COPY_PROPS_PREFIX.length());
			final String[] props = COPY_GROUPS.get(groupKey);
			// An unknown suffix gives null props, so the identifier falls through the remaining
			// tests to super.createAction.
			if (props != null)
			{
				return new ContextualGrifAbstractAction(groupKey)
				{
					@Override
					public void actionPerformed(Document doc, ActionEvent ae)
					{
						OCmdLogCopyFromLog cmd = new OCmdLogCopyFromLog(doc, props);
						cmd.setSelected(_selection);
						cmd.firstdo();
						doc.addCommandUndo(cmd);
					}
				};
			}
		}
		if (actionID.equals(ACTION_CHG_ICON_TYPE))
		{
			return new ContextualGrifAbstractAction("MENU_EDIT_CHG_ICON_TYPE")
			{
				@Override
				public void actionPerformed(Document doc, ActionEvent ae)
				{
					// A selection that is not made only of machines leaves the action doing
					// nothing.
					List<OLogRotatingMachine> machines = getMachines(doc, _selection);
					if (machines.isEmpty())
						return;
					OLogRotatingMachine.EngineType[] types = OLogRotatingMachine.EngineType.values();
					// The dialog preselects the first machine's type. Cancelling yields a
					// non-EngineType value, so the test below returns without changing anything.
					Object current = machines.get(0).getProperty(OLogRotatingMachine.PROP_ENGINE_TYPE);
					Object choice = CvtOptionPane.showInputDialog(_appl.getFrame(), ResPetro.getString("MENU_EDIT_CHG_ICON_TYPE"), ResPetro.getString("MENU_EDIT_CHG_ICON_TYPE"),
							JOptionPane.QUESTION_MESSAGE, null, types, current);
					if (!(choice instanceof OLogRotatingMachine.EngineType))
						return;
					// All changes go into one CmdArray so that they undo together. Each command is
					// applied at once, kept only if it had an effect, and nothing is recorded when
					// none was kept.
					CmdArray cmds = new CmdArray(doc);
					for (OLogRotatingMachine machine : machines)
					{
						OCmdChgIconOfRotatingMachine cmd = new OCmdChgIconOfRotatingMachine(doc, machine, (OLogRotatingMachine.EngineType) choice);
						cmd.firstdo();
						if (!cmd.noEffect())
							cmds.add(cmd);
					}
					if (cmds.sizeOfCmds() > 0)
						doc.addCommandUndo(cmds);
				}
			};
		}
		if (actionID.equals(ACTION_ADD_AF))
		{
			return new ContextualGrifAbstractAction("MENU_EDIT_ADD_ADDITIONAL_FAILURES")
			{
				@Override
				public void actionPerformed(Document doc, ActionEvent ae)
				{
					// The command receives the raw selection rather than the list from
					// getMachines. updateAction enables this action only when that list is not
					// empty.
					OCmdAddFailure cmd = new OCmdAddFailure(doc);
					cmd.setSelected(_selection);
					cmd.firstdo();
					if (!cmd.noEffect())
						doc.addCommandUndo(cmd);
				}
			};
		}
		if (actionID.equals(ACTION_SWITCH_PC))
		{
			return new ContextualGrifAbstractAction("MENU_EDIT_SWITCH_CRITICAL_TO_ADDITIONAL_FAILURES")
			{
				@Override
				public void actionPerformed(Document doc, ActionEvent ae)
				{
					// No empty check is needed here. An empty list leaves the CmdArray with no
					// commands, so nothing is recorded.
					List<OLogRotatingMachine> machines = getMachines(doc, _selection);
					CmdArray cmds = new CmdArray(doc);
					for (OLogRotatingMachine machine : machines)
					{
						OCmdSwitchSerialFailuresToAddionalFailures cmd = new OCmdSwitchSerialFailuresToAddionalFailures(doc, machine);
						cmd.firstdo();
						if (!cmd.noEffect())
							cmds.add(cmd);
					}
					if (cmds.sizeOfCmds() > 0)
						doc.addCommandUndo(cmds);
				}
			};
		}
		return super.createAction(actionID);
	}

	/** Les actions des équipements ne sont actives que si la sélection ne contient que des équipements. */
	@Override
	protected void updateAction(Integer contextID, List<ToolGraph> tgs, MouseEvent e)
	{
		// The base class updates its actions first, and the equipment actions are then set on top
		// of that.
		super.updateAction(contextID, tgs, e);
		if (!withEquipmentActions())
			return;
		// The flag is true only when a document is open and every selected graphic is a machine.
		// The whole-log copy action keeps whatever state the base class gave it.
		boolean machines = _appl.getDocument() != null && !getMachines(_appl.getDocument(), tgs).isEmpty();
		getAction(ACTION_CHG_ICON_TYPE).setEnabled(machines);
		getAction(ACTION_ADD_AF).setEnabled(machines);
		getAction(ACTION_SWITCH_PC).setEnabled(machines);
		// All property-group copy actions share the same enabled state.
		for (String id : ACTION_COPY_FROM_OTHER_LOG_PROPS_IDS)
			getAction(id).setEnabled(machines);
	}
}
