/*
 * Edit panel for statistics, based on PanelEditLog rather than the users variant and backed by
 * OModelTableBlocStat. The add action creates a statistic through OCmdCreateStat when a document
 * is open. It selects the new logical if the command had an effect and records the command for
 * undo.
 */
package Petro.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Document;
import Cvt.Res.Icon.ToolIcon;
import Cvt.Res.ResIcon;
import Cvt.TableLog.PanelEditLog;

import Petro.Cmd.OCmdCreateStat;
import Petro.Doc.Blocs.OToolBlocStat;

import java.awt.event.ActionEvent;

public class OPanelEditBlocStat extends PanelEditLog {

    public OPanelEditBlocStat(Appl appl) {
        super(appl);
        _icon = OToolBlocStat.getIcon(ToolIcon.IconConfiguration.TREENODE);
    }

    @Override
    protected void createModelLog() {
        m_modelLog = new OModelTableBlocStat(m_appl);
    }

    @Override
    protected GrifAbstractAction createAddAction() {
        GrifAbstractAction add = new GrifAbstractAction("GLOBAL_ADD", ResIcon.getIcon("ADD_NEW")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Without an open document the action ends here, and no command is created.
                if (m_appl.getDocument() == null) {
                    return;
                }
                Document doc = m_appl.getDocument();
                // Creation d'une nouvelle statistique avec commande undo
                OCmdCreateStat cmd = new OCmdCreateStat(doc);
                // The command runs once through firstdo. If it reports no effect, nothing is
                // selected, but it is still passed to addCommandUndo.
                cmd.firstdo();
                if (!cmd.noEffect()) {
                    select(cmd.getCreatedLog());
                }
                doc.addCommandUndo(cmd);

            }
        };
        return add;
    }
}
