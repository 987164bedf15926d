package SIL.Ihm.SComp.SPanelTab;

import Cvt.Appl;

import SIL.Ihm.SComp.ConfigAdvancedPanelParams;
import SIL.Ihm.SComp.ConfigPanelActuSensor;
import SIL.Ihm.SComp.TestPanel;
import SIL.Ihm.UI.SILPanel;

/**
 * Panel of a sensor or an actuator of a SIF, in the tabs of the components: its identification,
 * its proof tests, its configuration (failure rates, repair), the advanced parameters of its tests
 * and its partial tests.
 */
public abstract class SifComponentPanelActuaSensor extends SifComponentPanel
{
	public SifComponentPanelActuaSensor(Appl appl)
	{
		super(appl);
	}

	@Override
	protected SILPanel createConfigPanel()
	{
		return new ConfigPanelActuSensor();
	}

	@Override
	protected SILPanel createTestPanel()
	{
		// True lets this panel choose the law of the component: exponential, tested with the
		// installation stopped, or tested in operation.
		return new TestPanel(true);
	}

	@Override
	protected SILPanel createConfigAdvancedPanel()
	{
		return new ConfigAdvancedPanelParams();
	}

	@Override
	protected SILPanel createTestPartialPanel()
	{
		return new TestPanel.PartialTestsPanel();
	}
}
