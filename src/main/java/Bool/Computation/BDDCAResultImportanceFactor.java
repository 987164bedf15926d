package Bool.Computation;

import Computation.Case.CATarget;
import Computation.Case.Point.CAPoint;

/**
 * The importance factor (MIF, CIF, DIF, RAW, RRW or BP) of one event (the target of the result)
 * for one system (a top event), over the time.
 */
public class BDDCAResultImportanceFactor extends BDDCAResult<CAPoint>
{
	/** The system the importance of the event is measured for. */
	private CATarget _system;

	public BDDCAResultImportanceFactor()
	{
		super();
	}

	/**
	 * The system comes first, then the event, which becomes the target of the result.
	 */
	public BDDCAResultImportanceFactor(final CATarget system, final CATarget event, final BDDComputeTypes type)
	{
		super();
		_system = system;
		setTarget(event);
		setComputeType(type);
	}

	/**
	 * @return the system (top event)
	 */
	public CATarget getSystem()
	{
		return _system;
	}

	public void setSystem(final CATarget system)
	{
		_system = system;
	}

	/**
	 * @return the event whose importance is measured
	 */
	public CATarget getEvent()
	{
		// The event is the target, so maps keyed by target in the case hold events.
		return getTarget();
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder(super.toString());
		// The no-argument constructor leaves the system null, and then only the base text is
		// given.
		if (_system != null)
			sb.append(" / ").append(_system);
		return sb.toString();
	}
}
