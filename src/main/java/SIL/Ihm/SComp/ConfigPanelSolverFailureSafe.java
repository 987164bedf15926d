/*
 * Edits the safe-mode law of a solver-type SIF through a combo offering CST and LAW_SPEC, bound to
 * the "SafeModeLaw" key, above a single instrument-parameters subpanel. It follows the same
 * pattern as the dangerous-mode panel, with no test or advanced panel. The constructor builds both
 * parts, and each setter, refresh and state update calls the superclass and then forwards to the
 * instrument panel. A change of "SafeModeLaw" re-runs updateState.
 */
package SIL.Ihm.SComp;

import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import SIL.Doc.LawType;
import SIL.Ihm.UI.CmdRegister;
import SIL.Ihm.UI.SComboboxForEnum;
import SIL.Res.ResSIL;

import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

/**
 * Pannel de saisie : Configuration d'un SIF de type solveur avec loi en mode surete.
 */
public class ConfigPanelSolverFailureSafe extends ConfigPanelSolverFailure{

    /** Panneau des composants specifiques a la loi retenue en mode surete (CST ou Droite). */
    private InstrumentParamsPanel _instrumentParamsPanel;


    /**
     * Constructeur.
     */
    public ConfigPanelSolverFailureSafe() {
        // The layout must be built here, because every overridden setter dereferences
        // _instrumentParamsPanel.
        createLayout();
    }
    
    
    /*
     *  METHODES OVERRIDDEN
     */ 
    

    @Override
    public void setLogicalManager(DataManager mng) {
        super.setLogicalManager(mng);
        _instrumentParamsPanel.setLogicalManager(mng);
    }


    @Override
    public void setLogical(Logical log) {
        super.setLogical(log);
        _instrumentParamsPanel.setLogical(log);
    }


    @Override
    public void setCmdRegister(CmdRegister cmdRegister) {
        super.setCmdRegister(cmdRegister);
        _instrumentParamsPanel.setCmdRegister(cmdRegister);
    }



    @Override
    public void updateFromLog() {
        super.updateFromLog();
        _instrumentParamsPanel.updateFromLog();
    }


    @Override
    protected void createLayout() {
        int y;

        y=0;
        // createConfigPanel also assigns the inherited label field, which the base refreshUI
        // relabels.
        _cfgPanel = createConfigPanel();
        add(_cfgPanel, new GBC(0, y).setAnchor(GBC.NORTHWEST)
                .setFill(GBC.HORIZONTAL).setInsets(0).setWeight(100, 0));
        y++;
        _instrumentParamsPanel = createIntrumParametersPanel();
        // The instrument panel takes vertical weight 100 while the config row has 0, so extra
        // height goes to the instrument row.
        add(_instrumentParamsPanel, new GBC(0, y).setAnchor(GBC.NORTHWEST)
                .setFill(GBC.HORIZONTAL).setInsets(0).setWeight(100, 100));
        y++;
    } // createLayout()


    
    /**
     * Creation du panel de configuration.
     * @return le Panel
     */
    @Override
    protected CvtJPanel createConfigPanel() {
        int y = 0;

        _configurationTypeLbl = new JLabel(ResSIL.getString("DLG_SIF_LAW_SOLVER"));
        LawType[] laws =
                new LawType[] { LawType.CST , LawType.LAW_SPEC };
        // The key "SafeModeLaw" differs from the dangerous panel's "LawType", so the two panels
        // edit separate properties of the logical.
        SComboboxForEnum lawComboBox = new SComboboxForEnum(laws, "SafeModeLaw");
        __keyComponentMap.put("SafeModeLaw", lawComboBox);

        CvtJPanel cfgPanel = new CvtJPanel();
        cfgPanel.setBorder(BorderFactory.createTitledBorder(ResSIL.getString("DLG_SIF_CONFIGURATION")));

        cfgPanel.add(_configurationTypeLbl, new GBC(0, y).setAnchor(GBC.WEST)
                .setFill(GBC.NONE).setInsets(0,5,5,0).setWeight(20, 100));
        cfgPanel.add(lawComboBox, new GBC(1, y).setAnchor(GBC.WEST)
                .setFill(GBC.NONE).setInsets(0,5,5,0).setWeight(100, 100));

        return cfgPanel;
    } // createConfigPanel()

 

    /**
     * Creation du panel pour les parametres d'une Loi (CST ou Droite) en mode surete.
     * @return le JPanel
     */
    protected InstrumentParamsPanel createIntrumParametersPanel() {
        // This safe-mode parameter panel replaces the dangerous one. Its titled border is the one
        // that refreshUI casts.
        InstrumentParamsPanel paramsPanel = new InstrumentParamsPanelSolverSafe();
        paramsPanel.setBorder(BorderFactory.createTitledBorder(
                ResSIL.getString("DLG_SIF_INSTRUMENT_PARAMS")));

        return paramsPanel;
    } // createIntrumParametersPanel();




    @Override
    public void refreshUI() {
        // The base class retitles the config border and label; the instrument border title and the
        // subpanel texts are refreshed afterwards.
        super.refreshUI();

        ((TitledBorder) _instrumentParamsPanel.getBorder()).setTitle(ResSIL.getString("DLG_SIF_INSTRUMENT_PARAMS"));
        _instrumentParamsPanel.refreshUI();
    }


    @Override
    public void refreshParameter(String key) {
        super.refreshParameter(key);
        _instrumentParamsPanel.refreshParameter(key);
        // Only a change of the safe-mode law re-runs updateState; other keys just propagate to the
        // subpanel.
        if ("SafeModeLaw".equals(key)) {
            updateState();
        }
    }


    @Override
    public boolean updateVisibleState() {
        // With no test panel to toggle and no revalidate call, visibility here depends only on the
        // base check and the instrument panel.
        boolean v = isVisibleStateFor(true, true, true);
        if (v) {
            _instrumentParamsPanel.updateVisibleState();
        }
        return v;
    }


    @Override
    public boolean updateEnableState() {
        // Base enablement is lock-based; the instrument panel is updated only when it returns
        // true.
        boolean e = super.updateEnableState();
        if (e) {
            _instrumentParamsPanel.updateEnableState();
        }
        return e;
    }
    
    
} // class
