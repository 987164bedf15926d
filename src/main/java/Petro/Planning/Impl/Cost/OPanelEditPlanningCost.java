/*
 * Planning editor for cost logs. It creates an OPlanningCost control and appends add and remove
 * buttons to the toolbar after the inherited actions. Each button builds a command, runs it with
 * firstdo, then registers it with the document's undo list, so every add or remove can be undone.
 */
package Petro.Planning.Impl.Cost;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Cmd.CmdLogDataDel;
import Cvt.Logical.DataManager;
import Cvt.Res.ResIcon;

import Petro.Doc.OLogCost;
import Petro.Planning.CvtPanelEditPlanning;
import Petro.Planning.CvtPlanning;
import Petro.Planning.Impl.Cost.Cmd.OCmdCreateLogCost;
import Petro.Planning.Layout.CvtToolPeriodSet;

import Util.Swing.GBC;

import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JToolBar;

public class OPanelEditPlanningCost extends CvtPanelEditPlanning {

    public OPanelEditPlanningCost(Appl appl) {
        super(appl);
    }

    protected CvtPlanning createCtrl() {
        return new OPlanningCost(_appl);
    }

    protected int addActions(JToolBar but) {
        int x = super.addActions(but);

        // Glue at column x takes the horizontal weight so the two buttons follow at the right. x
        // is advanced once per added component, so the caller receives the next free column.
        but.add(Box.createGlue(), new GBC(x++, 0).setFill(GBC.HORIZONTAL).setWeight(100, 0));
        but.add(createAddAction());
        x++;
        but.add(createDelAction());
        x++;
        return x;
    }
    // Actions ----------------------------------------------------

    private GrifAbstractAction createAddAction() {
        return new GrifAbstractAction("GLOBAL_ADD", ResIcon.getIcon("ADD_NEW")) {

            public void actionPerformed(ActionEvent e) {
                // creation command
                OCmdCreateLogCost cmd = new OCmdCreateLogCost(_doc);
                cmd.firstdo();
                _doc.addCommandUndo(cmd);
            }
        };
    }

    private GrifAbstractAction createDelAction() {
        return new GrifAbstractAction("GLOBAL_REMOVE", ResIcon.getIcon("REMOVE")) {

            public void actionPerformed(ActionEvent e) {

                // Removal targets the log behind the selected period set. Nothing happens without
                // a selection, or when that log is missing from the data manager. The cast
                // requires the provider to be an OLogCost.
                CvtToolPeriodSet set = _planningCtrl.getPlanningPanel().getSelectedPeriodSet();
                if (set == null)
                    return;

                DataManager mng = _doc.getLogicalManager();
                OLogCost log = (OLogCost) set.getPeriodsProvider();
                if (log == null || !mng.containsData(log))
                    return;

                CmdLogDataDel cmdDel = new CmdLogDataDel(_doc, mng, log);
                cmdDel.firstdo();
                _doc.addCommandUndo(cmdDel);
            }

        };

    }
}
