package SIL.Ihm.SComp.Box;

import SIL.ActuatorsType;
import SIL.SComponentType;
import SIL.Ihm.SComp.ConfigAdvancedPanelParams;
import SIL.Ihm.SComp.ConfigPanelActuSensor;
import SIL.Ihm.SComp.TestPanel;
import SIL.Ihm.UI.SILPanel;

/**
 * Box editing the identification and the parameters of a secondary actuator: identification and configuration
 * on the left, proof tests, advanced parameters and partial tests on the right.
 */
public class SBoxEditActuatorSec extends SBoxEditComponent {

	public SBoxEditActuatorSec() {
	}

	@Override
	protected SComponentType[] getInstruments() {
		// The types offered are the actuator types, the same as in the actuator box.
		return ActuatorsType.values();
	}

	@Override
	protected SILPanel createConfigPanel() {
		return new ConfigPanelActuSensor();
	}

	@Override
	protected SILPanel createTestPanel() {
		return new TestPanel(true);
	}

	@Override
	protected SILPanel createConfigAdvancedPanel() {
		return new ConfigAdvancedPanelParams();
	}

	@Override
	protected SILPanel createTestPartialPanel() {
		return new TestPanel.PartialTestsPanel();
	}

	/** Pour afficher une aide Html.
	 * @return l'identifiant de l'aide.*/
	@Override
	public String getJavaHelpID() {
		// Its own help identifier; the panels are the same as in the actuator and sensor boxes.
		return "EditArchi.PresConfActuatorSec";
	}
}
