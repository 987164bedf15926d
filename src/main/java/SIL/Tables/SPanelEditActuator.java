/*
 * Lists only primary and secondary actuators, using the actuator table model in the shared
 * component panel.
 */
package SIL.Tables;

import Cvt.Appl;

import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentPrimActuator;
import SIL.Doc.SLogComponentSecActuator;

/** panel tio edit actuator */
public class SPanelEditActuator extends SPanelEditAbstract {

	public SPanelEditActuator(Appl appl) {
		super(appl);
	}
	
	@Override
	protected void createModelLog() {
		m_modelLog = new SModelTableActuatorWithDelegate(m_appl);
	}

	@Override
	protected boolean isInclude(SLogComponent log) {
		return log instanceof SLogComponentPrimActuator 
			|| log instanceof SLogComponentSecActuator;
	}
}
