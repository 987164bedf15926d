/*
 * Presents transitions in a log table and adds transition-specific editing on top of the inherited
 * panel. A double click fires the clicked transition in a running simulation. The context menu
 * lets the user append a guard to MsgIn, joined with & or |, append an assignment to MsgOut, or
 * open a debug dialog on both expressions. createActions fills the two action maps, which
 * fillPopUp, refreshUI and updateActions then read. Each accepted edit creates one compiler
 * command per selected transition and registers the whole group as a single undo step.
 */
package Petri12.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.Icon.TxtIconAutoFont;
import Cvt.TableLog.PanelEditLog;

import Moca.CodeDialog;
import Moca.Moca12ManagerEx;

import Petri.Doc.PSimulator;
import Petri.Res.TransIcon;

import Petri12.Box.Eval.Moca12BoxDebugExpression;
import Petri12.Cmd.CmdLogModifierFLQParamCompiler;
import Petri12.Doc.QLogTrans;
import Petri12.QAppl;
import Petri12.Res.ResPetri12;

import Util.Swing.CvtOptionPane;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 *
 *      Assure la presentation et l'edition des transitions.
 */
public class QPanelEditTrans extends PanelEditLog {

    /**
     * Key of the debug action in the inherited _actionsMap, shared by createActions, fillPopUp and
     * updateActions.
     */
    protected static final String ACTION_DEBUG_SIMUL = "ACTION_DEBUG_SIMUL";
    /**
     * These three data actions are kept in their own map so fillPopUp can lay them out apart from
     * the inherited actions.
     */
    protected static enum SpecificDataActions {ADDGUARDWITHAND, ADDGUARDWITHOR, ADDASSIGNMENT}
    /**
     * Filled by createActions; a factory that returns null leaves a null value, which refreshUI
     * and fillPopUp skip.
     */
    protected Map<SpecificDataActions, GrifAbstractAction> _specActionsMap = new HashMap<SpecificDataActions, GrifAbstractAction>();
    /**
     * Rebuilt on every fillPopUp; it stays null until the first popup is built, so refreshUI
     * checks it before relabelling.
     */
    protected JMenu _addGuardMenu;

//_____________________________________________________________________________

    public QPanelEditTrans(final Appl appl) {
        super(appl);
        // Every transition row uses the standard transition icon.
        _icon= TransIcon.getIcon("TRANS_ICON_STANDARD");
    }

    /**
     * Supplies the transition-specific table model that getLogical reads rows from.
     */
    protected void createModelLog(){
        m_modelLog = new QModelTableTrans(m_appl);
    }


//_____________________________________________________________________________

    protected void doubleClicData(final MouseEvent e){
        // Outside simulation mode, or with no simulator, a double click does nothing.
        if (!m_appl.getCurrentMode().isMode(m_appl.getDocument(), "simul")) {
            return;
        }
        PSimulator sim = ((QAppl)m_appl).getSimul().getSimul();
        if( sim == null){
            return;
        }
        final Point pt = new Point(e.getX(), e.getY());
        // The clicked view row is converted to a model row because the table view may be sorted or
        // filtered.
        final int row = getTable().convertRowIndexToModel(getTable().rowAtPoint(pt));
       QLogTrans tr = (QLogTrans)m_modelLog.getLogical(row);
       // The simulator is only asked to fire transitions whose isValid check passes.
       if ( tr.isValid() ) {
           sim.fireTransition(tr);
       }
    }

    //_____________________________________________________________________________


    protected GrifAbstractAction createAddAction(){
        // No add action is supplied for transitions.
        return null;
    }

//_____________________________________________________________________________
  /**
   * Determine si le model va controler si on fait un delete.
   * @return s'il y a controle.
   */
  protected boolean withDelAction(){
	  // Deletion is not controlled by the model for this panel.
	  return false;
  }

//_____________________________________________________________________________


    public void refreshUI() {
        // tous les refreshs
        super.refreshUI();

        //custom
        for (Map.Entry<SpecificDataActions, GrifAbstractAction> entry : _specActionsMap.entrySet()) {
            // Relabels each specific action, for example after a language change.
            GrifAbstractAction action = entry.getValue();
            if (null != action) 			{ action.refreshUI();}
        }
        // The submenu exists only after a popup has been built.
        if(null != _addGuardMenu){
            _addGuardMenu.setText(ResPetri12.getString("ACTION_ADDGUARD"));
        }

    }

//_____________________________________________________________________________
//                      Gestion des evenements
//_____________________________________________________________________________





    protected void createActions() {
        // The parent's actions are created first, and the transition-specific ones are added after
        // them.
        super.createActions();
        //simulation
        // Ajoute aux actions celles relatives aux donnees
        _specActionsMap.put(SpecificDataActions.ADDGUARDWITHAND , addGuardWithAndAction());
        _specActionsMap.put(SpecificDataActions.ADDGUARDWITHOR  , addGuardWithOrAction());
        _specActionsMap.put(SpecificDataActions.ADDASSIGNMENT   , addAssignmentAction());
        _actionsMap.put(ACTION_DEBUG_SIMUL, createDebugSimulAction());
    }

    protected GrifAbstractAction createDebugSimulAction(){
        final GrifAbstractAction action =
                new GrifAbstractAction("MENU_DEBUG",null,null){

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        Document doc = m_appl.getDocument();
                        if (doc == null) {
                            return;
                        }
                        // The selection is cast to a transition; with nothing selected the action
                        // does nothing.
                        final QLogTrans selectedLog = (QLogTrans)getSelectedLog();
                        if (selectedLog == null) return;
                        // MsgIn and MsgOut are passed together, in that order, so the debug panel
                        // sees both expressions of the transition.
                        FormatLogicals fl[] = new FormatLogicals[2];
                        fl[0] = selectedLog.getFLProperty("MsgIn");
                        fl[1] = selectedLog.getFLProperty("MsgOut");

                        Moca12BoxDebugExpression panel = new Moca12BoxDebugExpression();
                        panel.init((Moca12ManagerEx)doc.getLogicalManager(), fl);

                        final DefaultBoxDialogEx box = new DefaultBoxDialogEx(Appl.getAppl().getFrame(), panel);
                        box.DoVisible();
                    }
                };
        return action;
    }


//_____________________________________________________________________________

    protected GrifAbstractAction addGuardWithAndAction() {
        // The & entry calls actionAddGuard(true), so the new guard is combined with the existing
        // one by a conjunction.
        final GrifAbstractAction action= new GrifAbstractAction("ACTION_ADDGUARDWITHAND",
                                                                new TxtIconAutoFont("&", ApplFrame.getIconSize(), ApplFrame.getIconSize())
                                                                ) {
            public void actionPerformed(ActionEvent e) {
                actionAddGuard(true);
            }
        };
        return action;
    }

    protected GrifAbstractAction addGuardWithOrAction() {
        // The + entry calls actionAddGuard(false), so the new guard is combined by a disjunction.
        final GrifAbstractAction action= new GrifAbstractAction("ACTION_ADDGUARDWITHOR",
                                                                new TxtIconAutoFont("+", ApplFrame.getIconSize(), ApplFrame.getIconSize())
                                                                ) {
            public void actionPerformed(ActionEvent e) {
                actionAddGuard(false);
            }
        };
        return action;
    }

    /**
     * Appends the guard typed in a code dialog to MsgIn of every selected transition; for example,
     * an old MsgIn of a with new guard b and and=true gives (a) & (b), and an empty MsgIn gives
     * just b.
     */
    protected void actionAddGuard(boolean and){
        // Obtient le document
        final Document doc = m_modelLog.getDoc();
        // Obtient les logics selectionnes
        final List<Logical> logs = getSelectedLogs();
        if(logs.size() == 0){
            return;
        }
        // Boite de dialogue modale
        final Window owner = (Window) SwingUtilities.getAncestorOfClass(Window.class, this);
        // Editor type 2 matches the compile type 2 passed to each command below.
        final QPanelEditCode panelEditCode = new QPanelEditCode(2);
        final CodeDialog codeDialog;
        if (owner instanceof JDialog) {
            codeDialog = new CodeDialog((JDialog)owner, panelEditCode);
        } else {
            codeDialog = new CodeDialog((JFrame)owner, panelEditCode);
        }

        // Definit des commandes pouvant etre deja utilisees
        final CmdArray cmds=new CmdArray(doc);

        // Initialise l'editeur de code
        panelEditCode.init("", doc, cmds);

        if(codeDialog.DoModal()){
            // Spaces around the operator keep the combined text readable.
            final String op=(true == and) ? " & " : " | ";
            final String guard=panelEditCode.getText();
            if( guard.trim().length()==0)
                return;

            for(final Logical log:logs){
                // Calcul la nouvelle propriete
                final FormatLogicals oldProp = (FormatLogicals)log.getProperty("MsgIn");
                boolean oldPropEmpty = true;
                // Emptiness is taken from the formatted text, which also seeds the buffer.
                if (!oldProp.getFormatedText().isEmpty()) {oldPropEmpty = false;}
                final StringBuffer sb=new StringBuffer(oldProp.getFormatedText());
                // Existing text is parenthesised so the new operator cannot change its precedence.
                if (!oldPropEmpty){
                    sb.insert(0,"(");
                    sb.append(")");
                }

                // The buffer is non-empty exactly when the old guard was, so the operator is never
                // put in front of an empty guard.
                if(0<sb.length()){
                    sb.append(op);
                }
                if (!oldPropEmpty){sb.append("(");}
                sb.append(guard);
                if (!oldPropEmpty){sb.append(")");}

                // Cree la commande pour modif le log
                final CmdLogModifierFLQParamCompiler cmd=new CmdLogModifierFLQParamCompiler(doc, log, "MsgIn", new FormatLogicals(sb.toString()),2);
                // Execute la commande puis la stocke
                cmd.firstdo();
                cmds.add(cmd);
            }
            // The whole array becomes one undo entry, so a single undo reverts the guard on every
            // selected transition.
            doc.addCommandUndo(cmds);
        }else{
            // Annule les commandes
            cmds.undo();
        }
    }


//_____________________________________________________________________________
    protected GrifAbstractAction addAssignmentAction() {
        // The !! icon is drawn in the Dialog font with the same size parameters the guard submenu
        // uses.
        final GrifAbstractAction action= new GrifAbstractAction("ACTION_ADDASSIGNMENT",
                                                                new TxtIconAutoFont("!!", ApplFrame.getIconSize(), ApplFrame.getIconSize()).setFont("Dialog", -1, 1)
                                                                ) {
            public void actionPerformed(ActionEvent e) {
                actionAddAssignment();
            }
        };
        return action;
    }
//_____________________________________________________________________________
    protected void actionAddAssignment() {
        final Document doc = m_modelLog.getDoc();
        final List<Logical> logs = getSelectedLogs();
        if(logs.size()==0){
            return;
        }
        // Verifie que la selection est valide
        final Window owner=(Window)SwingUtilities.getAncestorOfClass(Window.class, this);
        // The first selected transition sets the expected Seq value; any mismatch shows an error
        // and stops the action.
        boolean seq = logs.get(0).getBoolProperty("Seq");
        for (final Logical log:logs){
            if(log.getBoolProperty("Seq") != seq){
                CvtOptionPane.showMessageDialog(owner, ResPetri12.getString("ACTION_ADDASSIGNMENT_ERROR"));
                return;
            }
        }
        // 7 : affectation sequentielle, 4 : affectation simple
        int type = (seq)? 7 : 4;

        final QPanelEditCode panelEditCode = new QPanelEditCode(type);
        final CodeDialog codeDialog;
        if (owner instanceof JDialog) {
            codeDialog = new CodeDialog((JDialog)owner, panelEditCode);
        } else {
            codeDialog = new CodeDialog((JFrame)owner, panelEditCode);
        }

        final CmdArray cmds=new CmdArray(doc);
        panelEditCode.init("", doc, cmds);
        if(codeDialog.DoModal()){
            // Saisie affectation
            final String assignment=panelEditCode.getText();
            if( assignment.trim().length()==0)
                return;
            // Pour chaque log
            for(final Logical log:logs){
                // Nouvelle propriete
                final FormatLogicals oldProp = (FormatLogicals)log.getProperty("MsgOut");
                final String code=oldProp.getFormatedText();
                final StringBuffer sb=new StringBuffer(code);
                // The separator goes in only after existing code; for example, x:=1 plus y:=2
                // gives x:=1 and y:=2 on two lines, joined by ",\n" when Seq is false or "\n" when
                // it is true.
                if(!code.isEmpty()){
                    if (seq) {
                        sb.append("\n");
                    } else {
                        sb.append(",\n");
                    }
                }
                sb.append(assignment);
                // The command compiles MsgOut with the same type as the editor, so both check the
                // text the same way.
                final CmdLogModifierFLQParamCompiler cmd=new CmdLogModifierFLQParamCompiler(doc, log, "MsgOut", new FormatLogicals(sb.toString()),type);
                cmd.firstdo();
                cmds.add(cmd);
            }
            // All assignment commands are grouped into one undo step.
            doc.addCommandUndo(cmds);
        }else{
            cmds.undo();
        }
    }


//_____________________________________________________________________________
    protected JPopupMenu fillPopUp(JPopupMenu iPopupMenu) {
        // Builds the popup with the guard submenu and the assignment item first, the parent's
        // standard items next, and the debug item last.
        if (iPopupMenu != null) {

            // Ajoute l'action specific a cet objet
            _addGuardMenu= new JMenu(ResPetri12.getString("ACTION_ADDGUARD"));
            final TxtIconAutoFont addguardIcon=new TxtIconAutoFont("??", ApplFrame.getIconSize(), ApplFrame.getIconSize());
            // The ?? icon marks the guard submenu.
            _addGuardMenu.setIcon(addguardIcon.setFont("Dialog", -1, 1));

            //liste d actions possibles des menus contextuels
            if(null !=  _specActionsMap.get(SpecificDataActions.ADDGUARDWITHAND)) 	{_addGuardMenu.add(new JMenuItem(_specActionsMap.get(SpecificDataActions.ADDGUARDWITHAND)));}
            //liste d actions possibles des menus contextuels
            if(null != _specActionsMap.get(SpecificDataActions.ADDGUARDWITHOR)) 	{_addGuardMenu.add(new JMenuItem(_specActionsMap.get(SpecificDataActions.ADDGUARDWITHOR)));iPopupMenu.add(_addGuardMenu);}
            //liste d actions possibles des menus contextuels
            if(null != _specActionsMap.get(SpecificDataActions.ADDASSIGNMENT))		{iPopupMenu.add(new JMenuItem(_specActionsMap.get(SpecificDataActions.ADDASSIGNMENT)));}
        }//end If

        // PopupMenu standard
        super.fillPopUp(iPopupMenu);
        // The debug item is placed after the inherited entries.
        if (null != _actionsMap.get (ACTION_DEBUG_SIMUL)) 		{iPopupMenu.add(  new JMenuItem (_actionsMap.get (ACTION_DEBUG_SIMUL)));}


        return iPopupMenu;
    }

    /**
     * The debug action is enabled only in simulation mode; with no document, its enabled state is
     * left unchanged.
     */
    public void updateActions() {
        super.updateActions();
        final Document doc = m_appl.getDocument();
		if (doc == null) return;
		final boolean simulMode = m_appl.getCurrentMode().isMode(doc, "simul");
        _actionsMap.get(ACTION_DEBUG_SIMUL).setEnabled(simulMode);
   }


}
