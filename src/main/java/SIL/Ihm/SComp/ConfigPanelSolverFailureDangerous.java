/*
 * Edits the dangerous-failure law of a solver-type SIF through a combo offering CST, TPC and
 * LAW_SPEC, bound to the "LawType" key, plus three subpanels: instrument parameters, test and
 * advanced parameters. The constructor builds every subpanel through createLayout. Each setter,
 * updateFromLog, refreshUI, refreshParameter and the state updates call the superclass first and
 * then forward to the three subpanels, so all of them share one logical, data manager and command
 * register. A change of "LawType" re-runs updateState, and updateVisibleState shows the test panel
 * only when the law is TPC.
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

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

/**
 * Pannel de saisie : Configuration d'un SIF.
 */
public class ConfigPanelSolverFailureDangerous extends ConfigPanelSolverFailure{

    /** Flag d'alignement vertical. */
    private final boolean _verticalAlign;
    /** Panneau des composants specifiques a la loi retenue (CST, TPC ou Droite). */
    private InstrumentParamsPanel _instrumentParamsPanel;
    /** Panneau de saisie du test. */
    protected TestPanel _testPanel;
    /** Panneau de saisie des parametres avances de l'instrument. */
    private ConfigAdvancedPanelParams _advancedParamsPanel;

    /**
     * Constructeur.
     * @param vertical true si affichage vertical, false sinon
     */
    public ConfigPanelSolverFailureDangerous(boolean vertical) {
        // The flag must be stored before createLayout runs, because createLayout reads it to
        // choose between the two grid arrangements.
        _verticalAlign = vertical;
        createLayout();
    }
    
    
    /*
     *  METHODES OVERRIDDEN
     */

    @Override
    public void setLogicalManager(DataManager mng) {
        // The subpanels already exist here because the constructor built them; the same
        // super-then-subpanels order is used by the setters below.
        super.setLogicalManager(mng);
        _testPanel.setLogicalManager(mng);
        _instrumentParamsPanel.setLogicalManager(mng);
        _advancedParamsPanel.setLogicalManager(mng);
    }


    @Override
    public void setLogical(Logical log) {
        super.setLogical(log);
        _testPanel.setLogical(log);
        _instrumentParamsPanel.setLogical(log);
        _advancedParamsPanel.setLogical(log);
    }


    @Override
    public void setCmdRegister(CmdRegister cmdRegister) {
        super.setCmdRegister(cmdRegister);
        _testPanel.setCmdRegister(cmdRegister);
        _instrumentParamsPanel.setCmdRegister(cmdRegister);
        _advancedParamsPanel.setCmdRegister(cmdRegister);
    }



    @Override
    public void updateFromLog() {
        super.updateFromLog();
        _testPanel.updateFromLog();
        _instrumentParamsPanel.updateFromLog();
        _advancedParamsPanel.updateFromLog();
    }


    @Override
    protected void createLayout() {
        int y;

        // The config panel is built first; createConfigPanel also fills the inherited
        // _configurationTypeLbl, which the base refreshUI relabels.
        _cfgPanel = createConfigPanel();
        _testPanel = new TestPanel(false);
        _instrumentParamsPanel = createIntrumParametersPanel();
        _advancedParamsPanel = new ConfigAdvancedPanelParams();

        // In the side-by-side mode, column 0 stacks the config, instrument and test panels in rows
        // 0, 1 and 2. The advanced panel sits in column 1 and spans those three rows.
        if (!_verticalAlign) {
            y=0;
            add(_cfgPanel, new GBC(0, y++)
                    .setAnchor(GBC.NORTHWEST)
                    .setFill(GBC.HORIZONTAL).setInsets(0).setWeight(100, 0));
            add(_instrumentParamsPanel, new GBC(0, y++).setAnchor(GBC.NORTHWEST)
                    .setFill(GBC.HORIZONTAL).setInsets(0).setWeight(100, 0));
            // Only the test panel carries vertical weight in column 0, so it takes any extra
            // height in that column.
            add(_testPanel, new GBC(0, y++).setAnchor(GBC.CENTER)
                    .setFill(GBC.HORIZONTAL).setInsets(0).setWeight(100, 100));
            add(_advancedParamsPanel, new GBC(1, 0, 1, 3).setAnchor(GBC.NORTHWEST)
                    .setFill(GBC.BOTH).setInsets(0).setWeight(100, 100));
            // The preferred size gives the advanced panel a starting size of 400x250 in the
            // side-by-side mode.
            _advancedParamsPanel.setPreferredSize(new Dimension(400, 250));
        } else {
            // In vertical mode all four panels share column 0 in rows 0 to 3, ordered config,
            // test, instrument, advanced. None of them has vertical weight.
            y=0;
            add(_cfgPanel, new GBC(0, y++).setAnchor(GBC.NORTHWEST)
                    .setFill(GBC.HORIZONTAL).setInsets(0).setWeight(100, 0));
            add(_testPanel, new GBC(0, y++).setAnchor(GBC.NORTHWEST)
                    .setFill(GBC.HORIZONTAL).setInsets(0).setWeight(100, 0));
            add(_instrumentParamsPanel, new GBC(0, y++).setAnchor(GBC.NORTHWEST)
                    .setFill(GBC.HORIZONTAL).setInsets(0).setWeight(100, 0));
            add(_advancedParamsPanel, new GBC(0, y++).setAnchor(GBC.CENTER)
                    .setFill(GBC.HORIZONTAL).setInsets(0).setWeight(100, 0));
        }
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
                new LawType[] { LawType.CST , LawType.TPC, LawType.LAW_SPEC };
        // The combo is registered under "LawType", the same key that refreshParameter tests and
        // that updateVisibleState reads from the logical.
        SComboboxForEnum lawComboBox = new SComboboxForEnum(laws, "LawType");
        __keyComponentMap.put("LawType", lawComboBox);

        CvtJPanel cfgPanel = new CvtJPanel();
        cfgPanel.setBorder(BorderFactory.createTitledBorder(ResSIL.getString("DLG_SIF_CONFIGURATION")));

        // Horizontal weights of 20 for the label and 100 for the combo give most of the spare
        // width to the combo's column.
        cfgPanel.add(_configurationTypeLbl, new GBC(0, y).setAnchor(GBC.WEST)
                .setFill(GBC.NONE).setInsets(0,5,5,0).setWeight(20, 100));
        cfgPanel.add(lawComboBox, new GBC(1, y).setAnchor(GBC.WEST)
                .setFill(GBC.NONE).setInsets(0,5,5,0).setWeight(100, 100));

        return cfgPanel;
    } // createConfigPanel()

 

    /**
     * Creation du panel pour les parametres d'une Loi (CST, TPC ou Droite).
     * @return le JPanel
     */
    protected InstrumentParamsPanel createIntrumParametersPanel() {
        // The dangerous-mode parameter panel is used here, where the safe panel uses
        // InstrumentParamsPanelSolverSafe. The titled border set here is what refreshUI later
        // casts to TitledBorder.
        InstrumentParamsPanel paramsPanel = new InstrumentParamsPanelSolverDangerous();
        paramsPanel.setBorder(BorderFactory.createTitledBorder(
                ResSIL.getString("DLG_SIF_INSTRUMENT_PARAMS")));

        return paramsPanel;
    } // createIntrumParametersPanel();




    @Override
    public void refreshUI() {
        // The base class relabels the config border and the law label first; the instrument-panel
        // border is then retitled, and each subpanel refreshes its own texts.
        super.refreshUI();

        ((TitledBorder) _instrumentParamsPanel.getBorder()).setTitle(ResSIL.getString("DLG_SIF_INSTRUMENT_PARAMS"));
        _instrumentParamsPanel.refreshUI();
        _testPanel.refreshUI();
        _advancedParamsPanel.refreshUI();
    }


    @Override
    public void refreshParameter(String key) {
        super.refreshParameter(key);
        _testPanel.refreshParameter(key);
        _instrumentParamsPanel.refreshParameter(key);
        _advancedParamsPanel.refreshParameter(key);
        // Only a law change re-runs updateState, because the chosen law decides whether the test
        // panel is shown.
        if ("LawType".equals(key)) {
            updateState();
        }
    }


    @Override
    public boolean updateVisibleState() {
        // If this check returns false, the subpanels keep their current state and false is passed
        // on.
        boolean v = isVisibleStateFor(true, true, true);
        if (v) {
            _testPanel.updateVisibleState();
            LawType law = (LawType) getLogical().getProperty("LawType");
            // The test panel's own rule runs first and is then ANDed with the law test. For
            // example, with law CST it stays hidden even when its own rule would show it.
            _testPanel.setVisible(_testPanel.isVisible() && law == LawType.TPC);
            _instrumentParamsPanel.updateVisibleState();
            _advancedParamsPanel.updateVisibleState();
            // Revalidate is needed so the layout recomputes after subpanels have been shown or
            // hidden.
            revalidate();
        }
        return v;
    }


    @Override
    public boolean updateEnableState() {
        // The base result comes from updateEnableStateForLock; the subpanels are updated only when
        // it is true.
        boolean e = super.updateEnableState();
        if (e) {
            _testPanel.updateEnableState();
            _instrumentParamsPanel.updateEnableState();
            _advancedParamsPanel.updateEnableState();
        }
        return e;
    }
    
} // class
