/*
 * Edits profile tables (QLogTabProfils) in a table panel backed by QModelTableTabProfil. Adding,
 * editing and text import run as commands that are performed with firstdo and then recorded for
 * undo. Two further actions are added to the actions map and the popup menu. The first builds a
 * profile group from the single selected profile table. The second creates, for every selected
 * profile table, a variable named after it plus a profile group linked to that variable, all as
 * one undo entry. Only the first action's enabled state depends on the selection.
 */
package Petri12.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Petri.Res.ProfilsIcon;
import Petri.Tables.PPanelEditTab;

import Petri12.Cmd.CmdCreateProfilGroup;
import Petri12.Cmd.QCmdCreateTabProfils;
import Petri12.Cmd.QCmdEditTabProfils;
import Petri12.Cmd.QCmdImportPLogTab;
import Petri12.Doc.QLogTabProfils;
import Petri12.Doc.QLogVar;

import Util.Swing.CvtOptionPane;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class QPanelEditTabProfil extends PPanelEditTab {
    // Actions
    // -------------------------------
    protected static final String ACTION_USE_PROFIL            = "ACTION_USE_PROFIL";
    /**
     * Keys under which the two profile actions are stored in _actionsMap. createActions, fillPopUp
     * and updateActions all look the actions up by these keys.
     */
    protected static final String ACTION_USE_PROFIL_AUTO_VAR   = "ACTION_USE_PROFIL_AUTO_VAR";

    public QPanelEditTabProfil( Appl iAppl ) {
        super( iAppl, true, false, true );

        // The profile icon is built square, with both sides set to the frame's icon size.
        _icon = new ProfilsIcon( ApplFrame.getIconSize(), ApplFrame.getIconSize() );
    }

    @Override
    protected void createModelLog() {
        // Installs QModelTableTabProfil as the table model. createImportTxtAction later casts
        // m_modelLog back to this type.
        m_modelLog = new QModelTableTabProfil( m_appl );
    }

    @Override
    protected void createActions() {
        // The base actions are created first, then the two profile actions are added.
        super.createActions();

        _actionsMap.put( ACTION_USE_PROFIL, createUseProfilAction() );
        _actionsMap.put( ACTION_USE_PROFIL_AUTO_VAR, createCreateVarProfilAction() );
    }// Fin createActions()

    @Override
    protected JPopupMenu fillPopUp( JPopupMenu popupMenu ) {
        super.fillPopUp( popupMenu );

        // The profile items are appended after the base items, in a fixed order: use profile
        // first, then profile with automatic variable. An item is added only if its action is
        // registered.
        if( null != _actionsMap.get( ACTION_USE_PROFIL ) )
            popupMenu.add( new JMenuItem( _actionsMap.get( ACTION_USE_PROFIL ) ) );

        if( null != _actionsMap.get( ACTION_USE_PROFIL_AUTO_VAR ) )
            popupMenu.add( new JMenuItem( _actionsMap.get( ACTION_USE_PROFIL_AUTO_VAR ) ) );

        return popupMenu;
    }

    @Override
    public void updateActions() {
        super.updateActions();

        // Only the use-profile action is refreshed here. It is enabled when modification is
        // allowed and exactly one row is selected, so selecting 2 rows disables it. The
        // auto-variable action's state is not touched.
        if( null != _actionsMap.get( ACTION_USE_PROFIL ) ) {
            final int nbOfRow = getTable().getSelectedRows().length;
            _actionsMap.get( ACTION_USE_PROFIL ).setEnabled( isModificationAllowed()
                && ( nbOfRow == 1 ) );
        }
    }// Fin updateActions()

    private GrifAbstractAction createUseProfilAction() {
        final GrifAbstractAction createProfilAction = new GrifAbstractAction( "DLG_TABS_CREATE_PROFIL_NET" ) {
            @Override
            public void actionPerformed( final ActionEvent iEvent ) {
                final Document currentDoc = m_appl.getDocument();
                if( currentDoc == null )
                    return;

                // The single selected log is cast to QLogTabProfils. With no selection, the action
                // does nothing.
                final QLogTabProfils profilTab = (QLogTabProfils) getSelectedLog();
                if( null == profilTab )
                    return;

                final CmdCreateProfilGroup profileNetCommand = new CmdCreateProfilGroup( currentDoc );
                // The profile must be set on the command before firstdo runs it. The command is
                // then pushed onto the undo stack.
                profileNetCommand.setProfil( profilTab );
                profileNetCommand.firstdo();
                currentDoc.addCommandUndo( profileNetCommand );
            }
        };

        return createProfilAction;
    }// Fin createUseProfilAction()

    /**
     * Suffix appended to a profile table's Name to name its variable; a table named Pump gets the
     * variable Pump_Var.
     */
    private static final String PROFILED_VAR_SUFFIX = "_Var";

    private GrifAbstractAction createCreateVarProfilAction() {
        final GrifAbstractAction createProfilAction = new GrifAbstractAction( "DLG_TABS_CREATE_PROFIL_NET_AUTO_VAR" ) {
            @Override
            public void actionPerformed( final ActionEvent iEvent ) {
                final Document currentDoc = m_appl.getDocument();
                if( currentDoc == null )
                    return;

                // Unlike the use-profile action, this action works on the whole selection. An
                // empty selection returns at once.
                List<Logical> selectedLogs = getSelectedLogs();

                if( selectedLogs.size() == 0 ) {
                    return;
                }

                // The document's logical manager serves both for the name-collision lookup and as
                // the target of every variable creation.
                final DataManager dataManager = currentDoc.getLogicalManager();
                // Verifie pas de collision des noms de var et accepte seulement les tabProfils avec 2
                // args
                for( Logical log : selectedLogs ) {
                    // The whole selection is checked before any command is built. One bad table
                    // therefore stops the action before anything is created.
                    String varName = log.getProperty( "Name" ) + PROFILED_VAR_SUFFIX;
                    // If a variable with the derived name already exists in namespace 100, a
                    // message naming it is shown and the action stops.
                    if( null != dataManager.findByNamespace( 100, varName ) ) {
                        CvtOptionPane
                            .showMessageDialog( QPanelEditTabProfil.this, ResCvt.getString( "VERIFY_DATA_NAME_ALREADY_EXISTS" ) + varName );
                        return;
                    }
                    // A profile table with fewer than 2 arguments stops the action without any
                    // message.
                    if( ( (QLogTabProfils) log ).getArgsCount() < 2 ) {
                        return;
                    }
                }

                // Cree les var
                final CmdArray cmds = new CmdArray( currentDoc );
                // For each table, the variable-creation command is queued ahead of the
                // profile-group command that is given the new variable.
                for( Logical log : selectedLogs ) {
                    String varName = log.getProperty( "Name" ) + PROFILED_VAR_SUFFIX;
                    // Each new variable starts with the value 0.0.
                    final QLogVar newVar = new QLogVar( varName, 0.0 );
                    final CmdLogDataAdd variableCreationCmd = new CmdLogDataAdd( currentDoc, dataManager, newVar );
                    cmds.add( variableCreationCmd );
                    final CmdCreateProfilGroup profileNetCommand = new CmdCreateProfilGroup( currentDoc );
                    profileNetCommand.setProfil( (QLogTabProfils) log );
                    profileNetCommand.setVariable( newVar );
                    cmds.add( profileNetCommand );
                }
                // The whole array runs through one firstdo and is recorded as a single undo entry.
                // All the variables and groups created here are therefore undone together.
                cmds.firstdo();
                currentDoc.addCommandUndo( cmds );

            }
        };

        return createProfilAction;
    }// Fin createCreateVarProfilAction()

    @Override
    protected GrifAbstractAction createAddAction() {
        final GrifAbstractAction add = new GrifAbstractAction( "GLOBAL_ADD", ResIcon.getIcon( "ADD_NEW" ) ) {
            @Override
            public void actionPerformed( final ActionEvent e ) {
                // The document is read through the panel's getDocument. If there is none, nothing
                // is created.
                final Document doc = getDocument();
                if( doc == null )
                    return;
                final QCmdCreateTabProfils cmdCreate = new QCmdCreateTabProfils( doc );
                // A new profile table is created by QCmdCreateTabProfils, performed and then
                // recorded for undo.
                cmdCreate.firstdo();
                doc.addCommandUndo( cmdCreate );
            }
        };

        return add;
    }// Fin createAddAction()

    @Override
    protected GrifAbstractAction createEditAction() {
        final GrifAbstractAction edit = new GrifAbstractAction( "GLOBAL_EDIT", ResIcon.getIcon( "Global.Edit" ), KeyStroke.getKeyStroke( "alt ENTER" ) ) {
            @Override
            public void actionPerformed( final ActionEvent e ) {
                final Document doc = m_appl.getDocument();
                if( doc == null )
                    return;
                // The selection is cast to QLogTabProfils. With nothing selected, the action beeps
                // and stops.
                final QLogTabProfils tab = (QLogTabProfils) getSelectedLog();
                if( tab == null ) {
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }
                final QCmdEditTabProfils cmdEdit = new QCmdEditTabProfils( doc, tab );
                cmdEdit.firstdo();
                doc.addCommandUndo( cmdEdit );
            }
        };

        return edit;
    }// Fin createEditAction()

    @Override
    protected GrifAbstractAction createImportTxtAction() {
        final GrifAbstractAction action = new GrifAbstractAction( "DLG_PANEL_OPEN_TXT" ) {
            @Override
            public void actionPerformed( final ActionEvent e ) {
                // The import command receives the document and this panel's model. The cast
                // matches the QModelTableTabProfil installed in createModelLog.
                final QCmdImportPLogTab cmd = new QCmdImportPLogTab( m_appl.getDocument(), (QModelTableTabProfil) m_modelLog );
                cmd.firstdo();
                m_appl.getDocument().addCommandUndo( cmd );
            }
        };
        return action;
    }// Fin createImportTxtAction()

}// Fin class
