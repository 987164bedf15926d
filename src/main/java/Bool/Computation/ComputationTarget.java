package Bool.Computation;

import Bool.Doc.WithObservable;
import Bool.Res.ResAralia;

import Util.EnumWithDesc;

/**
 * The targets of a boolean computation: which nodes of the DAG get results. The options store the
 * ordinal of the constant ("Aralia"/"Target", "TargetsIF", "TargetsProduct"): the order of the
 * constants must not change.
 *
 * The nodes of a target are marked in the DAG by a boolean attribute (read back through
 * {@link #getAttribute()}); the observed targets are the logicals whose observation property
 * ({@link #getPropertyName()}) is true.
 */
public enum ComputationTarget implements EnumWithDesc
{
	/** Every node of the DAG. */
	TARGET_ALL("DLG_DATABOX_TARGET_ALL", null, null),
	/** The top events (the roots of the model). */
	TARGET_ROOT("DLG_DATABOX_TARGET_ROOT", "isroot_GRIF", null),
	/** The second kind of roots (the scenarios of an event tree...). */
	TARGET_ROOT_2("DLG_DATABOX_TARGET_ROOT_2", "isroot2_GRIF", null),
	/** The nodes selected by the user ("Aralia"/"TargetsSelected"). */
	TARGET_SELECTED("DLG_DATABOX_TARGET_SELECTED", "Selected_GRIF", null),
	/** The nodes whose probabilities are observed. */
	TARGET_OBSERVED("DLG_DATABOX_TARGET_OBSERVED", "Observed_GRIF", WithObservable.PROP_OBSERVED),
	/** The nodes whose time spent in the failed state is observed. */
	TARGET_OBSERVED_TIME_SPENT("DLG_DATABOX_TARGET_OBSERVED_TIME_SPENT", "ObservedTimeSpent_GRIF",
			WithObservable.PROP_OBSERVED_TIME_SPENT),
	/** The nodes whose cut sets are observed. */
	TARGET_OBSERVED_CUTS("DLG_DATABOX_TARGET_OBSERVED_CUTS", "ObservedCuts_GRIF", WithObservable.PROP_OBSERVED_CUTS);

	private final String	_descKey;
	private final String	_attribute;
	private final String	_propertyName;

	/**
	 * The attribute is null only for TARGET_ALL, and the property name is non-null only for the
	 * three observed targets; isATargetOnObservable and getAttribute rely on this.
	 */
	private ComputationTarget(final String descKey, final String attribute, final String propertyName)
	{
		_descKey = descKey;
		_attribute = attribute;
		_propertyName = propertyName;
	}

	/**
	 * @return the boolean attribute marking the nodes of this target in the DAG, null for all the
	 *         nodes
	 */
	public String getAttribute()
	{
		return _attribute;
	}

	/**
	 * @return the boolean property of the logicals that makes them targets (observed targets only),
	 *         null otherwise
	 */
	public String getPropertyName()
	{
		return _propertyName;
	}

	/**
	 * @return true for the targets given by an observation property of the logicals
	 */
	public boolean isATargetOnObservable()
	{
		// True only for TARGET_OBSERVED, TARGET_OBSERVED_TIME_SPENT and TARGET_OBSERVED_CUTS.
		return _propertyName != null;
	}

	@Override
	public String getDesc()
	{
		return ResAralia.getString(_descKey);
	}

	@Override
	public EnumWithDesc[] getValues()
	{
		return values();
	}

	@Override
	public String toString()
	{
		// Gives the localized text for display; the options save the ordinal, never this text.
		return getDesc();
	}
}
