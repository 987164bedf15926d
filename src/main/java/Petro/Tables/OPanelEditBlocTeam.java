/*
 * Edit panel for teams, backed by OModelTableBlocTeam. Its add action runs OCmdCreateTeam against
 * the open document and selects the created logical when the command had an effect. In every case
 * where a document exists, it then registers the command for undo. With no document open, the
 * action does nothing.
 */
package Petro.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Document;
import Cvt.Res.Icon.ToolIcon;
import Cvt.Res.ResIcon;
import Cvt.TableLog.PanelEditLogWithUsers;

import Petro.Cmd.OCmdCreateTeam;
import Petro.Doc.Blocs.OToolBlocRessourceTeam;

import java.awt.event.ActionEvent;

public class OPanelEditBlocTeam extends PanelEditLogWithUsers {

    public OPanelEditBlocTeam(Appl appl) {
        super(appl);
        _icon = OToolBlocRessourceTeam.getIcon(ToolIcon.IconConfiguration.TREENODE);
    }

    @Override
    protected void createModelLog() {
        m_modelLog = new OModelTableBlocTeam(m_appl);
    }

    @Override
    protected GrifAbstractAction createAddAction() {
        GrifAbstractAction add = new GrifAbstractAction("GLOBAL_ADD", ResIcon.getIcon("ADD_NEW")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A click with no open document returns before any command is built.
                if (m_appl.getDocument() == null) {
                    return;
                }
                Document doc = m_appl.getDocument();
                // Creation d'une nouvelle equipe avec commande undo
                OCmdCreateTeam cmd = new OCmdCreateTeam(doc);
                // Creation happens in firstdo, and selection of the new row precedes the undo
                // registration.
                cmd.firstdo();
                // Selection is skipped when noEffect is true, but the command is recorded either
                // way.
                if (!cmd.noEffect()) {
                    select(cmd.getCreatedLog());
                }
                doc.addCommandUndo(cmd);

            }
        };
        return add;
    }
}
