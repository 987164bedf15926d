package SIL.Ihm.SComp;

import SIL.Ihm.UI.SILPanel;
import SIL.Res.ResSIL;

import Util.Swing.CvtJPanel;

import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

/**
 * Pannel de saisie : Configuration de la loi du solveur d'un SIF.
 */
public abstract class ConfigPanelSolverFailure extends SILPanel{

    /** Panel de configuration. */
    protected CvtJPanel _cfgPanel;
    /** label pour le type de configuration. */
    protected JLabel _configurationTypeLbl;

    /**
     * Creation du Panel de configuration.
     * @return le Panel de configuration
     */
    protected abstract CvtJPanel createConfigPanel();
    
    /*
     *  METHODES OVERRIDDEN
     */

    @Override
    public void refreshUI() {
        // Subclasses must give _cfgPanel a TitledBorder and create _configurationTypeLbl before
        // the first refresh, because both are used here and the border is cast.
        super.refreshUI();
        ((TitledBorder) _cfgPanel.getBorder()).setTitle(ResSIL.getString("DLG_SIF_CONFIGURATION"));
        _configurationTypeLbl.setText(ResSIL.getString("DLG_SIF_LAW_SOLVER"));
        _configurationTypeLbl.setToolTipText(wrapToHtml(ResSIL.getString("DLG_SIF_LAW_SOLVER_TOOLTIP")));
    }


    @Override
    public boolean updateEnableState() {
        // Whether the panel is enabled depends only on the lock state.
        return updateEnableStateForLock();
    }
    
} // class
