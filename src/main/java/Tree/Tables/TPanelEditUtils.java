/*
 * Holds static helpers shared by the event and gate panels for the observed-element actions.
 * createActions stores add and remove actions under fixed keys. Each action sets one property of
 * the selected table rows to CvtBool.True or CvtBool.False and records the change for undo.
 * fillPopUp reads the same keys back into a submenu, so it expects createActions to have run
 * earlier with the same forGates value.
 */
package Tree.Tables;

import Bool.Res.ResAralia;

import Cvt.Action.ContextualGrifAbstractAction;
import Cvt.Action.GrifAbstractAction;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdChgOptionDoc;
import Cvt.Cmd.CmdLogChgNodePropertyContextualCommand;
import Cvt.Document;
import Cvt.TableLog.CvtJXTableLog;

import Util.Bean.CvtBool;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * Classe utilitaire pour les panels d'edition d'arbre (elements de fiabilite).
 * 
 */
public abstract class TPanelEditUtils {
    /**
     * Cle ajout dans la liste des elements observes.
     */
    protected static final String ACTION_ADD_OBSERVED = "WatchedElements.AddElements";

    /**
     * The keys form add/remove pairs for three properties: Observed, ObservedTimeSpent and
     * ObservedCuts.
     */
    protected static final String ACTION_REMOVE_OBSERVED = "WatchedElements.RemoveElements";

    protected static final String ACTION_ADD_OBSERVED_TIME_SPENT =
    		"WatchedElements.AddElementsTimeSpent";

    protected static final String ACTION_REMOVE_OBSERVED_TIME_SPENT =
    		"WatchedElements.RemoveElementsTimeSpent";

    protected static final String ACTION_ADD_OBSERVED_CUTS =
    		"WatchedElements.AddElementsCuts";

    protected static final String ACTION_REMOVE_OBSERVED_CUTS =
    		"WatchedElements.RemoveElementsCuts";


    /**
     * Creation des "actions".
     * 
     * @param doc
     * @param table
     * @param actionsMap
     * @param forGates
     *            Indique si cela concerne les portes (ajoute les coupes
     *            minimales)
     */
    public static void createActions(final Document doc,
            final CvtJXTableLog table, final Map<String, GrifAbstractAction> actionsMap,
            final boolean forGates) {

        // Every action created here uses the help id "AideSaisie.Observed".
        actionsMap.put(TPanelEditUtils.ACTION_ADD_OBSERVED, createLogModifAction(table,
				"ACTION_ADD_TO_OBSERVED", "Observed",
				CvtBool.True, "AideSaisie.Observed",
				false));

		actionsMap.put(TPanelEditUtils.ACTION_REMOVE_OBSERVED, createLogModifAction(table,
				"ACTION_REMOVE_FROM_OBSERVED", "Observed",
				CvtBool.False, "AideSaisie.Observed",
				false));

		// Only this action passes true for withUpdateTimeSpent, so adding elements to the
		// time-spent list also turns the document option on. Removing them leaves the option
		// unchanged.
		actionsMap.put(TPanelEditUtils.ACTION_ADD_OBSERVED_TIME_SPENT, createLogModifAction(table,
				"ACTION_ADD_TO_OBSERVED_TIME_SPENT",
				"ObservedTimeSpent", CvtBool.True,
				"AideSaisie.Observed", true));

		actionsMap.put(TPanelEditUtils.ACTION_REMOVE_OBSERVED_TIME_SPENT, createLogModifAction(table,
				"ACTION_REMOVE_FROM_OBSERVED_TIME_SPENT",
				"ObservedTimeSpent", CvtBool.False,
				"AideSaisie.Observed", false));

        // The cut pair exists only for gates.
        if (forGates) {
            actionsMap.put(TPanelEditUtils.ACTION_ADD_OBSERVED_CUTS,
                    createLogModifAction(table, "ACTION_ADD_TO_OBSERVED_CUTS",
                            "ObservedCuts", CvtBool.True,
                            "AideSaisie.Observed", false));

            actionsMap.put(TPanelEditUtils.ACTION_REMOVE_OBSERVED_CUTS, createLogModifAction(table,
				"ACTION_REMOVE_FROM_OBSERVED_CUTS",
                    "ObservedCuts", CvtBool.False,
                    "AideSaisie.Observed", false));
        }

    }

    /**
     * Construction du sous-menu des elements observes dans le popup.
     * 
     * @param actionsMap
     * @param iPopupMenu
     * @param forGates
     *            Indique si cela concerne les portes (ajoute les coupes
     *            minimales)
     */
    public static JPopupMenu fillPopUp(final Map<String, GrifAbstractAction> actionsMap,
            final JPopupMenu iPopupMenu, final boolean forGates) {
        // The submenu title comes from ResAralia; the cut entries are added only when forGates is
        // true.
        final JMenu watchedElementsMenu = new JMenu(ResAralia
                .getString("MENU_TOOLS_OBSERVED"));
        watchedElementsMenu.add(actionsMap.get(ACTION_ADD_OBSERVED));
        watchedElementsMenu.add(actionsMap.get(ACTION_REMOVE_OBSERVED));
        watchedElementsMenu.add(actionsMap.get(ACTION_ADD_OBSERVED_TIME_SPENT));
        watchedElementsMenu
                .add(actionsMap.get(ACTION_REMOVE_OBSERVED_TIME_SPENT));
        if (forGates) {
            watchedElementsMenu.add(actionsMap.get(ACTION_ADD_OBSERVED_CUTS));
            watchedElementsMenu
                    .add(actionsMap.get(ACTION_REMOVE_OBSERVED_CUTS));
        }
        iPopupMenu.add(watchedElementsMenu);
        return iPopupMenu;
    }

    /**
     * Cree une action modifiant une propriete des elements selectionnes.
     * 
     * @param table
     * @param actionKeyName
     * @param propKey
     * @param newVal
     * @param helpID
     * @param withUpdateTimeSpent
     *            active aussi l'option des echelles du document
     */
    private static ContextualGrifAbstractAction createLogModifAction(
            final CvtJXTableLog table, final String actionKeyName,
            final String propKey, final Object newVal,
            final String helpID, final boolean withUpdateTimeSpent) {
        // A new action object is built on each call, and it keeps the table, property key, value
        // and flags passed in.
        return new ContextualGrifAbstractAction(actionKeyName) {
			@Override
            public void actionPerformed(final Document doc, final ActionEvent ae) {
                final CmdLogChgNodePropertyContextualCommand cmd = new CmdLogChgNodePropertyContextualCommand(
						doc, propKey, newVal);
                // The selection is read from the table when the action fires, not when the action
                // is created.
                cmd.setSelectedLogicals(table.getSelectedLogs());
                cmd.firstdo();
                // When enabled, the "Aralia"/"Scales" document option is also set to true. Both
                // commands then go into one CmdArray, so a single undo reverts both.
                if (withUpdateTimeSpent) {
                    final CmdChgOptionDoc cmdTimeSpentOpt = new CmdChgOptionDoc(
							doc, "Aralia", "Scales",
							Boolean.valueOf(true));
                    cmdTimeSpentOpt.firstdo();
                    final CmdArray cmds = new CmdArray(doc);
                    cmds.add(cmd);
                    cmds.add(cmdTimeSpentOpt);
                    doc.addCommandUndo(cmds);
                } else {
                    doc.addCommandUndo(cmd);
                }
            }

            @Override
            public String getHelpId() {
				// A null helpID falls back to the superclass help id; every caller in this class
				// passes a non-null value.
				if ( helpID == null ) {
					return super.getHelpId();
				}
				return helpID;
            }
        };
    }

}
