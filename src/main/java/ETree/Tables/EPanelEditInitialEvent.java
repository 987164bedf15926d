/*
 * Builds the panel for the initial events table, using an initial-event table model and an
 * initiator event icon sized to the tool mode size. Both the add action and the delete action are
 * turned off, so rows cannot be added or deleted from this panel.
 */
package ETree.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.TableLog.PanelEditLog;

import ETree.Res.InitiatorEventIcon;

/**
 * Edit Log Table initial events panel
 */
public class EPanelEditInitialEvent extends PanelEditLog {

        public EPanelEditInitialEvent(Appl appl) {
        super(appl);
        _icon = new InitiatorEventIcon(ApplFrame.getToolModeSize(), ApplFrame.getToolModeSize());
    }
    
    @Override
    protected void createModelLog() {
        m_modelLog = new EModelTableInitialEvent(m_appl);
    }

    /**
     * interdit l'ajout d'item
     */
    @Override
    protected GrifAbstractAction createAddAction() {
        return null;
    }
    
    /**
     * interdit l'effacement d'item
     */
    @Override
    protected boolean withDelAction() {
        return false;
    }

}
