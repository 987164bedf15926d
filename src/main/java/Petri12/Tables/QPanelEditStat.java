/*
 * Edits statistics entries in a table panel. It swaps in a statistics-specific table model and
 * replaces the add action. The new add action asks the user for a name, checks that the name is
 * valid and not already taken in namespace 106, and then creates a QLogStat through an undoable
 * command. Cancelling or entering an empty name at any prompt abandons the add.
 */
package Petri12.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Petri.Doc.PNetManager;
import Petri.Res.ResPetri;
import Petri.Tables.PPanelEditStat;

import Petri12.Doc.QLogStat;

import Util.Swing.CvtOptionPane;

import java.awt.event.ActionEvent;

public class QPanelEditStat extends PPanelEditStat
{
    public QPanelEditStat( Appl iAppl )
    {
        super( iAppl );
    }

    protected void createModelLog()
    {
        // Installs QModelTableStat as the model behind this panel's table in place of the base
        // panel's model.
        m_modelLog = new QModelTableStat( m_appl );
    }

    protected GrifAbstractAction createAddAction()
    {
        GrifAbstractAction add = new GrifAbstractAction( "GLOBAL_ADD", ResIcon.getIcon( "ADD_NEW" ) )
            {
                public void actionPerformed( ActionEvent e )
                {
                    if( m_appl.getDocument() == null )
                        return;
                    // The manager is cast to PNetManager so it can count, verify and look up
                    // entries by namespace. The proposed name is one past the current count, so
                    // with 3 statistics the first prompt shows Stat4.
                    PNetManager mng = (PNetManager) getManager();
                    // 106 is the namespace of the statistics
                    String name = "Stat" + ( mng.size( 106 ) + 1 );
                    Logical log = null;
                    // The outer loop repeats until the name is not already used in namespace 106.
                    // The inner loop repeats until verifyName accepts the name's form.
                    do
                    {
                        boolean goodName = false;
                        while( !goodName )
                        {
                            // The prompt is pre-filled with the previous input, so after an error
                            // the user edits the rejected name rather than retyping it.
                            name = CvtOptionPane.showInputDialog( QPanelEditStat.this,
                                ResPetri.getString( "DLG_STAT_NAME" ), name );
                            // A null result (cancel) or an empty string returns at once, and
                            // nothing is created.
                            if( name != null && name.length() != 0 )
                            {
                                if( mng.verifyName( 106, name ) )
                                    goodName = true;
                                else
                                    CvtOptionPane.showMessageDialog( QPanelEditStat.this,
                                        ResCvt.getString( "VERIFY_GLOBAL_NAME_ERROR" ) );
                            }
                            else
                                return;
                        }
                        // A name can pass verifyName and still clash with an existing entry. A
                        // clash shows a message and restarts the prompt loop.
                        log = mng.findByNamespace( 106, name );
                        if( log != null )
                            CvtOptionPane.showMessageDialog( QPanelEditStat.this,
                                ResCvt.getString( "VERIFY_DATA_NAME_ALREADY_EXISTS" ) );
                    } while( log != null );

                    log = new QLogStat( name );
                    Document doc = m_appl.getDocument();
                    CmdLogDataAdd cmd = new CmdLogDataAdd( doc, mng, log );
                    // The command is performed first and then pushed onto the document's undo
                    // stack, so the new statistic can be undone.
                    cmd.firstdo();
                    doc.addCommandUndo( cmd );
                }
            };
        return add;
    }
}
