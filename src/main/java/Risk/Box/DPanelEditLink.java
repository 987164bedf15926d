/*
 * Panel that edits one link's description, probability, success flag and negation. init copies the
 * link's properties into the public fields, copyToCtrl fills the controls, and copyFromCtrl
 * validates the input and writes the fields back. Which controls are visible depends on the link's
 * source node: a barrier source shows the failure-probability section, and any other source shows
 * the negation checkbox and the node-probability field.
 */
package Risk.Box;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogNode;
import Cvt.Res.ResCvt;

import ETree.Doc.BarrierMode;

import Risk.Doc.DLogBarrierNode;
import Risk.Doc.DLogLink;
import Risk.Doc.DLogStateNode;
import Risk.Res.ResRisk;

import Util.Bean.CvtNumber;
import Util.Exception.DialogException;
import Util.Exception.GrifException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextArea;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.ToggleBorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DPanelEditLink extends BoxDialogEXPanel{

	private DLogLink _log;


	
	private CvtJTextArea _ctrlDesc;
	public String _desc;
	
	private CvtJPanel _negatePanel;
	private JCheckBox _negateCtrl;
	public boolean _negate;

	
	private CvtJPanel _probaErrPanel;
	
	private JCheckBox _successCtrl;
	/**
	 * Stored inverted in the checkbox: a checked _successCtrl means _success is false.
	 */
	public boolean _success;
	
	private CvtJPanel _probaPanel;	
	private CvtJTextField _probaJtf;
	
	private JPanel _withFailurePanel;
	private JPanel _typeInsidePanel;
	private CvtJTextField _probaErrCtrl;
	/**
	 * Both probability fields are loaded from this one value, and copyFromCtrl picks which field
	 * writes it back.
	 */
	public String _proba;

	
	 
	@Override
	public void doCreate() {
		_ctrlDesc = new CvtJTextArea(3,10);
		
		JPanel descPanel = new CvtJPanel();
		descPanel.setBorder(BorderFactory.createTitledBorder(ResCvt.getString("GLOBAL_DESCRIPTION")));
		descPanel.add(new JScrollPane (_ctrlDesc), new GBC( 0, 0 ).setFill( GBC.BOTH ).setWeight( 100, 100 ));
		
		_probaErrPanel = createPanelProbaErr();
		_negatePanel = createPanelNegate();
		_probaPanel = createPanelProba();

		add (_probaErrPanel, new GBC( 	0, 0 ).setFill( GBC.HORIZONTAL ).setWeight( 100, 0 ).setInsets(5));
		add (_negatePanel, new GBC( 	0, 1 ).setFill( GBC.HORIZONTAL ).setWeight( 100, 0 ).setInsets(5));
		add (_probaPanel, new GBC( 		0, 2 ).setFill( GBC.HORIZONTAL ).setWeight( 100, 0 ).setInsets(5));
		add( descPanel, new GBC(		0, 3 ).setFill( GBC.BOTH ).setWeight( 100, 100 ).setInsets(5));
		
	}

	private CvtJPanel createPanelProba() {
		CvtJPanel panel = new CvtJPanel();
		
		JLabel probaLbl = new JLabel(ResRisk.getString("DLG_LINK_PROBA_NODE"));
		probaLbl.setToolTipText(ResRisk.getString("DLG_LINK_PROBA_NODE_TOOLTIP"));
		
		_probaJtf = new CvtJTextField();
		_probaJtf.setToolTipText(ResRisk.getString("DLG_LINK_PROBA_NODE_TOOLTIP"));

		panel.add (probaLbl, new GBC (0,0).setWeight(0, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(2, 5, 2, 5));
		panel.add (_probaJtf, new GBC (1,0).setWeight(100, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(2, 5, 2, 5));

		return panel;
	}

	private CvtJPanel createPanelProbaErr() {		
		_successCtrl = new JCheckBox(ResRisk.getString("DLG_LINK_TYPE"));
		_successCtrl.setToolTipText(ResRisk.getString("DLG_LINK_TYPE_TOOLTIP"));
		
		JLabel probaLbl = new JLabel(ResRisk.getString("DLG_LINK_PROBA_BAR"));
		probaLbl.setToolTipText(ResRisk.getString("DLG_LINK_PROBA_BAR_TOOLTIP"));
	
		_probaErrCtrl = new CvtJTextField(5);
		_probaErrCtrl.setToolTipText(ResRisk.getString("DLG_LINK_PROBA_BAR_TOOLTIP"));
		
		_typeInsidePanel = new CvtJPanel();
		_typeInsidePanel.add (probaLbl, 		new GBC(0, 0).setAnchor( GBC.WEST ).setInsets(2, 5, 2, 5).setFill(GBC.NONE).setWeight( 0, 0 ));
		_typeInsidePanel.add (_probaErrCtrl, 	new GBC(1, 0).setAnchor( GBC.WEST ).setInsets(2, 5, 2, 5).setFill(GBC.NONE).setWeight( 100, 0 ));
		
		_withFailurePanel = new CvtJPanel(new ToggleBorderLayout());
		ToggleBorderLayout.configureEX(_withFailurePanel, _successCtrl, _typeInsidePanel, 0, true);
		
		CvtJPanel barrierPanel = new CvtJPanel();
		barrierPanel.add(_withFailurePanel, new GBC(0, 0).setAnchor( GBC.WEST ).setFill( GBC.HORIZONTAL ).setWeight( 100, 0 ));

		return barrierPanel;
	}
	
	
	private CvtJPanel createPanelNegate() {

		_negateCtrl = new JCheckBox(ResRisk.getString("DLG_LINK_NEGATE"));
		_negateCtrl.setToolTipText(ResRisk.getString("DLG_LINK_NEGATE_TOOLTIP"));

		CvtJPanel statePanel = new CvtJPanel();
		statePanel.add (_negateCtrl, new GBC( 0, 0 ).setAnchor( GBC.WEST ).setFill( GBC.HORIZONTAL ).setWeight( 100, 0 ));

		return statePanel;
	}
	

	
	
	public void init(DLogLink log) {
		_log=log;
		
		// Desc and Proba are converted with toString, so both properties must be present on the
		// link.
		_desc=_log.getProperty("Desc").toString();
		
		_success=_log.getBoolProperty("Success");
		_proba=_log.getFLProperty("Proba").toString();
		
		_negate=_log.getBoolProperty("Negate");
	}

	@Override
	public void copyToCtrl() {
		_ctrlDesc.setText(_desc);
		_probaErrCtrl.setText(_proba);
		_probaJtf.setText(_proba);
		
		// The checkbox shows the opposite of _success, and the inner probability panel is enabled
		// only while _success is false.
		_successCtrl.setSelected(!_success);
		_typeInsidePanel.setEnabled(!_success);		
		
		_negateCtrl.setSelected(_negate);

		LogNode src = _log.getSrc();
		if (src instanceof DLogBarrierNode) {
			// Any barrier mode other than BARRIER counts as conditional. The failure section is
			// hidden only for a conditional barrier whose probability parses to exactly 1: "1"
			// hides it, while "0.9" or unparsable text (which defaults to 0.0) shows it.
			boolean conditionnal = ((DLogBarrierNode)src).getBarrierMode() != BarrierMode.BARRIER;			
			String linkProba = ((FormatLogicals)_log.getProperty("Proba")).getText();
			boolean proba1 = CvtNumber.parseDouble(linkProba, 0.0d).doubleValue() == 1.0d;
			_probaErrPanel.setVisible(!conditionnal || !proba1);
			_negatePanel.setVisible(false);
			_probaPanel.setVisible(false);
		} else {
			_probaErrPanel.setVisible(false);
			_negatePanel.setVisible(true);
			_probaPanel.setVisible(true);
		}
	}

	@Override
	public void copyFromCtrl() throws DialogException {
		EvaluateHelper helper = _log.getDoc().getLogicalManager().getEvaluateHelper();
		// A conditional barrier source always stores "1.0". A state-node source reads the
		// node-probability field, and any other source reads the failure-probability field.
		if (_log.getSrc() instanceof DLogBarrierNode 
				&& ((DLogBarrierNode)_log.getSrc()).getBarrierMode() != BarrierMode.BARRIER) {
			_proba="1.0";
		} else if (_log.getSrc() instanceof DLogStateNode) {
			_proba = _probaJtf.getText();
			
			double val = -1;
			try {
				// si lien depuis un état avec proba existante, interdire la négation pour tout autre valeur que 1
				val = helper.evaluate(_proba);
			} catch (GrifException err) {
				// An expression that fails to evaluate counts as 0, so with negation checked it is
				// rejected just like "0.5" would be.
				val = 0;
			}
			
			if (_negateCtrl.isSelected() && val != 1) {
				throw new DialogException(ResRisk.getString("DLG_LINK_ERROR_NEG_WITH_PROBA_ON_NODE"), this);
			}
			
		} else {
			_proba=_probaErrCtrl.getText();
		}
		
		// Negation and the failure checkbox cannot both be checked, so the checkbox is read
		// directly here, whether or not its panel is visible.
		if (_negateCtrl.isSelected() && _successCtrl.isSelected()) {
			throw new DialogException(ResRisk.getString("DLG_LINK_ERROR_NEG_WITH_PROBA"), this);
		}
		_desc=_ctrlDesc.getText();
		_success=!_successCtrl.isSelected();
		// _negate is updated only when the negate panel is visible, which means a non-barrier
		// source; for barrier sources it keeps the value from init.
		if (_negatePanel.isVisible()) {
			_negate=_negateCtrl.isSelected();
		}

	}

}
