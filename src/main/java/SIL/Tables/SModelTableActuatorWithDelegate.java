package SIL.Tables;

import Bool.BooleanReference;

import Cvt.Appl;

import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentPrimActuator;
import SIL.Doc.SLogComponentSecActuator;
import SIL.Doc.SManager;
import SIL.Tables.delegates.SModelTableAbsDelegate;
import SIL.Tables.delegates.SModelTableAdvParamDelegate;
import SIL.Tables.delegates.SModelTableIdentificationDelegate;

/**
 * Table model of the actuators (main and secondary) of the SIF, and of the component database.
 */
public class SModelTableActuatorWithDelegate extends SModelTableActuSensorWithDelegate
{
	public SModelTableActuatorWithDelegate(Appl appl)
	{
		super(appl);
	}

	@Override
	protected SModelTableAbsDelegate createDelegateAdvParam()
	{
		return new SModelTableAdvParamDelegate.WithSpecialParam(this, TYPE_ACTUATOR);
	}

	@Override
	protected SModelTableAbsDelegate createDelegateIndentification()
	{
		return new SModelTableIdentificationDelegate(this, TYPE_ACTUATOR);
	}

	/**
	 * A row is written to the database for an actuator defined by itself: no reference (on itself
	 * or on a parent) and not identical to another component.
	 */
	@Override
	public boolean isRowBDD(int modelrow)
	{
		// Every row must hold an SLogComponent, otherwise the cast throws.
		SLogComponent log = (SLogComponent) getLogical(modelrow);
		BooleanReference ref = SManager.getBooleanReferenceIncludeParents(log);
		// A reference on the component or on any of its parents excludes the row before its type
		// is even looked at.
		if (ref != null)
		{
			return false;
		}
		// Copies of another component, and rows that are not actuators, are never written.
		return (log.getIdenticalTo() == null)
				&& ((log instanceof SLogComponentPrimActuator) || (log instanceof SLogComponentSecActuator));
	}

	@Override
	public String getFullSavingProperty()
	{
		return "Actuator";
	}
}
