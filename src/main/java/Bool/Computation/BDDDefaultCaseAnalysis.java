package Bool.Computation;

import Bool.AraliaOptions;
import Bool.BoolModelOptions;
import Bool.Cmd.CmdChangeAraliaData;
import Bool.Computation.Cuts.BDDCAResultCuts;
import Bool.Computation.Cuts.BDDCAResultCutsBytes;
import Bool.Computation.Cuts.CutsBytesHelper;
import Bool.Computation.Cuts.NodeEvt;
import Bool.Computation.Ihm.BDDResultBox;
import Bool.Computation.Ihm.TargetCutsOrderTableModel;
import Bool.Computation.Ihm.CutsUnionsTableModel;
import Bool.Doc.WithCost;
import Bool.Law.ArlLawManager;
import Bool.Law.ParameterMathTypeArl;

import Computation.Case.CAResult;
import Computation.Case.CATarget;
import Computation.Case.CATargetLogical;
import Computation.Case.CaseAnalysis;
import Computation.Case.DefaultCaseAnalysis;
import Computation.Case.Point.CAPoint;
import Computation.Case.Point.CAPointTargetVal;
import Computation.Case.Point.CAPointTimeValue;
import Computation.Case.Point.CAPointTimeWithAvgSum;
import Computation.CmdExportCA;
import Computation.ComputeType;
import Computation.EngineComputeHelper;
import Computation.Ihm.CAResultBox;
import Computation.Ihm.TargetTypePointTableModel;
import Computation.ResultProvider;
import Computation.WrongResultsComputationException;

import Cvt.Arbo.CvtTreeNode;
import Cvt.Document;
import Cvt.Law.Law;
import Cvt.Law.Param;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Export.TableWriter;
import Util.Logging.Loggeur;
import Util.Xml.XMLEscape;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * The case analysis of the boolean engine (Albizia): its options (groups "Aralia" and "Bool"), the
 * DAG files written for the engine, and the results read back: probabilities and frequencies over
 * the time of each target, importance factors of the events for each system, cut sets, and the
 * values derived from them on this side (reliability, availability, shortest cut of each event,
 * allocation margins, costs).
 *
 * The paths of the results are "/dataType/TYPE/target" and, for the importance factors,
 * "/dataType/TYPE/system/event" (engine IDs escaped for XML).
 */
public class BDDDefaultCaseAnalysis extends DefaultCaseAnalysis implements CaseAnalysisWithDags
{
	/** The probabilities and frequencies, in the order of the exports. */
	public static final BDDComputeTypes[]	PR_FREQ_TYPES	= { BDDComputeTypes.PR, BDDComputeTypes.PR_Back, BDDComputeTypes.AVAIL,
			BDDComputeTypes.UFI, BDDComputeTypes.LBDEQ, BDDComputeTypes.R, BDDComputeTypes.F };

	/** The importance factors, in the order of the exports. */
	public static final BDDComputeTypes[]	IF_TYPES		= { BDDComputeTypes.MIF, BDDComputeTypes.CIF, BDDComputeTypes.DIF,
			BDDComputeTypes.RAW, BDDComputeTypes.RRW, BDDComputeTypes.BP };

	/** The cut sets, by generation mode (failure modes, components, systems). */
	public static final BDDComputeTypes[]	CUTS_TYPES		= { BDDComputeTypes.PRODUCTS, BDDComputeTypes.PRODUCTS_FOR_COMPS,
			BDDComputeTypes.PRODUCTS_FOR_SYS };

	/** Data type of the targets of the results. */
	public static final int					NODE_DATA_TYPE	= 100;

	/** Name of the target of the total of the costs. */
	public static final String				SUM_OF_COSTS	= "Sum_of_Costs";

	/** Results of one value per time: type -> target -> result. */
	protected final Map<BDDComputeTypes, Map<CATarget, BDDCAResult<CAPoint>>>							_results	= new HashMap<>();

	/** Importance factors: type -> system -> event -> result. */
	protected final Map<BDDComputeTypes, Map<CATarget, Map<CATarget, BDDCAResultImportanceFactor>>>	_factors	= new HashMap<>();

	/** Cut sets: type -> target -> result. */
	protected final Map<BDDComputeTypes, Map<CATarget, BDDCAResultCuts>>								_cuts		= new HashMap<>();

	/** Attributes of the nodes of the DAG read back with the results: engine ID -> name -> value. */
	protected final Map<String, Map<String, String>>													_attributes	= new HashMap<>();

	/** Handling of the DAG files. */
	protected CaseAnalysisWithDagsBool																	_dags;

	/**
	 * @param engineID the engine ("arnica")
	 * @param caType the type of the case ("default", "batch"...)
	 */
	public BDDDefaultCaseAnalysis(final String engineID, final String caType)
	{
		super();
		_engineID = engineID;
		_caseType = caType;
		_dags = new CaseAnalysisWithDagsBool(this);
		createBoolOptionsComputation(_params);
	}

	/**
	 * Defines the options of the boolean computations (groups "Aralia" and "Bool") with their
	 * default values.
	 *
	 * @param opts the options
	 */
	public static void createBoolOptionsComputation(final OptionsToolsInterface opts)
	{
		AraliaOptions.addOptions(null, opts);
		BoolModelOptions.addOptions(null, opts);
	}

	//==================================================================== clone, copy

	@Override
	public BDDDefaultCaseAnalysis clone()
	{
		final BDDDefaultCaseAnalysis clone = new BDDDefaultCaseAnalysis(_engineID, _caseType);
		clone.copy(this);
		return clone;
	}

	@Override
	public void copy(final CaseAnalysis src)
	{
		super.copy(src);
		if (!(src instanceof BDDDefaultCaseAnalysis))
			return;
		final BDDDefaultCaseAnalysis srcCA = (BDDDefaultCaseAnalysis) src;
		_results.clear();
		for (Map.Entry<BDDComputeTypes, Map<CATarget, BDDCAResult<CAPoint>>> entry : srcCA._results.entrySet())
			_results.put(entry.getKey(), new TreeMap<>(entry.getValue()));
		_factors.clear();
		for (Map.Entry<BDDComputeTypes, Map<CATarget, Map<CATarget, BDDCAResultImportanceFactor>>> entry : srcCA._factors
				.entrySet())
		{
			final Map<CATarget, Map<CATarget, BDDCAResultImportanceFactor>> bySystem = new TreeMap<>();
			for (Map.Entry<CATarget, Map<CATarget, BDDCAResultImportanceFactor>> sys : entry.getValue().entrySet())
				bySystem.put(sys.getKey(), new TreeMap<>(sys.getValue()));
			_factors.put(entry.getKey(), bySystem);
		}
		_cuts.clear();
		for (Map.Entry<BDDComputeTypes, Map<CATarget, BDDCAResultCuts>> entry : srcCA._cuts.entrySet())
			_cuts.put(entry.getKey(), new TreeMap<>(entry.getValue()));
		_attributes.clear();
		for (Map.Entry<String, Map<String, String>> entry : srcCA._attributes.entrySet())
			_attributes.put(entry.getKey(), new HashMap<>(entry.getValue()));
		_dags = new CaseAnalysisWithDagsBool(this);
		_dags.copy(srcCA._dags);
	}

	//==================================================================== results storage

	/**
	 * @param type a type of result
	 * @return true for the types held as one result per target (not the importance factors nor the
	 *         cut sets)
	 */
	protected boolean isStoredAsSimpleBDDCAResult(final BDDComputeTypes type)
	{
		switch (type)
		{
			case PR:
			case PR_Back:
			case AVAIL:
			case UFI:
			case LBDEQ:
			case R:
			case F:
			case MIN_ORDER:
			case ALLOC:
			case ALLOCMARGIN:
			case COST_OCCURENCE:
			case COST_HOURLY:
			case COST_TEST:
			case COST_ALL:
				return true;
			default:
				return false;
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void addResult(final CAResult result)
	{
		final Object typeObj = result.getComputeType();
		if (!(typeObj instanceof BDDComputeTypes))
		{
			Loggeur.log(Loggeur.WARNING, "BDD result without compute type: " + result);
			return;
		}
		final BDDComputeTypes type = (BDDComputeTypes) typeObj;
		if (type.isIFType() && result instanceof BDDCAResultImportanceFactor)
		{
			final BDDCAResultImportanceFactor factor = (BDDCAResultImportanceFactor) result;
			getImportanceFactorMap(type).computeIfAbsent(factor.getSystem(), k -> new TreeMap<>()).put(factor.getTarget(), factor);
		}
		else if (result instanceof BDDCAResultCuts)
		{
			getCutMap(type).put(result.getTarget(), (BDDCAResultCuts) result);
		}
		else if (isStoredAsSimpleBDDCAResult(type) && result instanceof BDDCAResult)
		{
			this.<BDDCAResult<CAPoint>>getCAResultsMap(type).put(result.getTarget(), (BDDCAResult<CAPoint>) result);
		}
		else
		{
			Loggeur.log(Loggeur.WARNING, "BDD result not stored: " + result);
		}
	}

	/**
	 * @param type a type of result held per target
	 * @return the results of this type, by target (never null, alive: a result added to it is
	 *         added to the case)
	 */
	@SuppressWarnings("unchecked")
	public <R extends BDDCAResult<?>> Map<CATarget, R> getCAResultsMap(final BDDComputeTypes type)
	{
		// the results of a type hold points of one kind (CAPoint, CAPointRiskMatrix...): the
		// caller names it
		return (Map<CATarget, R>) (Map<CATarget, ?>) _results.computeIfAbsent(type, k -> new TreeMap<>());
	}

	/**
	 * @param type a type of result held per target
	 * @return the results of this type, in the order of their targets
	 */
	public Collection<BDDCAResult<CAPoint>> getCAResults(final BDDComputeTypes type)
	{
		return new ArrayList<>(this.<BDDCAResult<CAPoint>>getCAResultsMap(type).values());
	}

	/**
	 * @param type an importance factor
	 * @return the results of this factor, by system then by event (never null)
	 */
	public Map<CATarget, Map<CATarget, BDDCAResultImportanceFactor>> getImportanceFactorMap(final BDDComputeTypes type)
	{
		return _factors.computeIfAbsent(type, k -> new TreeMap<>());
	}

	/**
	 * @param type a type of cut sets (PRODUCTS, PRODUCTS_FOR_COMPS, PRODUCTS_FOR_SYS)
	 * @return the cut sets of this type, by target (never null)
	 */
	public Map<CATarget, BDDCAResultCuts> getCutMap(final BDDComputeTypes type)
	{
		return _cuts.computeIfAbsent(type, k -> new TreeMap<>());
	}

	/**
	 * @param dataType data type of the target (not used: every target of the engine is a node)
	 * @param type the type of result
	 * @param tgt the target
	 * @param <T> the type of the points
	 * @return the result, null when there is none
	 */
	@SuppressWarnings("unchecked")
	public <T> BDDCAResult<T> getCAResult(final int dataType, final BDDComputeTypes type, final CATarget tgt)
	{
		if (type == null || tgt == null)
			return null;
		if (isStoredAsSimpleBDDCAResult(type))
			return (BDDCAResult<T>) _results.getOrDefault(type, new HashMap<>()).get(tgt);
		final Map<CATarget, BDDCAResultCuts> cuts = _cuts.get(type);
		if (cuts != null && cuts.containsKey(tgt))
			return (BDDCAResult<T>) cuts.get(tgt);
		final Map<CATarget, BDDCAResult<CAPoint>> results = _results.get(type);
		return results == null ? null : (BDDCAResult<T>) results.get(tgt);
	}

	/**
	 * @param params the data type, the type of result, the target and, for an importance factor,
	 *        the event
	 */
	@Override
	public CAResult getCAResult(final Object... params)
	{
		if (params == null || params.length < 3 || !(params[1] instanceof BDDComputeTypes) || !(params[2] instanceof CATarget))
			return null;
		final BDDComputeTypes type = (BDDComputeTypes) params[1];
		final CATarget tgt = (CATarget) params[2];
		if (type.isIFType())
		{
			if (params.length < 4 || !(params[3] instanceof CATarget))
				return null;
			final Map<CATarget, BDDCAResultImportanceFactor> events = getImportanceFactorMap(type).get(tgt);
			return events == null ? null : events.get(params[3]);
		}
		final int dataType = params[0] instanceof Number ? ((Number) params[0]).intValue() : NODE_DATA_TYPE;
		return getCAResult(dataType, type, tgt);
	}

	@Override
	public void removeTarget(final int dataType, final CATarget target)
	{
		super.removeTarget(dataType, target);
		for (Map<CATarget, BDDCAResult<CAPoint>> map : _results.values())
			map.remove(target);
		for (Map<CATarget, Map<CATarget, BDDCAResultImportanceFactor>> map : _factors.values())
		{
			map.remove(target);
			for (Map<CATarget, BDDCAResultImportanceFactor> events : map.values())
				events.remove(target);
		}
		for (Map<CATarget, BDDCAResultCuts> map : _cuts.values())
			map.remove(target);
	}

	@Override
	public void clearResults()
	{
		super.clearResults();
		// the cuts themselves may be shared with a copy of this case (see copy): only the tables
		// made of them are released
		for (Map<CATarget, BDDCAResultCuts> map : _cuts.values())
		{
			for (BDDCAResultCuts cuts : map.values())
			{
				if (cuts instanceof BDDCAResultCutsBytes)
					((BDDCAResultCutsBytes) cuts).trash();
			}
		}
		_results.clear();
		_factors.clear();
		_cuts.clear();
		_attributes.clear();
	}

	//==================================================================== attributes

	/**
	 * Stores an attribute of a node of the DAG, read back with the results.
	 *
	 * @param engineID the node
	 * @param name the attribute
	 * @param value its value
	 */
	public void addAttributValue(final String engineID, final String name, final String value)
	{
		_attributes.computeIfAbsent(engineID, k -> new HashMap<>()).put(name, value);
	}

	/**
	 * @param tgt a target
	 * @param name an attribute
	 * @return the value of the attribute of the node of the target in the DAG, null when it has none
	 */
	public String getAttributValue(final CATarget tgt, final String name)
	{
		if (tgt == null)
			return null;
		final Map<String, String> atts = _attributes.get(tgt.getEngineID());
		return atts == null ? null : atts.get(name);
	}

	/**
	 * @return the engine IDs of the nodes that have attributes
	 */
	public Collection<String> getNodesWithAttributes()
	{
		return new ArrayList<>(_attributes.keySet());
	}

	//==================================================================== options

	public boolean withMean()
	{
		return getParams().isProperty("Aralia", "Mean");
	}

	public boolean withSum()
	{
		return getParams().isProperty("Aralia", "Sum");
	}

	/**
	 * @return true when the uncertainties of the parameters are propagated (the results are the
	 *         means of samples)
	 */
	public boolean withTriesProba()
	{
		return getParams().isProperty("Aralia", "Activatepropag");
	}

	/**
	 * @return the number of samples of the propagation of the uncertainties
	 */
	public long getNumberOfStories()
	{
		return getParams().getLongProperty("Aralia", "Nbhisto");
	}

	/**
	 * @return the confidence level of the propagation, in percent
	 */
	public double getICPercentProba()
	{
		final Object conf = getParams().getProperty("Aralia", "ConfPercent");
		return conf instanceof Number ? ((Number) conf).doubleValue() : Double.parseDouble(String.valueOf(conf));
	}

	/**
	 * @return the rank of the sample that bounds the confidence interval from above
	 */
	public long getPosition()
	{
		return Math.round(getNumberOfStories() * (100.0 + getICPercentProba()) / 200.0);
	}

	/**
	 * @return true when costs are given to the nodes of the DAG (their cost attributes)
	 */
	public boolean withCost()
	{
		if (!getCAResultsMap(BDDComputeTypes.COST_ALL).isEmpty())
			return true;
		for (Map<String, String> atts : _attributes.values())
		{
			for (String name : atts.keySet())
			{
				if (WithCost.Cost.isAttrCost(name))
					return true;
			}
		}
		return false;
	}

	/**
	 * The model of the points of the results, for the columns of the tables and the scripts.
	 *
	 * @param withMean true with the time mean
	 * @param withSum true with the time sum
	 * @param withTries true with the values of the propagation of the uncertainties
	 * @param nbItvQuantiles number of intervals between the quantiles
	 * @return the point
	 */
	public CAPoint createPoint(final boolean withMean, final boolean withSum, final boolean withTries, final int nbItvQuantiles)
	{
		if (withTries)
			return new BDDCAPointTimeFull(nbItvQuantiles, false);
		if (withMean || withSum)
			return new CAPointTimeWithAvgSum();
		return new CAPointTimeValue();
	}

	//==================================================================== derived results

	/**
	 * Computes the reliability R(t) = exp(-integral of the equivalent failure rate) of each target
	 * whose frequency w(t) and probability U(t) are known (the equivalent rate is w/(1-U)), or its
	 * unreliability F(t) = 1 - R(t).
	 *
	 * @param unreliability true for F, false for R
	 */
	public void computeReliability(final boolean unreliability)
	{
		final BDDComputeTypes type = unreliability ? BDDComputeTypes.F : BDDComputeTypes.R;
		final Map<CATarget, BDDCAResult<CAPoint>> lbdEqs = getCAResultsMap(BDDComputeTypes.LBDEQ);
		final Map<CATarget, BDDCAResult<CAPoint>> ws = getCAResultsMap(BDDComputeTypes.UFI);
		final Map<CATarget, BDDCAResult<CAPoint>> prs = getCAResultsMap(BDDComputeTypes.PR);
		final List<CATarget> targets = new ArrayList<>(lbdEqs.keySet());
		for (CATarget tgt : ws.keySet())
		{
			if (!targets.contains(tgt) && prs.containsKey(tgt))
				targets.add(tgt);
		}
		for (CATarget tgt : targets)
		{
			final double[][] rates = getEquivalentRates(lbdEqs.get(tgt), ws.get(tgt), prs.get(tgt));
			if (rates == null)
				continue;
			final BDDCAResult<CAPoint> res = new BDDCAResult<>();
			res.setTarget(tgt);
			res.setComputeType(type);
			double integral = 0.0;
			final List<double[]> values = new ArrayList<>();
			for (int i = 0; i < rates.length; i++)
			{
				if (i > 0)
					integral += 0.5 * (rates[i][1] + rates[i - 1][1]) * (rates[i][0] - rates[i - 1][0]);
				final double r = Math.exp(-integral);
				values.add(new double[] { rates[i][0], unreliability ? 1.0 - r : r });
			}
			fillTimeResult(res, values);
			if (unreliability)
				applyScale(res, (String) getParams().getProperty("Aralia", "ProbaFscales"));
			addResult(res);
		}
	}

	/**
	 * @return the (time, equivalent failure rate) points, from the rate results or from w and U
	 */
	private static double[][] getEquivalentRates(final BDDCAResult<CAPoint> lbdEq, final BDDCAResult<CAPoint> w,
			final BDDCAResult<CAPoint> pr)
	{
		if (lbdEq != null && !lbdEq.isEmpty())
		{
			final double[][] rates = new double[lbdEq.size()][2];
			for (int i = 0; i < lbdEq.size(); i++)
			{
				final CAPointTimeValue pt = (CAPointTimeValue) lbdEq.get(i);
				rates[i][0] = pt.getTimeInDouble();
				rates[i][1] = pt.getValue();
			}
			return rates;
		}
		if (w == null || pr == null || w.isEmpty())
			return null;
		final double[][] rates = new double[w.size()][2];
		for (int i = 0; i < w.size(); i++)
		{
			final CAPointTimeValue ptW = (CAPointTimeValue) w.get(i);
			final CAPointTimeValue ptU = pr.getPoint(ptW.getTime());
			final double u = ptU == null ? 0.0 : ptU.getValue();
			rates[i][0] = ptW.getTimeInDouble();
			rates[i][1] = u < 1.0 ? ptW.getValue() / (1.0 - u) : Double.POSITIVE_INFINITY;
		}
		return rates;
	}

	/**
	 * Computes the availability A(t) = 1 - U(t) of each target whose probability U(t) is known.
	 */
	public void computeAvailability()
	{
		for (BDDCAResult<CAPoint> pr : getCAResults(BDDComputeTypes.PR))
		{
			final BDDCAResult<CAPoint> res = new BDDCAResult<>();
			res.setTarget(pr.getTarget());
			res.setComputeType(BDDComputeTypes.AVAIL);
			final List<double[]> values = new ArrayList<>();
			for (CAPoint pt : pr)
			{
				final CAPointTimeValue ptU = (CAPointTimeValue) pt;
				values.add(new double[] { ptU.getTimeInDouble(), 1.0 - ptU.getValue() });
			}
			fillTimeResult(res, values);
			if ((withMean() || withSum()) && !res.isEmpty())
			{
				// the means and integrals from 0 of U(t) computed by the engine give the ones of A(t)
				for (int i = 0; i < res.size(); i++)
				{
					final CAPoint ptU = pr.get(i);
					if (!(ptU instanceof CAPointTimeWithAvgSum))
						continue;
					final CAPointTimeWithAvgSum ptA = (CAPointTimeWithAvgSum) res.get(i);
					ptA.setTimeMean(1.0 - ((CAPointTimeWithAvgSum) ptU).getTimeMean());
					ptA.setTimeSum(ptA.getTimeInDouble() - ((CAPointTimeWithAvgSum) ptU).getTimeSum());
				}
				res.setTimeMean(new DefaultQuantilisableResult(((CAPointTimeWithAvgSum) res.getLast()).getTimeMean()));
			}
			addResult(res);
		}
	}

	/**
	 * Computes, for each event of the cut sets of the failure modes, the order of the shortest cut
	 * set it belongs to (one MIN_ORDER result per system, whose points give the event and the
	 * order).
	 */
	public void computeCutOrderByEvent()
	{
		for (Map.Entry<CATarget, BDDCAResultCuts> entry : getCutMap(BDDComputeTypes.PRODUCTS).entrySet())
		{
			if (!(entry.getValue() instanceof BDDCAResultCutsBytes))
				continue;
			final CutsBytesHelper helper = ((BDDCAResultCutsBytes) entry.getValue()).getHelper();
			if (helper == null)
				continue;
			final Map<CATarget, Integer> minOrders = new TreeMap<>();
			final int nbCuts = helper.getNbCuts();
			for (int i = 0; i < nbCuts; i++)
			{
				final int[] cut = helper.getCut(i);
				for (int literal : cut)
				{
					final NodeEvt evt = helper.getEvent(literal);
					if (evt == null || evt.tgt == null)
						continue;
					final Integer old = minOrders.get(evt.tgt);
					if (old == null || cut.length < old)
						minOrders.put(evt.tgt, cut.length);
				}
			}
			final BDDCAResult<CAPoint> res = new BDDCAResult<>();
			res.setTarget(entry.getKey());
			res.setComputeType(BDDComputeTypes.MIN_ORDER);
			for (Map.Entry<CATarget, Integer> min : minOrders.entrySet())
				res.add(new CAPointTargetVal(min.getKey(), min.getValue()));
			addResult(res);
		}
	}

	/**
	 * Computes the margin of each allocation: its target value (property "TgtValue" of its
	 * logical) less its computed value, over the time.
	 */
	public void computeMargin()
	{
		for (BDDCAResult<CAPoint> alloc : getCAResults(BDDComputeTypes.ALLOC))
		{
			final CATarget tgt = alloc.getTarget();
			if (!(tgt instanceof CATargetLogical) || ((CATargetLogical) tgt).getLogical() == null)
				continue;
			final Logical log = ((CATargetLogical) tgt).getLogical();
			final double target = log.getFloatProperty("TgtValue");
			if (Double.isNaN(target))
				continue;
			final BDDCAResult<CAPoint> res = new BDDCAResult<>();
			res.setTarget(tgt);
			res.setComputeType(BDDComputeTypes.ALLOCMARGIN);
			final List<double[]> values = new ArrayList<>();
			for (CAPoint pt : alloc)
			{
				final CAPointTimeValue ptA = (CAPointTimeValue) pt;
				values.add(new double[] { ptA.getTimeInDouble(), target - ptA.getValue() });
			}
			fillTimeResult(res, values);
			addResult(res);
		}
	}

	/**
	 * Computes the costs of the nodes that have costs (attributes CostOccurence_GRIF,
	 * CostHourly_GRIF and CostTest_GRIF of the DAG): the cost of each occurrence times the expected
	 * number of failures (integral of w), the hourly cost times the time spent failed (integral of
	 * U), the cost of each test times the number of tests of the law, and their total. The total of
	 * all the nodes is given on the target "Sum_of_Costs".
	 *
	 * @param helper the helper of the computed document (to find the targets)
	 */
	public void computeCost(final EngineComputeHelper helper)
	{
		final Map<Double, Double> totalByTime = new TreeMap<>();
		for (String engineID : getNodesWithAttributes())
		{
			final double occurence = parseCost(engineID, WithCost.Cost.OCCURENCE);
			final double hourly = parseCost(engineID, WithCost.Cost.HOURLY);
			final double test = parseCost(engineID, WithCost.Cost.TEST);
			if (occurence == 0.0 && hourly == 0.0 && test == 0.0)
				continue;
			final CATarget tgt;
			try
			{
				tgt = getTarget(helper, engineID);
			}
			catch (WrongResultsComputationException e)
			{
				Loggeur.log(e);
				continue;
			}
			final BDDCAResult<CAPoint> pr = getCAResult(NODE_DATA_TYPE, BDDComputeTypes.PR, tgt);
			final BDDCAResult<CAPoint> w = getCAResult(NODE_DATA_TYPE, BDDComputeTypes.UFI, tgt);
			final BDDCAResult<CAPoint> base = pr != null ? pr : w;
			if (base == null)
				continue;
			final List<double[]> occ = new ArrayList<>();
			final List<double[]> hrl = new ArrayList<>();
			final List<double[]> tst = new ArrayList<>();
			final List<double[]> all = new ArrayList<>();
			final Law law = getLawOfTarget(tgt);
			double intW = 0.0;
			double intU = 0.0;
			double lastT = Double.NaN;
			double lastW = Double.NaN;
			double lastU = Double.NaN;
			for (CAPoint ptObj : base)
			{
				final CAPointTimeValue pt = (CAPointTimeValue) ptObj;
				final double t = pt.getTimeInDouble();
				final CAPointTimeValue ptW = w == null ? null : w.getPoint(pt.getTime());
				final CAPointTimeValue ptU = pr == null ? null : pr.getPoint(pt.getTime());
				final double wv = ptW == null ? 0.0 : ptW.getValue();
				final double uv = ptU == null ? 0.0 : ptU.getValue();
				if (!Double.isNaN(lastT))
				{
					intW += 0.5 * (wv + lastW) * (t - lastT);
					intU += 0.5 * (uv + lastU) * (t - lastT);
				}
				lastT = t;
				lastW = wv;
				lastU = uv;
				final double cOcc = occurence * intW;
				final double cHrl = hourly * intU;
				final double cTst = test * countTests(law, tgt, t);
				occ.add(new double[] { t, cOcc });
				hrl.add(new double[] { t, cHrl });
				tst.add(new double[] { t, cTst });
				all.add(new double[] { t, cOcc + cHrl + cTst });
				totalByTime.merge(t, cOcc + cHrl + cTst, Double::sum);
			}
			addCostResult(tgt, BDDComputeTypes.COST_OCCURENCE, occ);
			addCostResult(tgt, BDDComputeTypes.COST_HOURLY, hrl);
			addCostResult(tgt, BDDComputeTypes.COST_TEST, tst);
			addCostResult(tgt, BDDComputeTypes.COST_ALL, all);
		}
		if (!totalByTime.isEmpty())
		{
			try
			{
				final CATarget sum = getTarget(helper, SUM_OF_COSTS);
				final List<double[]> values = new ArrayList<>();
				for (Map.Entry<Double, Double> entry : totalByTime.entrySet())
					values.add(new double[] { entry.getKey(), entry.getValue() });
				addCostResult(sum, BDDComputeTypes.COST_ALL, values);
			}
			catch (WrongResultsComputationException e)
			{
				Loggeur.log(e);
			}
		}
	}

	private double parseCost(final String engineID, final WithCost.Cost cost)
	{
		final Map<String, String> atts = _attributes.get(engineID);
		final String value = atts == null ? null : atts.get(cost.getGRIFAttr());
		if (value == null)
			return 0.0;
		try
		{
			return Double.parseDouble(value.trim());
		}
		catch (NumberFormatException e)
		{
			return 0.0;
		}
	}

	private void addCostResult(final CATarget tgt, final BDDComputeTypes type, final List<double[]> values)
	{
		final BDDCAResult<CAPoint> res = new BDDCAResult<>();
		res.setTarget(tgt);
		res.setComputeType(type);
		fillTimeResult(res, values);
		addResult(res);
	}

	private static Law getLawOfTarget(final CATarget tgt)
	{
		if (!(tgt instanceof CATargetLogical) || ((CATargetLogical) tgt).getLogical() == null)
			return null;
		final Object law = ((CATargetLogical) tgt).getLogical().getProperty(Logical.PROP_LAW);
		return law instanceof Law ? (Law) law : null;
	}

	/**
	 * @return the number of tests done by the periodic test law of the target up to the time (0
	 *         without periodic test)
	 */
	private static double countTests(final Law law, final CATarget tgt, final double time)
	{
		if (law == null || !ArlLawManager.isPeriodicTestLaw(law))
			return 0.0;
		final Param periodParam = law.getParamWithID(ParameterMathTypeArl.PERIOD);
		final Param firstParam = law.getParamWithID(ParameterMathTypeArl.T0);
		if (periodParam == null || !(tgt instanceof CATargetLogical))
			return 0.0;
		final Logical log = ((CATargetLogical) tgt).getLogical();
		final double period = periodParam.getDoubleValue(log.getDoc().getLogicalManager().getEvaluateHelper());
		final double first = firstParam == null ? period
				: firstParam.getDoubleValue(log.getDoc().getLogicalManager().getEvaluateHelper());
		if (!(period > 0.0) || time < first)
			return 0.0;
		return Math.floor((time - first) / period) + 1.0;
	}

	//==================================================================== helpers of the results

	/**
	 * Fills a result with (time, value) points: each point gets the mean and the integral of the
	 * values from 0 to its time (trapezoids), and the result its mean, maximum and minimum over the
	 * mission.
	 *
	 * @param res the result
	 * @param values the points, in increasing time
	 */
	public static void fillTimeResult(final BDDCAResult<CAPoint> res, final List<double[]> values)
	{
		double sum = 0.0;
		double max = -Double.MAX_VALUE;
		double min = Double.MAX_VALUE;
		double firstT = values.isEmpty() ? 0.0 : values.get(0)[0];
		for (int i = 0; i < values.size(); i++)
		{
			final double t = values.get(i)[0];
			final double v = values.get(i)[1];
			if (i > 0)
				sum += 0.5 * (v + values.get(i - 1)[1]) * (t - values.get(i - 1)[0]);
			final double duration = t - firstT;
			final double mean = duration > 0.0 ? sum / duration : v;
			res.add(new CAPointTimeWithAvgSum(t, v, mean, sum));
			max = Math.max(max, v);
			min = Math.min(min, v);
		}
		if (!values.isEmpty())
		{
			final CAPointTimeWithAvgSum last = (CAPointTimeWithAvgSum) res.getLast();
			res.setTimeMean(new DefaultQuantilisableResult(last.getTimeMean()));
			res.setTimeMax(new DefaultQuantilisableResult(max));
			res.setTimeMin(new DefaultQuantilisableResult(min));
		}
	}

	/**
	 * Gives a result the time spent in the intervals of a scale ("PFD", "PFH" or a list of bounds),
	 * computed on its points (linear between two points).
	 *
	 * @param res the result
	 * @param scaleName the scale, "NONE" or null for none
	 */
	public static void applyScale(final BDDCAResult<CAPoint> res, final String scaleName)
	{
		final double[] bounds = getScaleBounds(scaleName);
		if (bounds == null || res.size() < 1)
			return;
		final List<double[]> values = new ArrayList<>();
		for (CAPoint pt : res)
			values.add(new double[] { ((CAPointTimeValue) pt).getTimeInDouble(), ((CAPointTimeValue) pt).getValue() });
		res.getIntervals().clear();
		res.setScaleName(scaleName);
		final double[] durations = computeSojournTimes(values, bounds);
		for (int i = 0; i < durations.length; i++)
		{
			final double min = i == 0 ? 0.0 : bounds[i - 1];
			final double max = i == bounds.length ? Double.POSITIVE_INFINITY : bounds[i];
			res.addInterval(new BDDScaleInterval(getIntervalName(scaleName, i, durations.length), min, max, durations[i]));
		}
	}

	/**
	 * @param scaleName "PFD" (low demand SIL bands), "PFH" (high demand SIL bands), or a list of
	 *        bounds separated by ';' or spaces
	 * @return the inner bounds of the intervals, increasing; null for no scale
	 */
	public static double[] getScaleBounds(final String scaleName)
	{
		if (scaleName == null || scaleName.trim().isEmpty() || "NONE".equalsIgnoreCase(scaleName.trim()))
			return null;
		if ("PFD".equalsIgnoreCase(scaleName.trim()))
			return new double[] { 1e-4, 1e-3, 1e-2, 1e-1 };
		if ("PFH".equalsIgnoreCase(scaleName.trim()))
			return new double[] { 1e-8, 1e-7, 1e-6, 1e-5 };
		final List<Double> bounds = new ArrayList<>();
		final StringTokenizer st = new StringTokenizer(scaleName, "; \t");
		while (st.hasMoreTokens())
		{
			try
			{
				bounds.add(Double.parseDouble(st.nextToken()));
			}
			catch (NumberFormatException e)
			{
				return null;
			}
		}
		if (bounds.isEmpty())
			return null;
		final double[] res = new double[bounds.size()];
		for (int i = 0; i < res.length; i++)
			res[i] = bounds.get(i);
		Arrays.sort(res);
		return res;
	}

	private static String getIntervalName(final String scaleName, final int idx, final int nb)
	{
		if ("PFD".equalsIgnoreCase(scaleName) || "PFH".equalsIgnoreCase(scaleName))
			return "SIL" + (nb - 1 - idx);
		return ResCvt.msgFormat("DLG_RESULT_SCALE_INTERVAL_MF", idx + 1);
	}

	/**
	 * Parts of the time spent by a curve in the intervals of a scale, the curve being linear between
	 * its points.
	 *
	 * @param values the (time, value) points, in increasing time
	 * @param bounds the inner bounds of the intervals, increasing
	 * @return one part (from 0 to 1) per interval, bounds.length+1 values
	 */
	public static double[] computeSojournTimes(final List<double[]> values, final double[] bounds)
	{
		final double[] times = new double[bounds.length + 1];
		if (values.isEmpty())
			return times;
		final double total = values.get(values.size() - 1)[0] - values.get(0)[0];
		if (!(total > 0.0))
		{
			times[intervalOf(values.get(0)[1], bounds)] = 1.0;
			return times;
		}
		for (int i = 1; i < values.size(); i++)
		{
			final double t0 = values.get(i - 1)[0];
			final double t1 = values.get(i)[0];
			final double v0 = values.get(i - 1)[1];
			final double v1 = values.get(i)[1];
			if (t1 <= t0)
				continue;
			// cuts of the segment at the bounds it crosses
			final List<Double> cuts = new ArrayList<>();
			cuts.add(t0);
			for (double b : bounds)
			{
				if ((v0 - b) * (v1 - b) < 0.0)
					cuts.add(t0 + (b - v0) / (v1 - v0) * (t1 - t0));
			}
			cuts.add(t1);
			cuts.sort(null);
			for (int k = 1; k < cuts.size(); k++)
			{
				final double ta = cuts.get(k - 1);
				final double tb = cuts.get(k);
				final double mid = v0 + (v1 - v0) * (((ta + tb) / 2.0) - t0) / (t1 - t0);
				times[intervalOf(mid, bounds)] += (tb - ta) / total;
			}
		}
		return times;
	}

	private static int intervalOf(final double value, final double[] bounds)
	{
		int idx = 0;
		while (idx < bounds.length && value >= bounds[idx])
			idx++;
		return idx;
	}

	//==================================================================== table models

	/**
	 * @return the table of the probabilities and frequencies of every target
	 */
	public TableModel getProbaTableModel()
	{
		final List<CAResult> results = new ArrayList<>();
		for (BDDComputeTypes type : PR_FREQ_TYPES)
			results.addAll(getCAResults(type));
		results.addAll(getCAResults(BDDComputeTypes.ALLOC));
		results.addAll(getCAResults(BDDComputeTypes.ALLOCMARGIN));
		final TargetTypePointTableModel model = new TargetTypePointTableModel(this,
				createPoint(withMean(), withSum(), withTriesProba(), QuantilisableResultUtil.getNbOfItvQuantilesProba(getParams())),
				false);
		model.setResult(results);
		return model;
	}

	/**
	 * @return the table of every importance factor
	 */
	public TableModel getImportanceFactorTableModel()
	{
		final List<CAResult> results = new ArrayList<>();
		for (BDDComputeTypes type : IF_TYPES)
		{
			for (Map<CATarget, BDDCAResultImportanceFactor> events : getImportanceFactorMap(type).values())
				results.addAll(events.values());
		}
		final ImportanceFactorTableModel model = new ImportanceFactorTableModel(this);
		model.setResult(results);
		return model;
	}

	/**
	 * @param factors the results of an importance factor, by system then by event
	 * @return their table
	 */
	public TableModel getImportanceFactorTableModel(final Map<CATarget, Map<CATarget, BDDCAResultImportanceFactor>> factors)
	{
		final List<CAResult> results = new ArrayList<>();
		if (factors != null)
		{
			for (Map<CATarget, BDDCAResultImportanceFactor> events : factors.values())
				results.addAll(events.values());
		}
		final ImportanceFactorTableModel model = new ImportanceFactorTableModel(this);
		model.setResult(results);
		return model;
	}

	/**
	 * @param generationMode 0 for the failure modes, 1 for the components, 2 for the systems
	 * @return the table of the number of cut sets of each order of each target
	 */
	public TableModel getCutsSyntheseTableModel(final long generationMode)
	{
		return new CutsUnionsTableModel(this, new ArrayList<>(getCutMap(getCutsType(generationMode)).values()));
	}

	/**
	 * @param generationMode 0 for the failure modes, 1 for the components, 2 for the systems
	 * @return the table of the number of cut sets of each order of each target
	 */
	public TableModel getCutsSyntheseTableModel(final int generationMode)
	{
		return getCutsSyntheseTableModel((long) generationMode);
	}

	/**
	 * @param generationMode 0 for the failure modes, 1 for the components, 2 for the systems
	 * @return the table of every cut set of every target (target, order, cut, probability,
	 *         frequency)
	 */
	public TableModel getCutsTableModel(final int generationMode)
	{
		return new AllCutsTableModel(new ArrayList<>(getCutMap(getCutsType(generationMode)).values()));
	}

	/**
	 * @return the table of the order of the shortest cut of each event
	 */
	public TableModel getMinOrderByEvtTableModel()
	{
		return new TargetCutsOrderTableModel(getCAResults(BDDComputeTypes.MIN_ORDER));
	}

	private static BDDComputeTypes getCutsType(final long generationMode)
	{
		if (generationMode == 1L)
			return BDDComputeTypes.PRODUCTS_FOR_COMPS;
		if (generationMode == 2L)
			return BDDComputeTypes.PRODUCTS_FOR_SYS;
		return BDDComputeTypes.PRODUCTS;
	}

	/**
	 * Table of importance factors: the system, then the event, the factor and the points.
	 */
	private static class ImportanceFactorTableModel extends TargetTypePointTableModel
	{
		private static final long serialVersionUID = 1L;

		ImportanceFactorTableModel(final CaseAnalysis ca)
		{
			super(ca, new CAPointTimeValue(), false);
		}

		@Override
		public int getColumnCount()
		{
			return super.getColumnCount() + 1;
		}

		@Override
		public Class<?> getColumnClass(final int columnIndex)
		{
			if (columnIndex == 0)
				return CATarget.class;
			return super.getColumnClass(columnIndex - 1);
		}

		@Override
		public String getColumnName(final int column)
		{
			if (column == 0)
				return ResCvt.getString("DLG_RESULT_COL_SYSTEM");
			return super.getColumnName(column - 1);
		}

		@Override
		protected Object getValueAt(final CAResult result, final CAPoint pt, final int columnIndex)
		{
			if (columnIndex == 0)
				return (result instanceof BDDCAResultImportanceFactor) ? ((BDDCAResultImportanceFactor) result).getSystem() : null;
			return super.getValueAt(result, pt, columnIndex - 1);
		}
	}

	/**
	 * Table of every cut set of several targets.
	 */
	private static class AllCutsTableModel extends AbstractTableModel
	{
		private static final long			serialVersionUID	= 1L;
		private final List<CutsBytesHelper>	_helpers			= new ArrayList<>();
		private final List<CATarget>		_targets			= new ArrayList<>();
		private final int[]					_starts;

		AllCutsTableModel(final List<BDDCAResultCuts> results)
		{
			for (BDDCAResultCuts res : results)
			{
				if (res instanceof BDDCAResultCutsBytes && ((BDDCAResultCutsBytes) res).getHelper() != null)
				{
					_helpers.add(((BDDCAResultCutsBytes) res).getHelper());
					_targets.add(res.getTarget());
				}
			}
			_starts = new int[_helpers.size() + 1];
			for (int i = 0; i < _helpers.size(); i++)
				_starts[i + 1] = _starts[i] + _helpers.get(i).getNbCuts();
		}

		@Override
		public int getRowCount()
		{
			return _starts[_starts.length - 1];
		}

		@Override
		public int getColumnCount()
		{
			return 5;
		}

		@Override
		public String getColumnName(final int column)
		{
			switch (column)
			{
				case 0:
					return ResCvt.getString("DLG_RESULT_COL_TARGET");
				case 1:
					return ResCvt.getString("DLG_RESULT_CUTS_COL_ORDER");
				case 2:
					return ResCvt.getString("DLG_RESULT_CUTS_COL_CUT");
				case 3:
					return ResCvt.getString("DLG_RESULT_CUTS_COL_PROBA");
				default:
					return ResCvt.getString("DLG_RESULT_CUTS_COL_FREQ");
			}
		}

		@Override
		public Class<?> getColumnClass(final int columnIndex)
		{
			switch (columnIndex)
			{
				case 0:
					return CATarget.class;
				case 1:
					return Integer.class;
				case 2:
					return String.class;
				default:
					return Double.class;
			}
		}

		@Override
		public Object getValueAt(final int rowIndex, final int columnIndex)
		{
			int h = 0;
			while (h < _helpers.size() - 1 && rowIndex >= _starts[h + 1])
				h++;
			final CutsBytesHelper helper = _helpers.get(h);
			final int idx = rowIndex - _starts[h];
			switch (columnIndex)
			{
				case 0:
					return _targets.get(h);
				case 1:
					return helper.getCutOrder(idx);
				case 2:
					return helper.getCutText(helper.getCut(idx));
				case 3:
					return helper.getCutProba(idx);
				default:
					return helper.getCutFreq(idx);
			}
		}
	}

	//==================================================================== CaseAnalysis

	@Override
	public String toXMLResultPath(final Object... params)
	{
		if (params == null || params.length < 2)
			return "/";
		final StringBuilder sb = new StringBuilder();
		sb.append("/").append(params[0]);
		sb.append("/").append(((BDDComputeTypes) params[1]).name());
		for (int i = 2; i < params.length; i++)
		{
			if (params[i] instanceof CATarget)
				sb.append("/").append(XMLEscape.toXML(((CATarget) params[i]).getEngineID()));
		}
		return sb.toString();
	}

	@Override
	public Object[] fromXMLResultPath(final String xmlPath, final EngineComputeHelper helper)
	{
		if (xmlPath == null || xmlPath.length() < 2 || !xmlPath.startsWith("/"))
			return null;
		final StringTokenizer st = new StringTokenizer(xmlPath.substring(1), "/");
		try
		{
			final String first = st.nextToken();
			final int dataType = Character.isDigit(first.charAt(0)) ? Integer.parseInt(first) : getShortNametype(first);
			final BDDComputeTypes type = BDDComputeTypes.valueOf(st.nextToken());
			final List<Object> path = new ArrayList<>();
			path.add(dataType);
			path.add(type);
			while (st.hasMoreTokens())
				path.add(getTarget(helper, dataType, XMLEscape.fromXML(st.nextToken())));
			return path.toArray();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * @param shortName the short name of a type of target in the paths ("node")
	 * @return the data type, -1 when unknown
	 */
	public int getShortNametype(final String shortName)
	{
		return "node".equalsIgnoreCase(shortName) ? NODE_DATA_TYPE : -1;
	}

	/**
	 * @param type a data type of target
	 * @return its short name in the paths ("node" for every node of the DAG)
	 */
	public String getTypeShortName(final int type)
	{
		return "node";
	}

	@Override
	protected int getDefaultDataType()
	{
		return NODE_DATA_TYPE;
	}

	@Override
	public CAResultBox getResultBox(final Window parent, final Document doc)
	{
		return new BDDResultBox(parent, doc, this);
	}

	@Override
	public boolean editOptions(final Window parent, final Document doc)
	{
		final CmdChangeAraliaData cmd = new CmdChangeAraliaData(doc, this);
		cmd.firstdo();
		if (cmd.noEffect())
			return false;
		doc.addCommandUndo(cmd);
		return true;
	}

	@Override
	public CmdExportCA getCmdExportCA(final Document doc, final TableWriter writer)
	{
		return new CmdExportBDDCA(doc, Arrays.asList(new CaseAnalysis[] { this }), writer);
	}

	@Override
	public CmdExportCA getCmdExportMultiCA(final Document doc, final TableWriter writer, final List<CvtTreeNode> nodes,
			final CATarget caTarget, final ComputeType caType)
	{
		return new CmdExportBDDMultiCA(doc, Arrays.asList(new CaseAnalysis[] { this }), writer, nodes, caTarget);
	}

	@Override
	public ResultProvider createResultProvider()
	{
		return new BDDResultProvider(this);
	}

	//==================================================================== CaseAnalysisWithDags

	@Override
	public void mergeDagPartsToFullDag() throws IOException
	{
		_dags.mergeDagPartsToFullDag();
	}

	@Override
	public void mergeDagParts(final Appendable wr) throws IOException
	{
		_dags.mergeDagParts(wr);
	}

	@Override
	public File getFileOfGenModeFormula() throws IOException
	{
		return _dags.getFileOfGenModeFormula();
	}

	@Override
	public File getFileOfGenModeFormula(final long typeOfgeneration) throws IOException
	{
		return _dags.getFileOfGenModeFormula(typeOfgeneration);
	}

	@Override
	public File getFileOfGenModeLawsAndParams() throws IOException
	{
		return _dags.getFileOfGenModeLawsAndParams();
	}

	@Override
	public File getFileOfGenModeLawsAndParams(final long typeOfgeneration) throws IOException
	{
		return _dags.getFileOfGenModeLawsAndParams(typeOfgeneration);
	}

	@Override
	public File getFileOfGenModeFull() throws IOException
	{
		return _dags.getFileOfGenModeFull();
	}

	@Override
	public File getFileOfGenModeFull(final long typeOfgeneration) throws IOException
	{
		return _dags.getFileOfGenModeFull(typeOfgeneration);
	}

	@Override
	public String getFileCRC(final File file)
	{
		return _dags.getFileCRC(file);
	}

	@Override
	public void setFileCRC(final File file, final String crc)
	{
		_dags.setFileCRC(file, crc);
	}

	@Override
	public boolean isComputedWithCachedBDD()
	{
		return _dags.isComputedWithCachedBDD();
	}

	@Override
	public void setComputedWithCachedBDD(final boolean computedWithCachedBDD)
	{
		_dags.setComputedWithCachedBDD(computedWithCachedBDD);
	}
}
