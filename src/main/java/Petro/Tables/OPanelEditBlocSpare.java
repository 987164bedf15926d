/*
 * Edit panel for spare parts, shown in a grouped-column table over OModelTableBlocSpare. Its add
 * action runs OCmdCreateSpare on the open document and selects the created logical when the
 * command had an effect. It then pushes the command onto the document's undo history. With no
 * document open, the action returns without doing anything.
 */
package Petro.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Document;
import Cvt.Res.Icon.ToolIcon;
import Cvt.Res.ResIcon;
import Cvt.TableLog.CvtJXTableLog;
import Cvt.TableLog.GroupableCol.CvtJXTableLogWithGroupedCol;
import Cvt.TableLog.ModelTableLogDocListener;
import Cvt.TableLog.PanelEditLogWithUsers;

import Petro.Cmd.OCmdCreateSpare;
import Petro.Doc.Blocs.OToolBlocRessourceSpare;

import java.awt.event.ActionEvent;

public class OPanelEditBlocSpare extends PanelEditLogWithUsers {

    public OPanelEditBlocSpare(Appl appl) {
        super(appl);
        _icon = OToolBlocRessourceSpare.getIcon(ToolIcon.IconConfiguration.TREENODE);
    }

    @Override
    protected void createModelLog() {
        m_modelLog = new OModelTableBlocSpare(m_appl);
    }

    @Override
    protected CvtJXTableLog createTable(ModelTableLogDocListener tableModel) {
        // The cast matches the model built in createModelLog. A model of another type would throw
        // a ClassCastException.
        return new CvtJXTableLogWithGroupedCol((OModelTableBlocSpare) tableModel);
    }

    @Override
    protected GrifAbstractAction createAddAction() {
        GrifAbstractAction add = new GrifAbstractAction("GLOBAL_ADD", ResIcon.getIcon("ADD_NEW")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The document is fetched once for this null check and again for use, so a missing
                // document makes the click a no-op.
                if (m_appl.getDocument() == null) {
                    return;
                }
                Document doc = m_appl.getDocument();
                // Creation d'une nouvelle piece de rechange avec commande undo
                OCmdCreateSpare cmd = new OCmdCreateSpare(doc);
                // firstdo applies the creation, and selection runs before the command is added to
                // the undo history.
                cmd.firstdo();
                // noEffect guards the selection, because getCreatedLog is only used when the
                // command changed something.
                if (!cmd.noEffect()) {
                    select(cmd.getCreatedLog());
                }
                doc.addCommandUndo(cmd);

            }
        };
        return add;
    }
}
