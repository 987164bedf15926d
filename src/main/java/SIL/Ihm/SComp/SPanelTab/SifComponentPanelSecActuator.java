package SIL.Ihm.SComp.SPanelTab;

import Cvt.Appl;

import SIL.ActuatorsType;
import SIL.SComponentType;

/**
 * Panel of a secondary actuator (an auxiliary of an actuator: solenoid valve, relay...) of a SIF, in the tabs of the components.
 */
public class SifComponentPanelSecActuator extends SifComponentPanelActuaSensor
{
	public SifComponentPanelSecActuator(Appl appl)
	{
		super(appl);
	}

	@Override
	protected SComponentType[] getInstruments()
	{
		return ActuatorsType.values();
	}

	@Override
	protected String getHelpId()
	{
		// This help topic is the only thing that sets this panel apart from the primary actuator
		// panel, which offers the same types.
		return "EditArchi.PresConfActuatorSec";
	}
}
