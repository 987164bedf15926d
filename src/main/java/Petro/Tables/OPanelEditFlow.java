/*
 * Table panel for editing flows. It uses an OModelTableFlow as its model, registers add, remove,
 * edit and column-chooser actions, and enables all four only while isModificationAllowed() is
 * true. Add and edit each wrap their change in an OCmdEditFlow, run firstdo(), and record the
 * command for undo on the current document. A new flow is selected once it has been created.
 */
package Petro.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Res.ResIcon;
import Cvt.TableLog.PanelEditLogWithUsers;

import Petro.Cmd.OCmdEditFlow;
import Petro.Doc.OLogFlow;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

/**
 * Panel d'édition des flux
 */
public class OPanelEditFlow
	extends PanelEditLogWithUsers
	{
	public OPanelEditFlow(Appl appl)
		{
		super(appl, true, false, true);
		}
	
	@Override
	public void doCreate()
		{
		super.doCreate();
		// hideUser() runs only after super.doCreate() has finished building the panel.
		hideUser();
		}

	protected void createModelLog()
        {
        m_modelLog = new OModelTableFlow(m_appl);
        }

	@Override
    protected void createActions()
        {
        // updateActions fetches these same four keys and calls setEnabled on each result directly,
        // so a key dropped here would fail there.
        _actionsMap.put("ACTION_ADD", createAddAction()); 
        _actionsMap.put("ACTION_REMOVE", createDelAction());
        _actionsMap.put("ACTION_EDIT", createEditAction());
       	_actionsMap.put("ACTION_COLS", createColsAction());

        }
    
    @Override
    public void updateActions()
        {
       super.updateActions();
       	 boolean modif = isModificationAllowed();
        _actionsMap.get("ACTION_ADD").setEnabled(modif);
        _actionsMap.get("ACTION_REMOVE").setEnabled(modif);
        _actionsMap.get("ACTION_EDIT").setEnabled(modif);
        _actionsMap.get("ACTION_COLS").setEnabled(modif);
        }
	
    /**
     * Overrides the users-control size with a fixed 150 by 75.
     */
    protected Dimension getDimensionCtrlUsers()
    	{
    	return new Dimension(150, 75);
    	}
	
	@Override
	protected GrifAbstractAction createAddAction()
		{
		return new GrifAbstractAction( "GLOBAL_ADD", ResIcon.getIcon("ADD_NEW")) {
			public void actionPerformed(ActionEvent e)
				{
				if (m_appl.getDocument() == null)
					return;
	
				Document doc = m_appl.getDocument();		
				OCmdEditFlow cmd = new OCmdEditFlow(doc);
				cmd.firstdo();
				doc.addCommandUndo(cmd);
	
				// Selection happens only when the command produced a flow. The undo entry is added
				// whether or not it did.
				if (! cmd.noEffect())
					select(cmd.getCreatedLog());
				}
			};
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
                // Editing needs a selected row: with none, the action beeps and changes nothing.
                if (log == null)
                    {
                    Toolkit.getDefaultToolkit().beep();
                    return;
                    }

                // The selected row must be an OLogFlow, or this cast throws ClassCastException.
                OCmdEditFlow cmd = new OCmdEditFlow(doc, (OLogFlow)log);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
                }
            };
        }
	
	

	}
