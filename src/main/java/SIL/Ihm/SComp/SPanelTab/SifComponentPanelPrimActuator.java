package SIL.Ihm.SComp.SPanelTab;

import Cvt.Appl;

import SIL.ActuatorsType;
import SIL.SComponentType;

/**
 * Panel of an actuator of a SIF, in the tabs of the components.
 */
public class SifComponentPanelPrimActuator extends SifComponentPanelActuaSensor
{
	public SifComponentPanelPrimActuator(Appl appl)
	{
		super(appl);
	}

	@Override
	protected SComponentType[] getInstruments()
	{
		// These are the same instrument types as the secondary actuator's; only the help
		// identifier tells the two panels apart.
		return ActuatorsType.values();
	}

	@Override
	protected String getHelpId()
	{
		return "EditArchi.PresConfActuator";
	}
}
