package ETree.Box.Result;

import Bool.Computation.Riskmatrix.CaseAnalysisRiskMatrix;
import Bool.Doc.LogMatrixModel;

import Computation.Case.CAParams;
import Computation.Case.CaseAnalysis;

import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Courbe.CourbeData;
import Cvt.Document;
import Cvt.Export.Excel.XLSExportable;
import Cvt.Util.Swing.table.CvtJXTable;

import ETree.Courbe.riskmatrix.CourbesStyleRiskMatrix;
import ETree.Courbe.riskmatrix.JFreeChartRiskMatrixCreator;
import ETree.Courbe.riskmatrix.StyleRiskMatrixPanel;
import ETree.Res.ResETree;

import Util.Appl.Option.OptionToolsInterface;
import Util.Appl.Option.OptionsToolsInterface;
import Util.Export.Excel.XlsWriter;
import Util.Logging.Loggeur;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/**
 * Tab of the result boxes showing the risk matrices of a case analysis: one chart per matrix model
 * target of the risk result, the consequences being placed by their risk and frequency on the
 * acceptability grid. The style of the charts (CourbesStyleRiskMatrix) is kept in the parameters
 * of the case analysis.
 * <p>
 * Call doCreate after the constructor. Subclasses may choose the matrices, their phases and the
 * charts (getMatrices, getPhases, createChart).
 */
public class EPanelResultsMatrice extends JPanel implements XLSExportable
{
	private static final long serialVersionUID = 1L;

	/** Size of the charts written in the Excel exports. */
	private static final Rectangle2D EXPORT_CLIP = new Rectangle2D.Double(0, 0, 800, 600);

	/** The document of the study. */
	protected final Document _doc;
	/** The case analysis. */
	protected final CaseAnalysis _ca;
	/** The document computed by the case analysis. */
	protected final Document _caDoc;

	protected JTabbedPane _tabs;
	protected final List<LogMatrixModel> _matrices = new ArrayList<LogMatrixModel>();
	protected final List<ChartPanel> _chartPanels = new ArrayList<ChartPanel>();

	/**
	 * @param doc the document of the study
	 * @param ca the case analysis
	 * @param caDoc the document computed by the case analysis
	 */
	public EPanelResultsMatrice(Document doc, CaseAnalysis ca, Document caDoc)
	{
		super(new BorderLayout());
		_doc = doc;
		_ca = ca;
		_caDoc = caDoc;
	}

	/**
	 * Defines in the parameters of a case analysis the options of the risk matrix style, keeping
	 * those already there.
	 */
	public static void addRiskMatrixOptions(CAParams params)
	{
		if (params == null)
			return;
		CourbesStyleRiskMatrix style = new CourbesStyleRiskMatrix();
		Iterator<? extends OptionToolsInterface> it = style.getOptions().iterator();
		while (it.hasNext())
		{
			OptionToolsInterface opt = it.next();
			// Only the options missing from the parameters are defined, so values already set are
			// kept and a second call changes nothing.
			if (params.getProperty(opt.getKey(), opt.getID()) == null)
				params.defineProperty(opt.getKey(), opt.getID(), opt.getProperty());
		}
	}

	/**
	 * Builds the tabs of the matrices.
	 */
	public void doCreate()
	{
		// doCreate may run again: everything is cleared first, so index i of _matrices always
		// matches index i of _chartPanels.
		removeAll();
		_matrices.clear();
		_chartPanels.clear();
		_matrices.addAll(getMatrices());
		if (_matrices.isEmpty())
		{
			// No matrix: a label instead of tabs; with both lists empty, export writes nothing and
			// refreshCharts does nothing.
			_tabs = null;
			add(new JLabel(ResETree.getString("DLG_RESULT_NO_MATRIX"), SwingConstants.CENTER), BorderLayout.CENTER);
			return;
		}
		_tabs = new JTabbedPane();
		for (LogMatrixModel matrix : _matrices)
		{
			// A chart that fails to build is logged and replaced by an empty chart, so one matrix
			// in error does not stop the other tabs.
			ChartPanel chartPanel = new ChartPanel(createChartSafely(matrix));
			chartPanel.setMouseWheelEnabled(true);
			_chartPanels.add(chartPanel);
			_tabs.addTab(matrix.getExport(), chartPanel);
		}
		add(_tabs, BorderLayout.CENTER);
	}

	/**
	 * @return the matrix models whose risk result the case holds
	 */
	protected Collection<LogMatrixModel> getMatrices()
	{
		if (_ca instanceof CaseAnalysisRiskMatrix)
			return JFreeChartRiskMatrixCreator.getMatModels((CaseAnalysisRiskMatrix) _ca);
		return new ArrayList<LogMatrixModel>();
	}

	/**
	 * @param matrix a matrix
	 * @return the phases of the results shown for the matrix; none for a result without phase
	 */
	protected int[] getPhases(LogMatrixModel matrix)
	{
		// By default a result has no phase.
		return new int[0];
	}

	/**
	 * @param matrix a matrix
	 * @return the chart of the matrix, with the style read from the case parameters
	 */
	protected JFreeChart createChart(LogMatrixModel matrix)
	{
		// The study document is used; the computed document only when the study document is null.
		Document doc = _doc != null ? _doc : _caDoc;
		return JFreeChartRiskMatrixCreator.createChartFromMatrices(doc, _ca, matrix.getExport(), matrix, false, getPhases(matrix));
	}

	private JFreeChart createChartSafely(LogMatrixModel matrix)
	{
		try
		{
			return createChart(matrix);
		}
		catch (RuntimeException e)
		{
			Loggeur.log(e);
			return JFreeChartRiskMatrixCreator.createEmptyJFreeChart();
		}
	}

	/**
	 * Rebuilds the charts, for instance after a change of the style.
	 */
	public void refreshCharts()
	{
		// Bounded by both sizes; each panel keeps its tab and only its chart is replaced.
		for (int i = 0; i < _matrices.size() && i < _chartPanels.size(); i++)
			_chartPanels.get(i).setChart(createChartSafely(_matrices.get(i)));
	}

	/**
	 * Edits the style of the matrices, kept in the given options.
	 * 
	 * @param opts the parameters of the case analysis
	 * @return true when the style was changed
	 */
	public boolean editMatStyle(OptionsToolsInterface opts)
	{
		if (opts == null)
			return false;
		// The style is edited on a copy: opts are changed only when the dialog is confirmed.
		CourbesStyleRiskMatrix style = new CourbesStyleRiskMatrix();
		style.getOptions().copy(opts, true);
		// The Y unit of the matrix shows the preferred rate unit of the case, which overrides the
		// copied style option.
		Object unit = opts.getProperty("Display", "PreferredUnitRate");
		if (unit != null)
			style.getOptions().setProperty("Matrix", "Y", unit.toString());

		StyleRiskMatrixPanel panel = new StyleRiskMatrixPanel();
		panel.doCreate();
		panel.init(style, new ArrayList<CourbeData>());
		Window parent = SwingUtilities.getWindowAncestor(this);
		DefaultBoxDialogEx box = new DefaultBoxDialogEx(parent, panel, ResETree.getString("DLG_RESULT_MATRICES_EDIT_STYLE"));
		box.setPanelAlreadyConstructed(true);
		if (!box.DoModal())
			return false;

		Iterator<? extends OptionToolsInterface> it = style.getOptions().iterator();
		while (it.hasNext())
		{
			OptionToolsInterface opt = it.next();
			// Matrix/Y is not kept as a style option; it goes back to PreferredUnitRate below.
			if ("Matrix".equals(opt.getKey()) && "Y".equals(opt.getID()))
				continue;
			// Options new to opts are defined, the others are set.
			if (opts.getProperty(opt.getKey(), opt.getID()) == null)
				opts.defineProperty(opt.getKey(), opt.getID(), opt.getProperty());
			else
				opts.setProperty(opt.getKey(), opt.getID(), opt.getProperty());
		}
		// The unit of the matrix is the preferred rate unit of the case
		Object newUnit = style.getOptions().getProperty("Matrix", "Y");
		// The unit is written back only when it changed, and only when the case had a preferred
		// unit to begin with.
		if (newUnit != null && unit != null && !newUnit.toString().equals(unit.toString()))
			opts.setProperty("Display", "PreferredUnitRate", newUnit.toString());
		return true;
	}

	/**
	 * The options of the case changed: the charts are drawn again.
	 */
	public void optionChanged(OptionsToolsInterface opts)
	{
		refreshCharts();
	}

	@Override
	public void export(XlsWriter writer) throws Exception
	{
		for (int i = 0; i < _matrices.size() && i < _chartPanels.size(); i++)
		{
			JFreeChart chart = _chartPanels.get(i).getChart();
			// A panel without a chart writes no sheet.
			if (chart == null)
				continue;
			// The title of a sheet is the title of the matrices, " - ", then the export name of
			// the matrix.
			writer.startWorkSheet(ResETree.getString("DLG_RESULT_MATRICES") + " - " + _matrices.get(i).getExport());
			writer.addChart(chart, 0, 0, EXPORT_CLIP);
		}
	}

	@Override
	public void exportTable(XlsWriter writer, CvtJXTable table) throws Exception
	{
		// no table in this panel
	}
}
