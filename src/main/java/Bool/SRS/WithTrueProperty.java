package Bool.SRS;

/**
 * A logical whose displayed value of a property may differ from the value it holds: the value may
 * come from another logical it refers to (its SRS, a reference). The tables show
 * {@link #getTrueProperty(String)} and lock the cell when {@link #isLockedByRef(String)}.
 */
public interface WithTrueProperty
{
	/**
	 * @param key the property key
	 * @return the value to display: the one of the logical referred to when the property comes from
	 *         it, else the own value
	 */
	Object getTrueProperty(String key);

	/**
	 * @param key the property key
	 * @return true when the property comes from the logical referred to, so cannot be edited here
	 */
	boolean isLockedByRef(String key);
}
