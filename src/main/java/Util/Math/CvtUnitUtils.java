package Util.Math;

import Util.Bean.CvtBool;
import Util.Bean.CvtNumber;

import java.text.NumberFormat;

/**
 * Static helpers only; the private constructor plus abstract keep it from being instantiated or
 * subclassed outside.
 */
public abstract class CvtUnitUtils {
	private CvtUnitUtils(){}
	
	
	/**
	 * Find the facet of the given unit name 
	 * @param unitName the name symbol of the unit to find
	 * @return the fouhd unit or NoUnit.no_unit if not found
	 */
	public static CvtUnit getTimeOrRateUnit(String unitName){
		// Null or empty names map to NO_UNIT rather than null, so callers never need a null check.
		if(unitName == null || unitName.isEmpty() )
			return NoUnit.NO_UNIT;
		
		// Time units are searched before rate units, so a name present in both enums resolves to
		// the time unit.
		CvtUnit unit = getUnit(unitName, TimeUnit.values());
		if(unit != null)
			return unit;
		unit = getUnit(unitName, RateUnit.values());
		if(unit != null)
			return unit;
		
		return NoUnit.NO_UNIT;
	}
	
	/**
	 * A new array on each call, so callers may modify it; NO_UNIT comes first.
	 */
	public static CvtUnit[] getTimeOrRateUnits(){
		return new CvtUnit[]{NoUnit.NO_UNIT,
				TimeUnit.HOUR ,TimeUnit.DAY, TimeUnit.MONTH, TimeUnit.YEAR,
				RateUnit.FIT, RateUnit.HOUR_1, RateUnit.DAY_1, RateUnit.MONTH_1, RateUnit.YEAR_1};
	}
	
	/**
	 * Matches the enum constant name exactly and case-sensitively, not the translated description
	 * or symbol.
	 */
	private static CvtUnit getUnit(String name, CvtUnit[] possibleUnits){
		for(CvtUnit unit : possibleUnits)
			if(unit.name().equals(name))
				return unit;
		return null;
	}
	/**
	 * Looks only in the list from getTimeOrRateUnits, so SECOND or WEEK return null here, unlike
	 * getTimeOrRateUnit.
	 */
	public static CvtUnit getUnit(String name){
		return getUnit(name, getTimeOrRateUnits());
	}
	
	
	/**
	 * Get a displayable representation of the given base value and its unit
	 * @param unit the unit of the displayed value
	 * @param baseValue value in unit base
	 * @param format a default format for parse the value in string
	 * @param appendStandard True if the standard unit value should append to the
	 * string representation
	 * @return The string representation
	 */
	public static String getBaseAndUnit(CvtUnit unit, CvtNumber baseValue, 
			NumberFormat format, boolean appendStandard){
		// Booleans carry no unit and are rendered as is, before any numeric conversion.
		if(baseValue instanceof CvtBool)
			return baseValue.toString();
		return getBaseAndUnit(unit,baseValue.Float(),format, appendStandard );
	}
	
	

	/**
	 * Get a displayable representation of the given base value and its unit
	 * @param unit the unit of the displayed value
	 * @param baseValue value in unit base
	 * @param format a default format for parse the value in string
	 * @param appendStandard True if the standard unit value should append to the
	 * string representation
	 * @return The string representation
	 */
	public static String getBaseAndUnit(CvtUnit unit, double baseValue, NumberFormat format, boolean appendStandard){

		// The formatted value is returned alone when there is no unit.
		String val = format(baseValue, format);
		if(unit == null || unit == NoUnit.NO_UNIT )
			return val;
			
		StringBuilder sb = new StringBuilder();
		sb.append(val);

		String symbol = unit.getSymbol();
		if(!symbol.isEmpty()){
			sb.append(" ");
			sb.append(symbol);
		}
		// The standard-unit form is added only for non-standard units, e.g. 2 days gives "2 d  (48
		// h)" with symbols from resources.
		if(appendStandard && ! unit.isStandardUnit()){
			sb.append("  (");
			sb.append(format(unit.toStandardValue(baseValue), format));
			sb.append(" ");
			sb.append(unit.getStandardUnit().getSymbol());
			sb.append(")");
		}

		return sb.toString();
	}
	
	/**
	 * Format the given value according to the given format if not null unless it
	 * return the String representation of the value.
	 * @param val the value to return as string
	 * @param format  a default format
	 * @return the String representation of the value
	 */
	private static String format(double val, NumberFormat format){
		// A null format falls back to Double's default text, e.g. 1.0 becomes "1.0".
		if(format != null)
			return format.format(val);
		else return String.valueOf(val);
	}
	
	/**
	 * Rates may use every RateUnit, while time is limited to the four usual units; any other
	 * dimension gets an empty array.
	 */
	public static CvtUnit[] getPossibleUnit(CvtDimension dim){
		if(dim == CvtDimension.RATE)
			return RateUnit.values();
		else if(dim == CvtDimension.TIME)
			return new CvtUnit[]{TimeUnit.HOUR,TimeUnit.DAY, TimeUnit.MONTH,TimeUnit.YEAR};
		else
			return new CvtUnit[]{};
	}
}
