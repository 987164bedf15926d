/*
 * Results window for an event-tree computation, built on the Boolean results dialog. `initWindow`
 * calls `doCreate`, and `createTabPanels` fills a fresh tabbed pane from the computation case. A
 * risk-matrix case gets a frequency table and a risk table, both using the case's digit formatter;
 * a case holding event-tree matrix results also gets a tab of charts. The export action writes
 * each non-empty table to its own sheet before the inherited content, and `onClosing` detaches the
 * tables' models.
 */
package ETree.Box.Result;

import Bool.Computation.Ihm.BoolBoxComputationResults;
import Bool.Computation.Riskmatrix.CaseAnalysisRiskMatrix;

import Computation.Case.CaseAnalysis;
import Computation.Ihm.CAResultDisplayPanel;
import Computation.Ihm.ResultsExporterXLSX;

import Cvt.Action.GrifAbstractAction;
import Cvt.Document;

import ETree.Res.ResETree;

import Util.DigitsFormater;
import Util.Exception.GrifUIException;
import Util.Export.Excel.XlsWriter;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.table.TableModel;

/**
 * Synthesis of the results of an event tree computation: the frequencies of the consequences, their
 * risk in each matrix, and the risk matrices drawn as charts.
 */
public class EBoxComputationResults extends BoolBoxComputationResults
{
	private static final long serialVersionUID = 1L;

	/** Frequencies of the consequences. */
	private CAResultDisplayPanel _riskFreqPanel;
	/** Risk of the consequences in the matrices. */
	private CAResultDisplayPanel _riskPanel;

	public EBoxComputationResults(Window parent, Document doc, CaseAnalysis ca)
	{
		super(parent, doc, ca);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setPreferredSize(new Dimension(1000, 600));
	}

	public void initWindow()
	{
		doCreate();
	}

	/** @return the case as a risk-matrix case, null if it is not one */
	protected CaseAnalysisRiskMatrix getCARiskMatrix()
	{
		return _ca instanceof CaseAnalysisRiskMatrix ? (CaseAnalysisRiskMatrix) _ca : null;
	}

	@Override
	protected void addActionsToMenuFile(JMenu menuFile) throws GrifUIException
	{
		_actionMap.addActionTo("exportResults", menuFile);
		super.addActionsToMenuFile(menuFile);
	}

	@Override
	protected void setActions()
	{
		super.setActions();
		_actionMap.addAction("exportResults", new GrifAbstractAction("DLG_CASEANALYSIS_EXPORT_RESULTS_EXCEL")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (!isExportAllowed())
					return;
				new ResultsExporterXLSX(EBoxComputationResults.this).export();
			}
		});
	}

	@Override
	public JTabbedPane createTabPanels(boolean register)
	{
		_tabbedPane = new JTabbedPane();
		// With no case or no completed computation, the pane stays empty, nothing is registered,
		// and the panel fields keep their earlier values.
		if (_ca == null || _ca.getLastComputing() == null)
			return _tabbedPane;
		// Results are read from the computed document when the case has one, otherwise from the
		// edited document; with neither, the pane is returned empty.
		Document caDoc = _ca.isWithComputedDoc() ? _ca.getComputedDoc() : _doc;
		if (caDoc == null)
			return _tabbedPane;
		if (register)
			caDoc.registerNonModal(this);

		// Only a risk-matrix case has these table models; for other cases, the two panels are not
		// created here, and `export` and `onClosing` skip them.
		CaseAnalysisRiskMatrix ca = getCARiskMatrix();
		if (ca != null)
		{
			TableModel riskFreqModel = ca.getRiskFreqTableModel();
			_riskFreqPanel = new CAResultDisplayPanel(riskFreqModel);
			// the table itself is built by setTableModel
			_riskFreqPanel.setTableModel(riskFreqModel);
			_riskFreqPanel.setPrimaryColumn(0);
			_riskFreqPanel.setSecondaryColumn(1);
			_tabbedPane.addTab(ResETree.getString("DLG_DATABOX_RISK_FREQ"), _riskFreqPanel);

			TableModel riskModel = ca.getRiskTableModel();
			_riskPanel = new CAResultDisplayPanel(riskModel);
			_riskPanel.setTableModel(riskModel);
			_riskPanel.setPrimaryColumn(0);
			_riskPanel.setSecondaryColumn(-1);
			_tabbedPane.addTab(ResETree.getString("DLG_DATABOX_RISK"), _riskPanel);

			// The formatter is applied only when the case has parameters that supply one;
			// otherwise the panels keep their own formatting.
			DigitsFormater df = _ca.getParams() != null ? _ca.getParams().getFormater() : null;
			if (df != null)
			{
				_riskFreqPanel.setDigitsFormater(df);
				_riskPanel.setDigitsFormater(df);
			}
		}

		if (createPanelMatrice())
		{
			// The chart panel receives both documents, the edited one and the one holding the
			// results, and is registered so that its content takes part in the export.
			_panelMatrice = new EPanelResultsMatrice(_doc, _ca, caDoc);
			_panelMatrice.doCreate();
			_tabbedPane.addTab(ResETree.getString("DLG_RESULT_MATRICES"), _panelMatrice);
			registerPaneForExport(_panelMatrice);
		}
		return _tabbedPane;
	}

	/**
	 * The matrices are shown when the case holds risk-matrix results of event trees.
	 */
	@Override
	protected boolean createPanelMatrice()
	{
		CaseAnalysisRiskMatrix ca = getCARiskMatrix();
		return ca != null && ca.containsETreeRiskMatrixResult();
	}

	@Override
	public void export(XlsWriter writer) throws Exception
	{
		exportModel(writer, ResETree.getString("DLG_DATABOX_RISK_FREQ"), _riskFreqPanel);
		exportModel(writer, ResETree.getString("DLG_DATABOX_RISK"), _riskPanel);
		// The frequency and risk sheets are written before the sheets added by the inherited
		// export.
		super.export(writer);
	}

	private static void exportModel(XlsWriter writer, String title, CAResultDisplayPanel panel)
	{
		if (panel == null)
			return;
		TableModel model = panel.getTableModel();
		// A missing or empty table gives no sheet at all, rather than an empty one.
		if (model == null || model.getRowCount() == 0)
			return;
		writer.startWorkSheet(title);
		writer.addTableModel(model, 0, 0);
	}

	@Override
	protected void onClosing()
	{
		// The models are detached before the inherited closing steps run.
		if (_riskFreqPanel != null)
			_riskFreqPanel.setTableModel(null);
		if (_riskPanel != null)
			_riskPanel.setTableModel(null);
		super.onClosing();
	}
}
