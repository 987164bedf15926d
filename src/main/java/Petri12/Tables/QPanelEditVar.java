/*
 * Presents variables in a log table, reusing the constant panel with a variable table model, type
 * code 100 and a creation dialog set up for variables. It adds three popup actions: switching a
 * variable to a parameter, configuring computation of the selected variables, and debugging a
 * variable's Define expression. updateActions enables debug only in simulation mode and the other
 * two only while modification is allowed.
 */
package Petri12.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Box.BoxCreateVarCst;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Res.Icon.ToolDataIcon;
import Cvt.Res.Icon.ToolIcon;

import Moca.Moca12ManagerEx;

import Petri12.Box.Eval.Moca12BoxDebugExpression;
import Petri12.Cmd.QCmdConfigVarCompute;
import Petri12.Doc.QLogVar;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Assure la presentation et l'edition des variables.
 */
public class QPanelEditVar extends QPanelEditCst {

    /**
     * The key string differs from the constant's name; lookups in _actionsMap only use the
     * constant.
     */
    protected static final String ACTION_CONFIG_VARS = "ACTION_CONFIG_COMPUTE";
    protected static final String ACTION_DEBUG_SIMUL = "ACTION_DEBUG_SIMUL";


//_____________________________________________________________________________
    public QPanelEditVar(final Appl appl) {
        // By default the panel shows its buttons and displays the selection.
        this(appl, true, true);
    }

    public QPanelEditVar(final Appl appl, final boolean withButton, final boolean displaySelection) {
        super(appl, withButton, displaySelection);
        // The icon is built from the same code 100 that getType returns, without a datatype corner
        // mark.
        _icon=new ToolDataIcon(100, null)
                .displayDatatypeInCorner(false)
                .configure(ToolIcon.IconConfiguration.TREENODE);
    }

    protected int getType() {
        return 100;
    }

    protected void createModelLog(){
        m_modelLog = new QModelTableVar(m_appl);
    }


    /**
     * Takes the parent's dialog and marks it as a variable dialog, with no constant typing and no
     * unit field.
     */
    protected BoxCreateVarCst getDlg(){
        final BoxCreateVarCst dlg=super.getDlg();
	    dlg._typeCst		= false;
        dlg._showUnit		= false;
	    dlg._forVar			= true;
        return dlg;
    }

    protected void createActions() {
        super.createActions();
        // Stored under a literal key that updateActions reads back with a null check, so
        // subclasses can return null from change2ParameterAction.
        _actionsMap.put("ACTION_SWITCH_TYPE", change2ParameterAction() );
        _actionsMap.put(ACTION_CONFIG_VARS, createConfigVars()			);
        _actionsMap.put(ACTION_DEBUG_SIMUL, createDebugSimulAction() );
    }

    protected GrifAbstractAction createDebugSimulAction(){
        final GrifAbstractAction action =
        new GrifAbstractAction("MENU_DEBUG",null,null){

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        Document doc = m_appl.getDocument();
                        if (doc==null)
                            return;

                        // The selection is assumed to hold a variable; a null selection does
                        // nothing.
                        final QLogVar selectedLog = (QLogVar)getSelectedLog();
                        if (selectedLog == null)
                            return;

                        // Only the Define property is debugged; if it is missing or its text is
                        // empty, no dialog opens.
                        FormatLogicals fl = selectedLog.getFLProperty("Define");
                        if ((fl == null) || (fl.getText().isEmpty()))return;

                        Moca12BoxDebugExpression panel = new Moca12BoxDebugExpression();
                        panel.init((Moca12ManagerEx)doc.getLogicalManager(), fl);

                        final DefaultBoxDialogEx box = new DefaultBoxDialogEx(Appl.getAppl().getFrame(), panel);
                        box.DoVisible();
                    }
                };
        return action;
    }


    /**
     * The parent's edit action is replaced by null.
     */
    protected GrifAbstractAction createEditAction(){
        // Rendre les cellules non editables
        return null;
    }


    /**
     * Configures computation for every selected variable in one command; an empty selection only
     * beeps.
     */
    protected GrifAbstractAction createConfigVars() {
        GrifAbstractAction action= new GrifAbstractAction("DLG_VAR_MOCA12_CONF_OBS_VARS",null, null){
            public void actionPerformed(ActionEvent e) {
                final Document doc = m_appl.getDocument();
    		if (doc==null)
    		    return;
                // Only QLogVar entries of the selection are taken.
                final List<QLogVar> selectedLogs = getSelectedLogs(QLogVar.class);

                if(selectedLogs.isEmpty()){
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }

                // The command runs at once through firstdo and is then registered, so it can be
                // undone in one step.
                final QCmdConfigVarCompute cmd= new QCmdConfigVarCompute(m_appl.getDocument(), selectedLogs, getParentWindow());
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        };
        return action;
    }



//_____________________________________________________________________________



//_____________________________________________________________________________


    protected JPopupMenu fillPopUp(JPopupMenu iPopupMenu) {
        // Variable-specific items follow the parent's entries: configuration first, then debug.
        super.fillPopUp(iPopupMenu);
        if (null != _actionsMap.get(ACTION_CONFIG_VARS))    {iPopupMenu.add(  new JMenuItem (_actionsMap.get(ACTION_CONFIG_VARS)));}
        if (null != _actionsMap.get (ACTION_DEBUG_SIMUL))  {iPopupMenu.add(  new JMenuItem (_actionsMap.get (ACTION_DEBUG_SIMUL)));}
        return iPopupMenu;
    }

    public void updateActions() {
        super.updateActions();
        final Document doc = m_appl.getDocument();
		if (doc == null) return;
		final boolean simulMode = m_appl.getCurrentMode().isMode(doc, "simul");
        _actionsMap.get(ACTION_DEBUG_SIMUL).setEnabled(simulMode);
        // Configuration and type switching depend on isModificationAllowed, while debug depends
        // only on simulation mode.
        _actionsMap.get(ACTION_CONFIG_VARS).setEnabled(isModificationAllowed());
        final GrifAbstractAction action=_actionsMap.get("ACTION_SWITCH_TYPE");
        if (action!=null) action.setEnabled(isModificationAllowed());
    }

    /**
     * Delegates to the inherited switchType.
     */
    protected  GrifAbstractAction change2ParameterAction() {
        final GrifAbstractAction action= new GrifAbstractAction("ACTION_CHANGE2PARAM",null) {
            public void actionPerformed(ActionEvent e) {
                switchType();
            }
        };
        return action;
    }
}
