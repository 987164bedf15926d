package Torsalio.Doc;

/**
 * Element of a Torsalio network (node or link) that may be declared reliable: a reliable element
 * never fails, so it carries no law and no failure mode in the computation.
 * <p>
 * The reliability is held by the boolean property {@link #PROP_RELIABLE} of the logical.
 * @see RLogNode
 * @see RLogLink
 */
public interface WithReliable {

	/** Name of the boolean property holding the reliability */
	String PROP_RELIABLE = "Reliable";

	/**
	 * @param name name of a boolean property
	 * @return true if the property is set and true
	 */
	boolean isBoolProperty(String name);

	/**
	 * @return true if the element is declared reliable (it never fails)
	 */
	default boolean isReliable() {
		// An unset property counts as not reliable.
		return isBoolProperty(PROP_RELIABLE);
	}
}
