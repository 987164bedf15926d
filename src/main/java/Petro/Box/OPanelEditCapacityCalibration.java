/*
 * Lets the user say whether a component's capacity calibration applies to a flow type, taken from
 * the ComponentFlowType values, or to one flow, taken from a list whose model init builds from the
 * data manager. The two radio buttons share a group. updateRadios enables only the list that
 * matches the chosen button, and only while the panel itself is enabled.
 */
package Petro.Box;

import Cvt.Ctrl.DataComboBoxModelLog;
import Cvt.Ctrl.JComboBoxLog;
import Cvt.Logical.DataManager;

import Petro.Doc.OComponentWithFlow;
import Petro.Res.ResPetro;

import Util.Swing.CvtJPanel;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;

/**
 * Plage de calibration de la capacité d'un composant : la capacité porte soit sur un type de flux
 * (tous les flux, les liquides, les gaz...), soit sur un flux donné.
 */
@SuppressWarnings({ "serial", "deprecation" })
public class OPanelEditCapacityCalibration extends CvtJPanel {

	// The flow-type button is created selected, so a new panel starts in flow-type mode.
	public JRadioButton _withCapacityFlowTypeCtrl;
	public JComboBox _capacityFlowTypeCtrl;
	public JRadioButton _withCapacityFlowCtrl;
	public JComboBoxLog _capacityFlowCtrl;

	private DataManager _mng;

	public OPanelEditCapacityCalibration() {
		super();
		setBorder(BorderFactory.createTitledBorder(ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_CALIBRATION")));
		_withCapacityFlowTypeCtrl = new JRadioButton(ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_CALIBRATION_FLOW_TYPE"), true);
		_capacityFlowTypeCtrl = new JComboBoxForEnum(OComponentWithFlow.ComponentFlowType.values());
		_withCapacityFlowCtrl = new JRadioButton(ResPetro.getString("DLG_EDIT_TAB_DESCRIPTION_CALIBRATION_FLOW"));
		_capacityFlowCtrl = new JComboBoxLog();
		ButtonGroup grp = new ButtonGroup();
		grp.add(_withCapacityFlowTypeCtrl);
		grp.add(_withCapacityFlowCtrl);
		_withCapacityFlowTypeCtrl.addActionListener(e -> updateRadios());
		_withCapacityFlowCtrl.addActionListener(e -> updateRadios());

		add(_withCapacityFlowTypeCtrl, new GBC(0, 0).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
		add(_capacityFlowTypeCtrl, new GBC(1, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(2));
		add(_withCapacityFlowCtrl, new GBC(0, 1).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
		add(_capacityFlowCtrl, new GBC(1, 1).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(2));
		// Runs once so the flow list starts disabled, matching the initial flow-type choice.
		updateRadios();
	}

	/** Prépare la liste des flux du document. */
	public void init(DataManager mng) {
		_mng = mng;
		// Swapping the model would drop the current choice, so the previous selection is captured
		// and selected again; with none, the new model's own selection stays.
		Object selected = _capacityFlowCtrl.getSelectedItem();
		_capacityFlowCtrl.setModel(new DataComboBoxModelLog(mng, 89));
		if (selected != null) {
			_capacityFlowCtrl.setSelectedItem(selected);
		}
	}

	/** Active la liste qui correspond au choix (type de flux ou flux). */
	public void updateRadios() {
		boolean byFlow = _withCapacityFlowCtrl.isSelected();
		// The panel's own enabled state gates both lists, so a disabled panel greys out both lists
		// whatever the radio says.
		_capacityFlowCtrl.setEnabled(byFlow && isEnabled());
		_capacityFlowTypeCtrl.setEnabled(!byFlow && isEnabled());
	}

	@Override
	public void setEnabled(boolean enabled) {
		// super runs first because updateRadios reads isEnabled, which must already hold the new
		// state.
		super.setEnabled(enabled);
		_withCapacityFlowCtrl.setEnabled(enabled);
		_withCapacityFlowTypeCtrl.setEnabled(enabled);
		updateRadios();
	}
}
