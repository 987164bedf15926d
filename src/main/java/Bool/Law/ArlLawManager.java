package Bool.Law;

import Bool.Doc.LogCCF;
import Bool.Res.ResAralia;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Law.Law;
import Cvt.Law.LawException;
import Cvt.Law.LawManager;
import Cvt.Law.Param;
import Cvt.Law.ParamLaw;
import Cvt.Law.ParamNamed;
import Cvt.Law.ParamValue;
import Cvt.Law.ParameterMathType;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.GrifException;
import Util.Logging.GRIFMessages;
import Util.Math.CvtDimension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * The laws of the boolean modules (law manager "Aralia"): the failure laws of the events, written
 * in the DAG for the boolean engine as "export parameters...". Its parameter manager
 * ("AraliaParam") holds the laws of the uncertainties of the parameters.
 *
 * <table summary="laws">
 * <tr><th>id</th><th>law (export)</th><th>parameters (id)</th></tr>
 * <tr><td>1</td><td>exponential</td><td>λ (1)</td></tr>
 * <tr><td>2</td><td>GLM</td><td>γ (2), λ (3), μ (4)</td></tr>
 * <tr><td>3</td><td>Weibull</td><td>α scale (5), β shape (6), t0 (7)</td></tr>
 * <tr><td>4</td><td>periodic test with repair</td><td>λ (10), μ (13), τ (11), θ (12)</td></tr>
 * <tr><td>6</td><td>periodic test</td><td>λ (20), τ (21), θ (22)</td></tr>
 * <tr><td>7</td><td>GLM-asymptotic</td><td>γ (57), λ (58), μ (59)</td></tr>
 * <tr><td>9</td><td>NRD (failure on demand)</td><td>γ (63)</td></tr>
 * <tr><td>20</td><td>periodic test with test failures</td><td>λ (51), λ* (52), μ (53), γ (54), τ (55), θ (56)</td></tr>
 * <tr><td>23</td><td>constant</td><td>q (65), w (66)</td></tr>
 * <tr><td>24</td><td>periodic test, complete</td><td>λ (68), λ* (69), μ (70), τ (71), θ (72), γ (73), π (74), x (75), σ (76), ω1 (77), ω2 (78)</td></tr>
 * <tr><td>25</td><td>empirical (times and probabilities)</td><td>table (80)</td></tr>
 * <tr><td>26</td><td>empirical read in a file</td><td>file (81)</td></tr>
 * <tr><td>28</td><td>dormant</td><td>λ (84), τ (85)</td></tr>
 * <tr><td>29</td><td>tests at given times</td><td>λ (90), λ* (91), μ (92), γ (93), π (94), x (95), times (96), σ (97), ω1 (98), ω2 (99)</td></tr>
 * <tr><td>30</td><td>Ω N/P (probability of N failures among P demands)</td><td>N (100), P (101), γ (102)</td></tr>
 * <tr><td>50 to 54</td><td>Markov M out of N redundancies</td><td>M (110), N (111), λ (112), μ (113), and number of repairers (114), reconfiguration rate (115), β (116)</td></tr>
 * </table>
 *
 * The periodic tests 4, 6 and 20 are written as the complete periodic test 24 (the missing
 * parameters at their neutral values): they are "transformable".
 */
public class ArlLawManager extends LawManager
{
	/** Identifier of the manager. */
	public static final String	ID					= "Aralia";

	/** Identifier of the manager of the uncertainty laws. */
	public static final String	PARAM_ID			= "AraliaParam";

	/** The constant law. */
	public static final int		CONSTANT_LAW		= 23;
	/** The complete periodic test. */
	public static final int		PERIODIC_TEST_LAW	= 24;

	/**
	 * Law 29 is a test law but not periodic; law 24 is periodic but not transformable, being the
	 * target of the transformation.
	 */
	private static final Set<Integer>	TEST_LAWS			= new HashSet<>(Arrays.asList(4, 6, 20, PERIODIC_TEST_LAW, 29));
	private static final Set<Integer>	PERIODIC_TEST_LAWS	= new HashSet<>(Arrays.asList(4, 6, 20, PERIODIC_TEST_LAW));
	private static final Set<Integer>	TRANSFORMABLE_LAWS	= new HashSet<>(Arrays.asList(4, 6, 20));
	private static final Set<Integer>	MARKOV_LAWS			= new HashSet<>(Arrays.asList(50, 51, 52, 53, 54));

	public ArlLawManager()
	{
		super(ID, 1);
		defineAraliaLaws();
		setParamManager(new ArlUncertaintyLawManager());
	}

	/**
	 * @return the manager registered as "Aralia" (created and registered when none is)
	 */
	public static synchronized ArlLawManager getInstance()
	{
		// Synchronized so that two first callers cannot each create and register a manager.
		final LawManager mng = LawManager.getManager(ID);
		if (mng instanceof ArlLawManager)
			return (ArlLawManager) mng;
		final ArlLawManager newMng = new ArlLawManager();
		LawManager.addManager(newMng);
		return newMng;
	}

	//==================================================================== definitions

	private void param(final int id, final String lbl, final double def, final ParameterMathType type)
	{
		// The symbol key is the label with "_SYMBOL" added, e.g. "DLG_PARAM_ARALIA_LAMBDA_SYMBOL".
		defineParam(id, lbl, PARAM_TYPE_VALUE, def, lbl + "_SYMBOL");
		if (type != null)
			setParamMathType(id, type);
	}

	private void law(final int id, final String lbl, final String export, final int... params)
	{
		// The second name is the export followed by the id, e.g. "periodic-test-6", distinct even
		// where several laws share an export.
		defineLaw(id, lbl, export, export + "-" + id, 0, false);
		for (int p : params)
			addParam(id, p);
	}

	private void defineAraliaLaws()
	{
		// exponential
		param(1, "DLG_PARAM_ARALIA_LAMBDA", 1e-4, ParameterMathTypeArl.LAMBDA);
		law(1, "DLG_LAW_ARALIA_EXP", "exponential", 1);

		// GLM
		param(2, "DLG_PARAM_ARALIA_GAMMA", 0.0, ParameterMathTypeArl.GAMMA);
		param(3, "DLG_PARAM_ARALIA_LAMBDA", 1e-4, ParameterMathTypeArl.LAMBDA);
		param(4, "DLG_PARAM_ARALIA_MU", 0.1, ParameterMathTypeArl.MU);
		law(2, "DLG_LAW_ARALIA_GLM", "GLM", 2, 3, 4);

		// Weibull
		param(5, "DLG_PARAM_ARALIA_WEIBULL_ALPHA", 10000.0, null);
		param(6, "DLG_PARAM_ARALIA_WEIBULL_BETA", 1.0, null);
		param(7, "DLG_PARAM_ARALIA_T0", 0.0, ParameterMathTypeArl.T0);
		law(3, "DLG_LAW_ARALIA_WEIBULL", "Weibull", 5, 6, 7);

		// periodic test with repair
		param(10, "DLG_PARAM_ARALIA_LAMBDA", 1e-4, ParameterMathTypeArl.LAMBDA);
		param(13, "DLG_PARAM_ARALIA_MU", 0.1, ParameterMathTypeArl.MU);
		param(11, "DLG_PARAM_ARALIA_TAU", 8760.0, ParameterMathTypeArl.PERIOD);
		param(12, "DLG_PARAM_ARALIA_THETA", 4380.0, ParameterMathTypeArl.T0);
		law(4, "DLG_LAW_ARALIA_TPR", "periodic-test", 10, 13, 11, 12);

		// periodic test
		param(20, "DLG_PARAM_ARALIA_LAMBDA", 1e-4, ParameterMathTypeArl.LAMBDA);
		param(21, "DLG_PARAM_ARALIA_TAU", 8760.0, ParameterMathTypeArl.PERIOD);
		param(22, "DLG_PARAM_ARALIA_THETA", 4380.0, ParameterMathTypeArl.T0);
		law(6, "DLG_LAW_ARALIA_TPS", "periodic-test", 20, 21, 22);

		// GLM asymptotic
		param(57, "DLG_PARAM_ARALIA_GAMMA", 0.0, ParameterMathTypeArl.GAMMA);
		param(58, "DLG_PARAM_ARALIA_LAMBDA", 1e-4, ParameterMathTypeArl.LAMBDA);
		param(59, "DLG_PARAM_ARALIA_MU", 0.1, ParameterMathTypeArl.MU);
		law(7, "DLG_LAW_ARALIA_GLM_ASYMPTOTIC", "GLM-asymptotic", 57, 58, 59);

		// failure on demand
		param(63, "DLG_PARAM_ARALIA_GAMMA", 1e-3, ParameterMathTypeArl.GAMMA);
		law(9, "DLG_LAW_ARALIA_NRD", "NRD", 63);

		// periodic test with test failures
		param(51, "DLG_PARAM_ARALIA_LAMBDA", 1e-4, ParameterMathTypeArl.LAMBDA);
		param(52, "DLG_PARAM_ARALIA_LAMBDA_STAR", 0.0, ParameterMathTypeArl.LAMBDA_STAR);
		param(53, "DLG_PARAM_ARALIA_MU", 0.1, ParameterMathTypeArl.MU);
		param(54, "DLG_PARAM_ARALIA_GAMMA", 0.0, ParameterMathTypeArl.GAMMA);
		param(55, "DLG_PARAM_ARALIA_TAU", 8760.0, ParameterMathTypeArl.PERIOD);
		param(56, "DLG_PARAM_ARALIA_THETA", 4380.0, ParameterMathTypeArl.T0);
		law(20, "DLG_LAW_ARALIA_TPG", "periodic-test", 51, 52, 53, 54, 55, 56);

		// constant
		param(65, "DLG_PARAM_ARALIA_Q", 1e-3, ParameterMathTypeArl.PROBA);
		param(66, "DLG_PARAM_ARALIA_W", 0.0, ParameterMathTypeArl.W);
		law(CONSTANT_LAW, "DLG_LAW_ARALIA_CST", "constant", 65, 66);

		// complete periodic test
		param(68, "DLG_PARAM_ARALIA_LAMBDA", 1e-4, ParameterMathTypeArl.LAMBDA);
		param(69, "DLG_PARAM_ARALIA_LAMBDA_STAR", 0.0, ParameterMathTypeArl.LAMBDA_STAR);
		param(70, "DLG_PARAM_ARALIA_MU", 0.1, ParameterMathTypeArl.MU);
		param(71, "DLG_PARAM_ARALIA_TAU", 8760.0, ParameterMathTypeArl.PERIOD);
		param(72, "DLG_PARAM_ARALIA_THETA", 4380.0, ParameterMathTypeArl.T0);
		param(73, "DLG_PARAM_ARALIA_GAMMA", 0.0, ParameterMathTypeArl.GAMMA);
		param(74, "DLG_PARAM_ARALIA_PI", 0.0, ParameterMathTypeArl.PI);
		param(75, "DLG_PARAM_ARALIA_X", 1.0, ParameterMathTypeArl.X);
		param(76, "DLG_PARAM_ARALIA_SIGMA", 1.0, ParameterMathTypeArl.SIGMA);
		param(77, "DLG_PARAM_ARALIA_OMEGA1", 0.0, ParameterMathTypeArl.OMEGA1_TEST);
		param(78, "DLG_PARAM_ARALIA_OMEGA2", 0.0, ParameterMathTypeArl.OMEGA2_REP);
		law(PERIODIC_TEST_LAW, "DLG_LAW_ARALIA_TPC", "periodic-test", 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78);

		// empirical laws
		defineParam(80, "DLG_PARAM_ARALIA_EMPIRIC_TABLE", PARAM_TYPE_LIST_OF_VALUE, 0.0, null);
		setParamNumberPerRows(80, 2);
		law(25, "DLG_LAW_ARALIA_EMPIRIC", "empirical", 80);
		defineParam(81, "DLG_PARAM_ARALIA_EMPIRIC_FILE", PARAM_TYPE_FILE, 0.0, null);
		law(26, "DLG_LAW_ARALIA_EMPIRIC_FILE", "empirical-file", 81);

		// dormant
		param(84, "DLG_PARAM_ARALIA_LAMBDA", 1e-4, ParameterMathTypeArl.LAMBDA);
		param(85, "DLG_PARAM_ARALIA_TAU", 8760.0, ParameterMathTypeArl.PERIOD);
		law(28, "DLG_LAW_ARALIA_DORMANT", "dormant", 84, 85);

		// tests at given times
		param(90, "DLG_PARAM_ARALIA_LAMBDA", 1e-4, ParameterMathTypeArl.LAMBDA);
		param(91, "DLG_PARAM_ARALIA_LAMBDA_STAR", 0.0, ParameterMathTypeArl.LAMBDA_STAR);
		param(92, "DLG_PARAM_ARALIA_MU", 0.1, ParameterMathTypeArl.MU);
		param(93, "DLG_PARAM_ARALIA_GAMMA", 0.0, ParameterMathTypeArl.GAMMA);
		param(94, "DLG_PARAM_ARALIA_PI", 0.0, ParameterMathTypeArl.PI);
		param(95, "DLG_PARAM_ARALIA_X", 1.0, ParameterMathTypeArl.X);
		defineParam(96, "DLG_PARAM_ARALIA_TEST_TIMES", PARAM_TYPE_LIST_OF_VALUE, 0.0, null);
		// One value per row: the list of test times.
		setParamNumberPerRows(96, 1);
		param(97, "DLG_PARAM_ARALIA_SIGMA", 1.0, ParameterMathTypeArl.SIGMA);
		param(98, "DLG_PARAM_ARALIA_OMEGA1", 0.0, ParameterMathTypeArl.OMEGA1_TEST);
		param(99, "DLG_PARAM_ARALIA_OMEGA2", 0.0, ParameterMathTypeArl.OMEGA2_REP);
		law(29, "DLG_LAW_ARALIA_TPI", "periodic-test-times", 90, 91, 92, 93, 94, 95, 96, 97, 98, 99);

		// Omega N/P
		param(100, "DLG_PARAM_ARALIA_OMEGA_N", 1.0, ParameterMathTypeArl.N);
		param(101, "DLG_PARAM_ARALIA_OMEGA_P", 1.0, ParameterMathTypeArl.M);
		param(102, "DLG_PARAM_ARALIA_GAMMA", 1e-3, ParameterMathTypeArl.GAMMA);
		law(30, "DLG_LAW_ARALIA_OMEGA_NP", "omega-NP", 100, 101, 102);

		// Markov redundancies
		param(110, "DLG_PARAM_ARALIA_MARKOV_M", 1.0, ParameterMathTypeArl.M);
		param(111, "DLG_PARAM_ARALIA_MARKOV_N", 2.0, ParameterMathTypeArl.N);
		param(112, "DLG_PARAM_ARALIA_LAMBDA", 1e-4, ParameterMathTypeArl.LAMBDA);
		param(113, "DLG_PARAM_ARALIA_MU", 0.1, ParameterMathTypeArl.MU);
		param(114, "DLG_PARAM_ARALIA_MARKOV_REPAIRERS", 1.0, null);
		param(115, "DLG_PARAM_ARALIA_MARKOV_RECONFIG", 1.0, null);
		param(116, "DLG_PARAM_ARALIA_MARKOV_BETA", 0.0, null);
		// The five Markov laws share 110 to 113 and differ by their extra parameters, e.g. law 54
		// has six.
		law(50, "DLG_LAW_ARALIA_MARKOV_MOON", "markov-MooN", 110, 111, 112, 113);
		law(51, "DLG_LAW_ARALIA_MARKOV_MOON_REPAIRERS", "markov-MooN-repairers", 110, 111, 112, 113, 114);
		law(52, "DLG_LAW_ARALIA_MARKOV_MOON_RECONFIG", "markov-MooN-reconfig", 110, 111, 112, 113, 115);
		law(53, "DLG_LAW_ARALIA_MARKOV_MOON_CCF", "markov-MooN-ccf", 110, 111, 112, 113, 116);
		law(54, "DLG_LAW_ARALIA_MARKOV_MOON_RECONFIG_CCF", "markov-MooN-reconfig-ccf", 110, 111, 112, 113, 115, 116);
	}

	//==================================================================== LawManager

	@Override
	public boolean containsFunction(final String name)
	{
		// Both managers accept the names of the evaluator, so FUNCTIONS must list every name that
		// function() handles.
		return ArlEvaluateHelper.FUNCTIONS.contains(name);
	}

	/**
	 * Several laws share an export name (the periodic tests, "periodic-test", with 3, 4, 6 or 11
	 * parameters): the law read is the one whose number of parameters is the number given (the
	 * first of the name when none has it, as for the other names).
	 */
	@Override
	protected Law parseLaw(final String token, final StringTokenizer st) throws LawException
	{
		// countTokens counts the tokens still to read, so a shared name is matched only when each
		// parameter is one token; "periodic-test" with 3 tokens gives law 6, with 4 law 4, with 6
		// law 20, with 11 law 24.
		final int given = st.countTokens();
		int sameName = 0;
		int match = -1;
		for (int id : getLaws())
		{
			if (!token.equals(getLawExport(id)))
				continue;
			sameName++;
			// Only the first law with the right count is kept, in the order of getLaws().
			if (match < 0 && getNbrParam(id) == given)
				match = id;
		}
		// A name used by one law only, or a count matching none of its laws, goes to the default
		// reading.
		if (sameName < 2 || match < 0)
			return super.parseLaw(token, st);
		final Law law = new Law(match, this);
		final int[] params = getParams(match);
		for (int i = 0; i < params.length; i++)
			law.setParamAt(i, parseParam(st, match, params[i]));
		return law;
	}

	@Override
	public ParamLaw createParamLaw(final int idParam, final Law law)
	{
		return new ParamLaw(idParam, this, law);
	}

	@Override
	public boolean isTransformableLaw(final int lawID)
	{
		return TRANSFORMABLE_LAWS.contains(lawID);
	}

	/**
	 * The periodic tests 4, 6 and 20 become the complete periodic test 24, with their parameters
	 * and the others at their neutral values.
	 */
	@Override
	public Law createTransformedLaw(final Law law, final EvaluateHelper evaluator)
	{
		// Law 24 itself is not transformable and gives null, as does every law outside 4, 6 and
		// 20.
		if (law == null || !isTransformableLaw(law.getID()))
			return null;
		final Law res = createLaw(PERIODIC_TEST_LAW);
		for (int i = 0; i < res.getNbrParam(); i++)
		{
			final Param target = res.getParamAt(i);
			final ParameterMathType type = getParamMathType(target.getID());
			// Parameters are matched by math type, so the λ of law 6 (id 20) becomes the λ of law
			// 24 (id 68); a target with no math type keeps the value createLaw gives it.
			final Param src = type == null ? null : law.getParamWithID(type);
			if (src != null)
			{
				// The expression is cloned so the two laws share none; any other parameter is
				// replaced by its evaluated value.
				if (src instanceof ParamNamed)
					res.setParamAt(i, new ParamNamed(target.getID(), this, ((ParamNamed) src).getExpression().clone()));
				else
					res.setParamAt(i, new ParamValue(target.getID(), this, src.getDoubleValue(evaluator)));
			}
			else if (type != null)
				res.setParamAt(i, new ParamValue(target.getID(), this, type.getNeutralValue()));
		}
		// Cloned so the two laws share no modifier.
		res.setFactorModifier(law.getFactorModifier() == null ? null : law.getFactorModifier().clone());
		return res;
	}

	@Override
	public int[] getAvailableLaws()
	{
		return getLaws();
	}

	//==================================================================== laws

	/**
	 * @param q the probability
	 * @return a constant law of probability q (and frequency 0)
	 */
	public Law createCstLaw(final double q)
	{
		return createCstLaw(q, 0.0);
	}

	/**
	 * @param q the probability
	 * @param w the failure frequency
	 * @return a constant law
	 */
	public Law createCstLaw(final double q, final double w)
	{
		final Law law = createLaw(CONSTANT_LAW);
		// Ids 65 and 66 are those given to the constant law in defineAraliaLaws.
		law.setParamWithID(65, new ParamValue(65, this, q));
		law.setParamWithID(66, new ParamValue(66, this, w));
		return law;
	}

	/**
	 * @param lawID a law
	 * @return true for the constant law
	 */
	public static boolean isConstantLaw(final int lawID)
	{
		return lawID == CONSTANT_LAW;
	}

	/**
	 * @param law a law
	 * @return true for the laws of periodic tests and of tests at given times
	 */
	public static boolean isTestLaw(final Law law)
	{
		return law != null && TEST_LAWS.contains(law.getID());
	}

	/**
	 * @param law a law
	 * @return true for the laws of periodic tests
	 */
	public static boolean isPeriodicTestLaw(final Law law)
	{
		return law != null && PERIODIC_TEST_LAWS.contains(law.getID());
	}

	/**
	 * @param law a law
	 * @return true for the Markov laws of M out of N redundancies
	 */
	public static boolean isMarkovLaw(final Law law)
	{
		return law != null && MARKOV_LAWS.contains(law.getID());
	}

	/**
	 * @param law a law
	 * @return its failure rate, null when it has none
	 */
	public static Param getLambda(final Law law)
	{
		return law == null ? null : law.getParamWithID(ParameterMathTypeArl.LAMBDA);
	}

	//==================================================================== evaluation

	/**
	 * @param mng the data manager of a boolean model
	 * @return the evaluator of the expressions of its laws and parameters (numbers, constants of the
	 *         model, Infinity, functions)
	 */
	public static EvaluateHelper getEvaluator(final DataManager mng)
	{
		return new ArlEvaluateHelper(mng);
	}

	//==================================================================== checks

	/**
	 * Checks the law of a logical (property "Law"): it exists, it is well formed, and each of its
	 * parameters has a value in the range of its dimension.
	 *
	 * @param log the logical
	 * @param opts the options
	 * @param msgs receives the errors
	 * @return true when correct
	 */
	public static boolean isCorrectLaw(final Logical log, final OptionsToolsInterface opts, final GRIFMessages msgs)
	{
		final Object lawObj = log.getProperty(Logical.PROP_LAW);
		if (!(lawObj instanceof Law))
		{
			GRIFMessageLog.addLogicalError(msgs, log, ResCvt.getString("VERIFY_LAW_BAD_PARAM"));
			return false;
		}
		final Law law = (Law) lawObj;
		if (!law.isCorrect(log, msgs, ResCvt.getString("GLOBAL_LAW"), opts))
			return false;
		return checkParams(log, law, msgs);
	}

	/**
	 * Checks the parameters of a law computed for a CCF: each one has a value in the range of its
	 * dimension.
	 *
	 * @param ccf the CCF
	 * @param law the law
	 * @param opts the options
	 * @param msgs receives the errors
	 * @return true when correct
	 */
	public static boolean isCorrectParam(final LogCCF ccf, final Law law, final OptionsToolsInterface opts, final GRIFMessages msgs)
	{
		if (law == null)
		{
			GRIFMessageLog.addLogicalError(msgs, ccf, ResCvt.getString("VERIFY_LAW_BAD_PARAM"));
			return false;
		}
		return checkParams(ccf, law, msgs);
	}

	private static boolean checkParams(final Logical log, final Law law, final GRIFMessages msgs)
	{
		// Without a document there is no evaluator, and the law is taken as correct.
		if (log.getDoc() == null)
			return true;
		final EvaluateHelper evaluator = log.getDoc().getLogicalManager().getEvaluateHelper();
		// Every parameter is checked, so all errors are reported, not only the first.
		boolean correct = true;
		for (int i = 0; i < law.getNbrParam(); i++)
		{
			final Param param = law.getParamAt(i);
			// Parameters that are laws themselves, or have no math type, have no single value to
			// check here.
			if (param == null || param.getMathType() == null || param instanceof ParamLaw)
				continue;
			final double value = param.getDoubleValue(evaluator);
			final CvtDimension dim = param.getMathType().getDimension();
			final String label = law.getManager().getParamLabel(param.getID());
			if (Double.isNaN(value))
			{
				GRIFMessageLog.addLogicalError(msgs, log, ResAralia.msgFormat("VERIFY_LAW_PARAM_NAN_MF", label));
				correct = false;
			}
			else if (value < 0.0 && dim != CvtDimension.OTHER)
			{
				// A negative value is refused for every dimension but OTHER.
				GRIFMessageLog.addLogicalError(msgs, log, ResAralia.msgFormat("VERIFY_LAW_PARAM_NEGATIVE_MF", label, value));
				correct = false;
			}
			else if (dim == CvtDimension.PROBABILITY && value > 1.0)
			{
				GRIFMessageLog.addLogicalError(msgs, log, ResAralia.msgFormat("VERIFY_LAW_PARAM_NOT_PROBA_MF", label, value));
				correct = false;
			}
		}
		return correct;
	}

	//==================================================================== uncertainty laws

	/**
	 * The laws of the uncertainties of the parameters (manager "AraliaParam"): a parameter of a law
	 * may be such a law (a random deviate) when its uncertainty is propagated. The exports are the
	 * keywords of the random deviates of the engine.
	 */
	public static class ArlUncertaintyLawManager extends LawManager
	{
		public ArlUncertaintyLawManager()
		{
			super(PARAM_ID, 3);
			defineParam(1, "DLG_PARAM_UNCERT_MIN", PARAM_TYPE_VALUE, 0.0, null);
			defineParam(2, "DLG_PARAM_UNCERT_MAX", PARAM_TYPE_VALUE, 1.0, null);
			defineLaw(1, "DLG_LAW_UNCERT_UNIFORM", "uniform");
			addParam(1, 1);
			addParam(1, 2);
			defineParam(3, "DLG_PARAM_UNCERT_MEAN", PARAM_TYPE_VALUE, 1.0, null);
			defineParam(4, "DLG_PARAM_UNCERT_STDDEV", PARAM_TYPE_VALUE, 0.1, null);
			defineLaw(2, "DLG_LAW_UNCERT_NORMAL", "normal");
			addParam(2, 3);
			addParam(2, 4);
			defineParam(5, "DLG_PARAM_UNCERT_MEDIAN", PARAM_TYPE_VALUE, 1e-4, null);
			defineParam(6, "DLG_PARAM_UNCERT_ERROR_FACTOR", PARAM_TYPE_VALUE, 3.0, null);
			defineLaw(3, "DLG_LAW_UNCERT_LOGNORMAL", "lognormal");
			addParam(3, 5);
			addParam(3, 6);
			// Two values per row for the histogram.
			defineParam(124, "DLG_PARAM_UNCERT_HISTOGRAM", PARAM_TYPE_LIST_OF_VALUE, 0.0, null);
			setParamNumberPerRows(124, 2);
			defineLaw(40, "DLG_LAW_UNCERT_HISTOGRAM", "histogram");
			addParam(40, 124);
		}

		@Override
		public boolean containsFunction(final String name)
		{
			return ArlEvaluateHelper.FUNCTIONS.contains(name);
		}

		@Override
		public ParamLaw createParamLaw(final int idParam, final Law law)
		{
			return new ParamLaw(idParam, this, law);
		}

		@Override
		public String separator(final boolean exprListParam)
		{
			// The same separator is used for both kinds of list parameters.
			return ", ";
		}
	}

	//==================================================================== evaluator

	/**
	 * Evaluator of the expressions of the boolean models: numbers, the operators + - * / ^, the
	 * parentheses, the constants of the model (data type 101, by name, quoted or not, or referenced
	 * by a format-logicals as $n$), pi, Infinity, NaN, true and false, and the functions exp, log,
	 * ln, log10, sqrt, abs, min, max, pow, floor, ceil, sin, cos, tan, if.
	 */
	public static class ArlEvaluateHelper implements EvaluateHelper
	{
		/** The functions known. */
		static final List<String>	FUNCTIONS	= Arrays.asList("exp", "log", "ln", "log10", "sqrt", "abs", "min", "max",
				"pow", "floor", "ceil", "sin", "cos", "tan", "if");

		private final DataManager	_mng;
		/** Depth of the evaluations of the constants defined by formulas (loops are refused). */
		private int					_depth		= 0;

		public ArlEvaluateHelper(final DataManager mng)
		{
			_mng = mng;
		}

		@Override
		public double evaluate(final FormatLogicals lf) throws GrifException
		{
			if (lf == null)
				return Double.NaN;
			final String txt = lf.getText();
			// An empty text, or one holding "<undef>", gives NaN rather than an error.
			if (txt == null || txt.trim().isEmpty() || txt.contains("<undef>"))
				return Double.NaN;
			return new Parser(txt, lf).parse();
		}

		@Override
		public double evaluate(final String code) throws GrifException
		{
			if (code == null || code.trim().isEmpty() || code.contains("<undef>"))
				return Double.NaN;
			// A plain number is converted directly, without the parser.
			if (DOUBLE_PATTERN.matcher(code.trim()).matches())
				return Double.parseDouble(code.trim());
			// With no FormatLogicals, a $n$ reference is a syntax error.
			return new Parser(code, null).parse();
		}

		@Override
		public double evaluateWithoutLogicals(final String code) throws GrifException
		{
			if (code == null || code.trim().isEmpty())
				return Double.NaN;
			return new Parser(code, null, false).parse();
		}

		@Override
		public List<String> getFunctions()
		{
			// A copy, so a caller changing it leaves FUNCTIONS as it is.
			return new ArrayList<>(FUNCTIONS);
		}

		/**
		 * @return the value of a logical used in an expression (a constant or a variable)
		 */
		private double valueOf(final Logical log) throws GrifException
		{
			if (log == null)
				throw new GrifException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"));
			if (log instanceof LogVar)
			{
				final Object define = log.getProperty(LogVar.PROP_DEFINE);
				if (define instanceof FormatLogicals && !((FormatLogicals) define).getText().trim().isEmpty())
				{
					// Each constant defined by a formula nests one level; a loop such as A = B + 1
					// with B = A fails after 65 levels instead of overflowing the stack.
					if (_depth > 64)
						throw new GrifException(ResAralia.msgFormat("VERIFY_PARAM_LOOP_MF", log.getUserUnderstandableName()));
					_depth++;
					// The depth is restored even when the evaluation fails, so later evaluations
					// by the same helper start from the right level.
					try
					{
						return evaluate((FormatLogicals) define);
					}
					finally
					{
						_depth--;
					}
				}
				return ((LogVar) log).getValue();
			}
			// Other logicals are read from their "Value" property; a missing or NaN value is an
			// error, not NaN.
			final Double value = log.getFloatProperty("Value");
			if (value == null || value.isNaN())
				throw new GrifException(ResAralia.msgFormat("VERIFY_PARAM_NOT_NUMBER_MF", log.getUserUnderstandableName()));
			return value;
		}

		/** Recursive descent parser of one expression. */
		private final class Parser
		{
			private final String			_text;
			private final FormatLogicals	_fl;
			private final boolean			_withLogicals;
			private int						_pos	= 0;

			Parser(final String text, final FormatLogicals fl)
			{
				this(text, fl, true);
			}

			Parser(final String text, final FormatLogicals fl, final boolean withLogicals)
			{
				_text = text;
				_fl = fl;
				_withLogicals = withLogicals;
			}

			double parse() throws GrifException
			{
				final double value = expr();
				skipBlanks();
				if (_pos < _text.length())
					throw error();
				return value;
			}

			private GrifException error()
			{
				// The position in the message is 1-based.
				return new GrifException(ResAralia.msgFormat("VERIFY_EXPRESSION_SYNTAX_MF", _text, _pos + 1));
			}

			private void skipBlanks()
			{
				while (_pos < _text.length() && Character.isWhitespace(_text.charAt(_pos)))
					_pos++;
			}

			private boolean eat(final char c)
			{
				skipBlanks();
				if (_pos < _text.length() && _text.charAt(_pos) == c)
				{
					_pos++;
					return true;
				}
				return false;
			}

			private double expr() throws GrifException
			{
				double value = term();
				while (true)
				{
					if (eat('+'))
						value += term();
					else if (eat('-'))
						value -= term();
					else
						return value;
				}
			}

			private double term() throws GrifException
			{
				double value = power();
				while (true)
				{
					skipBlanks();
					// A "**" is never read here as two "*": it is left for power() or, if it
					// remains, reported by parse().
					if (_text.startsWith("**", _pos))
						return value;
					if (eat('*'))
						value *= power();
					else if (eat('/'))
						value /= power();
					else
						return value;
				}
			}

			/**
			 * Right-associative, with unary minus binding tighter: 2^3^2 = 2^9 = 512, -2^2 = 4,
			 * 2^-1 = 0.5; "**" means the same as "^".
			 */
			private double power() throws GrifException
			{
				final double base = unary();
				skipBlanks();
				if (_text.startsWith("**", _pos))
				{
					_pos += 2;
					return Math.pow(base, power());
				}
				if (eat('^'))
					return Math.pow(base, power());
				return base;
			}

			private double unary() throws GrifException
			{
				if (eat('-'))
					return -unary();
				if (eat('+'))
					return unary();
				return primary();
			}

			private double primary() throws GrifException
			{
				skipBlanks();
				if (_pos >= _text.length())
					throw error();
				final char c = _text.charAt(_pos);
				if (c == '(')
				{
					_pos++;
					final double value = expr();
					if (!eat(')'))
						throw error();
					return value;
				}
				if (c == '$')
					return reference();
				// A quoted name may hold any character except its closing quote, e.g. 'my value'.
				if (c == '\'' || c == '`' || c == '"')
					return namedValue(quotedName(c));
				if (Character.isDigit(c) || c == '.')
					return number();
				// A name followed by "(" is a function call; names may contain dots.
				if (Character.isLetter(c) || c == '_')
				{
					final String name = identifier();
					if (eat('('))
						return function(name);
					return namedValue(name);
				}
				throw error();
			}

			private double number() throws GrifException
			{
				final int start = _pos;
				while (_pos < _text.length() && (Character.isDigit(_text.charAt(_pos)) || _text.charAt(_pos) == '.'))
					_pos++;
				// The exponent is read only when a digit follows, so "2e" stops before the "e" and
				// parse() reports it.
				if (_pos < _text.length() && (_text.charAt(_pos) == 'e' || _text.charAt(_pos) == 'E'))
				{
					int p = _pos + 1;
					if (p < _text.length() && (_text.charAt(p) == '+' || _text.charAt(p) == '-'))
						p++;
					if (p < _text.length() && Character.isDigit(_text.charAt(p)))
					{
						_pos = p;
						while (_pos < _text.length() && Character.isDigit(_text.charAt(_pos)))
							_pos++;
					}
				}
				try
				{
					// Text such as "1.2.3" passes the scan above and is refused here as a syntax
					// error.
					return Double.parseDouble(_text.substring(start, _pos));
				}
				catch (NumberFormatException e)
				{
					throw error();
				}
			}

			private String identifier()
			{
				final int start = _pos;
				while (_pos < _text.length())
				{
					final char c = _text.charAt(_pos);
					if (Character.isLetterOrDigit(c) || c == '_' || c == '.')
						_pos++;
					else
						break;
				}
				return _text.substring(start, _pos);
			}

			private String quotedName(final char quote) throws GrifException
			{
				final int start = ++_pos;
				while (_pos < _text.length() && _text.charAt(_pos) != quote)
					_pos++;
				if (_pos >= _text.length())
					throw error();
				return _text.substring(start, _pos++);
			}

			private double reference() throws GrifException
			{
				int idx = 0;
				_pos++;
				while (_pos < _text.length() && Character.isDigit(_text.charAt(_pos)))
					idx = idx * 10 + (_text.charAt(_pos++) - '0');
				// References are 1-based: $1$ is the first logical, and $0$ is refused.
				if (_pos >= _text.length() || _text.charAt(_pos) != '$' || idx == 0)
					throw error();
				_pos++;
				if (_fl == null || !_withLogicals)
					throw error();
				final List<Logical> logs = _fl.getLogicals();
				if (logs == null || idx > logs.size() || !_fl.isAttached(idx - 1))
					throw new GrifException(ResAralia.msgFormat("VERIFY_PARAM_UNKNOWN_MF", _fl.getFormatedText()));
				return valueOf(logs.get(idx - 1));
			}

			private double namedValue(final String name) throws GrifException
			{
				// These names are checked first, so a constant named "pi" or "inf" is never read.
				switch (name)
				{
					case "pi":
						return Math.PI;
					case "Infinity":
					case "infinity":
					case "inf":
						return Double.POSITIVE_INFINITY;
					case "NaN":
						return Double.NaN;
					case "true":
						return 1.0;
					case "false":
						return 0.0;
					default:
						break;
				}
				// Without logicals, or without a data manager, every other name is unknown.
				if (!_withLogicals || _mng == null)
					throw new GrifException(ResAralia.msgFormat("VERIFY_PARAM_UNKNOWN_MF", name));
				final Logical log = _mng.findByName(101, name);
				if (log == null)
					throw new GrifException(ResAralia.msgFormat("VERIFY_PARAM_UNKNOWN_MF", name));
				return valueOf(log);
			}

			private double function(final String name) throws GrifException
			{
				// All arguments are evaluated before the function is chosen; an unknown name is
				// reported only after its arguments are read.
				final List<Double> args = new ArrayList<>();
				if (!eat(')'))
				{
					do
						args.add(expr());
					while (eat(','));
					if (!eat(')'))
						throw error();
				}
				final int n = args.size();
				switch (name)
				{
					case "exp":
						return Math.exp(arg(args, 0));
					case "log":
					case "ln":
						return Math.log(arg(args, 0));
					case "log10":
						return Math.log10(arg(args, 0));
					case "sqrt":
						return Math.sqrt(arg(args, 0));
					case "abs":
						return Math.abs(arg(args, 0));
					case "floor":
						return Math.floor(arg(args, 0));
					case "ceil":
						return Math.ceil(arg(args, 0));
					case "sin":
						return Math.sin(arg(args, 0));
					case "cos":
						return Math.cos(arg(args, 0));
					case "tan":
						return Math.tan(arg(args, 0));
					case "pow":
						return Math.pow(arg(args, 0), arg(args, 1));
					case "if":
						// Both branches are already evaluated; any non-zero condition, NaN
						// included, selects the second argument: if(NaN, 1, 2) = 1.
						return arg(args, 0) != 0.0 ? arg(args, 1) : arg(args, 2);
					case "min":
					case "max":
						// min and max take any number of arguments, but at least one.
						if (n == 0)
							throw error();
						double res = args.get(0);
						for (double v : args)
							res = "min".equals(name) ? Math.min(res, v) : Math.max(res, v);
						return res;
					default:
						throw new GrifException(ResAralia.msgFormat("VERIFY_EXPRESSION_FUNCTION_MF", name));
				}
			}

			private double arg(final List<Double> args, final int idx) throws GrifException
			{
				// A missing argument is a syntax error; extra arguments are ignored, so exp(1, 2)
				// = e.
				if (idx >= args.size())
					throw error();
				return args.get(idx);
			}
		}
	}
}
