/*
 * Plots one point per analysis case. The ordinate is the value that ScriptItemResult picks from
 * the same result path in each case, using the display name, the filter name and the matching
 * text. The abscissa is a case parameter, or else the case's rank. After readExternalXML, the
 * cases and the result path are held only as XML paths. They stay that way until initialize
 * resolves them against the bank: the cases through the bank, the result path through the first
 * case. Values, verify and the summary need the resolved forms. Writing falls back to the pending
 * paths, so an unresolved curve saves back unchanged.
 */
package Cvt.Courbe;

import Computation.Bank.ResultBank;
import Computation.Case.CaseAnalysis;

import Cvt.Script.ScriptItemResult;

import Util.Appl.Option.OptionsToolsInterface;
import Util.IO.IndentWriter;
import Util.Math.CvtUnit;
import Util.Math.NoUnit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;

import org.jfree.data.xy.XYIntervalSeries;

/**
 * Courbe tirée de plusieurs cas d'analyse : un point par cas, dont l'ordonnée est une valeur du
 * même résultat dans chaque cas (la valeur idxToDisplay du point choisi par idxForFilter et le
 * texte de correspondance, comme dans les scripts $result), et l'abscisse la valeur d'un
 * paramètre du cas, ou sinon le rang du cas.
 */
public class CourbeMultiCA extends CourbeData implements CourbeWithCase
{
	public static final String XML_TYPE = "multica";

	/** Séparateur des chemins des cas dans l'attribut XML "cases". */
	private static final String CASES_SEPARATOR = "\t";

	/**
	 * Order matters here: position i gives rank i+1 as the abscissa and also the category index.
	 */
	protected final List<CaseAnalysis> _cases = new ArrayList<CaseAnalysis>();
	/**
	 * Case paths read from XML and waiting for initialize. Null once resolved or once cases are
	 * set directly, so they never overwrite newer cases.
	 */
	protected List<String> _casesXMLPaths = null;

	protected Object[] _resultPath;
	/**
	 * Text form of the result path, kept until resolution succeeds or setResultPath replaces it.
	 */
	protected String _resultXMLPath = null;

	/** Nom de script de la valeur montrée. */
	protected String _idxToDisplay = "value";
	/** Nom de script de la valeur de filtre, ou min, max, avg, last. */
	protected String _idxForFilter = ScriptItemResult.LAST;
	/** Valeur cherchée dans la valeur de filtre. */
	protected String _matchingTxt = "";
	/** Paramètre des cas donnant l'abscisse, null pour le rang du cas. */
	protected String _parameterName = null;

	public CourbeMultiCA()
	{
		super();
	}

	@Override
	public CourbeMultiCA clone()
	{
		CourbeMultiCA clone = new CourbeMultiCA();
		clone.copy(this);
		return clone;
	}

	@Override
	protected void copy(CourbeData src)
	{
		super.copy(src);
		if (src instanceof CourbeMultiCA)
		{
			CourbeMultiCA s = (CourbeMultiCA) src;
			_cases.clear();
			// The new list holds the same CaseAnalysis objects, while the path list and array
			// below are copied.
			_cases.addAll(s._cases);
			_casesXMLPaths = s._casesXMLPaths == null ? null : new ArrayList<String>(s._casesXMLPaths);
			_resultPath = s._resultPath == null ? null : s._resultPath.clone();
			_resultXMLPath = s._resultXMLPath;
			_idxToDisplay = s._idxToDisplay;
			_idxForFilter = s._idxForFilter;
			_matchingTxt = s._matchingTxt;
			_parameterName = s._parameterName;
		}
	}

	// ----------------------------------------------------------------------------------------
	// Propriétés
	// ----------------------------------------------------------------------------------------

	public List<CaseAnalysis> getCases()
	{
		return _cases;
	}

	public void setCases(List<CaseAnalysis> cases)
	{
		_cases.clear();
		if (cases != null)
			for (CaseAnalysis ca : cases)
				if (ca != null)
					_cases.add(ca);
		// Drop pending XML paths, or a later initialize would replace these cases with the ones
		// read from the file.
		_casesXMLPaths = null;
	}

	/** Remplace les cas de la courbe par le seul cas donné. */
	@Override
	public void setCA(CaseAnalysis ca)
	{
		// A null case is skipped by setCases, so setCA(null) leaves the curve with no cases.
		List<CaseAnalysis> cases = new ArrayList<CaseAnalysis>();
		cases.add(ca);
		setCases(cases);
	}

	@Override
	public boolean containsCA(CaseAnalysis ca)
	{
		return ca != null && _cases.contains(ca);
	}

	@Override
	public boolean isLinkedToCaDisplayed()
	{
		return false;
	}

	@Override
	public Object[] getResultPath()
	{
		return _resultPath;
	}

	public void setResultPath(Object[] resultPath)
	{
		_resultPath = resultPath;
		// Cleared so initialize does not swap this path for a stale one.
		_resultXMLPath = null;
	}

	public String getIdxToDisplay()
	{
		return _idxToDisplay;
	}

	public void setIdxToDisplay(String idx)
	{
		_idxToDisplay = idx;
	}

	public String getIdxForFilter()
	{
		return _idxForFilter;
	}

	public void setIdxForFilter(String idx)
	{
		_idxForFilter = idx;
	}

	public String getMatchingTxt()
	{
		return _matchingTxt;
	}

	public void setMatchingTxt(String matching)
	{
		_matchingTxt = matching;
	}

	public String getParameterName()
	{
		return _parameterName;
	}

	public void setParameterName(String name)
	{
		_parameterName = name;
	}

	@Override
	public void initialize()
	{
		ResultBank bank = getBank();
		// Without a bank nothing is resolved, and pending paths remain for a later call or for
		// writing.
		if (bank == null)
			return;
		if (_casesXMLPaths != null)
		{
			_cases.clear();
			for (String path : _casesXMLPaths)
			{
				// Paths the bank cannot find are dropped: 3 paths with one missing give 2 cases,
				// and the ranks after it shift down by one.
				CaseAnalysis ca = bank.fromXMLPath(path);
				if (ca != null)
					_cases.add(ca);
			}
			_casesXMLPaths = null;
		}
		if (_resultXMLPath != null && !_cases.isEmpty() && _doc != null)
		{
			// The path is resolved through the first case only. If it fails, the XML path is kept
			// for another try.
			Object[] path = _cases.get(0).fromXMLResultPath(_resultXMLPath, _doc.getLogicalManager().getComputeHelper());
			if (path != null)
			{
				_resultPath = path;
				_resultXMLPath = null;
			}
		}
	}

	// ----------------------------------------------------------------------------------------
	// Description
	// ----------------------------------------------------------------------------------------

	@Override
	public String getTypeName()
	{
		return "DLG_COURBE_COURBEDATA_NAME_CA_MULTI";
	}

	@Override
	public String getResume()
	{
		// For example, 3 cases, a path ending in "Temp", display "value", filter "max" and
		// matching "A" give "3 x Temp : value.max(A)".
		StringBuilder sb = new StringBuilder();
		sb.append(_cases.size());
		sb.append(" x ");
		if (_resultPath != null && _resultPath.length > 0)
			sb.append(String.valueOf(_resultPath[_resultPath.length - 1]));
		sb.append(" : ");
		sb.append(_idxToDisplay);
		sb.append(".");
		sb.append(_idxForFilter);
		if (_matchingTxt != null && !_matchingTxt.isEmpty())
			sb.append("(").append(_matchingTxt).append(")");
		return sb.toString();
	}

	@Override
	public boolean verify()
	{
		// Fails while cases or the result path are unresolved. Every case must hold the result
		// and, when a parameter is chosen, a value for it.
		if (_cases.isEmpty() || _resultPath == null)
			return false;
		for (CaseAnalysis ca : _cases)
		{
			if (ca.getCAResult(_resultPath) == null)
				return false;
			if (_parameterName != null && ca.getParameterValue(_parameterName) == null)
				return false;
		}
		return true;
	}

	@Override
	public boolean edit(JDialog parent)
	{
		BoxEditCourbeMultiCA box = new BoxEditCourbeMultiCA(parent, _doc);
		box.setMultiCaseAllowed(true);
		// The dialog gets its own copy of the list, so cancelling leaves the curve's cases
		// untouched.
		if (!_cases.isEmpty())
			box.setCases(new ArrayList<CaseAnalysis>(_cases));
		box.setResultPath(_resultPath);
		box.setIdxToDisplay(_idxToDisplay);
		box.setIdxForFilter(_idxForFilter);
		box.setMatchingTxt(_matchingTxt);
		box.setParameterName(_parameterName);
		box.legende = getLegende();
		box.allGenerics = getGenerics();
		if (!box.DoModal())
			return false;
		// These setters also clear any pending XML paths.
		setCases(box.getCases());
		setResultPath(box.getResultPath());
		_idxToDisplay = box.getIdxToDisplay();
		_idxForFilter = box.getIdxForFilter();
		_matchingTxt = box.getMatchingTxt();
		_parameterName = box.getParameterName();
		setLegend(box.legende);
		setGenerics(box.allGenerics);
		return true;
	}

	// ----------------------------------------------------------------------------------------
	// Valeurs
	// ----------------------------------------------------------------------------------------

	/** @return la valeur montrée pour un cas, NaN si elle n'existe pas */
	protected double getValue(CaseAnalysis ca)
	{
		if (ca == null || _resultPath == null)
			return Double.NaN;
		// Picks the value the same way a $result script item would; a missing value comes back as
		// NaN.
		ScriptItemResult item = new ScriptItemResult(ca, _resultPath, _idxToDisplay, _idxForFilter, _matchingTxt);
		return toDouble(item.getResultObject());
	}

	/** @return l'abscisse d'un cas : la valeur du paramètre, ou son rang à partir de 1 */
	protected double getAbscissa(int idx, CaseAnalysis ca)
	{
		if (_parameterName == null)
			return idx + 1;
		Double val = ca.getParameterValue(_parameterName);
		// A case without the parameter gets NaN as its abscissa.
		return val == null ? Double.NaN : val.doubleValue();
	}

	@Override
	public XYIntervalSeries getIntervalSeries(CvtUnit xUnit, CvtUnit yUnit, boolean logX, boolean logY,
			OptionsToolsInterface options)
	{
		// Sorted by abscissa: the cases follow the values of the parameter.
		XYIntervalSeries series = new XYIntervalSeries(getLegende(), true, true);
		series.setDescription(getLegende());
		for (int i = 0; i < _cases.size(); i++)
		{
			CaseAnalysis ca = _cases.get(i);
			// Interval bounds are NaN since the curve has no standard deviation.
			addPoint(series, getAbscissa(i, ca), getValue(ca), Double.NaN, Double.NaN, logX, logY);
		}
		return series;
	}

	/** Les catégories sont les noms des cas, ou les valeurs du paramètre. */
	@Override
	protected Comparable<?> getCategory(int idx, double x)
	{
		// With ranks as abscissa, categories are the case names. With a parameter, they come from
		// the parent.
		if (_parameterName == null && idx >= 0 && idx < _cases.size())
			return _cases.get(idx).getDisplayedName();
		return super.getCategory(idx, x);
	}

	@Override
	public CvtUnit getDomainUnit()
	{
		// Values are plotted unconverted, whatever units are asked for.
		return NoUnit.NO_UNIT;
	}

	@Override
	public CvtUnit getRangeUnit()
	{
		return NoUnit.NO_UNIT;
	}

	@Override
	public boolean isWithStdDev()
	{
		return false;
	}

	@Override
	protected List<GenericValue> computeGenerics()
	{
		List<GenericValue> genes = new ArrayList<GenericValue>();
		// Starting at the extreme bounds lets the first valid value replace both. NaN values are
		// skipped and not counted.
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		double sum = 0;
		int n = 0;
		for (CaseAnalysis ca : _cases)
		{
			double val = getValue(ca);
			if (Double.isNaN(val))
				continue;
			min = Math.min(min, val);
			max = Math.max(max, val);
			sum += val;
			n++;
		}
		// With no valid value at all, min, max and mean are reported as 0.
		if (n == 0)
		{
			min = 0.0;
			max = 0.0;
		}
		genes.add(new GenericValueDouble("Min", min, "DLG_COURBE_COURBEDATA_GENE_MIN"));
		genes.add(new GenericValueDouble("Max", max, "DLG_COURBE_COURBEDATA_GENE_MAX"));
		// For example, values 2, 4 and 9 give min 2, max 9 and mean 15/3 = 5.
		genes.add(new GenericValueDouble("Mean", n == 0 ? 0.0 : sum / n, "DLG_COURBE_COURBEDATA_GENE_MEAN"));
		return genes;
	}

	// ----------------------------------------------------------------------------------------
	// XML
	// ----------------------------------------------------------------------------------------

	@Override
	protected String getXMLType()
	{
		return XML_TYPE;
	}

	@Override
	protected void writeAttributesXML(IndentWriter out, boolean writeDefaultValues, ResultBank bank) throws IOException
	{
		StringBuilder cases = new StringBuilder();
		// Resolved cases are written as bank paths joined by tabs. Pending paths are written as
		// read, so saving before initialize loses nothing. With no bank and nothing pending, the
		// attribute is empty.
		if (bank != null && _casesXMLPaths == null)
		{
			for (CaseAnalysis ca : _cases)
			{
				if (cases.length() > 0)
					cases.append(CASES_SEPARATOR);
				cases.append(bank.toXMLPath(ca));
			}
		}
		else if (_casesXMLPaths != null)
		{
			cases.append(String.join(CASES_SEPARATOR, _casesXMLPaths));
		}
		writeAttribute(out, "cases", cases.toString());
		// The result path is written through the first case, or else the pending text.
		if (_resultPath != null && !_cases.isEmpty())
			writeAttribute(out, "result", _cases.get(0).toXMLResultPath(_resultPath));
		else if (_resultXMLPath != null)
			writeAttribute(out, "result", _resultXMLPath);
		writeAttribute(out, "display", _idxToDisplay);
		writeAttribute(out, "filter", _idxForFilter);
		writeAttribute(out, "matching", _matchingTxt);
		writeAttribute(out, "parameter", _parameterName);
	}

	@Override
	public void readExternalXML(Map attribMap)
	{
		super.readExternalXML(attribMap);
		// Reading resets the resolved state, so initialize must run before values or verify.
		_cases.clear();
		_resultPath = null;
		_casesXMLPaths = new ArrayList<String>();
		String cases = getString(attribMap, "cases", "");
		// Empty segments are skipped, so an empty attribute gives an empty list and no cases.
		for (String path : cases.split(CASES_SEPARATOR))
			if (!path.isEmpty())
				_casesXMLPaths.add(path);
		_resultXMLPath = getString(attribMap, "result", null);
		_idxToDisplay = getString(attribMap, "display", "value");
		_idxForFilter = getString(attribMap, "filter", ScriptItemResult.LAST);
		_matchingTxt = getString(attribMap, "matching", "");
		_parameterName = getString(attribMap, "parameter", null);
	}
}
