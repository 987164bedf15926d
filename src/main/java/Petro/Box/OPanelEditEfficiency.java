/*
 * Lets the user set an ageing model and a repair efficiency, keeping both as plain values (_mode,
 * _ageingRepEff) apart from the Swing controls. Callers run doCreate to build the controls, init
 * to attach the data manager and command list, then copyToCtrl to show the values and copyFromCtrl
 * to read them back after validation.
 */
package Petro.Box;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Cmd.CmdArray;
import Cvt.Logical.DataManager;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import Petro.Doc.EfficiencyModel;
import Petro.Res.ResPetro;
import Petro.Util.ComponentCheck;

import Util.Exception.DialogException;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class OPanelEditEfficiency extends BoxDialogEXPanel {
	private DataManager _mng;
	private CmdArray _cmds;

	private JComboBoxForEnum _ageingModeCtrl;
	private CvtJTextField  _ageingRepEffCtrl;
	/**
	 * These defaults stay in place until a setter or copyFromCtrl replaces them, so copyToCtrl on
	 * a fresh panel shows the default model and "1.0".
	 */
	private EfficiencyModel _mode = EfficiencyModel.DEFAULT_MODEL;
	private String _ageingRepEff = "1.0";
	
	/**
	 * @return the mode
	 */
	public EfficiencyModel getMode() {
		return _mode;
	}
	/**
	 * @param mode the _mode to set
	 */
	public void setMode(EfficiencyModel mode) {
		this._mode = mode;
	}
	/**
	 * @return the ageingRepEff
	 */
	public String getAgeingRepEff() {
		return _ageingRepEff;
	}
	/**
	 * @param ageingRepEff the ageingRepEff to set
	 */
	public void setAgeingRepEff(String ageingRepEff) {
		this._ageingRepEff = ageingRepEff;
	}


	
	@Override
	public void doCreate() {
		setBorder(BorderFactory.createTitledBorder(ResPetro.getString("DLG_EDIT_TAB_CC_FAILURE_AGING_SETTINGS")));
		
		final JLabel modeLbl = new JLabel(ResPetro.getString("AGEING_MODE"));
		modeLbl.setToolTipText(ResPetro.getString("AGEING_MODE_TOOLTIP"));
		_ageingModeCtrl = new JComboBoxForEnum(EfficiencyModel.values());
		JLabel effLbl = new JLabel(ResPetro.getString("DLG_EDIT_TAB_FAILURE_AGEING_REP_EFF"));
		effLbl.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_FAILURE_AGEING_REP_EFF_TOOLTIP"));
		_ageingRepEffCtrl = new CvtJTextField();
		_ageingRepEffCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_FAILURE_AGEING_REP_EFF_TOOLTIP"));
		
		add( modeLbl, new GBC( 0, 0 ).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(5,5,5,5).setWeight( 100, 0 ) );
		add( _ageingModeCtrl, new GBC( 1, 0 ).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5,5,5,5).setWeight( 100, 0 ) );
		
		add( effLbl, new GBC( 0, 1 ).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(5,5,5,5).setWeight( 100, 0 ) );
		add( _ageingRepEffCtrl, new GBC( 1, 1 ).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5,5,5,5).setWeight( 100, 0 ) );
		 
	}
	
	public void init(DataManager mng, CmdArray cmds) {
		this._mng = mng;
		this._cmds = cmds;	
		// Only the efficiency text field is bound to the data manager; the combo box needs no such
		// setup.
		CvtTextComponentFactory.init(_ageingRepEffCtrl,mng);
	}

	@Override
	public void copyToCtrl() {
		_ageingRepEffCtrl.setText(_ageingRepEff);
		_ageingModeCtrl.setSelectedItemCvt(_mode);
	}
	
	@Override
	public void copyFromCtrl() throws DialogException {
		// The mode is stored before the efficiency text is checked, so if the check throws, _mode
		// already holds the new selection while _ageingRepEff keeps its previous value.
		_mode = (EfficiencyModel)_ageingModeCtrl.getSelectedItem();
		ComponentCheck.checkVariable(_mng,_cmds,_ageingRepEffCtrl);
		_ageingRepEff = _ageingRepEffCtrl.getText();
	}

}
