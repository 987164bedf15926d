/*
 * Table panel listing matrix models, with add, edit and duplicate actions and no type switch.
 * Adding builds a new LogMatrixModel with the next free ID, a default name and a risk key, then
 * opens it for editing. The add and the edit are recorded together as one undoable command, and
 * the add is rolled back if the edit has no effect. Editing works on the single selected row.
 */
package Bool.Tables;

import Bool.Doc.LogMatrixModel;
import Bool.Res.ResAralia;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResIcon;
import Cvt.TableLog.DuplicationAction;
import Cvt.TableLog.ModelTableLog;
import Cvt.TableLog.PanelEditLogWithUsers;

import ETree.Cmd.ECmdEditMatrixModel;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

/**
 * Similar to {@link PanelEditFailureMode} but for matrix models
 * 
 */
public class PanelEditMatrixModel extends PanelEditLogWithUsers {

    /**
     * Constructor
     * 
     * @param appl
     *            Application container
     */
    public PanelEditMatrixModel(Appl appl) {
        // Arguments are: action buttons shown, no selection column, edit buttons shown.
        super(appl, true, false, true);
        _icon = ResIcon.getIcon("MATRIX_RISK");
    }

    @Override
    protected void createModelLog() {
        m_modelLog = new ModelTableMatrixModel(m_appl);
    }

    @Override
    protected GrifAbstractAction createDuplicateAction() {
        return new DuplicationAction(this);
    }

    /**
     * Create action to add a new element
     * 
     * @return Action to add a new matrix model
     */
    @Override
    protected GrifAbstractAction createAddAction() {
        return new GrifAbstractAction("GLOBAL_ADD", ResIcon.getIcon("ADD_NEW")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (m_appl.getDocument() == null) {
                    return;
                }
                DataManager mng = getManager();
                int modelType = ((ModelTableLog) m_modelLog).getType();
                // IDs continue from the highest one of this model's type; for example a last ID of
                // 4 gives id 5 and the name "MatrixModel5".
                long id = mng.getLastID(modelType) + 1;
                String name = "MatrixModel" + id;

                LogMatrixModel log = new LogMatrixModel();
                CvtLong ID = (CvtLong) log.getProperty("ID");
                ID.setValue(id);
                log.setProperty("Name", name);
                log.setProperty("AutoName", new CvtBool(true));
                // The risk key gets its own index from the data manager, separate from the model
                // ID.
                log.getRiskKey().setId(mng.nextIdx());
                log.getRiskKey().setName(ResAralia.getString("DLG_RISK_KEY_DEFAULT_NAME"));
                Document doc = m_appl.getDocument();
                CmdArray cmdArray = new CmdArray(doc);
                CmdLogDataAdd cmdAdd = new CmdLogDataAdd(doc, mng, log);
                // The add runs before the edit so that the edit command works on a model already
                // in the document.
                cmdAdd.firstdo();
                cmdArray.add(cmdAdd);
                ECmdEditMatrixModel cmdEdit = new ECmdEditMatrixModel(doc, log);
                cmdEdit.firstdo();
                // If the edit had no effect, the add is undone and nothing is pushed on the undo
                // stack, so the cancelled creation leaves no trace.
                if (cmdEdit.noEffect()) {
                    // User cancel the creation : Undo creation
                    cmdAdd.undo();
                    return;
                }
                // Both commands are grouped so that a single undo removes the edit and the new
                // model together.
                cmdArray.add(cmdEdit);
                doc.addCommandUndo(cmdArray);
            }
        };
    }

    /**
     * Create action to edit the selected element
     * 
     * @return Action to edit a matrix model
     */
    @Override
    protected GrifAbstractAction createEditAction() {
        return new GrifAbstractAction("GLOBAL_EDIT", ResIcon.getIcon("Global.Edit"), KeyStroke.getKeyStroke("alt ENTER")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (m_appl.getDocument() == null) {
                    return;
                }
                Logical selectedLogCst = getSelectedLog();
                // With no row selected the action only beeps.
                if (selectedLogCst == null) {
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }
                Document doc = m_appl.getDocument();
                // The cast assumes every row of this table is a LogMatrixModel, which holds for
                // ModelTableMatrixModel.
                ECmdEditMatrixModel cmd = new ECmdEditMatrixModel(doc, (LogMatrixModel) selectedLogCst);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        };
    }

    @Override
    protected GrifAbstractAction createSwitchAction() {
        // A null action leaves the panel without type switching.
        return null; // No type switching
    }

}
