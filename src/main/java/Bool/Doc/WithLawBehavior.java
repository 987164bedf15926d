package Bool.Doc;

import Cvt.Logical.LogPropParent;

/**
 * An element whose law may be forced by its {@link ComputeBehavior}, held in its "Behavior"
 * property: computed with its law (DEFAULT), always true or always false.
 */
public interface WithLawBehavior extends LogPropParent
{
	/** Property holding the {@link ComputeBehavior}. */
	String PROP_BEHAVIOR = "Behavior";

	/**
	 * @return the behaviour, DEFAULT when none is set
	 */
	default ComputeBehavior getBehavior()
	{
		final Object behavior = getProperty(PROP_BEHAVIOR);
		// A missing property, or a value of another type, gives DEFAULT, so an element never given
		// a behaviour is computed with its law.
		return behavior instanceof ComputeBehavior ? (ComputeBehavior) behavior : ComputeBehavior.DEFAULT;
	}

	/**
	 * @return true when the law is not used: the element is forced to true or to false
	 */
	default boolean isForced()
	{
		// Every value other than DEFAULT counts as forced.
		return getBehavior() != ComputeBehavior.DEFAULT;
	}

	/**
	 * @return true when the law is used (behaviour DEFAULT): the element is not forced
	 */
	default boolean isNotForced()
	{
		return !isForced();
	}

	/**
	 * @return true when the element is forced to false (never failed)
	 */
	default boolean isForcedToFalse()
	{
		return getBehavior() == ComputeBehavior.FALSE;
	}

	/**
	 * @return true when the element is forced to true (always failed)
	 */
	default boolean isForcedToTrue()
	{
		return getBehavior() == ComputeBehavior.TRUE;
	}
}
