package Bool.SRS;

import SIL.Doc.RequestModeType;

import Util.Math.TimeUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The properties of a safety requirement specification ({@link LogSRS}) that describe the safety
 * function: they were once held by the safety function itself (SIL module), which still answers
 * them through its SRS. Each one has a resource key (its title) and a kind: text, demand mode
 * ({@link RequestModeType}) or time unit ({@link TimeUnit}).
 */
public final class PropSRS
{
	/** Kind of value of a property. */
	public enum Kind
	{
		/** Free text. */
		TEXT,
		/** A {@link RequestModeType}. */
		REQUEST_MODE,
		/** A {@link TimeUnit}. */
		TIME_UNIT
	}

	/** Demand mode of the function (RequestModeType). */
	public static final String REQUEST = "request";
	/** Old expected SIL (text). */
	public static final String EXP_VALUE = "expvalue";
	/** Old expected RRF (text). */
	public static final String EXP_RRF = "exprrf";
	/** Old expected PFH (text). */
	public static final String EXP_PFH = "exppfh";
	/** Required process safety time. */
	public static final String EXP_PST = "exppst";
	/** Unit of the required process safety time. */
	public static final String EXP_PST_TIMES = "exppstTimes";
	/** Process safety time obtained. */
	public static final String ACQ_PST = "acqpst";
	/** Unit of the process safety time obtained. */
	public static final String ACQ_PST_TIMES = "acqpstTimes";

	private static final class Prop
	{
		final String _resKey;
		final Kind _kind;

		Prop(final String resKey, final Kind kind)
		{
			_resKey = resKey;
			_kind = kind;
		}
	}

	/**
	 * Insertion order is kept. It gives the display order, the order of the XML attributes and the
	 * order in which they are read.
	 */
	private static final Map<String, Prop> PROPS = new LinkedHashMap<>();

	/**
	 * The keys are also the XML attribute names. Renaming a key stops existing files from being
	 * read for that property.
	 */
	static
	{
		add(REQUEST, "DLG_SIF_REQUEST_MODE", Kind.REQUEST_MODE);
		// The old expectations stay listed so they are still read and written, but LogSRS gives
		// them no default.
		add(EXP_VALUE, "DLG_SIF_EXPECTED_SIL", Kind.TEXT);
		add(EXP_RRF, "DLG_SIF_EXPECTED_RRF", Kind.TEXT);
		add(EXP_PFH, "DLG_SIF_EXPECTED_PFH", Kind.TEXT);
		add("loc", "SRS_PROP_LOCATION", Kind.TEXT);
		add("unit", "SRS_PROP_UNIT", Kind.TEXT);
		add("func", "SRS_PROP_FUNCTION", Kind.TEXT);
		add("sensorsloc", "SRS_PROP_SENSORS_LOCATION", Kind.TEXT);
		add("solverloc", "SRS_PROP_SOLVER_LOCATION", Kind.TEXT);
		add("actuloc", "SRS_PROP_ACTUATORS_LOCATION", Kind.TEXT);
		add(EXP_PST, "SRS_PROP_REQUIRED_PST", Kind.TEXT);
		// Time-unit properties are read back as TimeUnit values and default to seconds.
		add(EXP_PST_TIMES, "SRS_PROP_REQUIRED_PST_UNIT", Kind.TIME_UNIT);
		add(ACQ_PST, "SRS_PROP_ACQUIRED_PST", Kind.TEXT);
		add(ACQ_PST_TIMES, "SRS_PROP_ACQUIRED_PST_UNIT", Kind.TIME_UNIT);
		add("pid", "SRS_PROP_PID", Kind.TEXT);
		add("source", "SRS_PROP_SOURCE", Kind.TEXT);
		add("cmt", "SRS_PROP_COMMENT", Kind.TEXT);
		add("defState", "SRS_PROP_SAFE_STATE", Kind.TEXT);
		add("defStateInd", "SRS_PROP_SAFE_STATE_INDIC", Kind.TEXT);
		add("srcDemand", "SRS_PROP_SOURCE_DEMAND", Kind.TEXT);
		add("requirementShutDown", "SRS_PROP_REQ_SHUTDOWN", Kind.TEXT);
		add("requirementOnOffTension", "SRS_PROP_REQ_ENERGIZE", Kind.TEXT);
		add("requirementReset", "SRS_PROP_REQ_RESET", Kind.TEXT);
		add("requirementProcessRes", "SRS_PROP_REQ_PROCESS_RESPONSE", Kind.TEXT);
		add("requirementByPass", "SRS_PROP_REQ_BYPASS", Kind.TEXT);
		add("requirementMajorAccident", "SRS_PROP_REQ_MAJOR_ACCIDENT", Kind.TEXT);
		add("requirementApplProgramm", "SRS_PROP_REQ_APPLICATION_PROGRAM", Kind.TEXT);
		add("cyberThreatId", "SRS_PROP_CYBER_THREAT", Kind.TEXT);
		add("cyberPotentialConseq", "SRS_PROP_CYBER_CONSEQUENCES", Kind.TEXT);
		add("cyberConsiderVarPhases", "SRS_PROP_CYBER_PHASES", Kind.TEXT);
		add("cyberAddRiskReduction", "SRS_PROP_CYBER_RISK_REDUCTION", Kind.TEXT);
		add("cyberTakenMeasured", "SRS_PROP_CYBER_MEASURES", Kind.TEXT);
	}

	private static void add(final String key, final String resKey, final Kind kind)
	{
		PROPS.put(key, new Prop(resKey, kind));
	}

	private PropSRS()
	{
	}

	/** @return the keys of the properties, in display order */
	public static List<String> getProperties()
	{
		// A copy is returned, so callers cannot change the registered properties.
		return Collections.unmodifiableList(new ArrayList<>(PROPS.keySet()));
	}

	/**
	 * @param key a property key
	 * @return true when it is a property of the SRS
	 */
	public static boolean contains(final String key)
	{
		return key != null && PROPS.containsKey(key);
	}

	/**
	 * @param key a property key ("Desc" gives the description title)
	 * @return the resource key of its title, the key itself when it is unknown
	 */
	public static String getResKey(final String key)
	{
		// "Desc" is not in PROPS: it is the description of every Logical, with a global title.
		if ("Desc".equals(key))
			return "GLOBAL_DESCRIPTION";
		final Prop prop = PROPS.get(key);
		// An unknown key is used as its own resource key.
		return prop == null ? key : prop._resKey;
	}

	/**
	 * @param key a property key
	 * @return the kind of its value, TEXT when it is unknown
	 */
	public static Kind getKind(final String key)
	{
		final Prop prop = PROPS.get(key);
		// An unknown key is treated as text, so its default is "" and it is read as a string.
		return prop == null ? Kind.TEXT : prop._kind;
	}

	/**
	 * @param key a property key
	 * @return the value of a new SRS for it
	 */
	public static Object getDefaultValue(final String key)
	{
		switch (getKind(key))
		{
			case REQUEST_MODE:
				return RequestModeType.PFD_LOW;
			case TIME_UNIT:
				return TimeUnit.SECOND;
			default:
				return "";
		}
	}
}
