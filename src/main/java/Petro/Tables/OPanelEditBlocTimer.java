/*
 * Edit panel for timers, based on PanelEditLog without the users variant and backed by
 * OModelTableBlocTimer. The add action creates a timer through OCmdCreateTimer when a document is
 * open. It selects the created logical if the command had an effect and hands the command to the
 * document's undo history.
 */
package Petro.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Document;
import Cvt.Res.Icon.ToolIcon;
import Cvt.Res.ResIcon;
import Cvt.TableLog.PanelEditLog;

import Petro.Cmd.OCmdCreateTimer;
import Petro.Doc.Blocs.OToolBlocRessourceTimer;

import java.awt.event.ActionEvent;

public class OPanelEditBlocTimer extends PanelEditLog {

    public OPanelEditBlocTimer(Appl appl) {
        super(appl);
        _icon = OToolBlocRessourceTimer.getIcon(ToolIcon.IconConfiguration.TREENODE);
    }

    @Override
    protected void createModelLog() {
        m_modelLog = new OModelTableBlocTimer(m_appl);
    }

    @Override
    protected GrifAbstractAction createAddAction() {
        GrifAbstractAction add = new GrifAbstractAction("GLOBAL_ADD", ResIcon.getIcon("ADD_NEW")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // With no open document, the action ends without building a command.
                if (m_appl.getDocument() == null) {
                    return;
                }
                Document doc = m_appl.getDocument();
                // Creation d'un nouveau timer avec commande undo
                OCmdCreateTimer cmd = new OCmdCreateTimer(doc);
                // firstdo runs the creation once, and the command reaches addCommandUndo only
                // after that attempt.
                cmd.firstdo();
                // The created logical is selected only when the command changed something.
                if (!cmd.noEffect()) {
                    select(cmd.getCreatedLog());
                }
                doc.addCommandUndo(cmd);

            }
        };
        return add;
    }

}
