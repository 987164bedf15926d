/*
 * Plots one result of a case analysis: for each point of the result, the value in column _xIdx
 * against the value in column _yIdx, converted to the requested units, with low and high bounds
 * when the y column carries an uncertainty. In sojourn mode it instead plots the duration spent in
 * each named interval, against the interval index. The case is either fixed or taken from the
 * bank's displayed case. After XML reading, the case and the result are known only by their XML
 * paths, and initialize must run once the document and its bank exist to turn them into objects.
 * Until then, writing falls back to the stored paths. Each value method reads the result again
 * through getCAResult, so only the case itself is kept between calls.
 */
package Cvt.Courbe;

import Computation.Bank.ResultBank;
import Computation.Case.CAResult;
import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPoint;

import Util.Appl.Option.OptionsToolsInterface;
import Util.IO.IndentWriter;
import Util.Logging.Loggeur;
import Util.Math.CvtUnit;
import Util.Math.NamedInterval;
import Util.Math.NoUnit;
import Util.Math.WithNamedIntervals;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;

import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.xy.XYIntervalSeries;

/**
 * Courbe d'un résultat d'un cas d'analyse : les valeurs d'indice y des points du résultat en
 * fonction de leurs valeurs d'indice x ; ou, pour un résultat à intervalles nommés, le temps de
 * séjour dans chaque intervalle. La courbe peut suivre le cas affiché de la banque.
 */
public class CourbeCA extends CourbeData implements CourbeWithCase, WithNamedIntervals
{
	/**
	 * Value of the "type" attribute, matched by CourbeData.createFromXMLType to build this class.
	 */
	public static final String XML_TYPE = "ca";

	/** Le cas d'analyse. */
	protected CaseAnalysis _ca;

	/** Chemin du résultat dans le cas. */
	protected Object[] _resultPath;

	/** Chemins XML lus, résolus par initialize. */
	protected String _caXMLPath = null;
	/**
	 * Each XML path stays non-null until initialize resolves it; setCA and setResultPath clear
	 * them so a stale path is not written back.
	 */
	protected String _resultXMLPath = null;

	/**
	 * Column indexes inside each CAPoint; the defaults 0 and 1 match those of readExternalXML.
	 * Points too short for an index are skipped, and negative indexes make verify fail.
	 */
	protected int _xIdx = 0;
	protected int _yIdx = 1;

	/** Temps de séjour dans les intervalles nommés, au lieu des points. */
	protected boolean _sojournTime = false;

	/** La courbe suit le cas affiché de la banque. */
	protected boolean _linkToCaDisplayed = false;

	public CourbeCA()
	{
		super();
	}

	@Override
	public CourbeCA clone()
	{
		CourbeCA clone = new CourbeCA();
		// Copying a case path as an XML path keeps an unresolved clone resolvable by its own
		// initialize.
		clone.copy(this);
		return clone;
	}

	@Override
	protected void copy(CourbeData src)
	{
		super.copy(src);
		if (src instanceof CourbeCA)
		{
			CourbeCA s = (CourbeCA) src;
			_ca = s._ca;
			// The path array is cloned so setting an element in one curve leaves the other alone;
			// the case object itself is shared.
			_resultPath = s._resultPath == null ? null : s._resultPath.clone();
			_caXMLPath = s._caXMLPath;
			_resultXMLPath = s._resultXMLPath;
			_xIdx = s._xIdx;
			_yIdx = s._yIdx;
			_sojournTime = s._sojournTime;
			_linkToCaDisplayed = s._linkToCaDisplayed;
		}
	}

	// ----------------------------------------------------------------------------------------
	// Propriétés
	// ----------------------------------------------------------------------------------------

	/** @return le cas d'analyse ; pour une courbe qui suit le cas affiché, celui-ci */
	public CaseAnalysis getCA()
	{
		// A linked curve without a case takes the displayed case once and keeps it; a later change
		// of the displayed case is picked up only by initialize.
		if (_ca == null && _linkToCaDisplayed && getBank() != null)
			_ca = getBank().getDisplayedCase();
		return _ca;
	}

	@Override
	public void setCA(CaseAnalysis ca)
	{
		_ca = ca;
		_caXMLPath = null;
	}

	@Override
	public Object[] getResultPath()
	{
		return _resultPath;
	}

	public void setResultPath(Object[] resultPath)
	{
		_resultPath = resultPath;
		_resultXMLPath = null;
	}

	public int getXidx()
	{
		return _xIdx;
	}

	public void setXidx(int xIdx)
	{
		_xIdx = xIdx;
	}

	public int getYidx()
	{
		return _yIdx;
	}

	public void setYidx(int yIdx)
	{
		_yIdx = yIdx;
	}

	public boolean isSojournTime()
	{
		return _sojournTime;
	}

	public void setSojournTime(boolean sojournTime)
	{
		_sojournTime = sojournTime;
	}

	@Override
	public boolean isLinkedToCaDisplayed()
	{
		return _linkToCaDisplayed;
	}

	public void setLinkToCaDisplayed(boolean link)
	{
		_linkToCaDisplayed = link;
	}

	@Override
	public boolean containsCA(CaseAnalysis ca)
	{
		// A null case never matches, even for a curve with no case.
		return ca != null && getCA() == ca;
	}

	/** @return le résultat de la courbe, null s'il n'existe pas (ou plus) */
	public CAResult getCAResult()
	{
		CaseAnalysis ca = getCA();
		if (ca == null || _resultPath == null)
			return null;
		// A path that no longer leads to a result throws; the error is logged and reported as a
		// missing result, so callers only test for null.
		try
		{
			return ca.getCAResult(_resultPath);
		}
		catch (RuntimeException e)
		{
			Loggeur.log(e);
			return null;
		}
	}

	/** @return les options des valeurs : celles du cas, sinon celles du document */
	protected OptionsToolsInterface getOptions(OptionsToolsInterface options)
	{
		// Explicit options win, then the case parameters, then the document options; without a
		// document the result is null.
		if (options != null)
			return options;
		CaseAnalysis ca = getCA();
		if (ca != null)
			return ca.getParams();
		return _doc == null ? null : _doc.getDocOptions();
	}

	@Override
	public void initialize()
	{
		ResultBank bank = getBank();
		if (bank == null)
			return;
		// An unresolved path is kept so a later initialize can retry and a save still writes it.
		if (_caXMLPath != null)
		{
			CaseAnalysis ca = bank.fromXMLPath(_caXMLPath);
			if (ca != null)
			{
				_ca = ca;
				_caXMLPath = null;
			}
		}
		// Following the displayed case overrides the case read from its path.
		if (_linkToCaDisplayed)
			_ca = bank.getDisplayedCase();
		// The result path is resolved by the case, using the compute helper of the document's
		// logical manager.
		if (_resultXMLPath != null && _ca != null && _doc != null)
		{
			Object[] path = _ca.fromXMLResultPath(_resultXMLPath, _doc.getLogicalManager().getComputeHelper());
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
		return "DLG_COURBE_COURBEDATA_NAME_CA";
	}

	@Override
	public String getResume()
	{
		StringBuilder sb = new StringBuilder();
		CaseAnalysis ca = getCA();
		if (ca != null)
			sb.append(ca.getDisplayedName());
		// Example: case name "A" and path ending in "T" give "A / T"; with no case it is just "T".
		if (_resultPath != null && _resultPath.length > 0)
		{
			if (sb.length() > 0)
				sb.append(" / ");
			sb.append(String.valueOf(_resultPath[_resultPath.length - 1]));
		}
		return sb.toString();
	}

	@Override
	public boolean verify()
	{
		CAResult res = getCAResult();
		if (res == null)
			return false;
		// In sojourn mode only the presence of named intervals matters, not the column indexes.
		if (_sojournTime)
			return res instanceof WithNamedIntervals;
		// An empty result counts as drawable; indexes are checked against the first point only.
		if (res.isEmpty())
			return true;
		CAPoint pt = (CAPoint) res.get(0);
		return _xIdx >= 0 && _yIdx >= 0 && _xIdx < pt.size() && _yIdx < pt.size();
	}

	@Override
	public boolean edit(JDialog parent)
	{
		BoxEditCourbeCA box = new BoxEditCourbeCA(parent, _doc);
		box.setDefaultCADisplay(_linkToCaDisplayed);
		CaseAnalysis ca = getCA();
		// Without a case the dialog opens on the bank's default case, which becomes the curve's
		// case only if the dialog is validated.
		if (ca == null && getBank() != null)
			ca = getBank().getDefaultCaseAnalysis();
		if (ca != null)
			box.setCAPath(ca);
		box.setResultPath(_resultPath);
		box.setXCol(_xIdx);
		box.setYCol(_yIdx);
		box.setSojourn(_sojournTime);
		box.legende = getLegende();
		box.allGenerics = getGenerics();
		// A cancelled dialog leaves the curve unchanged.
		if (!box.DoModal())
			return false;
		_linkToCaDisplayed = box.isDefaultCADisplayed();
		setCA(box.getSelectedCA());
		setResultPath(box.getResultPath());
		_xIdx = box.getXCol();
		_yIdx = box.getYCol();
		_sojournTime = box.isSojourn();
		setLegend(box.legende);
		setGenerics(box.allGenerics);
		return true;
	}

	// ----------------------------------------------------------------------------------------
	// Valeurs
	// ----------------------------------------------------------------------------------------

	/** @return le résultat s'il a des intervalles nommés et si la courbe montre les séjours */
	private WithNamedIntervals getSojournResult()
	{
		if (!_sojournTime)
			return null;
		CAResult res = getCAResult();
		return res instanceof WithNamedIntervals ? (WithNamedIntervals) res : null;
	}

	@Override
	public XYIntervalSeries getIntervalSeries(CvtUnit xUnit, CvtUnit yUnit, boolean logX, boolean logY,
			OptionsToolsInterface options)
	{
		// Created with no sorting and duplicate abscissas allowed, so points keep the result's
		// order.
		XYIntervalSeries series = new XYIntervalSeries(getLegende(), false, true);
		series.setDescription(getLegende());
		WithNamedIntervals sojourn = getSojournResult();
		if (sojourn != null)
		{
			// The abscissa is the interval index; a null interval gives NaN, which addPoint drops,
			// leaving a gap in the indexes.
			for (int i = 0; i < sojourn.getIntervalSize(); i++)
			{
				NamedInterval interval = sojourn.getInterval(i);
				double y = interval == null ? Double.NaN : interval.getDuration();
				addPoint(series, i, y, Double.NaN, Double.NaN, logX, logY);
			}
			return series;
		}
		CAResult res = getCAResult();
		if (res == null)
			return series;
		OptionsToolsInterface opts = getOptions(options);
		for (int i = 0; i < res.size(); i++)
		{
			CAPoint pt = (CAPoint) res.get(i);
			if (_xIdx < 0 || _yIdx < 0 || _xIdx >= pt.size() || _yIdx >= pt.size())
				continue;
			double x = convert(toDouble(pt.getValue(_xIdx, opts)), pt.getUnit(_xIdx), xUnit);
			CvtUnit ptYUnit = pt.getUnit(_yIdx);
			// The y bounds below reuse the y column's unit, so they are converted in the same way
			// as y.
			double y = convert(toDouble(pt.getValue(_yIdx, opts)), ptYUnit, yUnit);
			double yLow = Double.NaN;
			double yHigh = Double.NaN;
			// A negative bound index leaves the bound NaN, which addPoint replaces by y.
			if (pt.hasIncertitude(_yIdx))
			{
				int inf = pt.getBorneInfIdx();
				int sup = pt.getBorneSupIdx();
				if (inf >= 0)
					yLow = convert(toDouble(pt.getValue(inf, opts)), ptYUnit, yUnit);
				if (sup >= 0)
					yHigh = convert(toDouble(pt.getValue(sup, opts)), ptYUnit, yUnit);
			}
			addPoint(series, x, y, yLow, yHigh, logX, logY);
		}
		return series;
	}

	@Override
	public void fillCathegoryDataSet(DefaultCategoryDataset dataset, CvtUnit yUnit, boolean logY, boolean cumulative,
			OptionsToolsInterface options, int maxCategories)
	{
		// Point curves go through the base version, which reads getIntervalSeries and getCategory.
		WithNamedIntervals sojourn = getSojournResult();
		if (sojourn == null)
		{
			super.fillCathegoryDataSet(dataset, yUnit, logY, cumulative, options, maxCategories);
			return;
		}
		String rowKey = getUniqueRowKey(dataset, getLegende());
		int count = sojourn.getIntervalSize();
		// maxCategories caps intervals read, not categories added: with a cap of 3 and interval 1
		// null, only 2 categories are added.
		if (maxCategories >= 0)
			count = Math.min(count, maxCategories);
		double sum = 0;
		for (int i = 0; i < count; i++)
		{
			NamedInterval interval = sojourn.getInterval(i);
			if (interval == null)
				continue;
			double y = interval.getDuration();
			// With a logarithmic axis, non-positive durations are skipped before summing, so they
			// never enter a cumulative total.
			if (logY && y <= 0)
				continue;
			if (cumulative)
			{
				sum += y;
				y = sum;
			}
			dataset.addValue(y, rowKey, interval.toString());
		}
	}

	/** Les catégories d'une courbe de points sont les valeurs d'abscisse telles que lues. */
	@Override
	protected Comparable<?> getCategory(int idx, double x)
	{
		CAResult res = getCAResult();
		if (res != null && idx < res.size())
		{
			CAPoint pt = (CAPoint) res.get(idx);
			if (_xIdx >= 0 && _xIdx < pt.size())
			{
				Object val = pt.getValue(_xIdx, getOptions(null));
				// Textual abscissas label the category as read; numeric ones are formatted by the
				// base method.
				if (val != null && !(val instanceof Number))
					return val.toString();
			}
		}
		return super.getCategory(idx, x);
	}

	@Override
	public CvtUnit getDomainUnit()
	{
		// In sojourn mode both axes are unitless: interval indexes and durations.
		if (_sojournTime)
			return NoUnit.NO_UNIT;
		CAResult res = getCAResult();
		if (res == null || _xIdx < 0)
			return null;
		// The unit comes from the result's column, not from a single point.
		return res.getUnit(_xIdx);
	}

	@Override
	public CvtUnit getRangeUnit()
	{
		if (_sojournTime)
			return NoUnit.NO_UNIT;
		CAResult res = getCAResult();
		if (res == null || _yIdx < 0)
			return null;
		return res.getUnit(_yIdx);
	}

	@Override
	public boolean isWithStdDev()
	{
		if (_sojournTime)
			return false;
		CAResult res = getCAResult();
		if (res == null || res.isEmpty())
			return false;
		CAPoint pt = (CAPoint) res.get(0);
		// The uncertainty is judged on the first point only.
		return _yIdx >= 0 && _yIdx < pt.size() && pt.hasIncertitude(_yIdx);
	}

	@Override
	protected List<GenericValue> computeGenerics()
	{
		CAResult res = getCAResult();
		CaseAnalysis ca = getCA();
		// No generic values in sojourn mode or without both a case and a result.
		if (res == null || ca == null || _sojournTime)
			return new ArrayList<GenericValue>();
		return res.getGenerics(_xIdx, _yIdx, NoUnit.NO_UNIT, ca.getParams(), ca);
	}

	// ----------------------------------------------------------------------------------------
	// Intervalles nommés
	// ----------------------------------------------------------------------------------------

	@Override
	public NamedInterval getInterval(int idx)
	{
		CAResult res = getCAResult();
		// Intervals depend on the result's type only, not on the sojourn flag.
		if (res instanceof WithNamedIntervals)
			return ((WithNamedIntervals) res).getInterval(idx);
		return null;
	}

	@Override
	public int getIntervalSize()
	{
		CAResult res = getCAResult();
		if (res instanceof WithNamedIntervals)
			return ((WithNamedIntervals) res).getIntervalSize();
		return 0;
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
		CaseAnalysis ca = getCA();
		// A resolved case is written with its path in the given bank; otherwise the path read
		// earlier is written again, so an unfound case survives a save.
		if (ca != null && bank != null)
			writeAttribute(out, "ca", bank.toXMLPath(ca));
		else if (_caXMLPath != null)
			writeAttribute(out, "ca", _caXMLPath);
		// The result path needs a case to be converted; without one the path read earlier is used.
		if (_resultPath != null && ca != null)
			writeAttribute(out, "result", ca.toXMLResultPath(_resultPath));
		else if (_resultXMLPath != null)
			writeAttribute(out, "result", _resultXMLPath);
		writeAttribute(out, "x", String.valueOf(_xIdx));
		writeAttribute(out, "y", String.valueOf(_yIdx));
		// x and y are always written; sojourn and linked only when true or when defaults are asked
		// for.
		if (writeDefaultValues || _sojournTime)
			writeAttribute(out, "sojourn", String.valueOf(_sojournTime));
		if (writeDefaultValues || _linkToCaDisplayed)
			writeAttribute(out, "linked", String.valueOf(_linkToCaDisplayed));
	}

	@Override
	public void readExternalXML(Map attribMap)
	{
		super.readExternalXML(attribMap);
		// Resolved objects are dropped; the case and the result are available again only after
		// initialize.
		_ca = null;
		_resultPath = null;
		_caXMLPath = getString(attribMap, "ca", null);
		_resultXMLPath = getString(attribMap, "result", null);
		_xIdx = getInt(attribMap, "x", 0);
		_yIdx = getInt(attribMap, "y", 1);
		_sojournTime = getBool(attribMap, "sojourn", false);
		_linkToCaDisplayed = getBool(attribMap, "linked", false);
	}
}
