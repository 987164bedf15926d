package Bool.Computation;

import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPoint;
import Computation.Case.Point.CAPointTimeValue;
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
 * of the cut sets) are merged. The means and sums over the time, and the time spent in the
 * intervals of the scales, are computed here.
 */
public class Aralia4XMLReader extends CvtXMLDefaultHandler
{
	protected final BDDDefaultCaseAnalysis _ca;
	protected final EngineComputeHelper _helper;

	/** The values read and not yet given to the case, by type then target name. */
	private final Map<BDDComputeTypes, Map<String, TreeMap<Double, Double>>> _measures = new LinkedHashMap<>();
	/** The importance factors read, by type, system and event. */
	private final Map<BDDComputeTypes, Map<String, Map<String, TreeMap<Double, Double>>>> _factors = new LinkedHashMap<>();

	private String _currentNode;
	private TreeMap<Double, Double> _currentPoints;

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
				if (_currentNode != null)
					_ca.addAttributValue(_currentNode, (String) attribMap.get("name"), (String) attribMap.get("value"));
				break;
			case "measure":
			{
				final BDDComputeTypes type = getType(attribMap);
				_currentPoints = type == null ? null
						: _measures.computeIfAbsent(type, k -> new LinkedHashMap<>())
								.computeIfAbsent((String) attribMap.get("target"), k -> new TreeMap<>());
				break;
			}
			case "factor":
			{
				final BDDComputeTypes type = getType(attribMap);
				_currentPoints = type == null ? null
						: _factors.computeIfAbsent(type, k -> new LinkedHashMap<>())
								.computeIfAbsent((String) attribMap.get("system"), k -> new LinkedHashMap<>())
								.computeIfAbsent((String) attribMap.get("event"), k -> new TreeMap<>());
				break;
			}
			case "pt":
				if (_currentPoints != null)
					_currentPoints.put(parse(attribMap.get("t")), parse(attribMap.get("v")));
				break;
			case "albizia-results":
			{
				// date of the computation and version of the application that made it
				final Object date = attribMap.get("date");
				if (date != null)
				{
					try
					{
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
				break;
			case "error":
			{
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
			return BDDComputeTypes.getAraliaComputeType(type.toString());
		}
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
		for (Map.Entry<BDDComputeTypes, Map<String, TreeMap<Double, Double>>> byType : _measures.entrySet())
		{
			final BDDComputeTypes type = byType.getKey();
			for (Map.Entry<String, TreeMap<Double, Double>> byTarget : byType.getValue().entrySet())
			{
				final CATarget tgt = getTarget(byTarget.getKey());
				if (tgt == null)
					continue;
				final TreeMap<Double, Double> points = byTarget.getValue();
				// merged with the points already given for this target
				final BDDCAResult<CAPoint> old = _ca.<BDDCAResult<CAPoint>>getCAResultsMap(type).get(tgt);
				if (old != null)
				{
					for (CAPoint pt : old)
					{
						final CAPointTimeValue ptv = (CAPointTimeValue) pt;
						points.putIfAbsent(ptv.getTimeInDouble(), ptv.getValue());
					}
				}
				final BDDCAResult<CAPoint> res = new BDDCAResult<>();
				res.setTarget(tgt);
				res.setComputeType(type);
				BDDDefaultCaseAnalysis.fillTimeResult(res, toList(points));
				applyScale(res, type, byTarget.getKey());
				_ca.addResult(res);
			}
		}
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
