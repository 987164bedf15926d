/*
 * Form for a single cost period, also used as the body of the multi-edit dialog. It builds on the
 * generic period editor but hides the length and calendar-date controls and relabels T0. It adds a
 * cost-type combo and a cost text field followed by a currency label. Values are held in _type and
 * _cost between setPeriod or the setters and the controls. copyToCtrl writes them into the
 * controls, and copyFromCtrl reads them back after checking the cost expression. getNewPeriod
 * stores them on the period the base class creates.
 */
package Petro.Planning.Impl.Cost.Box;

import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import Moca.ResMoca;

import Petro.Planning.Box.CvtPanelEditPeriod;
import Petro.Planning.CvtPeriod;
import Petro.Planning.Impl.Cost.OPeriodCost;
import Petro.Res.ResPetro;
import Petro.Util.ComponentCheck;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.Date.PanelDateWithCalendar;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OPanelEditPeriodCost extends CvtPanelEditPeriod {
	
	// Period ------------------------
	
	private OPeriodCost.CostType _type = OPeriodCost.CostType.CAPEX;
	private JComboBox _typeCtrl;
	
    /**
     * The cost is kept as expression text, not as a number, so it can reference variables; it is
     * wrapped in FormatLogicals only when a period is built.
     */
    private String	_cost = "0.0";
	private CvtJTextField	_costCtrl;
	private JLabel _costCurrencyLbl;
	
	
	/**
	 * A null period keeps the current _type and _cost. A non-null period must be an OPeriodCost or
	 * the cast throws. The cost is read back as the formatted text of its expression.
	 */
	public void setPeriod(CvtPeriod period) {
	    super.setPeriod(period);
	    if (period == null){
	        return;
	    }
	    
	    
	    OPeriodCost pm = (OPeriodCost) period;
	    _type = (OPeriodCost.CostType)pm.getProperty(OPeriodCost.PROP_TYPE);
	    _cost = pm.getFLProperty(OPeriodCost.PROP_COST).getFormatedText();
	}
	
	// type
	public OPeriodCost.CostType getType() {
		return _type;
	}

	public void setType(OPeriodCost.CostType type) {
		_type = type;
	}
	
	public String getCost() {
		return _cost;
	}

	public void setCost(String cost) {
		_cost = cost;
	}
	
	
	protected JPanel createHeaderPanel() {

	    // The base method creates the standard controls; its returned panel is discarded and those
	    // controls are laid out again below.
	    super.createHeaderPanel();
	    
	    // The length controls are hidden but still added to the grid, so they keep their row
	    // without showing.
	    _lengthCtrl.setVisible(false);
	    _lengthLbl.setVisible(false);
	    _lengthUnitCtrl.setVisible(false);
	    
	    _t0Lbl.setText(ResPetro.getString("DLG_EDIT_PERIOD_COST_T0"));
        _t0Lbl.setToolTipText(ResPetro.getString("DLG_EDIT_PERIOD_COST_T0_TOOLTIP"));
        _t0Ctrl.setToolTipText(ResPetro.getString("DLG_EDIT_PERIOD_COST_T0_TOOLTIP"));	        
	    
	    // date
	    _beginDateLBL = new JLabel(ResMoca.getString("DLG_DATABOX_CALENDAR_TIME_START"));           
	    // The calendar date panel is created and hidden; it shares the T0 row, since y is advanced
	    // only after it is added.
	    _panelT0 = new PanelDateWithCalendar("yyyy/MM/dd");
	    _panelT0.doCreate();
	    _beginDateLBL.setVisible(false);
	    _panelT0.setVisible(false);
	    
	    // cost
	    JLabel costLbl = new JLabel(ResPetro.getString("DLG_EDIT_PERIOD_COST"));
	    costLbl.setToolTipText(ResPetro.getString("DLG_EDIT_PERIOD_COST_TOOLTIP"));
	    
	    _costCtrl = new CvtJTextField(10);
	    _costCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_PERIOD_COST_TOOLTIP"));
	    
	    // Placeholder text only; copyToCtrl replaces it with the document's Currency option.
	    _costCurrencyLbl = new JLabel("$");
	    
	    // type
		JLabel typeLbl = new JLabel(ResPetro.getString("DLG_EDIT_PERIOD_COST_TYPE"));		
		// Lists every CostType; each item shows its resource description through
		// CostType.toString.
		_typeCtrl = new JComboBoxForEnum(OPeriodCost.CostType.values());
	    
		// add
	    CvtJPanel panel = new CvtJPanel();
	    // Rows: name 0, T0 with the hidden date 1, hidden length 2, type 3, cost 4; column 2
	    // carries the horizontal weight so columns 0 and 1 stay compact.
	    int y = 0;

	    
	    panel.add(_nameLbl,			new GBC(0, y).setFill(GBC.NONE).setWeight(0, 0).setAnchor(GBC.WEST).setInsets(5, 0, 5, 5));
	    panel.add(_nameCtrl,		new GBC(1, y++, 2, 1).setFill(GBC.NONE).setWeight(100, 0).setAnchor(GBC.WEST).setInsets(5, 0, 5, 0));
	    
	    panel.add(_t0Lbl,			new GBC(0, y).setFill(GBC.NONE).setWeight(0, 0).setAnchor(GBC.WEST).setInsets(5, 0, 2, 5));
	    panel.add(_t0Ctrl,			new GBC(1, y).setFill(GBC.NONE).setWeight(0, 0).setAnchor(GBC.WEST).setInsets(5, 0, 2, 5));
	    panel.add(_t0UnitCtrl,		new GBC(2, y).setFill(GBC.NONE).setWeight(100, 0).setAnchor(GBC.WEST).setInsets(5, 0, 2, 0));
	    
	    panel.add(_beginDateLBL,		new GBC(0, y).setFill(GBC.NONE).setWeight(0, 0).setAnchor(GBC.WEST).setInsets(5, 0, 2, 5));
        panel.add(_panelT0,		new GBC(1, y++, 2, 1).setFill(GBC.NONE).setWeight(100, 0).setAnchor(GBC.WEST).setInsets(5, 0, 2, 0));	
        
        panel.add(_lengthLbl,		new GBC(0, y).setFill(GBC.NONE).setWeight(0, 0).setAnchor(GBC.WEST).setInsets(2, 0, 2, 5));
        panel.add(_lengthCtrl,		new GBC(1, y).setFill(GBC.NONE).setWeight(0, 0).setAnchor(GBC.WEST).setInsets(2, 0, 2, 5));
        panel.add(_lengthUnitCtrl,	new GBC(2, y++).setFill(GBC.NONE).setWeight(100, 0).setAnchor(GBC.WEST).setInsets(2, 0, 2, 0));
        
	    
	    panel.add(typeLbl,  new GBC(0, y).setFill(GBC.NONE).setWeight(0, 0).setAnchor(GBC.WEST).setInsets(5, 0, 2, 5));
	    panel.add(_typeCtrl,  new GBC(1, y++, 2, 1).setFill(GBC.NONE).setWeight(100, 0).setAnchor(GBC.WEST).setInsets(5, 0, 5, 0));
        
        panel.add(costLbl,  new GBC(0, y).setFill(GBC.NONE).setWeight(0, 0).setAnchor(GBC.WEST).setInsets(2, 0, 2, 5));
        panel.add(_costCtrl,  new GBC(1, y).setFill(GBC.NONE).setWeight(0, 0).setAnchor(GBC.WEST).setInsets(2, 0, 2, 5));
        panel.add(_costCurrencyLbl,  new GBC(2, y++).setFill(GBC.NONE).setWeight(100, 0).setAnchor(GBC.WEST).setInsets(2, 0, 2, 0));        
        
	    return panel;
	}
	
	public void copyToCtrl() {
	    super.copyToCtrl();
	    
        // Needs _mng set beforehand, as by init in the multi-edit flow, since the manager supplies
        // both the text component setup and the currency option.
        CvtTextComponentFactory.init(_costCtrl, _mng);
        String currency = _mng.getDoc().getDocOptions().getStrProperty("Options", "Currency");
        _costCurrencyLbl.setText(currency);
        _typeCtrl.setSelectedItem(_type);        
        _costCtrl.setText(_cost);
	}
	
	   // Copie les valeur des composant dans les variables
    public void copyFromCtrl() throws DialogException {
        super.copyFromCtrl();

        // The type is taken before the cost check, so a failing check still leaves the new type in
        // _type while _cost keeps its old text.
        _type = (OPeriodCost.CostType)_typeCtrl.getSelectedItem();
        
        ComponentCheck.checkVariable(_mng, _otherCmds, _costCtrl);
        _cost = _costCtrl.getText();
    }

    protected CvtPeriod createNewPeriod() {
        return new OPeriodCost();
    }

    public CvtPeriod getNewPeriod() {
        // The base class builds the period through createNewPeriod, which returns an OPeriodCost,
        // so this cast holds; type and cost are then added from the fields.
        OPeriodCost p = (OPeriodCost) super.getNewPeriod();
        p.setProperty(OPeriodCost.PROP_TYPE, _type);
        p.setProperty(OPeriodCost.PROP_COST, new FormatLogicals(_cost));
        return p;
    }
}
