/*
 * Edit panel for barrier laws built on PanelEditFailureMode: it supplies EModelTableBarrierLaw as
 * its table model and actions to duplicate, add and edit entries. Add and edit each build a
 * command, execute it with firstdo and then push it on the document's undo stack; both do nothing
 * when no document is open.
 */
package ETree.Tables;

import Bool.Tables.PanelEditFailureMode;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Res.ResIcon;
import Cvt.TableLog.DuplicationAction;

import ETree.Cmd.ECmdCreateBarrierLaw;
import ETree.Cmd.ECmdEditBarrierLaw;
import ETree.Doc.ELogBarrierLaw;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

/**
 * Edition of the barrier laws
 *
 */
public class EPanelEditBarrierLaw extends PanelEditFailureMode {

    /**
     * Creation of the edition panel
     *
     * @param appl the application
     */
    public EPanelEditBarrierLaw(final Appl appl) {
        // The public constructor never shows the selection button.
        this(appl, false);
    }

    /**
     * Creation of the edition panel specifying if the selection button is displayed
     *
     * @param appl the application
     * @param canSelectItem true to display the selection button
     */
    protected EPanelEditBarrierLaw(final Appl appl, final boolean canSelectItem) {
        super(appl, true, canSelectItem, true);
        _icon = ResIcon.getIcon("barrier_on");
    }

    @Override
    protected void createModelLog() {
        m_modelLog = new EModelTableBarrierLaw(m_appl);
    }

    @Override
    protected GrifAbstractAction createDuplicateAction() {
        return new DuplicationAction(this);
    }

    @Override
    protected GrifAbstractAction createAddAction() {
        return new GrifAbstractAction("GLOBAL_ADD", ResIcon.getIcon("ADD_NEW")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                final Document doc = m_appl.getDocument();
                if (doc == null) {
                    return;
                }
                final ECmdCreateBarrierLaw cmd = new ECmdCreateBarrierLaw(doc);
                // The command runs before it is registered, so the undo stack only receives
                // commands that have already been applied once.
                cmd.firstdo();
                doc.addCommandUndo(cmd);

            }
        };
    }

    @Override
    protected GrifAbstractAction createEditAction() {
        return new GrifAbstractAction("GLOBAL_EDIT", ResIcon.getIcon("Global.Edit"),
                KeyStroke.getKeyStroke("alt ENTER")) {

            @Override
            public void actionPerformed(ActionEvent e) {
                final Document doc = m_appl.getDocument();
                if (doc == null) {
                    return;
                }
                final Logical selectedLogCst = getSelectedLog();
                // With no row selected the panel beeps instead of editing.
                if (selectedLogCst == null) {
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }
                // The cast to ELogBarrierLaw relies on the rows coming from the
                // EModelTableBarrierLaw model set in createModelLog.
                final ECmdEditBarrierLaw cmd = new ECmdEditBarrierLaw(doc, (ELogBarrierLaw) selectedLogCst);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        };
    }

}
