/*
 * Builds the editing panel for the table of gates, with a gate table model and a script-based
 * editor for the result column. Passing true to TPanelEditUtils adds the observed-cuts actions
 * alongside the shared observed-element actions. A move-to-page action creates gate shortcuts for
 * the selected rows, and it appears both in the toolbar and in the popup.
 */
package Tree.Tables;

import Bool.Doc.GateType;
import Bool.Tables.EditScriptColumnAction;
import Bool.Tables.TModelTableGate;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Document;
import Cvt.Res.ResIcon;
import Cvt.TableLog.CvtJXTableLog;
import Cvt.TableLog.PanelEditLog;

import Tree.Cmd.TCmdCreateGateShorcut;
import Tree.Doc.LogGate;
import Tree.Res.ToolGateIcon16;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * Panneau d'edition des portes.
 */
public class TPanelEditGate extends PanelEditLog {

	public TPanelEditGate(final Appl appl) {
		super(appl);
		_icon=new ToolGateIcon16(GateType.AND);
	}

	@Override
	protected void addRightActions(final JToolBar but) {
		but.add(createButton("Incert.Move.To.Page"));
		super.addRightActions(but);
	}

	@Override
    protected void createActions() {
        super.createActions();
        // true registers the minimal-cut pair, and fillPopUp below must pass the same value.
        TPanelEditUtils.createActions(getDocument(),
                (CvtJXTableLog) getTable(), _actionsMap, true);
        _actionsMap.put("Incert.Move.To.Page", new GrifAbstractAction(
                "DLG_PANEL_INSERT_MOVE_TO_PAGE", ResIcon
                        .getIcon("INSERT_INTO_PAGE")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // This is a plain GrifAbstractAction, so it reads the document itself and does
                // nothing when no document is open.
                final Document doc = m_appl.getDocument();
                if (doc == null) {
                    return;
                }
                // Only selected rows that are LogGate are passed to the shortcut command.
                final List<LogGate> gates = getSelectedLogs(LogGate.class);
                final TCmdCreateGateShorcut cmd = new TCmdCreateGateShorcut(doc,
                        gates);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });
    }

	@Override
	protected void createModelLog() {
		m_modelLog = new TModelTableGate(m_appl);
	}

    @Override
    protected GrifAbstractAction createResultColEditAction() {
        return new EditScriptColumnAction(this);
    }

	@Override
	protected boolean withDelAction() {
		// Answers false when the base class asks whether a delete action is wanted.
		return false;
	}

    /**
     * Construction du popup.
     */
    @Override
    protected JPopupMenu fillPopUp(final JPopupMenu iPopupMenu) {
        super.fillPopUp(iPopupMenu);
        iPopupMenu.add(new JMenuItem(_actionsMap.get("Incert.Move.To.Page")));
        TPanelEditUtils.fillPopUp(_actionsMap, iPopupMenu, true);
        return iPopupMenu;
    }

}
