package Bool.Computation;

import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPoint;
import Computation.Case.Point.CAPointTimeValue;
import Computation.Case.Point.CAPointTimeWithAvgSum;
import Computation.EngineComputeHelper;
import Computation.WrongResultsComputationException;

import Cvt.Option.StringListOption;

import Util.Logging.Loggeur;
import Util.Xml.CvtXMLDefaultHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.xml.sax.SAXException;

/**
 * Reads the result file of the boolean engine written by {@link AlbiziaStoppableAction} into a
 * case analysis: the attributes of the nodes ({@code <node><att/></node>}), the values over the
 * time of the probabilities, frequencies... ({@code <measure type target><pt t v/></measure>}),
 * the importance factors ({@code <factor type system event>}) and the errors ({@code <error>}).
 * The points of a measure given several times (for the times of the computation and for the time
 * of the cut sets) are merged. The means and sums over the time computed by the engine
 * ({@code <pt t v mean sum/>}) and the statistics of the samples of the propagation of the
 * uncertainties ({@code <pt t v std><quantiles number><q num v/></quantiles></pt>}) are read with
 * the values; without them the means and sums are computed here from the points. The time spent
 * in the intervals of the scales is computed here.
 */
public class Aralia4XMLReader extends CvtXMLDefaultHandler
{
	protected final BDDDefaultCaseAnalysis _ca;
	protected final EngineComputeHelper _helper;

	/** The points read and not yet given to the case, by type then target name. */
	private final Map<BDDComputeTypes, Map<String, TreeMap<Double, Pt>>> _measures = new LinkedHashMap<>();
	/** The importance factors read, by type, system and event. */
	private final Map<BDDComputeTypes, Map<String, Map<String, TreeMap<Double, Double>>>> _factors = new LinkedHashMap<>();

	private String _currentNode;
	/**
	 * These are the points of the factor being read, and null when reading a measure.
	 */
	private TreeMap<Double, Double> _currentPoints;
	/** The points of the measure being read, null when reading a factor. */
	private TreeMap<Double, Pt> _currentMeasure;
	/** True when the measure being read was played by the engine. */
	private boolean _currentPlayed;
	/** The point being read (its quantiles follow it). */
	private Pt _currentPt;

	/**
	 * A point of a measure: the value at a time, and what the engine gave with it (NaN, null when
	 * not given).
	 */
	private static final class Pt
	{
		final double	t;
		final double	v;
		double			mean		= Double.NaN;
		double			sum			= Double.NaN;
		double			std			= Double.NaN;
		double[]		quantiles	= null;
		/** True for a point of a measure played by the engine (with its means, sums, statistics). */
		boolean			played		= false;

		Pt(final double t, final double v)
		{
			this.t = t;
			this.v = v;
		}
	}

	/**
	 * @param ca the case analysis that receives the results
	 * @param helper the helper of the model computed (to find the targets)
	 */
	public Aralia4XMLReader(final BDDDefaultCaseAnalysis ca, final EngineComputeHelper helper)
	{
		super();
		_ca = ca;
		_helper = helper;
	}

	@Override
	protected void startEntity(final String name, final Map attribMap) throws SAXException
	{
		switch (name)
		{
			case "node":
				_currentNode = (String) attribMap.get("name");
				break;
			case "att":
				// An att outside a node is ignored.
				if (_currentNode != null)
					_ca.addAttributValue(_currentNode, (String) attribMap.get("name"), (String) attribMap.get("value"));
				break;
			case "measure":
			{
				final BDDComputeTypes type = getType(attribMap);
				// Only one of the two maps is set at a time, so a pt goes either to a factor or to
				// a measure, never both.
				_currentPoints = null;
				// A missing attribute gives "null", which parses as false.
				_currentPlayed = Boolean.parseBoolean(String.valueOf(attribMap.get("played")));
				// A measure of unknown type gets no map, so its points are skipped.
				_currentMeasure = type == null ? null
						: _measures.computeIfAbsent(type, k -> new LinkedHashMap<>())
								.computeIfAbsent((String) attribMap.get("target"), k -> new TreeMap<>());
				break;
			}
			case "factor":
			{
				final BDDComputeTypes type = getType(attribMap);
				_currentMeasure = null;
				_currentPoints = type == null ? null
						: _factors.computeIfAbsent(type, k -> new LinkedHashMap<>())
								.computeIfAbsent((String) attribMap.get("system"), k -> new LinkedHashMap<>())
								.computeIfAbsent((String) attribMap.get("event"), k -> new TreeMap<>());
				break;
			}
			case "pt":
				if (_currentPoints != null)
					_currentPoints.put(parse(attribMap.get("t")), parse(attribMap.get("v")));
				if (_currentMeasure != null)
					_currentPt = readPoint(attribMap);
				break;
			case "quantiles":
				if (_currentPt != null)
				{
					final double number = parse(attribMap.get("number"));
					// A NaN count fails both tests and gives no array, so the q entries of this
					// point are ignored. The bound caps the size of the array. There is one slot
					// more than the count because the quantiles are numbered from 0 to number.
					if (number >= 0 && number < 100000)
					{
						_currentPt.quantiles = new double[(int) number + 1];
						java.util.Arrays.fill(_currentPt.quantiles, Double.NaN);
					}
				}
				break;
			case "q":
				if (_currentPt != null && _currentPt.quantiles != null)
				{
					final double num = parse(attribMap.get("num"));
					// NaN and out-of-range numbers are dropped, and a fractional number is
					// truncated. Slots never given stay NaN.
					if (num >= 0 && num < _currentPt.quantiles.length)
						_currentPt.quantiles[(int) num] = parse(attribMap.get("v"));
				}
				break;
			case "albizia-results":
			{
				// date of the computation and version of the application that made it
				final Object date = attribMap.get("date");
				if (date != null)
				{
					try
					{
						// A date that is not a whole number is only logged, and the rest of the
						// results are still read.
						_ca.addInfo(CaseAnalysis.INFO_DATE, Long.valueOf(date.toString().trim()));
					}
					catch (NumberFormatException e)
					{
						Loggeur.log(Loggeur.FINE, "Bad date of the results: " + date);
					}
				}
				final Object appl = attribMap.get("appl");
				if (appl != null)
					_ca.addInfo(CaseAnalysis.INFO_APPL_VERSION, appl.toString());
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected void endEntity(final String name, final Map attribMap) throws SAXException
	{
		switch (name)
		{
			case "node":
				_currentNode = null;
				break;
			case "measure":
			case "factor":
				_currentPoints = null;
				_currentMeasure = null;
				// These are reset so that pt, quantiles or q elements outside a measure or factor
				// are ignored.
				_currentPt = null;
				break;
			case "pt":
				_currentPt = null;
				break;
			case "error":
			{
				// Blank error texts give no warning.
				final Object text = attribMap == null ? null : attribMap.get(CHAR_KEY);
				if (text != null && text.toString().trim().length() > 0)
					_ca.addWarning(text.toString().trim());
				break;
			}
			case "albizia-results":
				flushResults();
				break;
			default:
				break;
		}
	}

	private static BDDComputeTypes getType(final Map attribMap)
	{
		final Object type = attribMap.get("type");
		if (type == null)
			return null;
		try
		{
			return BDDComputeTypes.valueOf(type.toString());
		}
		catch (IllegalArgumentException e)
		{
			// The enum name is tried first, then the name used by the engine. Both may yield null,
			// which skips the element.
			return BDDComputeTypes.getAraliaComputeType(type.toString());
		}
	}

	/**
	 * Reads a point of a measure and puts it in the measure being read: a point played by the
	 * engine replaces the one at the same time, another point (the values at the time of the cut
	 * sets) is added only when the measure has no point at that time. The engine leaves out the
	 * mean and the sum of a point when both are 0.
	 *
	 * @return the point read
	 */
	private Pt readPoint(final Map attribMap)
	{
		final Pt pt = new Pt(parse(attribMap.get("t")), parse(attribMap.get("v")));
		pt.played = _currentPlayed;
		if (pt.played)
		{
			// A missing mean or sum is taken as 0, not NaN, so fillResult keeps the engine's 0
			// instead of falling back to the trapezoid value.
			pt.mean = attribMap.get("mean") != null ? parse(attribMap.get("mean")) : 0.0;
			pt.sum = attribMap.get("sum") != null ? parse(attribMap.get("sum")) : 0.0;
			if (attribMap.get("std") != null)
				pt.std = parse(attribMap.get("std"));
			// A played point overwrites any point already at its time, so a cut-set point read
			// before it is replaced. One read after it is dropped by putIfAbsent below.
			_currentMeasure.put(pt.t, pt);
		}
		else
			_currentMeasure.putIfAbsent(pt.t, pt);
		return pt;
	}

	private static double parse(final Object txt)
	{
		if (txt == null)
			return Double.NaN;
		try
		{
			return Double.parseDouble(txt.toString().trim());
		}
		catch (NumberFormatException e)
		{
			return Double.NaN;
		}
	}

	/**
	 * Gives the case the results read so far, merged with the ones it has of the same type and
	 * target.
	 */
	protected void flushResults()
	{
		for (Map.Entry<BDDComputeTypes, Map<String, TreeMap<Double, Pt>>> byType : _measures.entrySet())
		{
			final BDDComputeTypes type = byType.getKey();
			for (Map.Entry<String, TreeMap<Double, Pt>> byTarget : byType.getValue().entrySet())
			{
				// A target that cannot be found is logged by getTarget, and its points are
				// dropped.
				final CATarget tgt = getTarget(byTarget.getKey());
				if (tgt == null)
					continue;
				final TreeMap<Double, Pt> points = byTarget.getValue();
				// merged with the points already given for this target
				final BDDCAResult<CAPoint> old = _ca.<BDDCAResult<CAPoint>>getCAResultsMap(type).get(tgt);
				if (old != null)
				{
					for (CAPoint pt : old)
					{
						final CAPointTimeValue ptv = (CAPointTimeValue) pt;
						// toPt keeps the played flag of an old point that had means and sums, so
						// the engine values are not recomputed.
						points.putIfAbsent(ptv.getTimeInDouble(), toPt(ptv));
					}
				}
				final BDDCAResult<CAPoint> res = new BDDCAResult<>();
				res.setTarget(tgt);
				res.setComputeType(type);
				fillResult(res, points);
				applyScale(res, type, byTarget.getKey());
				_ca.addResult(res);
			}
		}
		// This is cleared so that a later flush does not add the same points again.
		_measures.clear();
		for (Map.Entry<BDDComputeTypes, Map<String, Map<String, TreeMap<Double, Double>>>> byType : _factors.entrySet())
		{
			for (Map.Entry<String, Map<String, TreeMap<Double, Double>>> bySystem : byType.getValue().entrySet())
			{
				final CATarget system = getTarget(bySystem.getKey());
				if (system == null)
					continue;
				for (Map.Entry<String, TreeMap<Double, Double>> byEvent : bySystem.getValue().entrySet())
				{
					final CATarget event = getTarget(byEvent.getKey());
					if (event == null)
						continue;
					final BDDCAResultImportanceFactor res = new BDDCAResultImportanceFactor(system, event, byType.getKey());
					BDDDefaultCaseAnalysis.fillTimeResult(res, toList(byEvent.getValue()));
					_ca.addResult(res);
				}
			}
		}
		_factors.clear();
	}

	/** @return the point of a result given before, with what it holds */
	private static Pt toPt(final CAPointTimeValue ptv)
	{
		final Pt pt = new Pt(ptv.getTimeInDouble(), ptv.getValue());
		if (ptv instanceof CAPointTimeWithAvgSum)
		{
			pt.mean = ((CAPointTimeWithAvgSum) ptv).getTimeMean();
			pt.sum = ((CAPointTimeWithAvgSum) ptv).getTimeSum();
			pt.played = true;
		}
		if (ptv instanceof BDDCAPointTimeFull)
		{
			pt.std = ((BDDCAPointTimeFull) ptv).getStdDev();
			pt.quantiles = ((BDDCAPointTimeFull) ptv).getQuantiles();
		}
		return pt;
	}

	/**
	 * Fills a result with the points of a measure: each point gets its mean and its integral over
	 * time from 0 as the engine computed them ("Mean", "Sum" options) or, when the engine did not,
	 * computed from the points (trapezoids); with the propagation of the uncertainties, the
	 * points hold the standard deviations and quantiles of the samples.
	 */
	private void fillResult(final BDDCAResult<CAPoint> res, final TreeMap<Double, Pt> points)
	{
		final List<double[]> values = new ArrayList<>();
		boolean played = false;
		boolean withSamples = false;
		for (Pt pt : points.values())
		{
			values.add(new double[] { pt.t, pt.v });
			// The result is treated as played if any point is, and as holding samples if any point
			// has a standard deviation.
			played |= pt.played;
			withSamples |= !Double.isNaN(pt.std);
		}
		if (!played)
		{
			// Without engine values, the means and sums all come from the points.
			BDDDefaultCaseAnalysis.fillTimeResult(res, values);
			return;
		}
		// the means and sums of the engine, the statistics of the samples
		final BDDCAResult<CAPoint> computed = new BDDCAResult<>();
		BDDDefaultCaseAnalysis.fillTimeResult(computed, values);
		res.copySynthesis(computed);
		final int nbItv = QuantilisableResultUtil.getNbOfItvQuantilesProba(_ca.getParams());
		int i = 0;
		for (Pt pt : points.values())
		{
			// This relies on fillTimeResult giving one point per entry of values, in the order of
			// the TreeMap, so that index i matches pt.
			final CAPointTimeWithAvgSum fromPoints = (CAPointTimeWithAvgSum) computed.get(i++);
			// The engine's mean and sum are used only for a played point and only when the
			// matching option is on. Otherwise the value computed from the points is used.
			final double mean = pt.played && _ca.withMean() ? pt.mean : fromPoints.getTimeMean();
			final double sum = pt.played && _ca.withSum() ? pt.sum : fromPoints.getTimeSum();
			if (withSamples)
			{
				final BDDCAPointTimeFull full = new BDDCAPointTimeFull(
						pt.quantiles != null && pt.quantiles.length > 2 ? pt.quantiles.length - 1 : nbItv, false, pt.t, pt.v,
						mean, sum);
				full.setStdDev(pt.std);
				// Only a played point with a standard deviation gets the filler quantiles: nbItv +
				// 1 copies of its value, for example 11 for 10 intervals. Other points keep what
				// they had, possibly null.
				if (pt.played && pt.quantiles == null && !Double.isNaN(pt.std))
				{
					// the engine leaves out quantiles that are all equal: the samples are all the value
					final double[] quantiles = new double[nbItv + 1];
					java.util.Arrays.fill(quantiles, pt.v);
					full.setQuantiles(quantiles);
				}
				else
					full.setQuantiles(pt.quantiles);
				res.add(full);
			}
			else
				res.add(new CAPointTimeWithAvgSum(pt.t, pt.v, mean, sum));
		}
		// res is not empty here, because played needs at least one point. The time mean of the
		// result is the mean of its last point.
		final CAPointTimeWithAvgSum last = (CAPointTimeWithAvgSum) res.getLast();
		res.setTimeMean(new DefaultQuantilisableResult(last.getTimeMean()));
	}

	private static List<double[]> toList(final TreeMap<Double, Double> points)
	{
		final List<double[]> values = new ArrayList<>();
		for (Map.Entry<Double, Double> pt : points.entrySet())
			values.add(new double[] { pt.getKey(), pt.getValue() });
		return values;
	}

	/**
	 * @param engineID a name of the engine
	 * @return its target, null when it cannot be found (logged)
	 */
	protected CATarget getTarget(final String engineID)
	{
		if (engineID == null)
			return null;
		try
		{
			return _ca.getTarget(_helper, engineID);
		}
		catch (WrongResultsComputationException e)
		{
			Loggeur.log(Loggeur.WARNING, "Unknown target " + engineID + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * With the option of the scales, the probabilities, frequencies and rates of the systems of the
	 * scales (all when none is given) get the time spent in the intervals of their scale.
	 */
	private void applyScale(final BDDCAResult<CAPoint> res, final BDDComputeTypes type, final String engineID)
	{
		// Scales apply only to the PR, UFI and LBDEQ types.
		if (!_ca.getParams().isProperty("Aralia", "Scales"))
			return;
		final String scaleKey;
		switch (type)
		{
			case PR:
				scaleKey = "Probabilityscales";
				break;
			case UFI:
				scaleKey = "Probawscales";
				break;
			case LBDEQ:
				scaleKey = "Probalbdeqscales";
				break;
			default:
				return;
		}
		final Object systems = _ca.getParams().getProperty("Aralia", "@SYSTEMSFORSCALE");
		// An absent or empty list means every system. Names are compared unquoted on both sides.
		if (systems instanceof StringListOption && !((StringListOption) systems).isEmpty())
		{
			final Set<String> names = new HashSet<>();
			for (String name : ((StringListOption) systems).getList())
				names.add(AlbiziaEngineManager.unQuote(name));
			if (!names.contains(AlbiziaEngineManager.unQuote(engineID)))
				return;
		}
		final Object scale = _ca.getParams().getProperty("Aralia", scaleKey);
		BDDDefaultCaseAnalysis.applyScale(res, scale == null ? null : scale.toString());
	}
}
