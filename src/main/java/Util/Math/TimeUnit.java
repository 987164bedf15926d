package Util.Math;

import Cvt.Res.ResCvt;

import Util.Bean.CvtFloat;
import Util.EnumWithDesc;
import Util.Time.DateUtility;

import java.util.Arrays;
import java.util.Calendar;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * A bean facet for handle time units. 
 *
 */
public enum  TimeUnit implements CvtUnit {
	SECOND("GLOBAL_SECONDES", "GLOBAL_SECONDES_SYMBOL"), 
	MINUTE("GLOBAL_MINUTES", "GLOBAL_MINUTES_SYMBOL"),
	HOUR("GLOBAL_HOURS", "GLOBAL_HOURS_SYMBOL"), 
	DAY("GLOBAL_DAYS", "GLOBAL_DAYS_SYMBOL"), 
	WEEK("GLOBAL_WEEKS", "GLOBAL_WEEKS_SYMBOL"),
	MONTH("GLOBAL_MONTHS", "GLOBAL_MONTHS_SYMBOL"), 
	QUARTER("GLOBAL_QUARTERS", "GLOBAL_QUARTERS_SYMBOL"), 
	YEAR("GLOBAL_YEARS", "GLOBAL_YEARS_SYMBOL"), 
	BILLION_HOURS("GLOBAL_BILLION_HOURS", "GLOBAL_BILLION_HOURS_SYMBOL");
	
	/**
	 * System property name, spelling kept as is; its value is read on every month, quarter or year
	 * conversion.
	 */
	public static final String YEAR_LENGHT_SYSPROP= "yearlenght";

	private String _desc;
	private String _symbol;

	public static final String AUTO_TIME_KEY = "auto";

	/**
	 * private constructor
	 */
	private TimeUnit(String desc, String symbol){
		_desc = desc;
		_symbol = symbol;
	}

	/**
	 * @deprecated use getDesc to enable translation
	 */
	@Deprecated
	public String toString(){
		return getDesc();
	}

	/**
	 * Convert a val unit in hour
	 * @return A value in hour unit
	 */
	private static double convertToHours(double val, TimeUnit unit){
		assert unit  != null;
		switch (unit) {  
		case SECOND :
			// Hours are the pivot unit; every conversion passes through them.
			return val / 3600;
		case MINUTE :
			return val / 60;
		case HOUR :
			return val;
		case DAY :
			return val * 24;
		case WEEK :
			return val * 168;
		case MONTH :
			// Month and quarter are fractions of the configurable year, e.g. 8760 / 12 = 730 hours
			// per month.
			return val * getHoursInAYear() / 12 ;
		case QUARTER :
			return val * getHoursInAYear() / 4 ;
		case YEAR :
			return val * getHoursInAYear();
		case BILLION_HOURS : return val * 1E9;
		default: return val;
		}
	}

	/**
	 * Convert a val unit in hour
	 * @return A value in hour unit
	 */
	private static String convertToHours(String val, TimeUnit unit){
		// A literal zero collapses to "0.", whatever the unit.
		if(CvtFloat.NUMBER_PATTERN.matcher(val).matches() && Double.parseDouble(val) == 0)
			return "0.";
		assert unit  != null;
		switch (unit) {  
		case SECOND :
			return val + " / 3600." ;
		case MINUTE :
			return val + " / 60." ;
		case HOUR :
			return val ;
		case DAY :
			return val + " * 24." ;
		case WEEK :
			return val + " * 168." ;
		case MONTH :{
			StringBuilder sb = new StringBuilder();
			// The year length is inlined as a number, so the expression reflects the property
			// value at build time.
			sb.append(val); sb.append( " * ");sb.append(getHoursInAYear());sb.append( " / 12");
			return sb.toString() ;
		}
		case QUARTER :{
			StringBuilder sb = new StringBuilder();
			sb.append(val); sb.append( " * ");sb.append(getHoursInAYear());sb.append( " / 4");
			return sb.toString();
		}
		case YEAR :
		{
			StringBuilder sb = new StringBuilder();
			sb.append(val); sb.append( " * ");sb.append(getHoursInAYear());
			return sb.toString();
		}
		case BILLION_HOURS : return val + " * 1E9";
		default: return val;
		}
	}
	
	/**
	 * Convert a val in hour unit itu an unit
	 * @param valInHours The value in hour
	 * @param unit the target unit
	 * @return A value in val unit
	 */
	private static double convertFromHours( double valInHours, TimeUnit unit){
		assert unit  != null;
		switch (unit) {  
		case SECOND :
			return valInHours * 3600 ;
		case MINUTE :
			return valInHours * 60 ;
		case HOUR :
			return valInHours ;
		case DAY :
			return valInHours / 24 ;
		case WEEK :
			return valInHours / 168 ;
		case MONTH :
			// Divides before multiplying, the reverse of convertToHours, so round trips may differ
			// in the last bits.
			return valInHours / getHoursInAYear() * 12 ;
		case QUARTER :
			return valInHours / getHoursInAYear() * 4 ;
		case YEAR :
			return valInHours / getHoursInAYear();
		case BILLION_HOURS : return valInHours / 1E9;
		default: return valInHours;
		}
	}


	
	@Override
	public EnumWithDesc[] getValues() {
		// Only the usual units are offered for selection, not all constants.
		return getUsualUnits();
	}
	
	/**
	 * Get the usual used unitse of time.
	 */
	public static TimeUnit[] getUsualUnits() {
		return new TimeUnit[]{HOUR,DAY, MONTH,YEAR};
	}
	/**
	 * Get the some smalls units of time.
	 */
	public static TimeUnit[] getSmallUnits() {
		return new TimeUnit[]{SECOND,MINUTE, HOUR,DAY};
	}
	/**
	 * Get the some big units of time.
	 */
	public static TimeUnit[] getBigsUnits() {
		return new TimeUnit[]{HOUR,DAY,WEEK, MONTH,QUARTER, YEAR};
	}
	
	

	/**
	 * Find the facet of the given unit name 
	 * @param timeunit a unit name to find
	 * @return the found facet or HOUR if not found
	 */
	public static TimeUnit getUnit(String timeunit){
		for(TimeUnit unit : values())
			if(unit.name().equals(timeunit))
				return unit;
		// Unknown or null names default to HOUR, never null.
		return TimeUnit.HOUR;
	}


	@Override
	public String getDesc() {
		return ResCvt.getString(_desc);
	}


	@Override
	public String getSymbol() {
		return ResCvt.getString(_symbol);
	}


	@Override
	public boolean isStandardUnit() {
		return this == HOUR;
	}


	@Override
	public CvtUnit getStandardUnit() {
		return HOUR;
	}

	@Override
	public double toStandardValue(double val) {
		return convertToHours(val, this);
	}
	
	public String toStandardValue(String val) {
		return convertToHours(val, this);
	}


	@Override
	public double fromStandardValue(double stdval) {
		return convertFromHours(stdval, this);
	}

	@Override
	public double fromValue(double val, CvtUnit valUnit) {
		// A different dimension yields NaN rather than an exception.
		if (valUnit.getDimension() != getDimension())
			return Double.NaN;

		// Same unit short-circuit avoids rounding from the round trip through hours.
		if (valUnit == this)
			return val;

		return fromStandardValue(valUnit.toStandardValue(val));
	}

	@Override
	public CvtDimension getDimension() {
		return CvtDimension.TIME;
	}

	@Override
	public boolean isInverseUnit() {
		return false;
	}
	@Override
	public CvtUnit getNonInverseUnit() {
		return this;
	}

	public RateUnit getInverseUnit(){
		switch (this) {
		case SECOND :
			return RateUnit.SECOND_1;
		case MINUTE :
			return RateUnit.MINUTE_1;
		case HOUR :
			return RateUnit.HOUR_1;
		case DAY :
			return RateUnit.DAY_1;
		case WEEK :
			return RateUnit.WEEK_1;
		case MONTH :
			return RateUnit.MONTH_1;
		case QUARTER :
			return RateUnit.QUARTER_1;
		case YEAR :
			return RateUnit.YEAR_1;
		case BILLION_HOURS : return RateUnit.FIT;
		}
		// Every constant is handled above, so null is reached only if a constant is added without
		// a case.
		assert false;
		return null;
	} 
	
	public static double getTimeWithEpilon(String time){
		// A trailing "-" means the largest double just below the number, e.g. "100-" is slightly
		// less than 100.
		if(time.endsWith("-")){
			time = time.substring(0, time.length()-1);
			return CvtFloat.getPrevious(Double.parseDouble(time));
		}
		return Double.parseDouble(time);
	}
	
	public static double getMaximumTimeInHour(String computeString,  TimeUnit fromUnit, double defaut){
		double lastTime = getMaximumTimeWithoutUnit(computeString, defaut);
		// NaN and 0 are passed through unconverted.
		if(Double.isNaN(lastTime) || lastTime == 0)
			return lastTime;
		
		return fromUnit.toStandardValue(lastTime);
	}
	
	public static double getMaximumTimeWithoutUnit(String computeString, double defaut){
		double lastTime = 0;
		
		try {
			// Keywords are tested by substring in this order, so "calendar" or "from ... to"
			// strings containing "at" take the "at" branch.
			if(computeString.contains(AUTO_TIME_KEY)){

				String time =  computeString.replace(AUTO_TIME_KEY, "").trim();
				lastTime =  getTimeWithEpilon(time);

			}
			else if(computeString.contains("at")){
				StringTokenizer st= new StringTokenizer(computeString.replace("at", ""), ",");
				// on va à la derniere itérations pour avoir la valeur max
				while (st.hasMoreElements()){
					String elt = (String) st.nextElement();
					// Only the last comma-separated entry is parsed, as the list is taken to be in
					// ascending order.
					if(!st.hasMoreElements()){
						lastTime = getTimeWithEpilon(elt);
					}
				}
			}else if(computeString.contains("calendar")){
				
			               // compute le nombre d'heures entre les deux dates
				 StringTokenizer st= new StringTokenizer(computeString.replace("calendar", "").trim());
				 String beginDateStr = st.nextToken();
	                    
	             String endDateStr = st.nextToken();
	             
	                    
				lastTime = DateUtility.getHoursBetweenTwoDates(beginDateStr, endDateStr, true);
			}
			else {// between
				StringTokenizer st= new StringTokenizer(computeString, " ");
				// skip "from", its value and "to"
				st.nextElement();
				st.nextElement();
				st.nextElement();
				
				lastTime = Double.parseDouble(st.nextToken());
			}
		}catch(NumberFormatException | NoSuchElementException e){
			return defaut;
		}

		return lastTime;
	}
	
	
	/**
	 * Auto and calendar start at 0; unparsable input also gives 0.
	 */
	public static double getMinimumTimeWithoutUnit(String computeString){
		double lastTime = 0;
		
		try {
			if(computeString.contains(AUTO_TIME_KEY)){
				return 0;
			}
			else if(computeString.contains("at")){
				StringTokenizer st= new StringTokenizer(computeString.replace("at", ""), ",");
				// on va à la premiere itérations pour avoir la valeur min
				if(st.hasMoreElements()){
					String elt = (String) st.nextElement();
					return getTimeWithEpilon(elt);
				}
			}else if(computeString.contains("calendar")){
				return 0;
			}
			else {// between
				StringTokenizer st= new StringTokenizer(computeString, " ");
				st.nextElement(); // from

				return Double.parseDouble(st.nextToken());
			}
		}catch(NumberFormatException | NoSuchElementException e){
			return lastTime;
		} 
		return lastTime;
	}
	
	public  static void main(String[] args) {
		String str = "auto 8760";
		System.out.println(str  + " : " + TimeUnit.getMinimumTimeWithoutUnit(str));


		str = "at 730, 8760, 87600";
		System.out.println(str  + " : " + TimeUnit.getMinimumTimeWithoutUnit(str));
		
		str =	"from 24 to 8760 by 1";
		System.out.println(str  + " : " + TimeUnit.getMinimumTimeWithoutUnit(str));
		
		str =	"calendar 01/01/2021 31/12/2022";
		System.out.println(str  + " : " + TimeUnit.getMinimumTimeWithoutUnit(str));
		
	}


	/**
	 * Compute how many times
	 * @param computeString a string representation of times with from to by or time1, time2 or auto. If auto, compute impossible so it retrun 0
	 * @return how many times
	 */
	public static int getTimeCount(String computeString) {
		try {
			if(computeString.contains("at")){
				StringTokenizer st= new StringTokenizer(computeString.replace("at", ""), ",");
				return st.countTokens();
			}
			else {// between
				StringTokenizer st= new StringTokenizer(computeString, " ");
				st.nextElement(); // skip from
				double from = Double.parseDouble(st.nextToken());

				st.nextElement(); // skip to
				double to =Double.parseDouble( st.nextToken());

				st.nextElement(); // skip by
				double step = Double.parseDouble(st.nextToken());

				// Includes both ends, e.g. from 24 to 8760 by 1 gives 8737; non-exact steps round
				// up to count the final "to".
				return (int) Math.ceil((to-from)/step - 1e-9) + 1;
			}
		}catch(NumberFormatException | NoSuchElementException e){
			return 0;
		}
	}
	/**
	 * Compute the complete time set
	 * @param computeString a string representation of times with from to by or time1, time2 
	 * @return the set of asping times.
	 */
	public static Double[] getTimes(String computeString) {
		try {
			if(computeString.contains("at")){
				StringTokenizer st= new StringTokenizer(computeString.replace("at", ""), ",");
				int count = st.countTokens();
				// Fewer than one entry is treated as a parse failure, producing the single 0.0
				// result.
				if(count< 1 || count >= Integer.MAX_VALUE)
					throw new NumberFormatException();
				Double[] times = new Double[count];

				int i = 0;
				while (st.hasMoreTokens()) {
					String time = st.nextToken();
					times[i] =getTimeWithEpilon(time);
					i++;
				}
				return times;

			} else {// between
				StringTokenizer st= new StringTokenizer(computeString, " ");
				st.nextElement(); // skip from
				double from = Double.parseDouble(st.nextToken());

				st.nextElement(); // skip to
				double to =Double.parseDouble( st.nextToken());

				st.nextElement(); // skip by
				double step = Double.parseDouble(st.nextToken());

				double rest = (to-from)/step - Math.floor((to-from)/step);
				// A quotient a rounding above a whole number, e.g. 1.1/0.1, is a whole number of steps.
				if(rest < 1e-9)
					rest = 0;
				// When the range is not a whole number of steps, "to" is added as an extra final
				// element, e.g. 0 to 10 by 4 gives 0, 4, 8, 10.
				int count = rest == 0 ? (int)((to-from)/step) + 1 :  (int)Math.floor((to-from)/step) + 1;
				if(count< 1 || count >= Integer.MAX_VALUE)
					throw new NumberFormatException();

				if(rest == 0){
					Double[] times = new Double[count];
					for (int i = 0; i < count; i++) {
						times[i] = from + i * step;
					}


					return times;			
				} else {
					Double[] times = new Double[count + 1 ];
					for (int i = 0; i < count; i++) {
						times[i] = from + i * step;
					}
					times[count] = to;

					return times;
				}
			}
		}catch(NumberFormatException | NoSuchElementException e){
			// Any malformed input produces {0.0}, never an empty array.
			return new Double[]{0.0};
		}
	}

	/**
	 * @param times a string representation of times with from to by or time1, time2 or auto. If auto, compute impossible so it retrun 0
	 * @param unit the unity to return the value
	 * @return the set of asping times.
	 */
	public static Set<Double > getSetTime(String times, TimeUnit unit) {
		Double[] timesDouble = getTimes(times);
		// TreeSet sorts the values and removes duplicates after conversion to hours.
		Set<Double> set = new TreeSet<Double>();
		for(int i=0; i< timesDouble.length; i++){
			set.add(unit.toStandardValue(timesDouble[i] ));
		}
		return set;
	}

	/**
	 * Get most optimal unit for a given value in standard unit
	 * @param stdValue should be a stdValue of a time unit
	 * @return The best time unit to display the value
	 */
	public static final TimeUnit getBestUnit(double stdValue){
		// Sorted by declaration order, which runs from smallest to largest, so the descending walk
		// tries the largest unit first.
		TreeSet<TimeUnit> sortedUnits = new TreeSet<>(Arrays.asList(TimeUnit.values()));
		Set<TimeUnit> reserseOrderUnits = sortedUnits.descendingSet();
		for (TimeUnit timeUnit : reserseOrderUnits) {
			// Picks the largest unit that divides the value exactly, e.g. 48 gives DAY, 50 gives
			// HOUR.
			if(stdValue >= timeUnit.toStandardValue(1) && ( stdValue % timeUnit.toStandardValue(1)) == 0 )
				return timeUnit;
		}
		return TimeUnit.HOUR; // TODO pas parfait si valeur < 1h
	}



	/**
	 * Compute the number of hours of a year.
	 * @return 8760 or the value in sistem property 'yearlenght', kept between 8760 and 8766 hours
	 */
	public static final double getHoursInAYear(){
		String yearlenght = System.getProperty(YEAR_LENGHT_SYSPROP, "8760");
		return normalizeYearDuration(yearlenght);
	}
	
	public static double normalizeYearDuration(String val) {
		if(val == null)
			return 8760.;
		try{
			double nbH = Double.parseDouble(val);
			// Clamped to 8760 to 8766 hours, i.e. 365 to 365.25 days; bad text gives 8760.
			if(nbH  < 8760.)
				return 8760.;
			else if(nbH  > 8766.)
				return 8766.;
			else
				return nbH;
		}catch(Exception e){
			return 8760.;
		}
	}

        public int getCalendarValueFromTimeUnit()
        {
            switch (this) {
                case HOUR:
                    return Calendar.HOUR;
                case DAY:
                    return Calendar.DAY_OF_YEAR;
                case MONTH:
                    return Calendar.MONTH;
                // Quarters map to MONTH; callers must scale by three themselves.
                case QUARTER:
                    return Calendar.MONTH;
                case YEAR:
                    return Calendar.YEAR;
            }
            
            throw new UnsupportedOperationException(name() + " not handled");
        }
}
