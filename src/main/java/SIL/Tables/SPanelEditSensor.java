/*
 * Lists only SLogComponentSensor components, using the sensor table model.
 */
package SIL.Tables;

import Cvt.Appl;

import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentSensor;

/** panel to edit sensor */
public class SPanelEditSensor extends SPanelEditAbstract {
	public SPanelEditSensor(Appl appl) {
		super(appl);
	}
	
	@Override
	protected void createModelLog() {
		m_modelLog = new SModelTableSensorWithDelegate(m_appl);
	}

	@Override
	protected boolean isInclude(SLogComponent log) {
		return log instanceof SLogComponentSensor;
	}
}
