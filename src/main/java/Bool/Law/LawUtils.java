package Bool.Law;

import Bool.Computation.AlbiziaMessages;
import Bool.Doc.BooleanManagerUtils;
import Bool.Res.ResAralia;

import Computation.ComputeManager;
import Computation.EngineManager;

import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Law.Law;
import Cvt.Law.Param;
import Cvt.Law.ParamNamed;
import Cvt.Law.ParameterMathType;
import Cvt.Logical.Logical;

import Util.Appl.Option.OptionsToolsInterface;
import Util.DigitsFormater;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import com.total.albizia.api.AlbiBDD;
import com.total.albizia.api.AlbiErrorHandler;
import com.total.albizia.api.AlbiExpression;
import com.total.albizia.api.AlbiNode;
import com.total.albizia.api.AlbiStore;
import com.total.albizia.api.AlbiStoreFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers of the Aralia laws. Not instantiable.
 */
public final class LawUtils
{
	/** Name of the variable of the DAG written to compile a law alone. */
	private static final String	LAW_VARIABLE		= "GRIF_LAW";
	/** Name of the store of the laws compiled to be checked. */
	private static final String	CHECK_STORE_NAME	= "LawCheck";

	private LawUtils()
	{
	}

	/** Name of the store of the laws whose values are computed. */
	private static final String	VALUES_STORE_NAME	= "LawValues";

	/**
	 * Computes with the boolean engine the unavailability given by a law (the probability that its
	 * item is failed) over [0, missionTime]: at nbSteps + 1 regular times and at the singular times
	 * of the law (tests, steps...).
	 *
	 * @param doc the document of the law (for its parameters)
	 * @param law the law
	 * @param missionTime the end of the interval (hours)
	 * @param nbSteps the number of regular steps
	 * @param msgs receives the errors
	 * @return the rows (time, unavailability), by increasing time; null when the law cannot be
	 *         compiled
	 */
	public static double[][] computeUnavailability(final Document doc, final Law law, final double missionTime,
			final int nbSteps, final GRIFMessages msgs)
	{
		// getAlbiExpression leaves the store registered under this name, so it is looked up here.
		// When compilation failed, the store may already be deleted and the lookup gives null.
		final AlbiExpression expression = getAlbiExpression(doc, law, msgs, VALUES_STORE_NAME);
		final AlbiStore store = AlbiStoreFactory.getInstance().getStores().get(VALUES_STORE_NAME);
		if (expression == null || store == null)
		{
			// A store that loaded without a usable expression is deleted so that it does not
			// remain registered.
			if (store != null)
				AlbiStoreFactory.getInstance().deleteStore(store);
			return null;
		}
		AlbiBDD bdd = null;
		try
		{
			// A TreeSet sorts the times and drops duplicates, so a singular time that equals a
			// regular one gives a single row.
			final java.util.TreeSet<Double> times = new java.util.TreeSet<>();
			// nbSteps of zero or less counts as one step, which gives only the times 0 and
			// missionTime.
			final int steps = Math.max(1, nbSteps);
			for (int i = 0; i <= steps; i++)
				times.add(Double.valueOf(missionTime * i / steps));
			final Set<Double> singular = new java.util.TreeSet<>();
			expression.addSingularPoints(singular, 0.0, missionTime);
			times.addAll(singular);
			final AlbiNode node = store.getVariable(LAW_VARIABLE);
			bdd = Bool.Computation.AlbiziaEngineManager.createAlbiBDDManager().createBDD(store);
			// The rows are sized after the singular times are merged in.
			final double[][] rows = new double[times.size()][2];
			int i = 0;
			for (final Double t : times)
			{
				rows[i][0] = t.doubleValue();
				rows[i][1] = bdd.computeProbability(node, t.doubleValue());
				i++;
			}
			return rows;
		}
		catch (RuntimeException e)
		{
			Loggeur.log(e);
			msgs.addException(e);
			return null;
		}
		finally
		{
			// The BDD is disposed before its store, and the store is deleted on every path,
			// including errors.
			if (bdd != null)
				bdd.dispose();
			AlbiStoreFactory.getInstance().deleteStore(store);
		}
	}

	/**
	 * Compiles a law with the boolean engine, to check it or read it (see
	 * {@link #getAlbiExpression(Document, Law, GRIFMessages, String)}); the store of the law is the
	 * store "LawCheck", replaced at each call.
	 *
	 * @param doc the document of the law (for its parameters)
	 * @param law the law
	 * @param msgs receives the errors
	 * @return the expression of the law in the engine, null when it cannot be compiled
	 */
	public static AlbiExpression getAlbiExpression(final Document doc, final Law law, final GRIFMessages msgs)
	{
		return getAlbiExpression(doc, law, msgs, CHECK_STORE_NAME);
	}

	/**
	 * Compiles a law with the boolean engine: the law is written, its parameters evaluated, as the
	 * law of a single variable of a DAG loaded in a store of the engine named storeName (a store
	 * of the same name loaded before is deleted). The store stays registered under this name: the
	 * caller deletes it when done.
	 *
	 * @param doc the document of the law (for its parameters)
	 * @param law the law
	 * @param msgs receives the errors
	 * @param storeName the name of the store
	 * @return the expression of the law in the engine, null when it cannot be compiled
	 */
	public static AlbiExpression getAlbiExpression(final Document doc, final Law law, final GRIFMessages msgs,
			final String storeName)
	{
		if (law == null)
			return null;
		final StringBuilder dag = new StringBuilder();
		try
		{
			// Without a document, the evaluator comes from the law manager.
			final EvaluateHelper evaluator = doc == null ? ArlLawManager.getEvaluator(null)
					: doc.getLogicalManager().getEvaluateHelper();
			final EngineManager engine = ComputeManager.getEngine("arnica");
			final OptionsToolsInterface opts = doc == null ? null : doc.getDocOptions();
			BooleanManagerUtils.printLaw(law, LAW_VARIABLE, dag, evaluator, true, engine, opts);
		}
		catch (IOException e)
		{
			msgs.addException(e);
			return null;
		}
		// Each call replaces the store of the same name. An expression returned by an earlier call
		// with this name belongs to the store deleted here.
		final AlbiStore old = AlbiStoreFactory.getInstance().getStores().get(storeName);
		if (old != null)
			AlbiStoreFactory.getInstance().deleteStore(old);
		final AlbiStore store = AlbiStoreFactory.getInstance().createStore();
		// the store is loaded under the name asked, so that the caller finds it by this name
		final AlbiErrorHandler handler = new AlbiErrorHandler();
		final boolean loaded = store.loadStream(AlbiStore.Format.ARALIA, new StringReader(dag.toString()), storeName,
				handler);
		// Engine messages are passed on. Only errors reject the law, so warnings still let it
		// compile.
		if (!handler.isEmpty())
		{
			final AlbiziaMessages albiMsgs = new AlbiziaMessages(handler);
			msgs.addMessages(albiMsgs);
			if (albiMsgs.containsErrors())
			{
				AlbiStoreFactory.getInstance().deleteStore(store);
				return null;
			}
		}
		else if (!loaded)
		{
			// A load that failed without any message is rejected without adding an error.
			AlbiStoreFactory.getInstance().deleteStore(store);
			return null;
		}
		final AlbiNode node = store.getVariable(LAW_VARIABLE);
		if (node == null)
		{
			msgs.addError(ResAralia.msgFormat("VERIFY_LAW_NOT_COMPILED_MF", law.toString()));
			return null;
		}
		return node.getLaw();
	}

	/**
	 * @param law a law
	 * @return true for the Markov laws of M out of N redundancies (the graphics show M/N)
	 */
	public static boolean isMorNLaw(final Law law)
	{
		return ArlLawManager.isMarkovLaw(law);
	}

	/**
	 * @param helper the evaluator of the parameters
	 * @param law a law
	 * @param type a meaning of parameter
	 * @param formater the format of the numbers
	 * @return the value of the parameter of the law, formatted ("" when the law has none)
	 */
	public static String getParamValue(final EvaluateHelper helper, final Law law, final ParameterMathType type,
			final DigitsFormater formater)
	{
		final Param param = law == null ? null : law.getParamWithID(type);
		if (param == null)
			return "";
		final double value = param.getDoubleValue(helper);
		// For dimensionless parameters, whole values are shown without decimals: 3.0 gives "3".
		// Infinities are excluded, and NaN fails the equality and goes to the formatter.
		if (type.getDimension() == Util.Math.CvtDimension.OTHER && value == Math.rint(value) && !Double.isInfinite(value))
			return String.valueOf((long) value);
		return formater == null ? String.valueOf(value) : formater.format(value);
	}

	/**
	 * The sources ("datasource") of the constants used by the parameters of a law of a logical.
	 *
	 * @param log the logical
	 * @param lawProp the property of the law ("Law")
	 * @param withNames true to give each source after the name of its constant ("name : source")
	 * @return the sources, one per line, "" when none
	 */
	public static String getSourceOfConstants(final Logical log, final String lawProp, final boolean withNames)
	{
		final Object lawObj = log == null ? null : log.getProperty(lawProp);
		if (!(lawObj instanceof Law))
			return "";
		final Law law = (Law) lawObj;
		// A LinkedHashSet keeps the order in which sources are first met and drops a source used
		// by several constants.
		final Set<String> sources = new LinkedHashSet<>();
		for (int i = 0; i < law.getNbrParam(); i++)
		{
			final Param param = law.getParamAt(i);
			if (!(param instanceof ParamNamed))
				continue;
			final List<Logical> used = ((ParamNamed) param).getExpression().getLogicals();
			if (used == null)
				continue;
			for (Logical cst : used)
			{
				if (cst == null)
					continue;
				final Object src = cst.getProperty("datasource");
				if (src == null || src.toString().trim().isEmpty())
					continue;
				sources.add(withNames ? cst.getUserUnderstandableName() + " : " + src : src.toString());
			}
		}
		return String.join("\n", sources);
	}

	/**
	 * Gives a new logical the default law of the options of its kind (option "Law.Default" of its
	 * option key), when there is one.
	 *
	 * @param log the new logical
	 * @param opts the options of the document
	 * @param optionKey the option key of the logical
	 * @param checkUse true to give the law only when the option "Law.Default.Used" is set
	 */
	public static void setUserDefaultLaw(final Logical log, final OptionsToolsInterface opts, final String optionKey,
			final boolean checkUse)
	{
		if (log == null || opts == null || optionKey == null)
			return;
		// With checkUse set, the default law is given only when the option is enabled.
		if (checkUse && !opts.isProperty(optionKey, "Law.Default.Used"))
			return;
		final Object law = opts.getProperty(optionKey, "Law.Default");
		if (!(law instanceof Law))
		{
			Loggeur.log(Loggeur.FINEST, "No default law for " + optionKey);
			return;
		}
		// A clone, so each logical gets its own law rather than sharing the one in the options.
		log.setProperty(Logical.PROP_LAW, ((Law) law).clone());
	}
}
