package SIL.Tables;

import Cvt.Appl;
import Cvt.TableLog.ModelTableLogWithDelegates;

import SIL.Tables.delegates.SModelTableAbsDelegate;
import SIL.Tables.delegates.SModelTableIdentificationDelegate;

/**
 * Table model of all the components of the SIF (sensors, actuators and solvers together): their
 * identification (the types of instrument proposed are those of the kind of each row) and their
 * attributes.
 */
public class SModelTableComponentWithDelegate extends SModelTableComponentWithDelegatesAbstract
{
	/** The identification delegate chooses the types of instrument row by row. */
	private static final int TYPE_ANY = -1;

	public SModelTableComponentWithDelegate(Appl appl)
	{
		super(appl);
	}

	@Override
	protected void addDelegates()
	{
		super.addDelegates();
		// This delegate is registered after the inherited ones, because super.addDelegates() runs
		// first.
		addDelegate(new ModelTableLogWithDelegates.SModelTableAttValuesBDD(this));
	}

	@Override
	protected SModelTableAbsDelegate createDelegateIndentification()
	{
		// TYPE_ANY is used instead of a fixed kind such as TYPE_ACTUATOR, because this table mixes
		// sensors, actuators and solvers.
		return new SModelTableIdentificationDelegate(this, TYPE_ANY);
	}

	@Override
	public String getFullSavingProperty()
	{
		return "Component";
	}
}
