package Bool.Doc;

import Cvt.Res.ResCvt;

import Util.EnumWithDesc;

/**
 * Types of the failure modes of the SIL components (IEC 61508 split): dangerous detected or
 * undetected, safe detected or undetected. Dangerous undetected failures are further split into
 * the part found by the periodic full test, the part found only by the partial test and the part
 * never detected.
 */
public enum FailureModeType implements EnumWithDesc
{
	/** Dangerous undetected, revealed by the periodic (full) tests. */
	DU("FAILURE_MODE_TYPE_DU", true),
	/** Dangerous undetected, revealed only by the partial stroke tests. */
	DU_PARTIAL_TEST("FAILURE_MODE_TYPE_DU_PARTIAL_TEST", true),
	/** Dangerous undetected, never detected by any test. */
	DU_NEVER_DETECTED("FAILURE_MODE_TYPE_DU_NEVER_DETECTED", true),
	/** Dangerous detected (by the diagnostics). */
	DD("FAILURE_MODE_TYPE_DD", true),
	/** Safe detected. */
	SD("FAILURE_MODE_TYPE_SD", false),
	/** Safe undetected. */
	SU("FAILURE_MODE_TYPE_SU", false);

	private final String _descKey;
	private final boolean _dangerous;

	private FailureModeType(final String descKey, final boolean dangerous)
	{
		_descKey = descKey;
		_dangerous = dangerous;
	}

	/**
	 * @return true for the dangerous failure modes (DU, DU_PARTIAL_TEST, DU_NEVER_DETECTED, DD)
	 */
	public boolean isDangerous()
	{
		return _dangerous;
	}

	/**
	 * @return true for the failure modes found by the diagnostics (DD and SD)
	 */
	public boolean isDetected()
	{
		// DU_PARTIAL_TEST and DU_NEVER_DETECTED are never "detected" here, because only the
		// diagnostics count, not the periodic or partial tests.
		return this == DD || this == SD;
	}

	@Override
	public String getDesc()
	{
		return ResCvt.getString(_descKey);
	}

	@Override
	public EnumWithDesc[] getValues()
	{
		return values();
	}

	/** The short name (DU, DD, SD...) is the usual form in the SIL tables. */
	@Override
	public String toString()
	{
		// This returns the constant name, not the translated description, so renaming a constant
		// changes the text shown in the tables.
		return name();
	}
}
