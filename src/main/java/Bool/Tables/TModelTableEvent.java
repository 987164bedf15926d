package Bool.Tables;

import Bool.Doc.ComputeBehavior;

import Cvt.Appl;
import Cvt.TableLog.Delegates.ModelTableLogBasic;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.Delegates.ModelTableLogPropEnum;

import Tree.Tables.ModelTableEventSpecDelegate;

/**
 * Table of the events of the fault trees (data type 10): name, identifier, description and page,
 * the failure law (and its parameters), the boolean reference in the multi-model application, the
 * type of event and whether it is an initiator, its behaviour (normal or forced), the observed
 * columns, the script results and the attributes.
 */
@SuppressWarnings("serial")
public class TModelTableEvent extends ModelTableForFailureMode
{
	public TModelTableEvent(final Appl appl)
	{
		// 10 is the data type of the events.
		super(appl, 10);
	}

	@Override
	protected void addDelegates()
	{
		// The columns of the base table come first, then the event specification and the
		// behaviour.
		super.addDelegates();
		addDelegate("EventSpec", new ModelTableEventSpecDelegate(this));
		final ModelTableLogPropEnum behavior = new ModelTableLogPropEnum(this, "DLG_BEHAVIOR", "Behavior",
				ComputeBehavior.class);
		behavior.setDefault(false);
		addDelegate("Behavior", behavior);
	}

	@Override
	protected ModelTableLogDelegate createModelTableLogBasic()
	{
		// The basic columns keep the default page configuration, so this table has a page column,
		// unlike the tables built with NO_PAGE.
		return new ModelTableLogBasic(this);
	}
}
