package Bool;

import Bool.Computation.ComputationTarget;
import Bool.Doc.BFRCCFType;
import Bool.Doc.DagVariable;
import Bool.Res.ResAralia;

import Cvt.Document;
import Cvt.Option.OptionManager;
import Cvt.Option.StringListOption;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Math.TimeUnit;

import com.total.albizia.api.AlbiStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * The options of the computations of the boolean engine (group "Aralia"): what is computed
 * (probabilities, frequencies, importance factors, cut sets), at which times, on which targets, and
 * how (truncations, index heuristic, propagation of the uncertainties, external JVM...). Not
 * instantiable.
 *
 * The targets are stored as the ordinal of their {@link ComputationTarget}; the selected targets
 * ("TargetsSelected") as the names of their variables separated by tabulations; the times as the
 * texts read by {@link TimeUnit} ("auto 10", "at 1, 2", "from 0 to 10 by 1") with their unit (a
 * {@link TimeUnit} name).
 */
public final class AraliaOptions
{
	/** Group of the options. */
	public static final String					ARALIA						= "Aralia";

	/** The options that change the BDD built: the cache of the BDD is cleared when one changes. */
	private static final Set<String>			CACHE_INVALIDATING_OPTIONS	= new HashSet<>(Arrays.asList("AlbiziaIndexHeuristic",
			"BFRAlgo", "BDDTruncatedOrder", "ZBDDTruncatedOrder", "forceZBDD", "withBackSoP", "CutsetsAlgo", "CutsetsAutoCfg",
			"ExpDormSimplified", "RateBetaModAlpha", "RateBetaModBeta", "ObsUncertFreeDom", "ObsUncertFreeDomNoObs"));

	/** The options of the probabilities and frequencies. */
	private static final String[]				PROBA_OR_FREQ_OPTIONS		= { "Probability", "Availability", "Probaw", "Probalbdeq",
			"ProbaR", "ProbaF", "RamsMeanValues", "Allocation" };

	/** The options of the importance factors. */
	private static final String[]				IF_OPTIONS					= { "Factormif", "Factorcif", "Factordif", "Factorraw",
			"Factorrrw", "Factorbp" };

	/** The options of the cut sets that need them to be computed. */
	private static final String[]				PRODUCTS_OPTIONS			= { "Cutslist", "Cutsnumber", "Cutssynthesys",
			"ShortestCutSynt" };

	/**
	 * Static methods only.
	 */
	private AraliaOptions()
	{
	}

	//==================================================================== definitions

	/**
	 * Defines the options of the group "Aralia" with their default values. The options are edited
	 * in the box of the computations (they are options of the documents and of the case analyses),
	 * the option manager is not used.
	 *
	 * @param manager the option manager of the application (may be null)
	 * @param optTools the options
	 */
	public static void addOptions(final OptionManager manager, final OptionsToolsInterface optTools)
	{
		// Probabilities and frequencies
		optTools.defineProperty(ARALIA, "Probability", true);
		optTools.defineProperty(ARALIA, "Availability", false);
		optTools.defineProperty(ARALIA, "Probaw", false);
		optTools.defineProperty(ARALIA, "Probalbdeq", false);
		optTools.defineProperty(ARALIA, "ProbaR", false);
		optTools.defineProperty(ARALIA, "ProbaF", false);
		optTools.defineProperty(ARALIA, "Mean", false);
		optTools.defineProperty(ARALIA, "Sum", false);
		optTools.defineProperty(ARALIA, "Discont", false);
		// Times are a text read by TimeUnit, here the automatic key with 1, paired with the unit
		// stored by name.
		optTools.defineProperty(ARALIA, "Times", TimeUnit.AUTO_TIME_KEY + " 1");
		optTools.defineProperty(ARALIA, "TimesUnit", TimeUnit.YEAR.name());
		// Targets are stored as the long ordinal of ComputationTarget; reordering that enum
		// changes the meaning of stored values.
		optTools.defineProperty(ARALIA, "Target", (long) ComputationTarget.TARGET_ALL.ordinal());
		optTools.defineProperty(ARALIA, "TargetsSelected", "");
		optTools.defineProperty(ARALIA, "Allocation", false);
		optTools.defineProperty(ARALIA, "RamsMeanValues", false);
		optTools.defineProperty(ARALIA, "RamsDefault", "Mean");

		// Scales
		optTools.defineProperty(ARALIA, "Scales", false);
		optTools.defineProperty(ARALIA, "Probabilityscales", "PFD");
		optTools.defineProperty(ARALIA, "Probawscales", "PFH");
		optTools.defineProperty(ARALIA, "Probalbdeqscales", "NONE");
		optTools.defineProperty(ARALIA, "ProbaFscales", "NONE");

		// Frequency (UFI) and Birnbaum factor (MIF)
		optTools.defineProperty(ARALIA, "UFINormInit", false);
		optTools.defineProperty(ARALIA, "UFINormNormal", false);
		optTools.defineProperty(ARALIA, "UFIWithoutInit", false);
		optTools.defineProperty(ARALIA, "MIFManualAlgoMIF", false);
		optTools.defineProperty(ARALIA, "MIFTypeMIF", 0L);
		optTools.defineProperty(ARALIA, "MIFTypeUFIInit", 0L);
		optTools.defineProperty(ARALIA, "MIFTypeUFINormal", 0L);

		// Importance factors
		for (String opt : IF_OPTIONS)
			optTools.defineProperty(ARALIA, opt, false);
		// The unit key is "TimesUniIFt" as spelled; every reader must use the same text.
		optTools.defineProperty(ARALIA, "TimesIF", "at 1");
		optTools.defineProperty(ARALIA, "TimesUniIFt", TimeUnit.YEAR.name());
		optTools.defineProperty(ARALIA, "DiscontIF", false);
		optTools.defineProperty(ARALIA, "TargetsIF", (long) ComputationTarget.TARGET_ROOT.ordinal());

		// Cut sets
		optTools.defineProperty(ARALIA, "Cutslist", false);
		optTools.defineProperty(ARALIA, "Cutsnumber", false);
		optTools.defineProperty(ARALIA, "Cutssynthesys", false);
		optTools.defineProperty(ARALIA, "CutsnumberMax", 1000000L);
		optTools.defineProperty(ARALIA, "CutsProba", false);
		optTools.defineProperty(ARALIA, "CutsW", false);
		// Default instant of the cut set values, one year in hours, stored as text;
		// setAutoComputeOptions replaces it with the greatest probability time.
		optTools.defineProperty(ARALIA, "CutsTime", String.valueOf(TimeUnit.getHoursInAYear()));
		optTools.defineProperty(ARALIA, "WCutsAlgo", "ARP4761A_GRIF");
		optTools.defineProperty(ARALIA, "ShortestCutSynt", false);
		optTools.defineProperty(ARALIA, "CutsetsAlgo", "MCS");
		optTools.defineProperty(ARALIA, "CutsetsAutoCfg", true);
		optTools.defineProperty(ARALIA, "CutsetTruncatedOrder", -1L);
		optTools.defineProperty(ARALIA, "CutsetTruncatedProba", -1.0);
		optTools.defineProperty(ARALIA, "CutsXML", false);
		optTools.defineProperty(ARALIA, "TargetsProduct", (long) ComputationTarget.TARGET_ROOT.ordinal());
		optTools.defineProperty(ARALIA, "ProductsFailureMode", true);
		optTools.defineProperty(ARALIA, "ProductsFailureComponent", false);
		optTools.defineProperty(ARALIA, "ProductsFailureSystems", false);

		// Building of the BDD
		optTools.defineProperty(ARALIA, "BDDTruncatedOrder", -1L);
		optTools.defineProperty(ARALIA, "ZBDDTruncatedOrder", -1L);
		optTools.defineProperty(ARALIA, "forceZBDD", false);
		optTools.defineProperty(ARALIA, "withBackSoP", false);
		// Stored by name; getIndexHeuristic accepts the name or the enum value.
		optTools.defineProperty(ARALIA, "AlbiziaIndexHeuristic", AlbiStore.Indexing.DEPTH_FIRST_SEARCH.name());
		optTools.defineProperty(ARALIA, "BFRAlgo", BFRCCFType.EXACT);
		optTools.defineProperty(ARALIA, "ExpDormSimplified", false);

		// Propagation of the uncertainties
		optTools.defineProperty(ARALIA, "Activatepropag", false);
		optTools.defineProperty(ARALIA, "ActivatepropagIF", false);
		optTools.defineProperty(ARALIA, "Nbhisto", 1000L);
		optTools.defineProperty(ARALIA, "ConfPercent", 90.0);
		optTools.defineProperty(ARALIA, "ConfPercentIF", 90.0);
		optTools.defineProperty(ARALIA, "LimitQuantilesPointsResult", false);
		optTools.defineProperty(ARALIA, "ObsUncertFreeDom", 0L);
		optTools.defineProperty(ARALIA, "ObsUncertFreeDomNoObs", 1L);
		optTools.defineProperty(ARALIA, "RateBetaModAlpha", 0.5);
		optTools.defineProperty(ARALIA, "RateBetaModBeta", 0.0);

		// SIL
		optTools.defineProperty(ARALIA, "StandardIEC", "IEC_61511_2016");

		// External JVM
		optTools.defineProperty(ARALIA, "Externaljvm", false);
		// Standard JVM option: a maximum heap of 1024 MB for the external JVM.
		optTools.defineProperty(ARALIA, "Externaljvmoptions", "-mx1024M");
	}

	/**
	 * Defines the options of the computations of the risk matrices: the frequencies of the
	 * consequences are computed with their means.
	 *
	 * @param manager the option manager of the application (may be null)
	 * @param optTools the options
	 */
	public static void addRiskMatrixOptions(final OptionManager manager, final OptionsToolsInterface optTools)
	{
		// The frequency w with its mean and sum over the times.
		defineOrSet(optTools, "Probaw", true);
		defineOrSet(optTools, "Mean", true);
		defineOrSet(optTools, "Sum", true);
	}

	private static void defineOrSet(final OptionsToolsInterface optTools, final String id, final Object value)
	{
		// A null value means the option is not defined yet, so it is defined rather than set.
		if (optTools.getProperty(ARALIA, id) == null)
			optTools.defineProperty(ARALIA, id, value);
		else
			optTools.setProperty(ARALIA, id, value);
	}

	//==================================================================== reading

	/**
	 * @param opts the options
	 * @param ids names of boolean options of the group "Aralia"
	 * @return the number of them that are true
	 */
	public static int countTrueOptions(final OptionsToolsInterface opts, final String... ids)
	{
		int count = 0;
		for (String id : ids)
		{
			// Counts options that read as true; unknown ids simply add nothing.
			if (opts.isProperty(ARALIA, id))
				count++;
		}
		return count;
	}

	/**
	 * @param opts the options
	 * @return true when a probability or a frequency is computed
	 */
	public static boolean containsProbaOrFreqOpts(final OptionsToolsInterface opts)
	{
		return countTrueOptions(opts, PROBA_OR_FREQ_OPTIONS) > 0;
	}

	/**
	 * @param opts the options
	 * @return true when an importance factor is computed
	 */
	public static boolean containsImportanceFactorOpts(final OptionsToolsInterface opts)
	{
		return countTrueOptions(opts, IF_OPTIONS) > 0;
	}

	/**
	 * @param opts the options
	 * @return true when cut sets are computed
	 */
	public static boolean containsProductsComputation(final OptionsToolsInterface opts)
	{
		return withComputeProducts(opts);
	}

	/**
	 * @param opts the options
	 * @return true when cut sets are computed (listed, counted, synthesized)
	 */
	public static boolean withComputeProducts(final OptionsToolsInterface opts)
	{
		// CutsProba and CutsW are not in this list: they only refine a cut set computation already
		// asked for.
		return countTrueOptions(opts, PRODUCTS_OPTIONS) > 0;
	}

	/**
	 * @param opts the options
	 * @return true when the probabilities of the cut sets are computed
	 */
	public static boolean withProbaForCuts(final OptionsToolsInterface opts)
	{
		// Cut set probabilities count only when a cut set computation is asked.
		return withComputeProducts(opts) && opts.isProperty(ARALIA, "CutsProba");
	}

	/**
	 * @param opts the options
	 * @return true when the frequencies of the cut sets are computed
	 */
	public static boolean withWForCuts(final OptionsToolsInterface opts)
	{
		return withComputeProducts(opts) && opts.isProperty(ARALIA, "CutsW");
	}

	/**
	 * @param opts the options
	 * @return true when values of the cut sets are computed at the time of the cuts ("CutsTime")
	 */
	public static boolean withComputeTimeForCuts(final OptionsToolsInterface opts)
	{
		return withProbaForCuts(opts) || withWForCuts(opts);
	}

	/**
	 * @param opts the options
	 * @param target a target
	 * @return true when a computation asked is on this target
	 */
	public static boolean containsComputationTarget(final OptionsToolsInterface opts, final ComputationTarget target)
	{
		// A target counts only when the computation that uses it is on; for example, TargetsIF at
		// the root is ignored when no importance factor is asked.
		if (containsProbaOrFreqOpts(opts) && getTarget(opts, "Target") == target)
			return true;
		if (containsImportanceFactorOpts(opts) && getTarget(opts, "TargetsIF") == target)
			return true;
		return withComputeProducts(opts) && getTarget(opts, "TargetsProduct") == target;
	}

	/**
	 * @param opts the options
	 * @param key the option of the target ("Target", "TargetsIF", "TargetsProduct")
	 * @return the target (all the nodes when the option is not valid)
	 */
	public static ComputationTarget getTarget(final OptionsToolsInterface opts, final String key)
	{
		// Accepts the enum itself or its stored ordinal. A negative or too large ordinal, or any
		// other type, gives TARGET_ALL.
		final Object value = opts.getProperty(ARALIA, key);
		if (value instanceof ComputationTarget)
			return (ComputationTarget) value;
		if (value instanceof Number)
		{
			final int idx = ((Number) value).intValue();
			if (idx >= 0 && idx < ComputationTarget.values().length)
				return ComputationTarget.values()[idx];
		}
		return ComputationTarget.TARGET_ALL;
	}

	/**
	 * @param opts the options
	 * @param key the option of the target ("Target", "TargetsIF", "TargetsProduct")
	 * @param target the target
	 */
	public static void setTarget(final OptionsToolsInterface opts, final String key, final ComputationTarget target)
	{
		// Written as a long, the type the option was defined with.
		opts.setProperty(ARALIA, key, (long) target.ordinal());
	}

	/**
	 * @param opts the options
	 * @return the names of the variables of the selected targets
	 */
	public static List<String> getTargetsSelected(final OptionsToolsInterface opts)
	{
		// The value may be a StringListOption, a collection or separated text; the result is never
		// null, and an absent option gives an empty list.
		final Object value = opts.getProperty(ARALIA, "TargetsSelected");
		final List<String> names = new ArrayList<>();
		if (value instanceof StringListOption)
			names.addAll(((StringListOption) value).getList());
		else if (value instanceof Collection)
		{
			for (Object obj : (Collection<?>) value)
				names.add(String.valueOf(obj));
		}
		else if (value != null)
		{
			final StringTokenizer st = new StringTokenizer(value.toString(), StringListOption.INI_LIST_SEPARATOR);
			while (st.hasMoreTokens())
			{
				// Blank tokens are dropped: "A<sep><sep> B" gives [A, B].
				final String name = st.nextToken().trim();
				if (!name.isEmpty())
					names.add(name);
			}
		}
		return names;
	}

	/**
	 * Stores the variables of the selected targets.
	 *
	 * @param opts the options
	 * @param vars the variables (null keeps the selection)
	 */
	public static void setTargetsSelected(final OptionsToolsInterface opts, final List<DagVariable> vars)
	{
		// An empty list clears the selection to "".
		if (vars == null)
			return;
		final StringBuilder sb = new StringBuilder();
		for (DagVariable var : vars)
		{
			final String name = var.getVariableName();
			// Unnamed variables are skipped without leaving an empty entry between separators.
			if (name == null)
				continue;
			if (sb.length() > 0)
				sb.append(StringListOption.INI_LIST_SEPARATOR);
			sb.append(name);
		}
		opts.setProperty(ARALIA, "TargetsSelected", sb.toString());
	}

	/**
	 * @param opts the options
	 * @return the greatest time of the computation of the probabilities, in hours
	 */
	public static double getMaxProbaTime(final OptionsToolsInterface opts)
	{
		final Object times = opts.getProperty(ARALIA, "Times");
		final Object unit = opts.getProperty(ARALIA, "TimesUnit");
		// Missing options become empty text and a null unit. The result is in hours whatever unit
		// the times use.
		return TimeUnit.getMaximumTimeInHour(times == null ? "" : times.toString(),
				TimeUnit.getUnit(unit == null ? null : unit.toString()), 0.0);
	}

	/**
	 * @param opts the options
	 * @return the order of the truncation of the BDD or of the ZBDD, -1 without truncation
	 */
	public static int getTruncationOrder(final OptionsToolsInterface opts)
	{
		final long bdd = opts.getLongProperty(ARALIA, "BDDTruncatedOrder");
		final long zbdd = opts.getLongProperty(ARALIA, "ZBDDTruncatedOrder");
		// The larger of the two orders applies: BDD 3 with ZBDD -1 gives 3; both at 0 or below
		// give -1.
		final long order = Math.max(bdd, zbdd);
		return order > 0 ? (int) order : -1;
	}

	/**
	 * @param opts the options
	 * @return the heuristic of the order of the variables of the BDD
	 */
	public static AlbiStore.Indexing getIndexHeuristic(final OptionsToolsInterface opts)
	{
		final Object value = opts.getProperty(ARALIA, "AlbiziaIndexHeuristic");
		if (value instanceof AlbiStore.Indexing)
			return (AlbiStore.Indexing) value;
		// An unknown name falls back to DEPTH_FIRST_SEARCH, the default.
		if (value != null)
		{
			for (AlbiStore.Indexing indexing : AlbiStore.Indexing.values())
			{
				if (indexing.name().equals(value.toString()))
					return indexing;
			}
		}
		return AlbiStore.Indexing.DEPTH_FIRST_SEARCH;
	}

	/**
	 * @param keyAndID a key of the options (group and name)
	 * @return true when a change of the option makes the BDD cached be built again
	 */
	public static boolean isCacheInvalidatingOption(final String keyAndID)
	{
		if (keyAndID == null)
			return false;
		// A key "Aralia$BFRAlgo" is tested as "BFRAlgo"; without '$' the whole key is tested.
		final int sep = keyAndID.indexOf('$');
		final String id = sep >= 0 ? keyAndID.substring(sep + 1) : keyAndID;
		return CACHE_INVALIDATING_OPTIONS.contains(id);
	}

	/**
	 * @param opts the options
	 * @return the description of the configuration of the computation of the frequency w, for the
	 *         tooltip of its button
	 */
	public static String getUFIConfigDescription(final OptionsToolsInterface opts)
	{
		// HTML so the tooltip shows three lines. Each part names the MIF algorithm when its flag
		// is set, the BDD otherwise.
		final StringBuilder sb = new StringBuilder("<html>");
		sb.append(ResAralia.getString("DLG_DATABOX_UFI_CONFIG_INITIATOR_PART_TITLE")).append(" : ");
		sb.append(opts.isProperty(ARALIA, "UFINormInit") ? ResAralia.getString("DLG_DATABOX_UFI_CONFIG_MIF") + " "
				+ Bool.Computation.UFIMIFOptionConfigurator.getMIFAlgoName(opts.getLongProperty(ARALIA, "MIFTypeUFIInit"))
				: ResAralia.getString("DLG_DATABOX_UFI_CONFIG_BDD"));
		sb.append("<br>");
		sb.append(ResAralia.getString("DLG_DATABOX_UFI_CONFIG_NORMAL_PART_TITLE")).append(" : ");
		sb.append(opts.isProperty(ARALIA, "UFINormNormal") ? ResAralia.getString("DLG_DATABOX_UFI_CONFIG_MIF") + " "
				+ Bool.Computation.UFIMIFOptionConfigurator.getMIFAlgoName(opts.getLongProperty(ARALIA, "MIFTypeUFINormal"))
				: ResAralia.getString("DLG_DATABOX_UFI_CONFIG_BDD"));
		sb.append("<br>");
		sb.append(ResAralia.getString("DLG_DATABOX_UFI_CONFIG_UFI_WITHOUT")).append(" : ");
		// Shown as the raw "true" or "false".
		sb.append(opts.isProperty(ARALIA, "UFIWithoutInit"));
		sb.append("</html>");
		return sb.toString();
	}

	//==================================================================== writing

	/**
	 * Sets (or clears) every importance factor.
	 *
	 * @param opts the options
	 * @param value true to compute them all, false for none
	 */
	public static void setIFOptions(final OptionsToolsInterface opts, final boolean value)
	{
		for (String opt : IF_OPTIONS)
			opts.setProperty(ARALIA, opt, value);
	}

	/**
	 * The options of the quick computation (toolbar): the unavailability, the frequency and their
	 * means over the mission time, and the synthesis and the list of the minimal cut sets with
	 * their probabilities at the end of the mission, their algorithm chosen automatically.
	 *
	 * @param doc the document
	 * @param opts the options
	 */
	public static void setAutoComputeOptions(final Document doc, final OptionsToolsInterface opts)
	{
		// Only these options are turned on; the others keep their values.
		opts.setProperty(ARALIA, "Probability", true);
		opts.setProperty(ARALIA, "Probaw", true);
		opts.setProperty(ARALIA, "Mean", true);
		opts.setProperty(ARALIA, "Sum", true);
		opts.setProperty(ARALIA, "Cutssynthesys", true);
		opts.setProperty(ARALIA, "Cutslist", true);
		opts.setProperty(ARALIA, "CutsProba", true);
		opts.setProperty(ARALIA, "CutsetsAutoCfg", true);
		// CutsTime is replaced only by a positive, finite time; otherwise the previous instant is
		// kept.
		final double maxTime = getMaxProbaTime(opts);
		if (maxTime > 0.0 && !Double.isInfinite(maxTime))
			opts.setProperty(ARALIA, "CutsTime", String.valueOf(maxTime));
		// The cut sets of the quick computation are always on the root.
		setTarget(opts, "TargetsProduct", ComputationTarget.TARGET_ROOT);
	}
}
