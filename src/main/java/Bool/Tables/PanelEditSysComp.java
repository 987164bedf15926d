/*
 * Table panel for system components. It shows action and edit buttons but no selection column, and
 * it offers no duplication. Adding runs CmdCreateSysComp and puts it on the document's undo stack.
 */
package Bool.Tables;

import Bool.Cmd.CmdCreateSysComp;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Document;
import Cvt.Res.ResIcon;
import Cvt.TableLog.PanelEditLogWithUsers;

import java.awt.event.ActionEvent;

/**
 * Table panel for system components
 * 
 */
public class PanelEditSysComp extends PanelEditLogWithUsers {

    /**
     * Constructor
     * 
     * @param appl
     *            Application container
     */
    public PanelEditSysComp(Appl appl) {
        super(appl, true, false, true);
        _icon = ResIcon.getIcon("COMPONENTS");
    }

    @Override
    protected void createModelLog() {
        m_modelLog = new ModelTableSysComp(m_appl);
    }

    @Override
    protected GrifAbstractAction createDuplicateAction() {
        // Returning null leaves the panel without a duplicate action.
        return null; // No duplication
    }

    /**
     * Add a new system component
     * 
     * @return Add a new system component
     */
    @Override
    protected GrifAbstractAction createAddAction() {
        GrifAbstractAction add = new GrifAbstractAction("GLOBAL_ADD", ResIcon.getIcon("ADD_NEW")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                Document doc = m_appl.getDocument();
                // With no open document the add is a no-op.
                if (doc == null) {
                    return;
                }
                CmdCreateSysComp cmd = new CmdCreateSysComp(doc);
                // The command is executed once before being pushed, so undo applies to a change
                // already made.
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        };
        return add;
    }
}
