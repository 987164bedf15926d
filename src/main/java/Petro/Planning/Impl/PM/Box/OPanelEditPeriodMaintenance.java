/*
 * Provides the Swing panel that edits a maintenance period, adding a maintenance type combo, a
 * cost field with a currency label and an embedded ageing efficiency panel to the base period
 * editor. Values move in four steps: setPeriod copies type, cost and ageing settings from a period
 * into fields, doCreate builds and lays out the controls, copyToCtrl pushes the fields into the
 * controls and sets what is visible, and copyFromCtrl reads the controls back. getNewPeriod then
 * writes the fields into a fresh OPeriodMaintenance. doCreate must run before copyToCtrl or
 * copyFromCtrl, because those methods use controls that doCreate creates.
 */
package Petro.Planning.Impl.PM.Box;

import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import Petro.Box.OPanelEditEfficiency;
import Petro.Doc.EfficiencyModel;
import Petro.Doc.PetroDoc;
import Petro.Planning.Box.CvtPanelEditPeriod;
import Petro.Planning.CvtPeriod;
import Petro.Planning.Impl.PM.OPeriodMaintenance;
import Petro.Res.ResPetro;
import Petro.Util.ComponentCheck;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dlg pour editer une période de maintenance.
 */
@SuppressWarnings("serial")
public class OPanelEditPeriodMaintenance extends CvtPanelEditPeriod {
    /**
     * When false, copyToCtrl hides the ageing panel, copyFromCtrl skips reading it, and
     * getNewPeriod writes neither AganPM nor efficiencymodel.
     */
    private boolean _displayAgeing = false;

    private boolean _displayCalOpTime = false;

    // propriété d'entrée
    private OPeriodMaintenance.MaintenanceType _type = OPeriodMaintenance.MaintenanceType.TYPE_0;

    // contrôle
    protected JComboBox _typeCtrl;

    // propriété d'entrée
    private String _cost = "0.0";

    // contrôle
    private JLabel _costLbl;
    protected CvtJTextField _costCtrl;
    private JLabel _costCurrencyLbl;

    // panel vieillissement
    private OPanelEditEfficiency _ageingPanel = new OPanelEditEfficiency();

    /**
     * On fixe la période.
     * 
     * @param period
     *            période.
     */
    @Override
    public void setPeriod(CvtPeriod period) {
        // The base class is updated first, so its state changes even when the period is null.
        super.setPeriod(period);

        // A null period leaves type, cost and ageing values as they were.
        if (period == null) {
            return;
        }

        // Every non-null period passed in must be an OPeriodMaintenance, or this cast throws
        // ClassCastException.
        final OPeriodMaintenance pm = (OPeriodMaintenance) period;
        this._type = pm.getType();
        this._cost = pm.getFLProperty("Cost").getFormatedText();
        
        // Ageing values are loaded even when _displayAgeing is false, so they are ready if the
        // panel is shown later.
        this._ageingPanel.setAgeingRepEff(pm.getFLProperty("AganPM").getFormatedText());
        this._ageingPanel.setMode((EfficiencyModel)pm.getProperty("efficiencymodel"));
    }

    /**
     * @param displayAgeing
     *            the displayAgeing to set
     */
    public void setDisplayAgeing(boolean displayAgeing) {
        this._displayAgeing = displayAgeing;
    }
    
    /**
     * @return the displayAgeing
     */
    public boolean isDisplayAgeing() {
        return _displayAgeing;
    }
    
    /**
     * @param displayCalOpTime
     *            the displayCalOpTime to set
     */
    public void setDisplayCalOpTime(boolean displayCalOpTime) {
        this._displayCalOpTime = displayCalOpTime;
    }
    
    /**
     * @return the displayCalOpTime
     */
    public boolean isDisplayCalOpTime() {
        return _displayCalOpTime;
    }
    
    /**
     * Fixe le type de période.
     * 
     * @param type
     *            type de période.
     */
    public void setMaintenanceType(OPeriodMaintenance.MaintenanceType type) {
        this._type = type;
    }

    /**
     * Retourne le type de période.
     * 
     * @return type de période.
     */
    public OPeriodMaintenance.MaintenanceType getMaintenanceType() {
        return this._type;
    }

    /**
     * @param cost coût
     * 
     */
    public void setCost(String cost) {
        this._cost = cost;
    }

    /**
     * Retourne le coût.
     * 
     * @return coût.
     */
    public String getCost() {
        return this._cost;
    }

    /**
     * Retourne le panel des vieilissement.
     * 
     * @return panel des vieilissement.
     */
    public OPanelEditEfficiency getAgeingPanel() {
        return this._ageingPanel;
    }

    /**
     * Crée les controles.
     * 
     */
    @Override
    public void doCreate() {
        final JPanel headerPanel = createHeaderPanel();
        final JPanel descPanel = createDescPanel();

        final JPanel paneType = new CvtJPanel(new FlowLayout(FlowLayout.LEFT));
        final JLabel typeLbl = new JLabel(ResPetro.getString("DLG_EDIT_PERIOD_MAINTENANCE_TYPE"));
        // The combo lists every MaintenanceType constant, so copyFromCtrl can cast its selection
        // straight back to that enum.
        _typeCtrl = new JComboBoxForEnum(OPeriodMaintenance.MaintenanceType.values());
        paneType.add(typeLbl);
        paneType.add(_typeCtrl);
        
        final JPanel paneCost = new CvtJPanel(new FlowLayout(FlowLayout.LEFT));
        _costLbl = new JLabel(ResPetro.getString("DLG_EDIT_PERIOD_MAINTENANCE_COST"));
        _costLbl.setToolTipText(ResPetro.getString("DLG_EDIT_PERIOD_MAINTENANCE_COST_TOOLTIP"));
        _costCtrl = new CvtJTextField(7);
        _costCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_PERIOD_MAINTENANCE_COST_TOOLTIP"));
        // This text is replaced by the document's currency option in copyToCtrl.
        _costCurrencyLbl = new JLabel("$");
        paneCost.add(_costLbl);
        paneCost.add(_costCtrl);
        paneCost.add(_costCurrencyLbl);

        // panel vieillissement.
        this._ageingPanel.doCreate();

        // ajout à la fenêtre.
        int y = 0;
        // Rows go into a single column as y counts up: header 0, type 1, ageing 2, cost 3,
        // description 4. Only the description row gets vertical weight 100 and BOTH fill, so it
        // takes all extra height.
        add(headerPanel, new GBC(0, y++).setFill(GridBagConstraints.HORIZONTAL).setInsets(5).setWeight(100,
                0));

        add(paneType, new GBC(0, y++).setFill(GridBagConstraints.HORIZONTAL).setInsets(0, 0, 0, 0).setWeight(
                100, 0));

        add(this._ageingPanel, new GBC(0, y++).setFill(GridBagConstraints.HORIZONTAL).setInsets(0, 0, 0, 0)
                .setWeight(100, 0));

        add(paneCost, new GBC(0, y++).setFill(GridBagConstraints.HORIZONTAL).setInsets(0, 0, 0, 0).setWeight(
                100, 0));

        add(descPanel, new GBC(0, y++).setFill(GridBagConstraints.BOTH).setInsets(2).setWeight(100, 100));

    }

    /**
     * Recopie dans les controles.
     * 
     */
    @Override
    public void copyToCtrl() {
        super.copyToCtrl();

        // The field is set up with the manager before its text is assigned.
        CvtTextComponentFactory.init(this._costCtrl, _mng);
        this._costCtrl.setText(this._cost);
        // The currency comes from the "Currency" key in the "Options" section of the document
        // options.
        String currency = _mng.getDoc().getDocOptions().getStrProperty("Options", "Currency");
        this._costCurrencyLbl.setText(currency);

        this._typeCtrl.setSelectedItem(_type);

        // The ageing panel gets the same manager and command list before its own copyToCtrl runs.
        this._ageingPanel.init(_mng, _otherCmds);
        this._ageingPanel.copyToCtrl();

        // Cost controls are shown only when the document uses costs, and copyFromCtrl reads the
        // cost only when this made them visible.
        boolean withCost = ((PetroDoc) _mng.getDoc()).withCosts();
        this._costLbl.setVisible(withCost);
        this._costCtrl.setVisible(withCost);
        this._costCurrencyLbl.setVisible(withCost);

        this._ageingPanel.setVisible(_displayAgeing);
        
        // Revalidation is needed because the visibility changes above alter the grid layout.
        revalidate();
    }

    /**
     * Recupere des controles.
     * 
     * @throws DialogException
     *             : levée si données incohérentes ou incorrects.
     */
    @Override
    public void copyFromCtrl() throws DialogException {
        super.copyFromCtrl();

        // type
        _type = (OPeriodMaintenance.MaintenanceType) _typeCtrl.getSelectedItem();
        
        // cout
        if (_costCtrl.isVisible()) {
        	// This check may throw DialogException before _cost is touched, so a rejected entry
        	// leaves the previous cost in place.
        	ComponentCheck.checkVariable(_mng, _otherCmds, _costCtrl);
            _cost = _costCtrl.getText();
        }

        // ageing pannel
        if (_displayAgeing) {
            // A hidden ageing panel is not read, so its values stay as setPeriod loaded them.
            this._ageingPanel.copyFromCtrl();
        }
    }

    /**
     * @see Petro.Planning.Box.CvtPanelEditPeriod#createNewPeriod()
     */
    @Override
    protected CvtPeriod createNewPeriod() {
        return new OPeriodMaintenance();
    }

    /**
     * @see Petro.Planning.Box.CvtPanelEditPeriod#getNewPeriod()
     */
    @Override
    public CvtPeriod getNewPeriod() {
        // The base class creates the period through createNewPeriod, which returns an
        // OPeriodMaintenance, so this cast holds.
        OPeriodMaintenance p = (OPeriodMaintenance) super.getNewPeriod();
        p.setProperty("Type", _type);
        // set cost
        p.setProperty("Cost", new FormatLogicals(_cost));
        // Ageing Pannel
        if (_displayAgeing) {
            // Both ageing properties are written only when the panel is displayed.
            p.setProperty("AganPM", new FormatLogicals(this._ageingPanel.getAgeingRepEff()));
            p.setProperty("efficiencymodel", this._ageingPanel.getMode());
        }
        return p;
    }
}
