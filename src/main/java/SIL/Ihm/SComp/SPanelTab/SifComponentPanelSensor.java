package SIL.Ihm.SComp.SPanelTab;

import Cvt.Appl;

import SIL.SensorsType;
import SIL.SComponentType;

/**
 * Panel of a sensor of a SIF, in the tabs of the components.
 */
public class SifComponentPanelSensor extends SifComponentPanelActuaSensor
{
	public SifComponentPanelSensor(Appl appl)
	{
		super(appl);
	}

	@Override
	protected SComponentType[] getInstruments()
	{
		// Sensor types, where both actuator panels offer the actuator types.
		return SensorsType.values();
	}

	@Override
	protected String getHelpId()
	{
		return "EditArchi.PresConfSensor";
	}
}
