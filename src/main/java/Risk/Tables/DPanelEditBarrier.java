/*
 * Panel listing barrier laws, either only true barriers or only one non-barrier mode, depending on
 * the flag and mode given at construction. The mode chooses the table model class and the tool
 * icon. Unless every mode is to be displayed, a row filter hides laws of other modes. The add
 * action creates a law in the panel's mode, and an extra toolbar action, placed before the
 * parent's right-hand actions, turns the selected laws into barriers. The save button pops up a
 * menu of export actions looked up by key.
 */
package Risk.Tables;

import Bool.SRS.CmdCreateBarrierFromLaw;
import Bool.Tables.EditScriptColumnAction;

import Cvt.Action.DocGrifAbstractAction;
import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.Document;
import Cvt.Res.ResIcon;
import Cvt.TableLog.ModelTableLog;

import ETree.Cmd.ECmdCreateBarrierLaw;
import ETree.Doc.BarrierMode;
import ETree.Doc.ELogBarrierLaw;
import ETree.Tables.EPanelEditBarrierLaw;

import Risk.Res.DToolBarrierIcon;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.RowFilter;

/**
 * The Type DPanelEditBarrier.
 */
public class DPanelEditBarrier extends EPanelEditBarrierLaw {

    /**
     * with barrier or not
     */
    private final boolean _withBarrier;
    /**
     * The barrier mode
     */
    private BarrierMode _mode;
    /**
     * true if display all barrier modes
     */
    private boolean _displayAllModes;

    /**
     * Instantiates a new panel Barrier or Other mode.
     *
     * @param appl    the appl
     * @param barrier with barrier mode or not
     * @param mode    the mode
     */
    public DPanelEditBarrier(final Appl appl, final boolean barrier, final BarrierMode mode) {
        super(appl, true);
        this._mode = mode;
        this._withBarrier = barrier;
        // The icon is square, at the application icon size, and drawn for this panel's barrier
        // mode.
        this._icon = new DToolBarrierIcon(ApplFrame.getIconSize(),
                ApplFrame.getIconSize(), false, mode);
    }

    /**
     * Instantiates a new panel Barrier or Other mode.
     *
     * @param appl           the appl
     * @param barrier        with barrier mode or not
     * @param mode           the mode
     * @param displayAllMode display all mode
     */
    public DPanelEditBarrier(final Appl appl, final boolean barrier, final BarrierMode mode,
                             final boolean displayAllMode) {
        this(appl, barrier, mode);
        this._displayAllModes = displayAllMode;
    }

    @Override
    protected void createModelLog() {
        // The BARRIER mode uses DModelTableBarrierNormal, and every other mode uses
        // DModelTableBarrier.
        this.m_modelLog = this._mode == BarrierMode.BARRIER ? new DModelTableBarrierNormal(
                this.m_appl) : new DModelTableBarrier(this.m_appl);

    }

    @Override
    protected void createCtrlLog() {
        super.createCtrlLog();
        // The filter receives a row index as identifier, resolves it to the model's logical and
        // casts it to ELogBarrierLaw.
        if (!this._displayAllModes)
            this.getTable().setDevRowFilter(new RowFilter<ModelTableLog, Integer>() {
                @Override
                public boolean include(final Entry<? extends ModelTableLog, ? extends Integer> entry) {

                    final ELogBarrierLaw log = (ELogBarrierLaw) entry.getModel().getLogical(
                            entry.getIdentifier());
                    // With the barrier flag set, only rows in BARRIER mode pass.
                    if (DPanelEditBarrier.this._withBarrier
                            && log.getBarrierMode().equals(BarrierMode.BARRIER)) return true;

                    // Without the flag, a row passes only if its mode equals the panel's mode and
                    // that mode is CONDITIONAL_MODIFIER or ENABLING_EVENT. For example, a panel in
                    // ENABLING_EVENT mode shows only enabling-event laws, and rows in any other
                    // non-barrier mode are rejected.
                    if (!DPanelEditBarrier.this._withBarrier
                            && !log.getBarrierMode().equals(BarrierMode.BARRIER)) {
                        if (log.getBarrierMode().equals(BarrierMode.CONDITIONAL_MODIFIER)
                                && DPanelEditBarrier.this._mode.equals(BarrierMode.CONDITIONAL_MODIFIER)) return true;
                        else if (log.getBarrierMode().equals(BarrierMode.ENABLING_EVENT)
                                && DPanelEditBarrier.this._mode.equals(BarrierMode.ENABLING_EVENT)) return true;
                    }

                    return false;
                }
            });
    }

    @Override
    protected GrifAbstractAction createAddAction() {
        return new GrifAbstractAction("GLOBAL_ADD", ResIcon.getIcon("ADD_NEW")) {
            public void actionPerformed(final ActionEvent e) {

                final Document doc = DPanelEditBarrier.this.m_appl.getDocument();
                // Without an open document there is nothing to add to, so the action does nothing.
                if (doc == null) return;
                final ECmdCreateBarrierLaw cmd = new ECmdCreateBarrierLaw(doc,
                        DPanelEditBarrier.this._mode);
                cmd.setOptionKey("RiskBarrierNode");

                // The command is applied with firstdo before it is put on the undo stack, so an
                // undo reverses a change that has already been made.
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        };
    }

    @Override
    protected void createActions() {
        // The parent's actions are created first, then the "Incert.Move.To.Page" entry is added.
        // addRightActions looks the button up by the same key, so the two keys must stay
        // identical.
        super.createActions();
        // -----------------------------------//
        // Create barriers from selected laws //
        // -----------------------------------//
        this._actionsMap.put("Incert.Move.To.Page", new DocGrifAbstractAction(
                "DLG_PANEL_INSERT_MOVE_TO_PAGE", ResIcon.getIcon("INSERT_INTO_PAGE")) {

            @Override
            public void actionPerformed(final Document doc, final ActionEvent ae) {
                // Converts the currently selected ELogBarrierLaw rows in a single command, which
                // is run and then registered for undo.
                final CmdCreateBarrierFromLaw cmd = new CmdCreateBarrierFromLaw(doc,
                        DPanelEditBarrier.this.getSelectedLogs(ELogBarrierLaw.class));
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });

    }

    @Override
    protected GrifAbstractAction createSaveAction() {
        return new GrifAbstractAction("GLOBAL_SAVE_AS", ResIcon.getIcon("save.gif")) {
            public void actionPerformed(final ActionEvent e) {
                // The five save-as actions are fetched from the action map by key and cast to
                // Swing Actions, so each key must already be registered.
                final JPopupMenu saveMenu = new JPopupMenu();
                saveMenu.add((Action) DPanelEditBarrier.this._actionsMap.get("ACTION_SAVEAS_TXT_FULL"));
                saveMenu
                        .add((Action) DPanelEditBarrier.this._actionsMap.get("ACTION_SAVEAS_TXT_PARTIAL"));
                saveMenu.add((Action) DPanelEditBarrier.this._actionsMap.get("ACTION_SAVEAS_PDF_FULL"));
                saveMenu.add((Action) DPanelEditBarrier.this._actionsMap.get("ACTION_SAVEAS_PDF_PARTIAL"));
                saveMenu
                        .add((Action) DPanelEditBarrier.this._actionsMap.get("ACTION_SAVEAS_EXCEL_PARTIAL"));
                // The menu is placed at the source component's own x/y position, taken as
                // coordinates within this panel.
                saveMenu.show(DPanelEditBarrier.this, ((Component) e.getSource()).getX(),
                        ((Component) e.getSource()).getY());
            }
        };
    }

    @Override
    protected void addRightActions(final JToolBar but) {
        // ----------------------------------------//
        // Insert selected laws into page        //
        // ----------------------------------------//
        final AbstractButton incertBut = this.createButton("Incert.Move.To.Page");
        // The insert button is added before the parent's right-hand buttons, so it comes first in
        // that group.
        but.add(incertBut);
        super.addRightActions(but);
    }

    @Override
    protected GrifAbstractAction createResultColEditAction() {
        return new EditScriptColumnAction(this);
    }
}
/* eof */
