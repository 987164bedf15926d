package Bool;

import Cvt.Logical.Logical;

/**
 * Interfaces for the tools that use booelan equation as a reference
 */
public interface WithBooleanReference {
	String PROP_BOOLREF = "Boolref";

	/**
	 * {@return the boolean reference associated to the referencing logical}
	 */
	default BooleanReference getBooleanReference() {
		// The lookup is delegated, so implementers normally do not override this.
		return BooleanReferenceUtils.getBooleanReference(this);
	}

	/**
	 * {@return whether or not a boolean reference can be added to the referencing
	 * logical} By default it is refused when the logical has CCF. Implementing
	 * classes may change this behavior.
	 * @param msg If the addition of the reference is forbidden, may contain the explanation.
	 */
	default boolean isReferenceAllowed(StringBuffer msg) {
		// By default a logical that carries CCF cannot take a boolean reference; msg is not filled
		// in by this default.
		if (BoolCCFUtils.hasCCF((Logical) this, null)) {
			return false;
		}
		return true;
	}

	/**
	 * Indicates if a boolean reference of the same type as the one given in
	 * parameter is allowed or not. By default no reference of the same type is allowed
	 */
	default boolean isReferenceSameTypeAllowed(BooleanReference ref) {
		return false;
	}
}
