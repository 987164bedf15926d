/*
 * Builds the editing panel for the consequence table. It plugs in a consequence table model and
 * hides every row whose consequence has a parent user that is not a sequence. It adds two toolbar
 * actions: one opens the matrix coefficient frame and one creates consequences from sequences. A
 * new consequence gets its name through a dialog loop. It is then registered with the data manager
 * and given coefficients, and both steps are grouped in one undoable command array. Removal first
 * strips the consequence from each parent's Consequence list and then deletes it, all in one
 * command array.
 */
package ETree.Tables;

import Bool.Doc.LogConsequence;
import Bool.Doc.WithConsequence;
import Bool.Tables.EditScriptColumnAction;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.CmdLogDataDel;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.TableLog.DuplicationAction;
import Cvt.TableLog.ModelTableLog;
import Cvt.TableLog.PanelEditLogWithUsers;

import ETree.Cmd.ECmdEditConsequence;
import ETree.Cmd.ECmdUpdateConsequenceCoeff;
import ETree.Doc.ELogSequence;
import ETree.Res.ResETree;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Swing.CvtOptionPane;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;

/**
 * Edit Log Table Consequence panel
 */
public class EPanelEditConsequence extends PanelEditLogWithUsers {

        public EPanelEditConsequence(Appl appl) {
        // Passes three flags to the user-tracking base panel, where their meaning is defined, then
        // sets the panel icon from the resource named consequences.
        super(appl, true, false, true);
        _icon = ResIcon.getIcon("consequences");
    }
    
    @Override
    protected void createModelLog() {
        // The add action later casts m_modelLog to ModelTableLog to read its type, so the model
        // built here must be such a table model.
        m_modelLog = new EModelTableConsequence(m_appl);
    }
    
    @Override
    protected void createCtrlLog() {
        // Runs the base controller setup first, then installs a row filter on the table returned
        // by getTable().
        super.createCtrlLog();
        // on ne montre que les conséquences inutilisées ou utilisées uniquement par des séquences
        getTable().setDevRowFilter(new RowFilter<ModelTableLog, Integer>() {
                @Override
                public boolean include(Entry<? extends ModelTableLog, ? extends Integer> entry) {
                    // Each row identifier is resolved through the model to its logical; the cast
                    // assumes every row of this model is a consequence.
                    LogConsequence log = (LogConsequence)entry.getModel().getLogical(entry.getIdentifier());
                    Collection<Logical> logs = log.getParentUsers("Consequence");
                    // A null parent collection means no users, so the row is kept; otherwise a
                    // single parent that is not an ELogSequence excludes the row. Example: used by
                    // two sequences and one other logical gives false; unused gives true.
                    if (logs != null) {
                        for (Logical logParent : logs) {
                            if (!( logParent instanceof ELogSequence))
                                return false;
                        }
                    }
                    return true;
                }
            });
    }

    @Override
    protected GrifAbstractAction createDuplicateAction() {
        return new DuplicationAction(this);
    }

    @Override
    protected GrifAbstractAction createResultColEditAction() {
        return new EditScriptColumnAction(this);
    }

    /**
     * Keys into _actionsMap; updateActions and addMidActions use the same keys to find the actions
     * again.
     */
    protected final String ACTION_EDIT_COEFF = "EditCoeff";
    protected final String ACTION_CREATE_FROM_SEQ = "createCsqFromSeq";

    @Override
    protected void createActions() {
        super.createActions();
        _actionsMap.put(ACTION_EDIT_COEFF, createMatrixCoeffEditAction());
        // This action is not built here: it is fetched from the application by the same name as
        // its key and cast to GrifAbstractAction.
        _actionsMap.put(ACTION_CREATE_FROM_SEQ, (GrifAbstractAction)Appl.getAppl().getAction("createCsqFromSeq"));
    }
    
    /**
     * met à jour l'état disable de chaque action
     */
    @Override
    public void updateActions() {
        super.updateActions();
        GrifAbstractAction action;
        action = _actionsMap.get(ACTION_EDIT_COEFF);
        // Null checks let either action be absent from the map; both follow isModificationAllowed,
        // so they are disabled whenever the table may not be modified.
        if (action != null) action.setEnabled(isModificationAllowed());
        action = _actionsMap.get(ACTION_CREATE_FROM_SEQ);
        if (action != null) action.setEnabled(isModificationAllowed());
    }
    
    /**
     * ajoute des boutons
     */
    @Override
    protected void addMidActions(JToolBar bar) {
        super.addMidActions(bar);
        AbstractButton but;
        but = createButton(ACTION_EDIT_COEFF);
        // A null button is skipped, so the toolbar only gets buttons that createButton actually
        // produced.
        if (but != null) bar.add(but);
        but = createButton(ACTION_CREATE_FROM_SEQ);
        if (but != null) bar.add(but);
    }

    
    protected GrifAbstractAction createMatrixCoeffEditAction() {
        // Opens the frame registered as MENU_NET_COEFFS, and does nothing when no document is
        // open.
        GrifAbstractAction action = new GrifAbstractAction("MENU_DATA_AND_COMPUTE_MATRIXCOEFF", ResIcon.getIcon("TABLE_COLORED_HEADER")) {
            public void actionPerformed(ActionEvent e) {
                if (m_appl.getDocument() == null) {
                    return;
                }
                Appl.getAppl().displayFrame("MENU_NET_COEFFS");
            }
        }; 
        return action;
    }
    
    /**
     * Create the Add item action
     */
    @Override
    protected GrifAbstractAction createAddAction() {
        GrifAbstractAction add = new GrifAbstractAction("GLOBAL_ADD", ResIcon.getIcon("ADD_NEW")) {
            public void actionPerformed(ActionEvent e) {
                if (m_appl.getDocument() == null) {
                    return;
                }
                // add a new consequence
                DataManager mng = getManager();
                int modelType = ((ModelTableLog)m_modelLog).getType();
                // The new ID is one more than the last ID the manager reports for this model's
                // type; for example, a last ID of 7 gives ID 8 and the proposed name Consequence8.
                long id = mng.getLastID(modelType) + 1;
                // propose un nom
                String name = "Consequence" + id;
                LogConsequence log = null;
                boolean loop = true;
                // Repeats until the user enters a valid, unused name or cancels; after each
                // rejection the dialog reopens with the rejected text as its default.
                while (loop) {
                    name = (String)CvtOptionPane.showInputDialog
                        (
                         m_appl.getCurrentModal()
                         , ResETree.getString("DLG_NEW_CONSEQUENCE_NAME")
                         , ResETree.getString("DLG_NEW_CONSEQUENCE_NAME")
                         , JOptionPane.QUESTION_MESSAGE
                         , null
                         , null
                         , name
                         );

                    // annule creation nouveau 
                    if (name == null || name.length() == 0) {
                        // Cancel (null) or an empty entry stops here, before anything is created.
                        return;
                    }
                    // A name that fails the manager's check for this type shows an error and
                    // reopens the dialog.
                    if (! mng.verifyName(modelType, name)) {
                        CvtOptionPane.showMessageDialog(EPanelEditConsequence.this
                                                       , ResCvt.getString("VERIFY_GLOBAL_NAME_ERROR")
                                                       );
                        continue;
                    }
                    // regarde si la conséquence existe déjà
                    log = (LogConsequence)mng.findByName(modelType, name);
                    // A name already used by a logical of the same type is refused the same way.
                    if (log != null) {
                        CvtOptionPane.showMessageDialog(EPanelEditConsequence.this
                                                       , ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS")
                                                       );
                        continue;
                    }
                    loop = false;
                }
                

                // The consequence is only built after a name is accepted, so cancelling leaves the
                // data manager untouched.
                log = new LogConsequence();

                // sets log ID
                CvtLong ID = (CvtLong)log.getProperty("ID");
                ID.setValue(id);
                log.setProperty("Name", name);
                // AutoName is set to false only when the export ID differs from the chosen name;
                // otherwise it keeps its default.
                if (!log.getExportID().equals(name))
                    log.setProperty("AutoName", new CvtBool(false));
                Document doc = m_appl.getDocument();
                // Both steps go into one CmdArray, so the creation and the coefficient update are
                // recorded together as a single undo entry.
                CmdArray cmd = new CmdArray(doc);

                // adds log to data manager
                CmdLogDataAdd cmdCreate = new CmdLogDataAdd(doc, mng, log);
                // Each sub-command is run right away with firstdo and then added; the whole array
                // is recorded with addCommandUndo at the end.
                cmdCreate.firstdo();
                cmd.add(cmdCreate);

                // adds consequence coeff
                ECmdUpdateConsequenceCoeff cmdUpdate = new ECmdUpdateConsequenceCoeff(doc, log);
                // The coefficient update runs after the add command has registered the consequence
                // with the manager.
                cmdUpdate.firstdo();
                cmd.add(cmdUpdate);
 
                doc.addCommandUndo(cmd);
           }
        };
        return add;
    }

    @Override
    protected GrifAbstractAction createEditAction() {
        GrifAbstractAction edit = new GrifAbstractAction( "GLOBAL_EDIT"
                                                             , ResIcon.getIcon("Global.Edit")
                                                             , KeyStroke.getKeyStroke("alt ENTER")
                                                             ) {
            public void actionPerformed(ActionEvent e) {
                if (m_appl.getDocument() == null) {
                    return;
                }
                // With no selection the action beeps and stops; the cast below assumes the
                // selected row is a consequence.
                Logical selectedLogCst = getSelectedLog();
                if (selectedLogCst == null) {
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }
                Document doc = m_appl.getDocument();
                ECmdEditConsequence cmd = new ECmdEditConsequence(doc, (LogConsequence)selectedLogCst);
                // Runs the edit command, then records it for undo.
                cmd.firstdo();
                doc.addCommandUndo(cmd);
           }
        };
        return edit;
    }

    @Override
    protected Function<Logical, Command> getSpecialRemoverCmd() {
        // Returns a function that builds the removal command array without running any of it; each
        // sub-command is only constructed and added.
        return (Logical log) -> {
            Document doc = log.getDoc();
            CmdArray cmds = new CmdArray(doc);
            // retire la conséquence des séquences qui l'utilisent
            assert log instanceof LogConsequence;
            LogConsequence csq = (LogConsequence)log;
            Collection<Logical> parentUsers = csq.getParentUsers("Consequence");
            // Each parent is cast to WithConsequence; for each one a modifier command replaces its
            // Consequence property with a new unattached list that lacks this consequence.
            for (Logical parent : parentUsers) {
                // for each sequence using this csq
                // remove csq from each used csq array
                assert parent instanceof WithConsequence;
                WithConsequence seq = (WithConsequence)parent;

                FormatLogicals oldFL = ((Logical)seq).getFLProperty("Consequence");
                // The list is copied so the parent's current list stays unchanged until the
                // command runs; remove drops only the first occurrence. Example: [A, B, C] without
                // B gives [A, C].
                List<Logical> lst = new ArrayList<>(oldFL.getLogicals());
                lst.remove(csq);
                CmdLogModifierFormatLogical cmdChgCsqOfSeq 
                    = new CmdLogModifierFormatLogical(doc
                                                     , (Logical)seq
                                                     , "Consequence"
                                                     , FormatLogicals.createUnAttachedFormatLogicals(lst, (Logical)seq)
                                                     );
                cmds.add(cmdChgCsqOfSeq);
            }   
            // current delete command
            CmdLogDataDel cmd = new CmdLogDataDel(doc, getManager(), log);
            cmds.add(cmd);
            return cmds;
        };
    }
}
