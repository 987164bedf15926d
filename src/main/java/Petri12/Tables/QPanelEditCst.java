/*
 * Adds to the constants table editor its own table model, a create dialog that allows editing the
 * domain and hides the unit, and an action, also placed in the popup menu, that converts the
 * selected constants into variables. switchType creates, for each selected entry, a new variable
 * with a free name derived from its base name, the same value, domain and dimension, and applies a
 * QCmdChangeParamVar that swaps the old entry for the new one. All swaps go onto the document's
 * undo stack as one CmdArray, so a single undo reverts the whole conversion.
 */
package Petri12.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Box.BoxCreateVarCst;
import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;
import Cvt.Res.Icon.ToolDataIcon;
import Cvt.Res.Icon.ToolIcon;
import Cvt.TableLog.ModelTableLog;
import Cvt.TableLog.PanelEditCst;

import Petri12.Cmd.QCmdChangeParamVar;

import Util.Math.CvtDimension;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class QPanelEditCst extends PanelEditCst
{
    //_____________________________________________________________________________
    //
    // CONSTANTES
    //_____________________________________________________________________________ 
    protected static final String ACTION_SWITCH_TYPE = "ACTION_SWITCH_TYPE";

	//_____________________________________________________________________________
	//
	// CONSTRUCTOR
	//_____________________________________________________________________________
	public QPanelEditCst(Appl appl)
	{
		// Defaults to showing the buttons and not showing the selection.
		this(appl, true, false);
	}

	public QPanelEditCst(Appl appl, boolean withButtons, boolean displaySelection)
	{
		super(appl, withButtons, displaySelection);
        //init tree icon
        _icon = new ToolDataIcon(101, null)
                                .displayDatatypeInCorner(false)
                                .configure(ToolIcon.IconConfiguration.TREENODE);
	}

    @Override
    protected void createModelLog() 
    {
        m_modelLog = new QModelTableCst(m_appl);
    }

    @Override
    protected BoxCreateVarCst getDlg()
    {
        BoxCreateVarCst box = super.getDlg();
        // Lets constants get a domain in the create dialog and hides the unit field.
        box._domainDisable = false;
        box._showUnit      = false;
        return box;
    }

	//_____________________________________________________________________________
	//
	// Actions & Popups
	//_____________________________________________________________________________
    @Override
    protected void createActions()
    {
        super.createActions();
        // Also registers a save-as-database action built by the parent class.
        _actionsMap.put("ACTION_SAVEAS_DATABASE", createSaveAsDatabaseAction());
        _actionsMap.put("ACTION_SWITCH_TYPE",     change2VariableAction());
    }

    protected GrifAbstractAction change2VariableAction()
    {
        return new GrifAbstractAction("ACTION_CHANGE2VAR", null)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                switchType();
            }
        };
    }

    @Override
    public void updateActions()
    {
        super.updateActions();
        // The convert action is enabled only while modification is allowed and at least one row is
        // selected.
        int nbOfRow = getTable().getSelectedRows().length;
        if(_actionsMap.get(ACTION_SWITCH_TYPE) != null) _actionsMap.get(ACTION_SWITCH_TYPE).setEnabled(isModificationAllowed() && nbOfRow > 0);
   }

    /**
     * Switch type to variable
     */
    protected void switchType()
    {
        // Without a document there is no undo stack and no data to convert.
        if(m_appl.getDocument() == null) return;
        DataManager lManager = getManager();
        Document    lDoc     = m_appl.getDocument();
        List<Logical> selectedLogs = getSelectedLogs();
        CmdArray cmds = new CmdArray(lDoc);
        //create new vars, and commands
        for(Logical lCurrentLogical: selectedLogs)
        {
            // The selected entries are cast to LogVar to read their value; domain and dimension
            // are copied from their properties.
            LogVar lNewLogical = lManager.createVar(lManager.findAvailableName(lCurrentLogical.getBaseName(), lCurrentLogical.getDataType(), 2L),
                                                             ((LogVar)     lCurrentLogical).getValue(),
                                                             (CvtDomain)   lCurrentLogical.getProperty("Domain"),
                                                             (CvtDimension)lCurrentLogical.getProperty("Dimension"), !isConstantPanel()); // mutable if not panel cst
            QCmdChangeParamVar lCmd    = new QCmdChangeParamVar(lDoc, lManager, ((ModelTableLog)m_modelLog).getType(), lNewLogical.getDataType(),
                                                                (LogVar) lCurrentLogical, lNewLogical);
            // firstdo applies the swap at once; the command is then only collected, so undo can
            // revert it later.
            lCmd.firstdo();
            cmds.add(lCmd);
        }
        // One undo entry for the whole selection, whatever the number of rows.
        lDoc.addCommandUndo(cmds);
    }

    /**
     * Popup menu
     */
    @Override
    protected JPopupMenu fillPopUp(JPopupMenu iPopupMenu)
    {
        super.fillPopUp(iPopupMenu);
        // The null check lets the popup build even when the action was not registered.
        if(null != _actionsMap.get(ACTION_SWITCH_TYPE))
            iPopupMenu.add(new JMenuItem(_actionsMap.get(ACTION_SWITCH_TYPE)));
        return iPopupMenu;
    }
}
