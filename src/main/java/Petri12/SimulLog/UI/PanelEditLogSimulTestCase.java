/*
 * An editing panel for the simulation test-case list. It uses ModelTableLogSimulTestCase and adds
 * three actions: run the selected test case, run every row in the table, and clear the selected
 * case's history. It also overrides the add, edit and duplicate actions. Runs gather messages from
 * each test's play call into one GRIFMessages box, adding a no-error note when nothing was
 * reported. Add and edit go through the test-case edit command and record undo only when it had an
 * effect, and clearing history is an undoable command on the "history" collection.
 */
package Petri12.SimulLog.UI;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.CmdLogModifierVirtualCollections;
import Cvt.Document;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.DataManager;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.TableLog.DuplicationAction;
import Cvt.TableLog.ModelTableLogDocListener;
import Cvt.TableLog.PanelEditLog;

import Petri12.SimulLog.Cmd.CmdEditLogSimulTestCase;
import Petri12.SimulLog.LogSimulTestCase;

import Petro.Cmd.CmdLogModifierVirtualCollectionsOParamCompiler;

import Util.Bean.CvtBool;
import Util.Bean.CvtList;
import Util.Bean.CvtLong;
import Util.Logging.GRIFMessages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

//---------------------------------------------------------------------

public class PanelEditLogSimulTestCase extends PanelEditLog
{
    /**
     * These are keys into _actionsMap: createActions stores the actions under them, and
     * updateActions, the popup menu and the toolbar look them up.
     */
    private static final String ACTION_RUN_ONE = "runOne";
    private static final String ACTION_RUN_ALL = "runAll";
    private static final String ACTION_CLEAR_HISTO = "clearHisto";
    
    //------------------------------------------------------------

    public PanelEditLogSimulTestCase(Appl appl)
    {
        super(appl);
        _icon = ResIcon.getIcon("DEBUG");
    }

    //------------------------------------------------------------

    @Override
    protected void createModelLog()
    {
        m_modelLog = new ModelTableLogSimulTestCase( m_appl);
    }

    //------------------------------------------------------------

    @Override
    protected void createActions()
    {
        super.createActions();
        _actionsMap.put( ACTION_RUN_ONE, createRunAction());
        _actionsMap.put( ACTION_RUN_ALL, createRunAllAction());
        _actionsMap.put( ACTION_CLEAR_HISTO, createClearHistoAction());
    }

    //------------------------------------------------------------

    @Override
    public void updateActions()
    {
        super.updateActions();
        // All three new actions are enabled or disabled together by the same
        // modification-permission flag.
        boolean modif = isModificationAllowed();
        _actionsMap.get(ACTION_RUN_ONE).setEnabled( modif);
        _actionsMap.get(ACTION_RUN_ALL).setEnabled( modif);
        _actionsMap.get(ACTION_CLEAR_HISTO).setEnabled( modif);
    }

    //-----------------------------------------------------------------------

    @Override
    protected JPopupMenu fillPopUp(JPopupMenu iPopupMenu)
    {
        if (iPopupMenu != null) 
        {
            // Run-one and clear-history are added to the popup menu only; run-all is placed on the
            // toolbar in addMidActions.
            iPopupMenu.add( new JMenuItem(_actionsMap.get(ACTION_RUN_ONE)));       
            iPopupMenu.add( new JMenuItem(_actionsMap.get(ACTION_CLEAR_HISTO)));       
        }
        return super.fillPopUp(iPopupMenu);
    }

    //------------------------------------------------------------

    @Override
    protected void addMidActions(JToolBar but)
    {
        super.addMidActions(but);
        // The button is added only when createButton returns one for this key.
        AbstractButton runall = createButton( ACTION_RUN_ALL);
        if( runall!=null)
            but.add( runall);
    }

    //------------------------------------------------------------

    @Override
    protected GrifAbstractAction createDuplicateAction()
    {
        return new DuplicationAction(this);
    }

    //------------------------------------------------------------

    protected GrifAbstractAction createRunAction()
    {
        return new GrifAbstractAction ( "DLG_SIMUL_TESTCASE_RUN", ResIcon.getIcon("COMPUTE_RESTART"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                getDocument();
                // With no selection, the action returns without running anything or showing a
                // dialog.
                LogSimulTestCase log = (LogSimulTestCase)getSelectedLog();
                if( log == null)
                    return;
                GRIFMessages msgs = new GRIFMessages();
                // Messages from play accumulate in msgs, and the box below shows them all at once.
                log.play( msgs);
                if( msgs.isEmpty())
                    msgs.addInfo( ResCvt.getString("VERIFY_NO_ERROR"));
                GRIFMessagesBox.showMessages(PanelEditLogSimulTestCase.this, msgs);
            }
        };
    }

    //------------------------------------------------------------

    protected GrifAbstractAction createRunAllAction()
    {
        return new GrifAbstractAction ( "DLG_SIMUL_TESTCASE_RUN_ALL", ResIcon.getIcon("COMPUTE_MULTI"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                getDocument();
                int rowCount = getTable().getRowCount();
                ModelTableLogDocListener model = getModel();
                GRIFMessages msgs = new GRIFMessages();
                // Runs the rows currently in the table in view order, converting each view index
                // to a model index before fetching its logical. With zero rows, the box shows only
                // the no-error note.
                for( int i=0; i<rowCount; i++)
                {
                    LogSimulTestCase log = (LogSimulTestCase)model.getLogical( getTable().convertRowIndexToModel(i));
                    log.play( msgs);
                }
                if( msgs.isEmpty())
                    msgs.addInfo( ResCvt.getString("VERIFY_NO_ERROR"));
                GRIFMessagesBox.showMessages(PanelEditLogSimulTestCase.this, msgs);
            }
        };
    }

    //------------------------------------------------------------

    protected GrifAbstractAction createClearHistoAction()
    {
        return new GrifAbstractAction ( "DLG_SIMUL_TESTCASE_CLEAR", ResIcon.getIcon("REMOVE"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                Document doc = getDocument();
                LogSimulTestCase log = (LogSimulTestCase)getSelectedLog();
                if( log == null)
                    return;
                
                // The history is replaced by an empty list through a command. firstdo applies it,
                // and the document then keeps it so the clear can be undone.
                CmdLogModifierVirtualCollections cmd = new CmdLogModifierVirtualCollectionsOParamCompiler( doc, log, "history", new CvtList());
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        };
    }
    
    //-----------------------------------------------------------------------

    @Override
    protected GrifAbstractAction createAddAction()
    {
        return new GrifAbstractAction ( "GLOBAL_ADD", ResIcon.getIcon("ADD_NEW"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                Document doc = m_appl.getDocument();
                if( doc == null)
                	return;
                DataManager mng = doc.getLogicalManager();
                // The new ID is one past the manager's last ID for 32, and the name is the base
                // name followed by that ID. For example, a last ID of 6 gives ID 7 and the base
                // name with "7" appended.
                long id = mng.getLastID(32) + 1L;
        
                LogSimulTestCase log = new LogSimulTestCase();
                String name = log.getBaseName() + id;
        
                ((CvtLong) log.getProperty("ID")).setValue(id);
                log.setProperty("Name", name);
                log.setProperty("AutoName", new CvtBool(true));
        
                CmdLogDataAdd cmdAdd = new CmdLogDataAdd(doc, mng, log);
                // The logical is added to the manager before the edit command runs, so the editor
                // works on a logical that is already in the document.
                cmdAdd.firstdo();
        
                CmdEditLogSimulTestCase cmd = new CmdEditLogSimulTestCase(doc,log);
                cmd.firstdo();
                // If the edit had an effect, the add and the edit are grouped into one CmdArray so
                // a single undo removes both. Otherwise the add is reversed and nothing enters the
                // undo history.
                if( !cmd.noEffect())
                {
                    CmdArray cmds = new CmdArray(doc);
                    cmds.add(cmdAdd);
                    cmds.add(cmd);
                    doc.addCommandUndo(cmds);
                }
                else
                {
                    cmdAdd.undo();
                }
            }
        };
    }
        
    //-----------------------------------------------------------------------

    @Override
    protected GrifAbstractAction createEditAction()
    {
        return new GrifAbstractAction ( "GLOBAL_EDIT", ResIcon.getIcon("Global.Edit"), KeyStroke
            .getKeyStroke("alt ENTER"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                CmdEditLogSimulTestCase cmd = new CmdEditLogSimulTestCase( getDocument(), getSelectedLog());
                cmd.firstdo();
                // Undo is recorded only when the edit command reports an effect, so a cancelled or
                // unchanged edit leaves the undo history untouched.
                if( !cmd.noEffect())
                	getDocument().addCommandUndo(cmd);
            }
        };
    }

    //------------------------------------------------------------
}
