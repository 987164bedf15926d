/*
 * Adds two tabs to the BDD result panel: one for the RISK results and one for the RISKFRQ results.
 * Both are fed by table models from the CaseAnalysisRiskMatrix. createTabPanels creates the
 * panels, and copyToCtrl and applyDigitsFormater then rely on them being present. copyToCtrl
 * rebuilds both models from the analysis on each call, and onClosing detaches them.
 */
package Bool.Computation.Riskmatrix;

import Bool.Computation.Ihm.BDDResultTabsPanel;

import Computation.Ihm.CAResultDisplayPanel;

import Cvt.Document;

import Util.DigitsFormater;

import javax.swing.table.TableModel;

public class RiskMatrixResultTabsPanel extends BDDResultTabsPanel {

	/** Panel contenant les résultats des zones de risques. */
    private CAResultDisplayPanel _riskPanel;
    /** Panel contenant les résultats des fréquences de risque. */
    private CAResultDisplayPanel _riskFreqPanel;

  //==============================================================================================================================
    public RiskMatrixResultTabsPanel(Document doc, CaseAnalysisRiskMatrix ca) {
    	super(doc, ca);
    }

    //==============================================================================================================================
    @Override
    protected CaseAnalysisRiskMatrix getCA() {
    	// Narrows _ca to the risk-matrix analysis so that its risk and frequency table models can
    	// be reached.
    	return (CaseAnalysisRiskMatrix) _ca;
    }


    //==============================================================================================================================
    @Override
    protected void createTabPanels() {
    	// The base tabs are created first, and the two risk tabs are registered after them in the
    	// available tab list.
    	super.createTabPanels();
    	_riskPanel = new CAResultDisplayPanel(getCA().getRiskTableModel());
    	_riskPanel.setKeyTitle("DLG_DATABOX_RISK_MATRIX");
    	_allTabs.addAvailableTab(_riskPanel);

    	_riskFreqPanel = new CAResultDisplayPanel(getCA().getRiskFreqTableModel());
    	_riskFreqPanel.setKeyTitle("DLG_DATABOX_RISK_FREQ");
    	_allTabs.addAvailableTab(_riskFreqPanel);
    }

 //==============================================================================================================================
  @Override
  public void copyToCtrl() {
  	TableModel riskModel = getCA().getRiskTableModel();
  	_riskPanel.setTableModel(riskModel);
  	// The risk table sets column 0 as primary and -1 as secondary, while the frequency table below
  	// sets columns 0 and 1.
  	_riskPanel.setPrimaryColumn(0);
  	_riskPanel.setSecondaryColumn(-1);

  	TableModel riskFreqModel = getCA().getRiskFreqTableModel();
  	_riskFreqPanel.setTableModel(riskFreqModel);
  	_riskFreqPanel.setPrimaryColumn(0);
  	_riskFreqPanel.setSecondaryColumn(1);

  	// The base tabs are refreshed only after both risk tables have new models.
  	super.copyToCtrl();
  }

//==============================================================================================================================
	@Override
	public void applyDigitsFormater(DigitsFormater df) {
		// Both risk tables take the same digit format as the base tabs.
		_riskPanel.setDigitsFormater(df);
		_riskFreqPanel.setDigitsFormater(df);
		super.applyDigitsFormater(df);

	}

  //==============================================================================================================================
  @Override
  public void onClosing() {
  	// The null checks cover closing before createTabPanels ran. Setting null models lets the
  	// panels release the result tables.
  	if(_riskPanel != null) {
  		_riskPanel.setTableModel(null);
  	}
  	if (_riskFreqPanel != null) {
  		_riskFreqPanel.setTableModel(null);
  	}
  	super.onClosing();
  }
}
