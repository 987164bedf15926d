package Bool.Doc;

import Bool.Computation.AlbiziaEngineManager;
import Bool.Res.ResAralia;
import Bool.Utils.MatrixAcceptabilityUtils;

import Cvt.Box.GlobalActionType;
import Cvt.Box.GlobalActionTypeForLogNodes;
import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Math.RateUnit;
import Util.Xml.XMLUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * A risk matrix model: the frequency classes (rows, property "FrequenceNames", bounded by
 * "FrequenceIntervals" in the unit "FrequenceUnit"), the risk classes (columns, "RiskNames"
 * bounded by "RiskIntervals" in "RiskUnit"), and the acceptability level of each cell
 * ("MatrixAcceptability", row by row, the first row being the most frequent class). The lists are
 * texts of values separated by commas.
 * <p>
 * The risk of a consequence is given by its value of the risk key, times its values of the risk
 * coefficients; in the simplified risk mode the risk key directly gives the rank of the risk
 * class. The frequency of a consequence is multiplied by its values of the frequency
 * coefficients. Data type 57.
 */
public class LogMatrixModel extends Logical implements DagVariable
{
	/** Data type of the matrix models. */
	public static final int DATA_TYPE = 57;
	/** XML tag. */
	public static final String ID_XML = "matrix";
	/** Base of the automatic names. */
	public static final String BASE_NAME = "Matrix";

	/** The icons that tell the matrix models apart in the tables of consequences. */
	public enum MatrixIcon
	{
		STAR("\u2605", "&#9733;"),
		CIRCLE("\u25CF", "&#9679;"),
		SQUARE("\u25A0", "&#9632;"),
		TRIANGLE("\u25B2", "&#9650;"),
		DIAMOND("\u25C6", "&#9670;"),
		HEART("\u2665", "&#9829;"),
		CLUB("\u2663", "&#9827;"),
		SPADE("\u2660", "&#9824;");

		private final String _desc;
		private final String _html;

		MatrixIcon(final String desc, final String html)
		{
			_desc = desc;
			_html = html;
		}

		/** @return the symbol */
		public String getDesc()
		{
			return _desc;
		}

		/** @return the symbol in HTML */
		public String getHtml()
		{
			return _html;
		}

		@Override
		public String toString()
		{
			return _desc;
		}
	}

	private static final GlobalActionType _globalAction = new GlobalActionTypeForLogNodes(DATA_TYPE);

	public static GlobalActionType getGlobalAction()
	{
		return _globalAction;
	}

	private MatrixCoeff _riskKey;
	private List<MatrixCoeff> _riskCoeffs = new ArrayList<>();
	private List<MatrixCoeff> _freqCoeffs = new ArrayList<>();

	public LogMatrixModel()
	{
		super();
		// A new model starts in simplified risk mode. The XML defaults used on writing and reading
		// are false, and they match each other.
		setProperty("RiskModeSimplified", new CvtBool(true));
		setProperty("RiskUnit", "");
		setProperty("RiskNames", "");
		setProperty("RiskNamesCodes", "");
		setProperty("RiskIntervals", "");
		setProperty("FrequenceUnit", RateUnit.YEAR_1);
		setProperty("FrequenceNames", "");
		setProperty("FrequenceNamesCodes", "");
		setProperty("FrequenceIntervals", "");
		setProperty("HideForReport", new CvtBool(false));
		setProperty("MatrixAcceptability", new FormatLogicals(""));
		// Every model starts with a risk key of ID 0 that belongs to it. readExternalXML replaces
		// it only when the file gives one.
		_riskKey = new MatrixCoeff(this, 0L, "", "", MatrixCoeff.CoeffType.RISK_KEY);
	}

	@Override
	public Logical clone()
	{
		final LogMatrixModel clone = new LogMatrixModel();
		clone.copy(this);
		return clone;
	}

	@Override
	public void copy(final Logical src)
	{
		super.copy(src);
		// When src is not a matrix model, only the base properties are copied and the coefficients
		// keep their current values.
		if (!(src instanceof LogMatrixModel))
			return;
		final LogMatrixModel model = (LogMatrixModel) src;
		// The coefficients are rebuilt for this model instead of being shared with src. A
		// coefficient carries its matrix, and getPropName reads the matrix ID from it.
		_riskKey = model._riskKey.copyFor(this);
		_riskCoeffs = new ArrayList<>();
		for (MatrixCoeff coeff : model._riskCoeffs)
			_riskCoeffs.add(coeff.copyFor(this));
		_freqCoeffs = new ArrayList<>();
		for (MatrixCoeff coeff : model._freqCoeffs)
			_freqCoeffs.add(coeff.copyFor(this));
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

	/**
	 * @return the name of the matrix model among the targets of the computations
	 */
	@Override
	public String getVariableName()
	{
		return AlbiziaEngineManager.quote(getExport());
	}

	// ---------------------------------------------------------------------------
	// -- Coefficients
	// ---------------------------------------------------------------------------

	public MatrixCoeff getRiskKey()
	{
		return _riskKey;
	}

	public void setRiskKey(final MatrixCoeff riskKey)
	{
		_riskKey = riskKey;
	}

	public List<MatrixCoeff> getRiskCoeffs()
	{
		return _riskCoeffs;
	}

	public void setRiskCoeffs(final List<MatrixCoeff> coeffs)
	{
		// A null list becomes an empty one, so the loops over the coefficients never meet null.
		// Any other list is kept as given.
		_riskCoeffs = coeffs == null ? new ArrayList<>() : coeffs;
	}

	public List<MatrixCoeff> getFreqCoeffs()
	{
		return _freqCoeffs;
	}

	public void setFreqCoeffs(final List<MatrixCoeff> coeffs)
	{
		_freqCoeffs = coeffs == null ? new ArrayList<>() : coeffs;
	}

	/** @return every coefficient: the risk key, the risk coefficients then the frequency ones */
	public List<MatrixCoeff> getAllCoeffs()
	{
		final List<MatrixCoeff> all = new ArrayList<>();
		all.add(_riskKey);
		all.addAll(_riskCoeffs);
		all.addAll(_freqCoeffs);
		return all;
	}

	// ---------------------------------------------------------------------------
	// -- Classes and cells
	// ---------------------------------------------------------------------------

	/**
	 * Splits a list property of a matrix model ("RiskNames", "FrequenceIntervals"...).
	 *
	 * @param matrix the matrix model
	 * @param prop the property
	 * @return the values, trimmed; empty when the property is empty
	 */
	public static String[] makeArrayFromProperty(final LogMatrixModel matrix, final String prop)
	{
		final Object value = matrix.getProperty(prop);
		// A null or blank property gives no classes, so nbRows or nbCols is 0.
		if (value == null)
			return new String[0];
		final String txt = value.toString().trim();
		if (txt.isEmpty())
			return new String[0];
		// Empty items between commas are kept as "", but trailing ones are dropped. For example,
		// "a,,b" gives three items and "a,b," gives two.
		final String[] items = txt.split(",");
		for (int i = 0; i < items.length; i++)
			items[i] = items[i].trim();
		return items;
	}

	/** @return the number of rows: the frequency classes */
	public int nbRows()
	{
		// The count is parsed from the text on every call, so it always follows the current
		// property.
		return makeArrayFromProperty(this, "FrequenceNames").length;
	}

	/** @return the number of columns: the risk classes */
	public int nbCols()
	{
		return makeArrayFromProperty(this, "RiskNames").length;
	}

	/** @return the acceptability level of each cell, row by row (null for an empty cell) */
	public List<Logical> getAcceptabilities()
	{
		final FormatLogicals fl = getFLProperty("MatrixAcceptability");
		if (fl == null)
			return new ArrayList<>();
		return MatrixAcceptabilityUtils.decompile(fl);
	}

	/**
	 * @param freq a frequency, in the standard unit (per hour)
	 * @param risk a risk (the rank of the risk class in the simplified risk mode)
	 * @return the acceptability level of the cell of the frequency and the risk, null when there
	 *         is none
	 */
	public LogAcceptability getAcceptability(final double freq, final double risk)
	{
		final int nbRows = nbRows();
		final int nbCols = nbCols();
		if (nbRows == 0 || nbCols == 0 || Double.isNaN(freq) || Double.isNaN(risk))
			return null;
		final int freqClass = getFrequenceClass(freq);
		final int riskClass = getRiskClass(risk);
		if (freqClass < 0 || riskClass < 0)
			return null;
		// Rows are stored with the most frequent class first. For example, with 3 rows, class 0 is
		// row 2.
		final int row = nbRows - 1 - freqClass;
		final List<Logical> cells = getAcceptabilities();
		final int idx = row * nbCols + riskClass;
		if (idx >= cells.size())
			return null;
		// An empty cell is null, so it comes back as "no level".
		return (LogAcceptability) cells.get(idx);
	}

	/**
	 * @param freq a frequency, in the standard unit (per hour)
	 * @return the rank of its frequency class (0 for the least frequent), -1 when undefined
	 */
	public int getFrequenceClass(final double freq)
	{
		final int nb = nbRows();
		if (nb == 0 || Double.isNaN(freq))
			return -1;
		final RateUnit unit = (RateUnit) getProperty("FrequenceUnit");
		// The bounds are written in FrequenceUnit, so the frequency is converted from per hour
		// before it is compared with them.
		final double value = unit == null ? freq : unit.fromStandardValue(freq);
		return getClass(value, makeArrayFromProperty(this, "FrequenceIntervals"), nb);
	}

	/**
	 * @param risk a risk
	 * @return the rank of its risk class, -1 when undefined
	 */
	public int getRiskClass(final double risk)
	{
		final int nb = nbCols();
		if (nb == 0 || Double.isNaN(risk))
			return -1;
		if (getBoolProperty("RiskModeSimplified"))
		{
			// Math.round rounds half up, so 1.4 gives rank 1 and 2.5 gives rank 3. A rank outside
			// the columns gives -1.
			final int idx = (int) Math.round(risk);
			return idx >= 0 && idx < nb ? idx : -1;
		}
		return getClass(risk, makeArrayFromProperty(this, "RiskIntervals"), nb);
	}

	/**
	 * The class of a value among bounds: the number of bounds lower than or equal to the value,
	 * at most the number of classes minus one.
	 */
	private static int getClass(final double value, final String[] bounds, final int nbClasses)
	{
		// A value equal to a bound falls in the upper class. For example, with bounds "1e-4,1e-2",
		// 5e-3 gives class 1 and 1e-2 gives class 2.
		int cls = 0;
		for (String bound : bounds)
		{
			try
			{
				if (value >= Double.parseDouble(bound))
					cls++;
			}
			catch (NumberFormatException e)
			{
				// a bound that is not a number does not separate classes
			}
		}
		// The cap keeps extra bounds from producing a rank past the last class.
		return Math.min(cls, nbClasses - 1);
	}

	/**
	 * @param idx the rank of a risk class
	 * @return its name, empty when there is none
	 */
	public String getRiskInterval(final int idx)
	{
		final String[] names = makeArrayFromProperty(this, "RiskNames");
		if (idx < 0 || idx >= names.length)
			return "";
		return names[idx];
	}

	/**
	 * @param risk a risk
	 * @return the name of its risk class, empty when there is none
	 */
	public String getRiskInterval(final double risk)
	{
		return getRiskInterval(getRiskClass(risk));
	}

	// ---------------------------------------------------------------------------
	// -- Checks
	// ---------------------------------------------------------------------------

	@Override
	public void compilFormat(final FormatLogsCompiler lfc)
	{
		super.compilFormat(lfc);
		final FormatLogicals fl = getFLProperty("MatrixAcceptability");
		if (fl != null)
			lfc.action(fl);
	}

	/**
	 * The bounds must be numbers in increasing order, one less than the classes, and each cell
	 * must have its acceptability level.
	 */
	@Override
	public boolean isCorrect(final GRIFMessages mess, final OptionsToolsInterface opts)
	{
		boolean result = super.isCorrect(mess, opts);
		// Each check is called before "&& result", so every check runs and reports its error even
		// after an earlier one has failed.
		result = verifyBounds(mess, "FrequenceIntervals", nbRows()) && result;
		// In simplified mode the risk classes are ranks, so RiskIntervals is not used and not
		// checked.
		if (!getBoolProperty("RiskModeSimplified"))
			result = verifyBounds(mess, "RiskIntervals", nbCols()) && result;
		final List<Logical> cells = getAcceptabilities();
		int filled = 0;
		for (Logical cell : cells)
		{
			// Only filled cells count, so a list of the right length with an empty cell fails, and
			// so does a list with extra cells.
			if (cell != null)
				filled++;
		}
		if (filled != nbRows() * nbCols())
		{
			GRIFMessageLog.addLogicalError(mess, this, ResAralia.msgFormat("VERIFY_MATRIX_CELLS_MF", filled,
					nbRows() * nbCols()));
			result = false;
		}
		return result;
	}

	private boolean verifyBounds(final GRIFMessages mess, final String prop, final int nbClasses)
	{
		final String[] bounds = makeArrayFromProperty(this, prop);
		// N classes need N-1 bounds; for example, 4 rows need 3 bounds. A property with no classes
		// is not checked for its count.
		if (nbClasses > 0 && bounds.length != nbClasses - 1)
		{
			GRIFMessageLog.addLogicalError(mess, this, ResAralia.msgFormat("VERIFY_MATRIX_BOUNDS_COUNT_MF", prop,
					bounds.length, nbClasses - 1));
			return false;
		}
		double last = Double.NEGATIVE_INFINITY;
		for (String bound : bounds)
		{
			final double value;
			try
			{
				value = Double.parseDouble(bound);
			}
			catch (NumberFormatException e)
			{
				GRIFMessageLog.addLogicalError(mess, this, ResAralia.msgFormat("VERIFY_MATRIX_BOUND_NOT_NUMBER_MF", prop, bound));
				return false;
			}
			// The bounds must be strictly increasing, so two equal bounds are rejected.
			if (value <= last)
			{
				GRIFMessageLog.addLogicalError(mess, this, ResAralia.msgFormat("VERIFY_MATRIX_BOUNDS_ORDER_MF", prop));
				return false;
			}
			last = value;
		}
		return true;
	}

	// ---------------------------------------------------------------------------
	// -- XML
	// ---------------------------------------------------------------------------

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
		writeFLRessource(out, "MatrixAcceptability", "");
		out.addIndent(-1);
		out.write("</");
		out.write(getXMLKey());
		out.write(">\n");
	}

	@Override
	public void writeAttributXML(final IndentWriter out) throws IOException
	{
		super.writeAttributXML(out);
		writePropertyXML(out, "RiskModeSimplified", CvtBool.False);
		writeStringPropertyXML(out, "RiskUnit", false, "");
		writeStringPropertyXML(out, "RiskNames", false, "");
		writeStringPropertyXML(out, "RiskNamesCodes", false, "");
		writeStringPropertyXML(out, "RiskIntervals", false, "");
		writeEnumPropertyXML(out, "FrequenceUnit", null);
		writeStringPropertyXML(out, "FrequenceNames", false, "");
		writeStringPropertyXML(out, "FrequenceNamesCodes", false, "");
		writeStringPropertyXML(out, "FrequenceIntervals", false, "");
		writeEnumPropertyXML(out, "MatIcon", null);
		writePropertyXML(out, "HideForReport", CvtBool.False);
		// The risk key is written as a one-element list in the same text form as the other
		// coefficients, and readExternalXML takes the first element back.
		final List<MatrixCoeff> key = new ArrayList<>();
		key.add(_riskKey);
		XMLUtils.writeStringPropertyXML(out, "RiskKey", false, "", MatrixCoeff.toText(key));
		XMLUtils.writeStringPropertyXML(out, "RiskCoeffs", false, "", MatrixCoeff.toText(_riskCoeffs));
		XMLUtils.writeStringPropertyXML(out, "FreqCoeffs", false, "", MatrixCoeff.toText(_freqCoeffs));
	}

	@Override
	public void readExternalXML(final Map attMap, final XMLHelperReader helper) throws SAXParseException
	{
		super.readExternalXML(attMap, helper);
		readBoolPropertyXML(attMap, helper, "RiskModeSimplified", false);
		readStringPropertyXML(attMap, helper, "RiskUnit", false, "");
		readStringPropertyXML(attMap, helper, "RiskNames", false, "");
		readStringPropertyXML(attMap, helper, "RiskNamesCodes", false, "");
		readStringPropertyXML(attMap, helper, "RiskIntervals", false, "");
		readEnumPropertyXML(attMap, helper, "FrequenceUnit", RateUnit.class, RateUnit.YEAR_1);
		readStringPropertyXML(attMap, helper, "FrequenceNames", false, "");
		readStringPropertyXML(attMap, helper, "FrequenceNamesCodes", false, "");
		readStringPropertyXML(attMap, helper, "FrequenceIntervals", false, "");
		readEnumPropertyXML(attMap, helper, "MatIcon", MatrixIcon.class, null);
		readBoolPropertyXML(attMap, helper, "HideForReport", false);
		final List<MatrixCoeff> key = MatrixCoeff.fromText(this,
				XMLUtils.readStringPropertyXML(attMap, helper, "RiskKey", false, ""), MatrixCoeff.CoeffType.RISK_KEY);
		// A missing or empty RiskKey keeps the key the constructor made.
		if (!key.isEmpty())
			_riskKey = key.get(0);
		// The coefficient lists are replaced as a whole; a missing attribute reads as "" and gives
		// the coefficients read from that text.
		_riskCoeffs = MatrixCoeff.fromText(this,
				XMLUtils.readStringPropertyXML(attMap, helper, "RiskCoeffs", false, ""), MatrixCoeff.CoeffType.RISK);
		_freqCoeffs = MatrixCoeff.fromText(this,
				XMLUtils.readStringPropertyXML(attMap, helper, "FreqCoeffs", false, ""), MatrixCoeff.CoeffType.FREQUENCE);
	}
}
