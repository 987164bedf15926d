package Util.Math;

import Util.EnumWithDesc;

/**
 * Interface for unit with conversion functions each units handled by Cvt must
 * implements this interface !!
 *
 *
 */
public interface CvtUnit extends EnumWithDesc {

	/**
	 * @return True if this Unit is a standard unit
	 */
	public boolean isStandardUnit();

	/**
	 * Return the standard unit of this given unit.
	 */
	public CvtUnit getStandardUnit();

	/**
	 * Compute the given value in its standard unit
	 * @param val given value to convert in standard unit
	 */
	public double toStandardValue(double val);

	/**
	 * Compute the given value from given its standard unit
	 * @param stdval  given standard value to convert in this unit
	 */
	public double fromStandardValue(double stdval);

	/**
	 * Compute the given value according to a unit from this unit
	 * @param val the value to convert in this unit
	 * @param valUnit a unit for compute from
	 */
	public double fromValue(double val, CvtUnit valUnit);

	/**
	 * The companion dimension of this Unit
	 */
	public CvtDimension getDimension();

	/**
	 * @return True if this unit is the inverse of his counterprt (like MTBF and FIT)
	 */
	public boolean isInverseUnit();

	/**
	 * @return The versus unit (such as MTBF for FIT and reciprocal too)
	 */
	public CvtUnit getNonInverseUnit();
	
	/**
	 * Symbol shown after a value when displaying it; when it is empty, CvtUnitUtils.getBaseAndUnit
	 * adds neither the symbol nor its separating space.
	 */
	public String getSymbol();
}
