/*
 * Edits tables in a panel built on PPanelEditTab, backed by QModelTableTab and shown with the
 * TABLE icon. Adding and editing go through QCmdCreateTab and QCmdEditTab. Each command is
 * performed with firstdo and then recorded for undo. The panel also registers a debug action in
 * the shared actions map, shows it in the popup menu and enables it only while the document is in
 * "simul" mode. The debug action opens a Moca12BoxDebugExpression dialog for the "Args" of the
 * selected table.
 */
package Petri12.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Res.ResIcon;

import Moca.Moca12ManagerEx;

import Petri.Tables.PPanelEditTab;

import Petri12.Box.Eval.Moca12BoxDebugExpression;
import Petri12.Cmd.QCmdCreateTab;
import Petri12.Cmd.QCmdEditTab;
import Petri12.Doc.QLogTab;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class QPanelEditTab extends PPanelEditTab
{
    public QPanelEditTab( Appl iAppl )
    {
        super( iAppl, true, false, true );

        // The three boolean flags are passed to the base panel as they stand. The icon is set
        // after the base constructor has run.
        _icon = ResIcon.getIcon( "TABLE" );
    }

    protected void createModelLog()
    {
        m_modelLog = new QModelTableTab( m_appl );
    }

    // Actions
    // -------------------------------
    protected void createActions()
    {
        // The base actions are created first. The debug action is then stored under its own key so
        // that fillPopUp and updateActions can find it in _actionsMap.
        super.createActions();

        _actionsMap.put( ACTION_DEBUG_SIMUL, createDebugSimulAction() );
    }// Fin createActions()

    /**
     * Key for the debug-simulation action in _actionsMap.
     */
    protected static final String ACTION_DEBUG_SIMUL = "ACTION_DEBUG_SIMUL";

    protected JPopupMenu fillPopUp( JPopupMenu iPopupMenu )
    {
        super.fillPopUp( iPopupMenu );

        // The menu item is added only when the debug action is registered under its key. It goes
        // after the items added by the base popup.
        if( null != _actionsMap.get( ACTION_DEBUG_SIMUL ) )
            iPopupMenu.add( new JMenuItem( _actionsMap.get( ACTION_DEBUG_SIMUL ) ) );

        return iPopupMenu;
    }// Fin fillPopUp( JPopupMenu iPopupMenu )

    public void updateActions()
    {
        super.updateActions();

        Document doc = m_appl.getDocument();
        // With no document, the method returns after the base update, and the debug action's
        // enabled state is left as it was.
        if( doc == null )
            return;
        // The debug action is enabled only while the application's current mode reports "simul"
        // for this document.
        boolean simulMode = m_appl.getCurrentMode().isMode( doc, "simul" );
        _actionsMap.get( ACTION_DEBUG_SIMUL ).setEnabled( simulMode );
    }// Fin updateActions()

    protected GrifAbstractAction createAddAction()
    {
        GrifAbstractAction add = new GrifAbstractAction( "GLOBAL_ADD", ResIcon.getIcon( "ADD_NEW" ) )
            {
                public void actionPerformed( ActionEvent e )
                {
                    Document doc = m_appl.getDocument();
                    if( doc == null )
                        return;
                    // A new table is created without any selection or prompt here. The command is
                    // performed and then recorded on the document's undo stack.
                    QCmdCreateTab cmdCreate = new QCmdCreateTab( doc );
                    cmdCreate.firstdo();
                    doc.addCommandUndo( cmdCreate );
                }
            };
        return add;
    }

    protected GrifAbstractAction createEditAction()
    {
        GrifAbstractAction edit = new GrifAbstractAction( "GLOBAL_EDIT", ResIcon.getIcon( "Global.Edit" ), KeyStroke.getKeyStroke( "alt ENTER" ) )
            {
                public void actionPerformed( ActionEvent e )
                {
                    Document doc = m_appl.getDocument();
                    if( doc == null )
                        return;
                    // The selection is cast to QLogTab. With nothing selected, the action beeps
                    // and stops.
                    QLogTab tab = (QLogTab) getSelectedLog();
                    if( tab == null )
                    {
                        Toolkit.getDefaultToolkit().beep();
                        return;
                    }
                    QCmdEditTab cmdEdit = new QCmdEditTab( doc, tab );
                    cmdEdit.firstdo();
                    doc.addCommandUndo( cmdEdit );
                }
            };
        return edit;
    }

    protected GrifAbstractAction createDebugSimulAction()
    {
        GrifAbstractAction action = new GrifAbstractAction( "MENU_DEBUG", null, null )
            {
                public void actionPerformed( ActionEvent e )
                {
                    Document doc = m_appl.getDocument();
                    if( doc == null )
                        return;

                    final QLogTab selectedLog = (QLogTab) getSelectedLog();
                    if( selectedLog == null )
                        return;
                    // The table's "Args" property is read as a list of FormatLogicals. If it is
                    // missing or empty, there is nothing to debug, so no dialog opens.
                    List<FormatLogicals> args = (List<FormatLogicals>) selectedLog.getProperty( "Args" );
                    if( args == null || args.isEmpty() )
                        return;
                    // The list is copied into an array because the debug panel's init takes an
                    // array.
                    final FormatLogicals[] fls = args.toArray( new FormatLogicals[ 0 ] );

                    final Moca12BoxDebugExpression panel = new Moca12BoxDebugExpression();
                    // The panel is initialised with the document's logical manager, cast to
                    // Moca12ManagerEx, and with the arguments. It is then wrapped in a dialog
                    // owned by the application frame.
                    panel.init( (Moca12ManagerEx) doc.getLogicalManager(), fls );
                    final DefaultBoxDialogEx box = new DefaultBoxDialogEx( Appl.getAppl().getFrame(), panel );
                    // Only the dialog is shown. This action records no command on the undo stack.
                    box.DoVisible();
                }
            };
        return action;
    }
}
