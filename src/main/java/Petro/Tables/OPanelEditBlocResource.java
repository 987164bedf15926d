/*
 * Edit panel for generic resources in which adding a row goes through an undoable command. The add
 * action does nothing when no document is open. Otherwise it runs OCmdCreateResourceGeneric once,
 * selects the created logical if the command had an effect, and registers the command on the
 * document's undo history.
 */
package Petro.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Document;
import Cvt.Res.Icon.ToolIcon;
import Cvt.Res.ResIcon;
import Cvt.TableLog.PanelEditLogWithUsers;

import Petro.Cmd.OCmdCreateResourceGeneric;
import Petro.Doc.Blocs.OToolBlocRessourceGeneric;

import java.awt.event.ActionEvent;

/***
 * Table des details des points sources (Bloc elt source)
 */
public class OPanelEditBlocResource extends PanelEditLogWithUsers {

    public OPanelEditBlocResource(Appl appl) {
        // Calls the four-argument base constructor with every flag true, and this class has no
        // constructor that takes the flags.
        super(appl, true, true, true);
        _icon = OToolBlocRessourceGeneric.getIcon(ToolIcon.IconConfiguration.TREENODE);
    }

    @Override
    protected void createModelLog() {
        m_modelLog = new OModelTableBlocResourceGeneric(m_appl);
    }

    @Override
    protected GrifAbstractAction createAddAction() {
        GrifAbstractAction add = new GrifAbstractAction("GLOBAL_ADD", ResIcon.getIcon("ADD_NEW")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (m_appl.getDocument() == null) {
                    return;
                }
                Document doc = m_appl.getDocument();
                // Creation d'une nouvelle ressource avec commande undo
                OCmdCreateResourceGeneric cmd = new OCmdCreateResourceGeneric(doc);
                // firstdo performs the creation immediately, before any undo registration.
                cmd.firstdo();
                // Selection happens only when the command reports an effect. The command goes to
                // addCommandUndo in both cases.
                if (!cmd.noEffect()) {
                    select(cmd.getCreatedLog());
                }
                doc.addCommandUndo(cmd);

            }
        };
        return add;
    }
}
