/*
 * Table panel for editing contribution records. It uses an OModelTableContrib as its model,
 * registers add, remove, edit and merge-switch actions, and enables all four only while
 * isModificationAllowed() is true. Add and edit both build an OCmdEditContrib on the current
 * document, run firstdo(), then push the command onto the document's undo list. Add then selects
 * the new record if the command had an effect.
 */
package Petro.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Res.ResIcon;
import Cvt.TableLog.PanelEditLogWithUsers;

import Petro.Cmd.OCmdEditContrib;
import Petro.Doc.OLogContrib;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

public class OPanelEditContrib
    extends PanelEditLogWithUsers
    {
	
	
    public OPanelEditContrib(Appl appl)
        {
        super(appl, true, false, true);
        }
    
    @Override
    public void doCreate()
        {
        super.doCreate();
        // hideUser() runs after super.doCreate(), so it acts on the panel that the base creation
        // produced.
        hideUser();
        }

	protected void createModelLog()
        {
        m_modelLog = new OModelTableContrib(m_appl);
        }

	protected void refreshDoc(Document doc)
		{
		super.refreshDoc(doc);
		}

	@Override
    protected void createActions()
        {
        // These four keys must match the ones read back in updateActions, which calls setEnabled
        // on each lookup with no null check.
        _actionsMap.put("ACTION_ADD", createAddAction()); 
        _actionsMap.put("ACTION_REMOVE", createDelAction());
        _actionsMap.put("ACTION_EDIT", createEditAction());
    	_actionsMap.put("ACTION_SWITCH_MERGE", createSwitchAction());
        }
    
    @Override
    public void updateActions()
        {
        super.updateActions();
        boolean modif = isModificationAllowed();
        _actionsMap.get("ACTION_ADD").setEnabled(modif);
        _actionsMap.get("ACTION_REMOVE").setEnabled(modif);
        _actionsMap.get("ACTION_EDIT").setEnabled(modif);
        _actionsMap.get("ACTION_SWITCH_MERGE").setEnabled(modif);
        }
	
	@Override
	protected GrifAbstractAction createAddAction()
		{
		GrifAbstractAction add = new GrifAbstractAction( "GLOBAL_ADD", ResIcon.getIcon("ADD_NEW")) {
			public void actionPerformed(ActionEvent e)
				{
				// With no open document there is nothing to attach a command to, so the click is
				// ignored.
				if (m_appl.getDocument() == null)
					return;
				
				Document doc = m_appl.getDocument();
				OCmdEditContrib cmd = new OCmdEditContrib(doc);
				cmd.firstdo();
				doc.addCommandUndo(cmd);
	
				// The command goes onto the undo list either way. Only a command that had an
				// effect yields a created record to select.
				if (! cmd.noEffect())
					select(cmd.getCreatedLog());
				}
			};
		return add;
		}

    @Override
   protected GrifAbstractAction createEditAction()
        {
        return new GrifAbstractAction( "GLOBAL_EDIT", ResIcon.getIcon("Global.Edit"), KeyStroke.getKeyStroke("alt ENTER"))
            {
            public void actionPerformed(ActionEvent e)
                {
                Document doc = m_appl.getDocument();
                if (doc == null)
                    return;
                
                Logical log = getSelectedLog();
                // With no selected row there is nothing to edit, so the action beeps and returns.
                if (log == null)
                    {
                    Toolkit.getDefaultToolkit().beep();
                    return;
                    }

                // The selected row must be an OLogContrib, or this cast throws ClassCastException.
                OCmdEditContrib cmd = new OCmdEditContrib(doc, (OLogContrib) log);
                cmd.firstdo();
                doc.addCommandUndo(cmd);    // Il faut regarder pour l'undo
                }
            };
        }

}
