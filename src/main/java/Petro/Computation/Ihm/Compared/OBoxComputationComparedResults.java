/*
 * Builds a window that compares several Petro computations. For each case analysis it collects
 * titled result tables from the output panels and, when costs apply, from the cost panels. It then
 * groups tables with the same title across computations and merges each group into one read-only
 * table whose first column names the computation. Each title gets one tab, and each tab is
 * registered for Excel export. Titles keep the order in which they are first seen because the maps
 * are LinkedHashMaps.
 */
package Petro.Computation.Ihm.Compared;

import Computation.Case.CaseAnalysis;
import Computation.Ihm.BoxComputationCompared;

import Cvt.Document;
import Cvt.Export.Excel.XLSExportable;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Util.Swing.CvtJTabbedPane;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.CvtJXTableDigits;

import Petro.Computation.CATargetCompCost;
import Petro.Computation.Ihm.Cost.OPanelCosts;
import Petro.Computation.Ihm.Cost.OPanelCostsEquipment;
import Petro.Computation.Ihm.Cost.OPanelCostsOrigine;
import Petro.Computation.Ihm.OJXTablePanelResult;
import Petro.Computation.Ihm.OutputResultsPanel;
import Petro.Computation.OMocaCaseAnalysis;
import Petro.Computation.OMocaOptions;

import Util.DigitsFormater;
import Util.Export.Excel.XlsWriter;
import Util.Swing.Table.CvtDefaultTableModel;

import java.awt.Window;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTabbedPane;
import javax.swing.table.TableModel;

/**
 * Comparaison des résultats de plusieurs calculs Petro : pour chaque table de résultats
 * ({@link OResultCompared}) de même titre, une table réunit les lignes de tous les calculs,
 * précédées du nom du calcul.
 */
@SuppressWarnings("serial")
public class OBoxComputationComparedResults extends BoxComputationCompared {

	public OBoxComputationComparedResults(Window parent, Document doc, Map<Document, List<OMocaCaseAnalysis>> caseAnalysis) {
		super(parent, doc, caseAnalysis);
	}

	/** Tables d'un calcul, par titre. */
	private Map<String, CvtJXTableDigits> collectTables(Document doc, OMocaCaseAnalysis ca, DigitsFormater df) {
		// putAll with a title that is already present replaces the earlier table, so within one
		// computation only the last panel's table for a title is kept.
		Map<String, CvtJXTableDigits> tables = new LinkedHashMap<>();
		for (Logical output : ca.getOutputsWithMeanProd()) {
			OutputResultsPanel panel = new OutputResultsPanel(output, ca, df, df);
			tables.putAll(panel.getTables());
		}
		boolean withCost = ca.getParams().isProperty(OMocaOptions.OPTION_COMPUTE, OMocaOptions.OPTION_COSTS_ENABLE);
		// Cost tables are added only when the cost option is on and at least one CATargetCompCost
		// target exists.
		if (withCost && !ca.getTargets(CATargetCompCost.class).isEmpty()) {
			tables.putAll(new OPanelCosts(doc, ca, df, df).getTables());
			tables.putAll(new OPanelCostsEquipment(doc, ca, df, df).getTables());
			tables.putAll(new OPanelCostsOrigine(doc, ca, df, df).getTables());
		}
		return tables;
	}

	@Override
	protected JTabbedPane createTabPanels() {
		// Falls back to a default formatter when the document options hold no digits format.
		DigitsFormater df = (DigitsFormater) _doc.getDocOptions().getProperty("Digits", "Format");
		if (df == null) {
			df = new DigitsFormater();
		}
		// tables de même titre de tous les calculs
		Map<String, List<Object[]>> byTitle = new LinkedHashMap<>();
		for (Map.Entry<Document, List<CaseAnalysis>> entry : _caseAnalysis.entrySet()) {
			for (CaseAnalysis ca : entry.getValue()) {
				// Analyses that are not OMocaCaseAnalysis are skipped and contribute no rows.
				if (!(ca instanceof OMocaCaseAnalysis)) {
					continue;
				}
				String caseName = getCaseName(entry.getKey(), ca);
				for (Map.Entry<String, CvtJXTableDigits> t : collectTables(entry.getKey(), (OMocaCaseAnalysis) ca, df).entrySet()) {
					// Each entry pairs the case name with its table model. Entries follow the
					// order of the cases, and that order becomes the row order of the merged
					// table.
					byTitle.computeIfAbsent(t.getKey(), k -> new ArrayList<>()).add(new Object[] { caseName, t.getValue().getModel() });
				}
			}
		}

		CvtJTabbedPane tabs = new CvtJTabbedPane();
		for (Map.Entry<String, List<Object[]>> entry : byTitle.entrySet()) {
			final String title = entry.getKey();
			CvtDefaultTableModel model = merge(entry.getValue());
			CvtJXTableDigits table = new CvtJXTableDigits(model, df);
			table.setName(title);
			final OJXTablePanelResult panel = new OJXTablePanelResult(this, table, true);
			tabs.add(title, panel);
			// export writes every tab during a whole-window export. exportTable writes only when
			// it is given this tab's own table, so among all registered exporters only the
			// matching one writes.
			registerPaneForExport(new XLSExportable() {
				@Override
				public void export(XlsWriter writer) throws Exception {
					writer.writeTable(title, panel.getTable(), false);
				}

				@Override
				public void exportTable(XlsWriter writer, CvtJXTable t) throws Exception {
					// Only the table asked for is written by the pane that shows it.
					if (t == panel.getTable())
						writer.writeTable(title, t, false);
				}
			});
		}
		return tabs;
	}

	/** Réunit les tables (nom du calcul, modèle) en une table dont la première colonne est le calcul. */
	private static CvtDefaultTableModel merge(List<Object[]> tables) {
		// The lists are never empty, because each one gets an entry when it is created. The first
		// table fixes the column names and classes. A later table with fewer columns is padded
		// with null: if the first has 3 columns and another has 2, the third cell is null. Extra
		// columns in a later table are dropped.
		TableModel first = (TableModel) tables.get(0)[1];
		final List<Class<?>> classes = new ArrayList<>();
		// Column 0 holds the case name, so every source column class is shifted by one.
		classes.add(String.class);
		for (int c = 0; c < first.getColumnCount(); c++) {
			classes.add(first.getColumnClass(c));
		}
		CvtDefaultTableModel model = new CvtDefaultTableModel() {
			@Override
			public Class<?> getColumnClass(int columnIndex) {
				// Indices past the known columns fall back to Object.
				return columnIndex < classes.size() ? classes.get(columnIndex) : Object.class;
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		// Columns are added with no data, so the rows must be added after all columns exist.
		model.addColumn(ResCvt.getString("DLG_COMPARE_RESULTS_CASE"), null);
		for (int c = 0; c < first.getColumnCount(); c++) {
			model.addColumn(first.getColumnName(c), null);
		}
		for (Object[] t : tables) {
			TableModel tm = (TableModel) t[1];
			for (int r = 0; r < tm.getRowCount(); r++) {
				List<Object> row = new ArrayList<>();
				row.add(t[0]);
				for (int c = 0; c < first.getColumnCount(); c++) {
					row.add(c < tm.getColumnCount() ? tm.getValueAt(r, c) : null);
				}
				model.addRow(row);
			}
		}
		return model;
	}
}
