package Bool.Doc;

import Bool.Computation.AlbiziaEngineManager;

import Cvt.Box.GlobalActionType;
import Cvt.Box.GlobalActionTypeForLogNodes;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.GrifException;
import Util.IO.IndentWriter;
import Util.Logging.Loggeur;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * A consequence of the sequences of an event tree: its frequency is the frequency of the
 * sequences that lead to it (the sequences hold it in their property "Consequence", see
 * {@link WithConsequence}). For each coefficient of each risk matrix model ({@link MatrixCoeff})
 * it holds a value, an expression in the property {@link #getPropName(MatrixCoeff)}. Data type 44.
 */
public class LogConsequence extends Logical implements DagVariable
{
	/** Data type of the consequences. */
	public static final int DATA_TYPE = 44;
	/** XML tag. */
	public static final String ID_XML = "consequence";
	/** Base of the automatic names. */
	public static final String BASE_NAME = "Consequence";

	/** Prefix of the properties that hold the values of the coefficients of the matrices. */
	public static final String COEFF_PROP_PREFIX = "MatCoeff.";

	private static final GlobalActionType _globalAction = new GlobalActionTypeForLogNodes(DATA_TYPE);

	public static GlobalActionType getGlobalAction()
	{
		return _globalAction;
	}

	public LogConsequence()
	{
		super();
	}

	@Override
	public Logical clone()
	{
		final LogConsequence clone = new LogConsequence();
		clone.copy(this);
		return clone;
	}

	@Override
	public int getDataType()
	{
		return DATA_TYPE;
	}

	@Override
	public String getBaseName()
	{
		return BASE_NAME;
	}

	@Override
	public String getVariableName()
	{
		// The export name is quoted so that it can be used as a variable name in the DAG.
		return AlbiziaEngineManager.quote(getExport());
	}

	/**
	 * The children of a consequence in the DAG are the sequences that lead to it.
	 */
	@Override
	public void flagDAGChildren(final long flag, final boolean incr, final OptionsToolsInterface opts)
	{
		// Once the flag is already in the requested state, the sequences are not walked again.
		if (!changeFlag(flag, incr))
			return;
		// The DAG children are the logicals that name this consequence in their "Consequence"
		// property, that is, the sequences.
		for (Logical user : getParentUsers(WithConsequence.PROP_CONSEQUENCE))
		{
			if (user instanceof DagVariable)
				((DagVariable) user).flagDAGChildren(flag, incr, opts);
		}
	}

	// ---------------------------------------------------------------------------
	// -- Coefficients
	// ---------------------------------------------------------------------------

	/**
	 * @param coeff a coefficient of a matrix model
	 * @return the name of the property of the consequences that holds its value
	 */
	public static String getPropName(final MatrixCoeff coeff)
	{
		final StringBuilder sb = new StringBuilder(COEFF_PROP_PREFIX);
		final LogMatrixModel matrix = coeff.getParent();
		// The result has the form "MatCoeff.<matrix ID>.<type>.<coeff ID>", for example
		// "MatCoeff.3.RISK.7". A coefficient without a matrix gives "MatCoeff..RISK.7". Changing a
		// matrix ID, a CoeffType name or a coefficient ID leaves any stored value under the old
		// name.
		sb.append(matrix == null ? "" : String.valueOf(matrix.getProperty("ID")));
		sb.append('.').append(coeff.getType().name()).append('.').append(coeff.getID());
		return sb.toString();
	}

	/**
	 * @return the values of the coefficients of every matrix model, by property name
	 */
	public Map<String, Object> getMapMatrixCoeffValues()
	{
		final Map<String, Object> values = new HashMap<>();
		for (String key : getPropertiesKeys())
		{
			// This covers the coefficients of every matrix, including names that no matrix
			// coefficient produces any more.
			if (key.startsWith(COEFF_PROP_PREFIX))
			{
				final Object value = getProperty(key);
				if (value != null)
					values.put(key, value);
			}
		}
		return values;
	}

	/**
	 * @param matrix a matrix model
	 * @return the values of the coefficients of the matrix model, by property name
	 */
	public Map<String, Object> getMapMatrixCoeffValues(final LogMatrixModel matrix)
	{
		final Map<String, Object> values = new HashMap<>();
		for (MatrixCoeff coeff : matrix.getAllCoeffs())
		{
			final String propName = getPropName(coeff);
			final Object value = getProperty(propName);
			if (value != null)
				values.put(propName, value);
		}
		return values;
	}

	/**
	 * @param coeff a coefficient
	 * @param evaluator the evaluator of the expressions
	 * @return the value of the coefficient for this consequence, NaN when it has none or when its
	 *         expression cannot be evaluated
	 */
	public double getCoeffValue(final MatrixCoeff coeff, final EvaluateHelper evaluator)
	{
		final Object value = getProperty(getPropName(coeff));
		// A missing value, or a value that is not an expression, counts as "no value".
		if (!(value instanceof FormatLogicals))
			return Double.NaN;
		final FormatLogicals fl = (FormatLogicals) value;
		// A blank expression gives NaN without being evaluated, so it logs no warning.
		if (fl.getText() == null || fl.getText().trim().isEmpty())
			return Double.NaN;
		try
		{
			return evaluator.evaluate(fl);
		}
		catch (GrifException e)
		{
			// An expression that fails to evaluate is logged and treated as "no value", so one bad
			// coefficient does not stop the risk computation.
			Loggeur.log(Loggeur.WARNING, e.getMessage());
			return Double.NaN;
		}
	}

	/**
	 * @param matrix a matrix model
	 * @param evaluator the evaluator of the expressions
	 * @return the product of the frequency coefficients of the matrix for this consequence (a
	 *         coefficient without value counts for 1)
	 */
	public double getFrequenceFactor(final LogMatrixModel matrix, final EvaluateHelper evaluator)
	{
		// The product starts at 1, so a matrix without frequency coefficients gives 1. For
		// example, values 2, NaN and 0.5 give 1.0.
		double factor = 1.0;
		for (MatrixCoeff coeff : matrix.getFreqCoeffs())
		{
			final double value = getCoeffValue(coeff, evaluator);
			if (!Double.isNaN(value))
				factor *= value;
		}
		return factor;
	}

	/**
	 * @param matrix a matrix model
	 * @param evaluator the evaluator of the expressions
	 * @return the risk of this consequence in the matrix: the rank of its risk class in the
	 *         simplified risk mode, else its value of the risk key times its values of the risk
	 *         coefficients (a coefficient without value counts for 1); NaN without risk key value
	 */
	public double getRisk(final LogMatrixModel matrix, final EvaluateHelper evaluator)
	{
		final double key = getCoeffValue(matrix.getRiskKey(), evaluator);
		if (Double.isNaN(key))
			return Double.NaN;
		// In simplified mode the risk key is the rank of the risk class, so the risk coefficients
		// are ignored.
		if (matrix.getBoolProperty("RiskModeSimplified"))
			return key;
		// For example, a key of 3 with coefficients 2 and NaN gives a risk of 6.
		double risk = key;
		for (MatrixCoeff coeff : matrix.getRiskCoeffs())
		{
			final double value = getCoeffValue(coeff, evaluator);
			if (!Double.isNaN(value))
				risk *= value;
		}
		return risk;
	}

	// ---------------------------------------------------------------------------
	// -- Frequency objectives
	// ---------------------------------------------------------------------------

	/**
	 * The frequency objective of a consequence in one matrix model: the highest frequency whose
	 * cell, in the column of the risk of the consequence, is an objective.
	 */
	public static class MinimalObjectifGravity
	{
		private final MatrixCoeff _coeff;
		private final double _risk;
		private final double _freq;

		/**
		 * @param coeff the risk key of the matrix model
		 * @param risk the risk of the consequence in the matrix model
		 * @param freq the frequency objective (per hour), NaN when none
		 */
		public MinimalObjectifGravity(final MatrixCoeff coeff, final double risk, final double freq)
		{
			_coeff = coeff;
			_risk = risk;
			_freq = freq;
		}

		/** @return the risk key of the matrix model */
		public MatrixCoeff getMatricCoeff()
		{
			return _coeff;
		}

		public double getRisk()
		{
			return _risk;
		}

		/** @return the frequency objective (per hour) */
		public double getFrequence()
		{
			return _freq;
		}
	}

	/**
	 * The frequency objective of a consequence: the lowest of its objectives in the matrix models
	 * (see {@link MinimalObjectifGravity}).
	 */
	public static class MinimalObjectifFreq implements Comparable<MinimalObjectifFreq>
	{
		private final List<MinimalObjectifGravity> _riskValues;
		private final MinimalObjectifGravity _min;

		/**
		 * @param riskValues the objectives in each matrix model
		 */
		public MinimalObjectifFreq(final List<MinimalObjectifGravity> riskValues)
		{
			_riskValues = riskValues;
			MinimalObjectifGravity min = null;
			for (MinimalObjectifGravity g : riskValues)
			{
				// Matrices without a frequency objective cannot be the minimum.
				if (Double.isNaN(g.getFrequence()))
					continue;
				if (min == null || g.getFrequence() < min.getFrequence())
					min = g;
			}
			// When no matrix gives an objective, the first entry is kept so its risk key and risk
			// can still be shown; its frequency stays NaN. An empty list gives no minimum at all.
			_min = min != null ? min : (riskValues.isEmpty() ? null : riskValues.get(0));
		}

		/** @return the objectives in each matrix model */
		public List<MinimalObjectifGravity> getRiskValues()
		{
			return _riskValues;
		}

		/** @return the risk key of the matrix model that gives the objective */
		public MatrixCoeff getMatricCoeff()
		{
			return _min == null ? null : _min.getMatricCoeff();
		}

		/** @return the risk of the consequence in the matrix model that gives the objective */
		public double getRisk()
		{
			return _min == null ? Double.NaN : _min.getRisk();
		}

		/** @return the frequency objective (per hour), NaN when none */
		public double getFrequence()
		{
			return _min == null ? Double.NaN : _min.getFrequence();
		}

		@Override
		public int compareTo(final MinimalObjectifFreq other)
		{
			// Double.compare orders NaN above every number, including infinity, so consequences
			// without an objective sort last.
			return Double.compare(getFrequence(), other.getFrequence());
		}

		@Override
		public String toString()
		{
			return String.valueOf(getFrequence());
		}
	}

	/**
	 * Computes the frequency objective of the consequence in the matrix models of its document.
	 *
	 * @param secureCoeff the security coefficient applied to the objectives (option
	 *        "Consequence"/"Objectif.Coeff", 1 for none)
	 * @return the objective, null when the consequence has no risk in any matrix model
	 */
	public MinimalObjectifFreq getMinimalObjectifFreq(final double secureCoeff)
	{
		if (getDoc() == null)
			return null;
		final DataManager mng = getDoc().getLogicalManager();
		final EvaluateHelper evaluator = mng.getEvaluateHelper();
		final List<MinimalObjectifGravity> gravities = new ArrayList<>();
		for (final Iterator<? extends Logical> it = mng.iterator(LogMatrixModel.DATA_TYPE); it.hasNext();)
		{
			final LogMatrixModel matrix = (LogMatrixModel) it.next();
			final double risk = getRisk(matrix, evaluator);
			// A matrix where the consequence has no risk key value adds no entry.
			if (Double.isNaN(risk))
				continue;
			// For example, an objective of 1e-4 with a coefficient of 0.1 and a frequency factor
			// of 2 gives 5e-6. A NaN objective gives NaN, and that entry is still kept.
			final double freq = getObjectifFrequence(matrix, risk) * secureCoeff
					/ getFrequenceFactor(matrix, evaluator);
			gravities.add(new MinimalObjectifGravity(matrix.getRiskKey(), risk, freq));
		}
		// The method returns null rather than an empty objective, so callers can tell "no matrix
		// applies" apart from "no objective found".
		if (gravities.isEmpty())
			return null;
		return new MinimalObjectifFreq(Collections.unmodifiableList(gravities));
	}

	/**
	 * @return the upper bound (per hour) of the most frequent class whose cell in the column of
	 *         the risk is an objective, NaN when none
	 */
	private static double getObjectifFrequence(final LogMatrixModel matrix, final double risk)
	{
		final int col = matrix.getRiskClass(risk);
		final int nbRows = matrix.nbRows();
		final int nbCols = matrix.nbCols();
		// A risk outside every risk class has no column, so there is no objective.
		if (col < 0)
			return Double.NaN;
		final List<Logical> cells = matrix.getAcceptabilities();
		final String[] bounds = LogMatrixModel.makeArrayFromProperty(matrix, "FrequenceIntervals");
		final Util.Math.RateUnit unit = (Util.Math.RateUnit) matrix.getProperty("FrequenceUnit");
		// from the most frequent class down
		for (int freqClass = nbRows - 1; freqClass >= 0; freqClass--)
		{
			// Rows are stored with the most frequent class first, so class c is at row nbRows-1-c.
			// For example, with 4 rows and 3 columns, column 1 gives index 1 for class 3 and index
			// 10 for class 0.
			final int idx = (nbRows - 1 - freqClass) * nbCols + col;
			// A cell list shorter than the matrix has no level for that cell, so the class is
			// skipped.
			if (idx >= cells.size())
				continue;
			final Logical cell = cells.get(idx);
			if (!(cell instanceof LogAcceptability) || !((LogAcceptability) cell).isObjectif())
				continue;
			// With N-1 bounds for N classes, the most frequent class has no upper bound, so its
			// objective is unbounded.
			if (freqClass >= bounds.length)
				return Double.POSITIVE_INFINITY;
			try
			{
				final double bound = Double.parseDouble(bounds[freqClass]);
				// The bound is given in the matrix unit and is returned in the standard unit (per
				// hour).
				return unit == null ? bound : unit.toStandardValue(bound);
			}
			catch (NumberFormatException e)
			{
				return Double.NaN;
			}
		}
		return Double.NaN;
	}

	// ---------------------------------------------------------------------------
	// -- Compilation / XML
	// ---------------------------------------------------------------------------

	@Override
	public void compilFormat(final FormatLogsCompiler lfc)
	{
		super.compilFormat(lfc);
		// The keys are sorted so that the expressions are always compiled in the same order.
		for (String key : new TreeSet<>(getPropertiesKeys()))
		{
			if (key.startsWith(COEFF_PROP_PREFIX) && getProperty(key) instanceof FormatLogicals)
				lfc.action((FormatLogicals) getProperty(key));
		}
	}

	public String getXMLKey()
	{
		return ID_XML;
	}

	@Override
	public void writeExternalXML(final IndentWriter out) throws IOException
	{
		out.write("<");
		out.write(getXMLKey());
		writeAttributXML(out);
		out.write(">\n");
		out.addIndent(1);
		// The keys are sorted so the coefficients are written in a stable order, whatever the
		// order of the property map.
		for (String key : new TreeSet<>(getPropertiesKeys()))
		{
			if (key.startsWith(COEFF_PROP_PREFIX) && getProperty(key) instanceof FormatLogicals)
				writeFLRessource(out, key, "");
		}
		out.addIndent(-1);
		out.write("</");
		out.write(getXMLKey());
		out.write(">\n");
	}
}
