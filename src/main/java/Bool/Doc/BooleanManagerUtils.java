package Bool.Doc;

import Bool.BooleanReference;
import Bool.BooleanReferenceUtils;
import Bool.Computation.AlbiziaEngineManager;
import Bool.Computation.BDDCAResult;
import Bool.Computation.BDDComputeTypes;
import Bool.Computation.BDDDefaultCaseAnalysis;
import Bool.Computation.BDDNodeWithDescTarget;
import Bool.Computation.ComputationTarget;
import Bool.Law.ArlLawManager;
import Bool.Res.ResAralia;
import Bool.WithBooleanReference;

import Computation.Case.CATarget;
import Computation.Case.CATargetLogical;
import Computation.Case.CATargetNotConnected;
import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPoint;
import Computation.Case.Point.CAPointTimeValue;
import Computation.ComputeManager;
import Computation.EngineManager;

import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Law.Law;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogCst;
import Cvt.Logical.LogNodeReport;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helpers shared by the boolean models to write their Aralia DAG, map the names of the engine back
 * to the logicals and check the models. Not instantiable.
 * <p>
 * The DAG is written in two parts, the formulas and the laws/parameters, merged before the
 * computation. Statements, each ended by a semicolon:
 * <ul>
 * <li>{@code name := expr;} a gate or a variable defined by a formula ({@code |} or, {@code &} and,
 * {@code -} not, {@code @(k,[a, b, c])} k out of n, constants {@code 0} and {@code 1});</li>
 * <li>{@code law name <law>;} the failure law of a leaf, {@code <law>} being the text written by
 * {@link Law#writeForEngine} (key word of the law then its parameters);</li>
 * <li>{@code parameter name = expr;} a parameter used by the laws;</li>
 * <li>{@code attribute name att = value;} an attribute of a variable (targets of the
 * computation, observed variables, costs, index...);</li>
 * <li>{@code ccf name { members a,b model M( f1, f2) law <law> };} a group of common cause
 * failures ({@link LogCCF}).</li>
 * </ul>
 * The part of a member of a CCF without the common cause failures is named after the member with
 * the suffix {@value #NO_CCF_SUFFIX}; the events created by the expansion of a CCF have a name
 * that begins with the name of the CCF followed by {@value #CCF_EVENT_SEPARATOR}.
 */
public final class BooleanManagerUtils
{
	/** End of line of the DAG. */
	public static final String __CR = "\n";

	/** Suffix of the variable that holds the part of a CCF member without the common causes. */
	private static final String NO_CCF_SUFFIX = "_NO_CCF";

	/** Separator between the name of a CCF and the rest of the name of its events. */
	private static final String CCF_EVENT_SEPARATOR = ".";

	/** Data type of the CCF. */
	private static final int CCF_DATA_TYPE = 51;

	/** Data type of the engine names read back from the results (the nodes of the DAG). */
	private static final int NODE_DATA_TYPE = 100;

	/**
	 * Only static helpers are given, so the private constructor keeps the class from being
	 * instantiated.
	 */
	private BooleanManagerUtils()
	{
	}

	// ---------------------------------------------------------------------------
	// -- Printing
	// ---------------------------------------------------------------------------

	/**
	 * Writes an attribute of a variable: {@code attribute var att = value;}. The value is quoted
	 * when needed ({@link AlbiziaEngineManager#quoteAttribut(String)}).
	 *
	 * @param out the DAG
	 * @param varName the name of the variable (already quoted)
	 * @param attName the name of the attribute
	 * @param value the value
	 * @throws IOException when writing fails
	 */
	public static void printAttribut(final Appendable out, final String varName, final String attName,
			final String value) throws IOException
	{
		// A logical without a variable gets no attribute, so callers may pass getVariableName()
		// unchecked.
		if (varName == null)
			return;
		out.append("attribute ").append(varName).append(' ').append(attName).append(" = ")
				.append(AlbiziaEngineManager.quoteAttribut(value)).append(';').append(__CR);
	}

	/**
	 * Writes the observed attributes (see {@link WithObservable}) that are set on a logical, on
	 * its output variable when it has one.
	 *
	 * @param out the DAG
	 * @param log the logical
	 * @throws IOException when writing fails
	 */
	public static void printObservedAttributs(final Appendable out, final Logical log) throws IOException
	{
		// A node of a block diagram is observed on its output variable; a logical that is neither
		// kind gets nothing.
		final String varName = getObservableVariableName(log);
		if (varName == null)
			return;
		for (ComputationTarget target : ComputationTarget.values())
		{
			// Only the targets that are set give a line, always with the value "true"; unset
			// targets write nothing, not "false".
			if (target.isATargetOnObservable() && log.isBoolProperty(target.getPropertyName()))
				printAttribut(out, varName, target.getAttribute(), "true");
		}
	}

	private static String getObservableVariableName(final Logical log)
	{
		// Checked before DagVariable, so a logical that is both is observed on its output
		// variable, not on its own name.
		if (log instanceof WithOutVarNode)
			return ((WithOutVarNode) log).getOutVariableName();
		if (log instanceof DagVariable)
			return ((DagVariable) log).getVariableName();
		return null;
	}

	/**
	 * Writes the law of a variable: {@code law var <law>;}.
	 *
	 * @param law the law
	 * @param varName the name of the variable (already quoted)
	 * @param out the DAG
	 * @param evaluator the evaluator of the parameters
	 * @param evaluate true to write the values of the parameters, false to keep their names
	 * @param engine the engine the law is written for
	 * @param opts the computation options
	 * @return false when a parameter of the law could not be written
	 * @throws IOException when writing fails
	 */
	public static boolean printLaw(final Law law, final String varName, final Appendable out,
			final EvaluateHelper evaluator, final boolean evaluate, final EngineManager engine,
			final OptionsToolsInterface opts) throws IOException
	{
		final StringBuilder lawText = new StringBuilder();
		// The law line is written even when a parameter fails; the caller decides what to do with
		// the returned flag.
		final boolean ok = law.writeForEngine(lawText, evaluator, evaluate, engine, opts);
		out.append("law ").append(varName).append(' ').append(lawText).append(';').append(__CR);
		return ok;
	}

	/**
	 * Writes the equation of a leaf of the DAG: a reference to the top of another model when the
	 * logical holds a boolean reference, a constant when its behaviour is forced or when it has
	 * no law, its law otherwise; then its costs.
	 *
	 * @param log the logical (a {@link DagVariable})
	 * @param formulaWriter the formulas part of the DAG
	 * @param lawsAndParamsWriter the laws part of the DAG
	 * @param evaluator the evaluator of the parameters
	 * @param evaluate true to write the values of the parameters
	 * @param engine the engine the DAG is written for
	 * @param opts the computation options
	 * @param onlyLaw true to write the law alone, whatever the reference and the behaviour
	 * @throws IOException when writing fails
	 */
	public static void printEquation(final Logical log, final Appendable formulaWriter,
			final Appendable lawsAndParamsWriter, final EvaluateHelper evaluator, final boolean evaluate,
			final EngineManager engine, final OptionsToolsInterface opts, final boolean onlyLaw) throws IOException
	{
		// Without a variable of its own, neither a formula nor a law is written.
		if (!(log instanceof DagVariable))
			return;
		final String varName = ((DagVariable) log).getVariableName();
		if (varName == null || varName.isEmpty())
			return;
		final Law law = getLaw(log);
		// The reference, the forced behaviour and the CCF are ignored here: the law goes under the
		// variable's own name, and no cost is written.
		if (onlyLaw)
		{
			if (law != null)
				printLaw(law, varName, lawsAndParamsWriter, evaluator, evaluate, engine, opts);
			return;
		}
		// a reference: the variable is the top of the referenced model
		if (log instanceof WithBooleanReference)
		{
			final BooleanReference ref = ((WithBooleanReference) log).getBooleanReference();
			// A reference whose target has no variable name falls through to the behaviour and the
			// law.
			if (ref instanceof DagVariable && ((DagVariable) ref).getVariableName() != null)
			{
				// A reference takes precedence over a forced behaviour and the law: no law is
				// written, only the costs.
				printFormula(formulaWriter, varName, ((DagVariable) ref).getVariableName());
				printCosts(lawsAndParamsWriter, log, varName);
				return;
			}
		}
		// a forced behaviour replaces the law by a constant
		if (log instanceof WithLawBehavior && ((WithLawBehavior) log).isForced())
		{
			final ComputeBehavior behavior = ((WithLawBehavior) log).getBehavior();
			printFormula(formulaWriter, varName, behavior.getForcedDagValue());
			return;
		}
		if (log instanceof FailureMode && !((FailureMode) log).canBeLeafInDag())
		{
			// no failure mode really computed: the element never fails
			printFormula(formulaWriter, varName, "0");
			return;
		}
		// A leaf without a law is written as the constant 0, without costs.
		if (law == null)
		{
			printFormula(formulaWriter, varName, "0");
			return;
		}
		// a member of total beta CCF written as events (see LogCCF.printEquation): the member fails
		// by itself (its law, on the variable of its part without the common causes) or by them
		final String ccfs = log instanceof FailureMode ? getTransformedCCFNames(log, opts) : "";
		if (!ccfs.isEmpty())
		{
			final String ownName = getNoCCFVariableName(varName);
			printFormula(formulaWriter, varName, ownName + ccfs);
			printLaw(law, ownName, lawsAndParamsWriter, evaluator, evaluate, engine, opts);
		}
		else
			printLaw(law, varName, lawsAndParamsWriter, evaluator, evaluate, engine, opts);
		// The costs stay on the member's own variable, never on its part without the common
		// causes.
		printCosts(lawsAndParamsWriter, log, varName);
	}

	/**
	 * @param log a member of CCF
	 * @param opts the computation options
	 * @return " | ccf1 | ccf2..." for the enabled total beta CCF of the member that are written as
	 *         events of their own (option Bool/EvtCCFTransform, see LogCCF.printEquation), empty
	 *         when there is none
	 */
	private static String getTransformedCCFNames(final Logical log, final OptionsToolsInterface opts)
	{
		// Without options, the CCF are never written as events.
		if (opts == null || !opts.isProperty("Bool", "EvtCCFTransform"))
			return "";
		final StringBuilder sb = new StringBuilder();
		for (LogCCF ccf : Bool.BoolCCFUtils.getCCF(log))
		{
			// Other CCF types and disabled CCF are left to the CCF statement.
			if (ccf.getCCFType() != CCFType.BETA_TOTAL || !LogCCF.__enableCondition.test(ccf))
				continue;
			final String ccfName = ccf.getVariableName();
			if (ccfName != null && !ccfName.isEmpty())
				sb.append(" | ").append(ccfName);
		}
		return sb.toString();
	}

	/**
	 * Logicals other than failure modes keep their law in the property "Law"; any other value
	 * counts as no law, so the leaf becomes 0.
	 */
	private static Law getLaw(final Logical log)
	{
		if (log instanceof FailureMode)
			return ((FailureMode) log).getLaw();
		final Object law = log.getProperty("Law");
		return law instanceof Law ? (Law) law : null;
	}

	private static void printFormula(final Appendable out, final String varName, final String expr)
			throws IOException
	{
		// For example "G1 := a | b;".
		out.append(varName).append(" := ").append(expr).append(';').append(__CR);
	}

	/**
	 * Writes the costs of a logical (see {@link WithCost}) that are set and not null as
	 * attributes of its variable.
	 */
	private static void printCosts(final Appendable out, final Logical log, final String varName)
			throws IOException
	{
		if (!(log instanceof WithCost))
			return;
		for (WithCost.Cost cost : WithCost.Cost.values())
		{
			// ALL is skipped; only the individual costs are written.
			if (cost == WithCost.Cost.ALL)
				continue;
			final double value = log.getFloatProperty(cost.getProperty());
			// Zero and NaN are both taken as unset: no attribute.
			if (value != 0.0 && !Double.isNaN(value))
				printAttribut(out, varName, cost.getGRIFAttr(), String.valueOf(value));
		}
	}

	/**
	 * Writes the data common to every boolean model: the parameters used by the laws (when the
	 * expressions are not evaluated) and the CCF whose members are written in the DAG. Nothing is
	 * written for a model of a multi-model document (a manager that does not own the document):
	 * the manager of the document writes the shared data once.
	 *
	 * @param mng the manager of the model
	 * @param formulaWriter the formulas part of the DAG
	 * @param lawsAndParameterWriter the laws part of the DAG
	 * @param opts the computation options
	 * @param evaluateExpression true when the values are written instead of the parameters
	 * @throws IOException when writing fails
	 */
	public static void printCommonData(final DataManager mng, final Appendable formulaWriter,
			final Appendable lawsAndParameterWriter, final OptionsToolsInterface opts,
			final boolean evaluateExpression) throws IOException
	{
		// in a multi-model document, the models do not write the shared data: the manager of the
		// document writes them once
		if (!mng.isManagerOfTheDoc())
			return;
		// The evaluator and the engine are looked up once for all the CCF.
		final EvaluateHelper evaluator = ArlLawManager.getEvaluator(mng);
		final EngineManager engine = ComputeManager.getEngine(AlbiziaEngineManager.ENGINE_ID);

		// With evaluated expressions the laws hold the values, so the parameter statements are not
		// needed.
		if (!evaluateExpression)
			printParameters(mng, lawsAndParameterWriter, evaluator, opts);

		// the CCF, when one of their members is in the DAG
		boolean first = true;
		// The CCF data type is expected to hold only LogCCF: anything else makes the cast below
		// throw.
		for (final Iterator<? extends Logical> it = mng.iterator(CCF_DATA_TYPE); it.hasNext();)
		{
			final LogCCF ccf = (LogCCF) it.next();
			if (!isCCFInDag(ccf))
				continue;
			// The header is written only before the first CCF in the DAG, so no empty section
			// appears.
			if (first)
			{
				formulaWriter.append(__CR).append("/* CCF specification */").append(__CR);
				first = false;
			}
			ccf.printEquation(formulaWriter, lawsAndParameterWriter, evaluator, evaluateExpression, engine, opts);
		}
	}

	private static boolean isCCFInDag(final LogCCF ccf)
	{
		// A CCF goes in the DAG when it, or one of its impacted events, carries the flag 4L.
		if (ccf.matchFlag(4L))
			return true;
		for (FailureMode fm : ccf.getImpactedEvents())
		{
			if (((Logical) fm).matchFlag(4L))
				return true;
		}
		return false;
	}

	/**
	 * Writes the parameters of the document, each after the ones its definition uses. A
	 * parameter with an activated uncertainty that is not a macro is written with its
	 * distribution when the uncertainties are propagated.
	 */
	private static void printParameters(final DataManager mng, final Appendable out,
			final EvaluateHelper evaluator, final OptionsToolsInterface opts) throws IOException
	{
		// A model of a document uses the parameters of the document's manager; without a document,
		// its own.
		final DataManager docMng = mng.getDoc() == null ? mng : mng.getDoc().getLogicalManager();
		// Insertion order is kept so the output follows the manager's order; a repeated name keeps
		// the last parameter.
		final Map<String, LogCst> csts = new LinkedHashMap<>();
		for (final Iterator<? extends Logical> it = docMng.iterator(LogCst.DATA_TYPE); it.hasNext();)
		{
			final Logical log = it.next();
			if (log instanceof LogCst)
				csts.put((String) log.getProperty("Name"), (LogCst) log);
		}
		if (csts.isEmpty())
			return;
		// Either propagation option turns the uncertainties on.
		final boolean withUncertainty = opts != null
				&& (opts.isProperty("Aralia", "Activatepropag") || opts.isProperty("Aralia", "ActivatepropagIF"));
		out.append(__CR).append("/* Parameters specification */").append(__CR);
		// FALSE means being written and TRUE means written; any entry stops the recursion, so each
		// parameter appears once.
		final Map<LogCst, Boolean> done = new HashMap<>();
		for (LogCst cst : csts.values())
			printParameter(cst, out, evaluator, withUncertainty, done);
	}

	private static void printParameter(final LogCst cst, final Appendable out, final EvaluateHelper evaluator,
			final boolean withUncertainty, final Map<LogCst, Boolean> done) throws IOException
	{
		final Boolean state = done.get(cst);
		if (state != null)
			return; // written, or being written (a loop, reported by the checks)
		// Marked before the recursion so a definition loop ends instead of recursing without end.
		done.put(cst, Boolean.FALSE);
		final Object define = cst.getProperty(LogVar.PROP_DEFINE);
		String expr = null;
		if (define instanceof FormatLogicals && !((FormatLogicals) define).getText().isEmpty())
		{
			final FormatLogicals fl = (FormatLogicals) define;
			final List<Logical> used = fl.getLogicals();
			// The parameters used by the definition are written first, so each statement follows
			// the ones it uses.
			if (used != null)
			{
				for (Logical log : used)
				{
					if (log instanceof LogCst)
						printParameter((LogCst) log, out, evaluator, withUncertainty, done);
				}
			}
			expr = AlbiziaEngineManager.toAlbiziaCode(fl);
		}
		// An active uncertainty replaces the expression, but the parameters of the definition were
		// already written.
		if (withUncertainty && cst.isBoolProperty("UncertActivate") && !cst.isBoolProperty("MacroParam"))
		{
			final Object uncert = cst.getProperty("Uncert");
			if (uncert instanceof FormatLogicals && !((FormatLogicals) uncert).getText().isEmpty())
				expr = AlbiziaEngineManager.toAlbiziaCode((FormatLogicals) uncert);
		}
		// With neither a definition nor an uncertainty, the current value is written.
		if (expr == null)
			expr = String.valueOf(cst.getValue());
		out.append("parameter ").append(AlbiziaEngineManager.quote((String) cst.getProperty("Name")))
				.append(" = ").append(expr).append(';').append(__CR);
		done.put(cst, Boolean.TRUE);
	}

	// ---------------------------------------------------------------------------
	// -- Connections between the engine names and the logicals
	// ---------------------------------------------------------------------------

	/**
	 * Registers the data common to the boolean models: the CCF, under their variable name, for
	 * the boolean engine.
	 *
	 * @param ca the case analysis
	 * @param mng the manager of the model
	 */
	public static void createStandardDataConnectionMap(final CaseAnalysis ca, final DataManager mng)
	{
		// Only the boolean engine knows the CCF variables.
		if (!AlbiziaEngineManager.ENGINE_ID.equals(ca.getEngineID()))
			return;
		for (final Iterator<? extends Logical> it = mng.iterator(CCF_DATA_TYPE); it.hasNext();)
		{
			final Logical ccf = it.next();
			// Every logical of the CCF type must be a DagVariable, or this cast throws.
			final String varName = ((DagVariable) ccf).getVariableName();
			if (varName != null)
				ca.addConnection(CCF_DATA_TYPE, varName, ccf);
		}
	}

	/**
	 * Registers every logical of a data type under its variable name.
	 *
	 * @param ca the case analysis
	 * @param mng the manager of the model
	 * @param dataType the data type
	 */
	public static void createConnectionMap(final CaseAnalysis ca, final DataManager mng, final int dataType)
	{
		for (final Iterator<? extends Logical> it = mng.iterator(dataType); it.hasNext();)
		{
			final Logical log = it.next();
			if (!(log instanceof DagVariable))
				continue;
			final String varName = ((DagVariable) log).getVariableName();
			// Logicals without a variable name are not registered.
			if (varName != null && !varName.isEmpty())
				ca.addConnection(dataType, varName, log);
		}
	}

	/**
	 * Registers, for the logicals of a data type that are members of an enabled CCF, the variable
	 * of their part without the common causes (name + {@value #NO_CCF_SUFFIX}).
	 *
	 * @param ca the case analysis
	 * @param mng the manager of the model
	 * @param dataType the data type
	 */
	public static void createWithCCFConnectionMap(final CaseAnalysis ca, final DataManager mng, final int dataType)
	{
		if (!AlbiziaEngineManager.ENGINE_ID.equals(ca.getEngineID()))
			return;
		for (final Iterator<? extends Logical> it = mng.iterator(dataType); it.hasNext();)
		{
			final Logical log = it.next();
			if (!(log instanceof DagVariable))
				continue;
			// Only the members of an enabled CCF get a variable without the common causes.
			if (!Bool.BoolCCFUtils.hasCCF(log, LogCCF.__enableCondition))
				continue;
			final String varName = ((DagVariable) log).getVariableName();
			if (varName == null || varName.isEmpty())
				continue;
			// Registered under the member's own data type, not the CCF type;
			// createTargetForAlbiziaCommonData looks for it there.
			ca.addConnection(dataType, getNoCCFVariableName(varName), log);
		}
	}

	/**
	 * @param varName the name of a member of a CCF
	 * @return the name of its part without the common causes
	 */
	private static String getNoCCFVariableName(final String varName)
	{
		// The suffix is added to the bare name and the whole is quoted again, so it stays inside
		// the quotes.
		return AlbiziaEngineManager.quote(AlbiziaEngineManager.unQuote(varName) + NO_CCF_SUFFIX);
	}

	/**
	 * Creates the target of an engine name of the common data: a CCF, an event created by the
	 * expansion of a CCF (its target is the CCF), or the part without common causes of a member of
	 * a CCF. Other names are not connected.
	 *
	 * @param ca the case analysis
	 * @param dataType the data type asked
	 * @param engineID the engine name
	 * @param onComputedDoc true to look for the logicals of the computed document
	 * @return the target, never null
	 */
	public static CATarget createTargetForAlbiziaCommonData(final CaseAnalysis ca, final int dataType,
			final String engineID, final boolean onComputedDoc)
	{
		// Lookup order: the CCF itself, then a part without common causes, then an event of a CCF,
		// then any other type.
		Logical log = ca.getLogical(Integer.valueOf(CCF_DATA_TYPE), engineID, onComputedDoc);
		if (log != null)
			return new BDDNodeWithDescTarget(log, engineID);
		final String unQuoted = AlbiziaEngineManager.unQuote(engineID);
		if (unQuoted.endsWith(NO_CCF_SUFFIX))
		{
			// the members are registered under their own data type
			for (Integer type : ca.getComputedTypes())
			{
				log = ca.getLogical(type, engineID, onComputedDoc);
				if (log instanceof DagVariable)
					return new BDDNodeWithDescTarget(log, engineID);
			}
		}
		final Set<String> ccfNames = ca.getEngineIds(Integer.valueOf(CCF_DATA_TYPE));
		if (ccfNames != null)
		{
			for (String ccfName : ccfNames)
			{
				// The separator is part of the prefix: "C10.x" does not start with "C1.", so it is
				// not taken as an event of C1.
				if (unQuoted.startsWith(AlbiziaEngineManager.unQuote(ccfName) + CCF_EVENT_SEPARATOR))
				{
					log = ca.getLogical(Integer.valueOf(CCF_DATA_TYPE), ccfName, onComputedDoc);
					if (log != null)
						return new BDDNodeWithDescTarget(log, engineID);
				}
			}
		}
		// the other logicals registered under this name (matrices, consequences...)
		for (Integer type : ca.getComputedTypes())
		{
			// The CCF type was already tried first.
			if (type.intValue() == CCF_DATA_TYPE)
				continue;
			log = ca.getLogical(type, engineID, onComputedDoc);
			// The first computed type holding the name wins; a DAG variable gets a node target,
			// any other logical a plain one.
			if (log instanceof DagVariable)
				return new BDDNodeWithDescTarget(log, engineID);
			if (log != null)
				return new CATargetLogical(log, engineID);
		}
		return new CATargetNotConnected(engineID);
	}

	/**
	 * Creates the target of a name of the Monte Carlo engine: the logical registered under this
	 * name for the nodes, not connected otherwise.
	 *
	 * @param ca the case analysis
	 * @param dataType the data type asked
	 * @param engineID the engine name
	 * @param onComputedDoc true to look for the logicals of the computed document
	 * @return the target, never null
	 */
	public static CATarget createTargetForMoca(final CaseAnalysis ca, final int dataType, final String engineID,
			final boolean onComputedDoc)
	{
		// The node type is tried first, then the asked type when it differs.
		Logical log = ca.getLogical(Integer.valueOf(NODE_DATA_TYPE), engineID, onComputedDoc);
		if (log == null && dataType != NODE_DATA_TYPE)
			log = ca.getLogical(Integer.valueOf(dataType), engineID, onComputedDoc);
		if (log == null)
			return new CATargetNotConnected(engineID);
		return new CATargetLogical(log, engineID);
	}

	// ---------------------------------------------------------------------------
	// -- Results
	// ---------------------------------------------------------------------------

	/**
	 * Gives the last value (the one at the last time computed) of a result of a logical in the
	 * default case analysis of its document.
	 *
	 * @param log the logical
	 * @param type the kind of result
	 * @return the value, NaN when there is none
	 */
	public static double getLastValue(final Logical log, final BDDComputeTypes type)
	{
		final Document doc = log.getDoc();
		if (doc == null || doc.getResultBank() == null)
			return Double.NaN;
		final CaseAnalysis ca = doc.getResultBank().getDefaultCaseAnalysis();
		if (!(ca instanceof BDDDefaultCaseAnalysis))
			return Double.NaN;
		// No results of this kind gives NaN.
		final Collection<BDDCAResult<CAPoint>> results = ((BDDDefaultCaseAnalysis) ca).getCAResults(type);
		if (results == null)
			return Double.NaN;
		for (BDDCAResult<CAPoint> result : results)
		{
			final CATarget tgt = result.getTarget();
			// Compared by identity: only the target of this very logical counts.
			if (!(tgt instanceof CATargetLogical) || ((CATargetLogical) tgt).getLogical() != log)
				continue;
			// a part without the common causes is not the value of the logical
			if (AlbiziaEngineManager.unQuote(tgt.getEngineID()).endsWith(NO_CCF_SUFFIX))
				continue;
			// The last time value in iteration order is kept; other kinds of points are ignored,
			// NaN when there is none.
			double last = Double.NaN;
			for (CAPoint pt : result)
			{
				if (pt instanceof CAPointTimeValue)
					last = ((CAPointTimeValue) pt).getValue();
			}
			// Only the first matching result is read.
			return last;
		}
		return Double.NaN;
	}

	// ---------------------------------------------------------------------------
	// -- Checks
	// ---------------------------------------------------------------------------

	/**
	 * Checks what the boolean engine needs of the logicals of a model: one name per variable of
	 * the DAG (a repetition shares the variable of its reference), no name taken by a parameter or
	 * a key word of the engine, correct boolean references.
	 *
	 * @param coll the logicals checked
	 * @param mng the manager of the model
	 * @param mess receives the errors
	 * @param opts the options
	 * @return true when the logicals are correct
	 */
	public static boolean verifyLogicals(final Collection<Logical> coll, final DataManager mng,
			final GRIFMessages mess, final OptionsToolsInterface opts)
	{
		// The checks go on after an error, so every error is reported.
		boolean result = true;
		// the names of the variables of the DAG
		final Map<String, Logical> byName = new HashMap<>();
		final Map<Logical, Logical> sameName = new HashMap<>();
		// Names clash only within the data types of the manager's name space; a manager that is
		// not boolean checks all its logicals.
		final Iterator<? extends Logical> vars = mng instanceof BooleanManager
				? mng.iterator(((BooleanManager) mng).getDataTypesInDagVarNameSpace())
				: mng.iterator();
		while (vars.hasNext())
		{
			final Logical log = vars.next();
			if (!(log instanceof DagVariable))
				continue;
			final String varName = ((DagVariable) log).getVariableName();
			if (varName == null || varName.isEmpty())
				continue;
			// a repetition (report) of a logical shares the variable of its reference
			final Logical owner = log instanceof LogNodeReport && ((LogNodeReport) log).getRef() != null
					? ((LogNodeReport) log).getRef() : log;
			// The first logical keeps the name; the later ones are recorded. A report named after
			// its reference is no clash, but two events both named E flag the second.
			final Logical other = byName.putIfAbsent(varName, owner);
			if (other != null && other != owner)
				sameName.put(log, other);
		}
		// the names of the parameters
		final Map<String, Logical> params = new HashMap<>();
		final DataManager docMng = mng.getDoc() == null ? mng : mng.getDoc().getLogicalManager();
		for (final Iterator<? extends Logical> it = docMng.iterator(LogCst.DATA_TYPE); it.hasNext();)
		{
			final Logical cst = it.next();
			final Object name = cst.getProperty("Name");
			// Parameter names are quoted like the variable names so the two compare.
			if (name != null)
				params.put(AlbiziaEngineManager.quote(name.toString()), cst);
		}

		// Clashes are found over the whole name space, but errors are reported only for the
		// checked logicals.
		for (Logical log : coll)
		{
			if (log instanceof DagVariable)
			{
				final String varName = ((DagVariable) log).getVariableName();
				if (varName != null && !varName.isEmpty())
				{
					final Logical other = sameName.get(log);
					if (other != null)
					{
						GRIFMessageLog.addLogicalError(mess, log, ResAralia.msgFormat("VERIFY_DAG_VARIABLE_SAME_NAME_MF",
								AlbiziaEngineManager.unQuote(varName), other.getUserUnderstandableName()));
						result = false;
					}
					final Logical param = params.get(varName);
					if (param != null)
					{
						GRIFMessageLog.addLogicalError(mess, log, ResAralia.msgFormat("VERIFY_DAG_VARIABLE_NAME_OF_PARAMETER_MF",
								AlbiziaEngineManager.unQuote(varName)));
						result = false;
					}
					if (AlbiziaEngineManager.isKeyWord(varName))
					{
						GRIFMessageLog.addLogicalError(mess, log, ResAralia.msgFormat("VERIFY_DAG_VARIABLE_KEY_WORD_MF",
								varName));
						result = false;
					}
				}
			}
			if (log instanceof WithBooleanReference)
				result = BooleanReferenceUtils.isCorrectReference((WithBooleanReference) log, mess) && result;
		}
		return result;
	}
}
