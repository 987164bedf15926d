/*
 * Lets the user pick two open documents and one case analysis in each, then compares the result
 * tables of the two cases. Each case is exported into memory through MemoryTableWriter, and the
 * two sets of tables are matched by title, with one tab per title. Choosing a document refills
 * that side's case combo; copyToCtrl fills both choosers and both combos, and compareResults reads
 * their selections. Cells are matched by row rank and column name. Numbers are compared with
 * CompareXLSX.sameNumber and other values by their text. _status is reset at each run and becomes
 * MODIFIED as soon as one table differs.
 */
package Cvt.Util.Compare;

import Computation.Bank.ResultBank;
import Computation.CmdExportCA;
import Computation.Case.CaseAnalysis;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Document;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.table.CvtJXTable;

import Util.Bean.CvtNumber;
import Util.Exception.DialogException;
import Util.Export.TableWriter;
import Util.Logging.GRIFMessages;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;
import Util.Swing.Table.CvtDefaultTableModel;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Comparaison des résultats de deux cas d'analyse, éventuellement de documents différents : les tables
 * de résultats de chaque cas (celles de son export) sont comparées cellule par cellule, une table par
 * onglet ; chaque onglet liste les cellules différentes et porte le statut de la table.
 */
public class CompareDocumentsResultsPanel extends BoxDialogEXPanel implements ComparablePanel
{
	/**
	 * Tables écrites par l'export d'un cas, gardées en mémoire dans l'ordre de l'export.
	 */
	private static class MemoryTableWriter implements TableWriter
	{
		/**
		 * Keyed by unique title in export order, so the tabs follow the order in which the export
		 * wrote its tables.
		 */
		private final Map<String, TableModel> _tables = new LinkedHashMap<>();

		/**
		 * A null title becomes the empty string. A repeated title gets a rank suffix starting at
		 * 2: writing "Loads" three times stores "Loads", "Loads (2)" and "Loads (3)", so no table
		 * overwrites another.
		 */
		private String uniqueTitle(String title)
		{
			String t = title == null ? "" : title;
			int i = 2;
			while (_tables.containsKey(t))
				t = title + " (" + (i++) + ")";
			return t;
		}

		@Override
		public boolean writeTable(String title, TableModel model, boolean exportIfEmpty)
		{
			// An empty table is dropped, with false returned, unless exportIfEmpty asks to keep
			// it; the stored value is a CvtDefaultTableModel built from the given model.
			if (model.getRowCount() == 0 && !exportIfEmpty)
				return false;
			_tables.put(uniqueTitle(title), new CvtDefaultTableModel(model));
			return true;
		}

		@Override
		public boolean writeTable(String title, JTable table, boolean exportIfEmpty)
		{
			if (table.getRowCount() == 0 && !exportIfEmpty)
				return false;
			_tables.put(uniqueTitle(title), new CvtDefaultTableModel(table));
			return true;
		}
	}

	private CompareDocumentsPanel.DocChooser _leftChooser;
	private CompareDocumentsPanel.DocChooser _rightChooser;
	private JComboBox<CaseAnalysis> _leftCase;
	private JComboBox<CaseAnalysis> _rightCase;
	private JTabbedPane _tabs;
	/**
	 * Overall result of the last comparison, read through getStatus; EQUAL until a run finds a
	 * difference.
	 */
	private CompareStatus _status = CompareStatus.EQUAL;

	public CompareDocumentsResultsPanel()
	{
		super();
	}

	@Override
	public String getTitle()
	{
		return ResCvt.getString("MENU_TOOLS_COMPARE_RESULTS_FROM_DIF_DOCS");
	}

	/**
	 * The renderer shows each case by its path instead of its toString; the width is fixed at 250
	 * while the combo keeps its natural height.
	 */
	private static JComboBox<CaseAnalysis> createCaseCombo()
	{
		final JComboBox<CaseAnalysis> combo = new JComboBox<>();
		combo.setRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				final JLabel lbl = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value instanceof CaseAnalysis)
					lbl.setText(((CaseAnalysis) value).getPath());
				return lbl;
			}
		});
		combo.setPreferredSize(new Dimension(250, combo.getPreferredSize().height));
		return combo;
	}

	@Override
	public void doCreate()
	{
		_leftChooser = new CompareDocumentsPanel.DocChooser(ResCvt.getString("DLG_COMPARE_LEFT_DOC"));
		_rightChooser = new CompareDocumentsPanel.DocChooser(ResCvt.getString("DLG_COMPARE_RIGHT_DOC"));
		_leftCase = createCaseCombo();
		_rightCase = createCaseCombo();
		// Choosing another document on one side refills only that side's case combo.
		_leftChooser.addActionListener(e -> fillCases(_leftChooser.getDocument(), _leftCase));
		_rightChooser.addActionListener(e -> fillCases(_rightChooser.getDocument(), _rightCase));
		final JButton compareBtn = new JButton(ResCvt.getString("DLG_COMPARE_RUN"));
		compareBtn.addActionListener(e -> compareResults());
		_tabs = new JTabbedPane();
		_tabs.setPreferredSize(new Dimension(800, 500));

		final CvtJPanel top = new CvtJPanel();
		top.add(_leftChooser, new GBC(0, 0).setFill(GBC.HORIZONTAL).setWeight(100, 0));
		top.add(_rightChooser, new GBC(1, 0).setFill(GBC.HORIZONTAL).setWeight(100, 0));
		top.add(new JLabel(ResCvt.getString("DLG_COMPARE_CASE")), new GBC(0, 1).setFill(GBC.NONE).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0));
		top.add(_leftCase, new GBC(0, 2).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(2));
		top.add(_rightCase, new GBC(1, 2).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(2));
		top.add(compareBtn, new GBC(2, 2).setFill(GBC.NONE).setWeight(0, 0).setInsets(2));
		add(top, new GBC(0, 0).setFill(GBC.HORIZONTAL).setWeight(100, 0));
		add(_tabs, new GBC(0, 1).setFill(GBC.BOTH).setWeight(100, 100));
	}

	/**
	 * Lists the cases of the document's result bank, the displayed case first chosen.
	 */
	private static void fillCases(Document doc, JComboBox<CaseAnalysis> combo)
	{
		// A fresh model replaces the previous list each time, so a null document or a document
		// without result bank leaves the combo empty.
		final DefaultComboBoxModel<CaseAnalysis> model = new DefaultComboBoxModel<>();
		if (doc != null && doc.getResultBank() != null)
		{
			final ResultBank bank = doc.getResultBank();
			final List<CaseAnalysis> cases = new ArrayList<>();
			bank.fillAllCA_Rec(cases);
			for (CaseAnalysis ca : cases)
				model.addElement(ca);
			// The displayed case is selected only if it is in the list; otherwise the model keeps
			// its default selection, the first case added.
			final CaseAnalysis displayed = bank.getDisplayedCase();
			if (displayed != null && model.getIndexOf(displayed) >= 0)
				model.setSelectedItem(displayed);
		}
		combo.setModel(model);
	}

	/**
	 * @return the result tables of the case, by title, or null if the export failed
	 */
	private static Map<String, TableModel> exportTables(Document doc, CaseAnalysis ca)
	{
		// The tables land in this writer instead of a file; a case that gives no export command
		// yields null, which compareResults reports as "no results".
		final MemoryTableWriter writer = new MemoryTableWriter();
		final CmdExportCA cmd = ca.getCmdExportCA(doc, writer);
		if (cmd == null)
			return null;
		// Titles as codes do not depend on the language of each document.
		cmd.setExportTitleAsCode(true);
		// After firstdo has run the command, the writer holds every table it wrote.
		cmd.firstdo();
		return writer._tables;
	}

	/**
	 * Compares the chosen cases, one tab per result table.
	 */
	public void compareResults()
	{
		// Tabs and status are cleared first, so a run that stops on a missing selection or failed
		// export leaves an empty tab pane and EQUAL.
		_tabs.removeAll();
		_status = CompareStatus.EQUAL;
		final Document doc1 = _leftChooser.getDocument();
		final Document doc2 = _rightChooser.getDocument();
		final CaseAnalysis ca1 = (CaseAnalysis) _leftCase.getSelectedItem();
		final CaseAnalysis ca2 = (CaseAnalysis) _rightCase.getSelectedItem();
		if (doc1 == null || doc2 == null || ca1 == null || ca2 == null)
		{
			GRIFMessagesBox.showMessages(this, new GRIFMessages().addError(ResCvt.getString("DLG_COMPARE_NO_CASE")));
			return;
		}
		final Map<String, TableModel> tables1 = exportTables(doc1, ca1);
		final Map<String, TableModel> tables2 = exportTables(doc2, ca2);
		if (tables1 == null || tables2 == null)
		{
			GRIFMessagesBox.showMessages(this, new GRIFMessages().addError(ResCvt.getString("DLG_COMPARE_NO_RESULTS")));
			return;
		}
		// Titles are the union in order: left titles first, then titles found only on the right. A
		// title only on the right gives ADDED and a title only on the left gives REMOVED, each
		// shown with an empty difference table.
		final Set<String> titles = new LinkedHashSet<>(tables1.keySet());
		titles.addAll(tables2.keySet());
		for (String title : titles)
		{
			final TableModel t1 = tables1.get(title);
			final TableModel t2 = tables2.get(title);
			// The two value columns of the differences are headed by the documents' file names.
			final CvtDefaultTableModel diffs = createDiffModel(doc1.getFileName(), doc2.getFileName());
			final CompareStatus status;
			if (t1 == null)
				status = CompareStatus.ADDED;
			else if (t2 == null)
				status = CompareStatus.REMOVED;
			else
				status = compareTables(t1, t2, diffs) ? CompareStatus.EQUAL : CompareStatus.MODIFIED;
			// ADDED, REMOVED and MODIFIED tables all turn the overall status to MODIFIED.
			if (status != CompareStatus.EQUAL)
				_status = CompareStatus.MODIFIED;
			final CvtJXTable table = new CvtJXTable(diffs);
			table.setEditable(false);
			_tabs.addTab(title, status.getIcon(), new JScrollPane(table), status.getDesc());
		}
		revalidate();
		repaint();
	}

	private static CvtDefaultTableModel createDiffModel(String leftTitle, String rightTitle)
	{
		final CvtDefaultTableModel model = new CvtDefaultTableModel();
		model.addColumn(ResCvt.getString("GLOBAL_ROW"), null);
		model.addColumn(ResCvt.getString("GLOBAL_COLUMN"), null);
		model.addColumn(leftTitle, null);
		model.addColumn(rightTitle, null);
		return model;
	}

	/**
	 * Rows are compared by rank, columns by name; each different cell gives a row of the differences.
	 * @return true if the tables are equal
	 */
	private static boolean compareTables(TableModel t1, TableModel t2, CvtDefaultTableModel diffs)
	{
		// Columns are the union of both tables' names, and rows run up to the longer table; a
		// missing column or row reads as null. Example: with 3 rows on the left and 2 on the
		// right, each non-null cell of row 3 is reported against null, while null against null
		// counts as equal.
		final Map<String, Integer> cols1 = columnsByName(t1);
		final Map<String, Integer> cols2 = columnsByName(t2);
		final Set<String> names = new LinkedHashSet<>(cols1.keySet());
		names.addAll(cols2.keySet());
		final int rows = Math.max(t1.getRowCount(), t2.getRowCount());
		boolean equal = true;
		for (int r = 0; r < rows; r++)
		{
			// The label is computed once per row and repeated on each difference of that row.
			final String rowLabel = rowLabel(t1, t2, r);
			for (String name : names)
			{
				final Integer c1 = cols1.get(name);
				final Integer c2 = cols2.get(name);
				final Object v1 = (c1 == null || r >= t1.getRowCount()) ? null : t1.getValueAt(r, c1);
				final Object v2 = (c2 == null || r >= t2.getRowCount()) ? null : t2.getValueAt(r, c2);
				if (!sameValue(v1, v2))
				{
					equal = false;
					diffs.addRow(rowLabel, name, v1, v2);
				}
			}
		}
		return equal;
	}

	private static Map<String, Integer> columnsByName(TableModel t)
	{
		final Map<String, Integer> cols = new LinkedHashMap<>();
		for (int c = 0; c < t.getColumnCount(); c++)
		{
			// A repeated name is keyed with its 1-based rank: a second "Value" at index 3 becomes
			// "Value #4". Duplicates therefore match across tables only when they sit at the same
			// rank.
			String name = String.valueOf(t.getColumnName(c));
			// Columns with the same name keep their rank to stay apart.
			if (cols.containsKey(name))
				name = name + " #" + (c + 1);
			cols.put(name, c);
		}
		return cols;
	}

	/**
	 * The row is named by its first cell, or by its rank when the tables have no column.
	 */
	private static String rowLabel(TableModel t1, TableModel t2, int r)
	{
		// The label is taken from the left table while the row exists there, else from the right.
		// Row index 2 with first cell "N12" gives "3 : N12".
		final TableModel t = r < t1.getRowCount() ? t1 : t2;
		if (t.getColumnCount() == 0)
			return String.valueOf(r + 1);
		final Object first = t.getValueAt(r, 0);
		return (r + 1) + (first == null ? "" : " : " + first);
	}

	/**
	 * Number and CvtNumber values give a double; anything else, including null, gives null and
	 * falls back to text comparison.
	 */
	private static Double toDouble(Object v)
	{
		if (v instanceof Number)
			return ((Number) v).doubleValue();
		if (v instanceof CvtNumber)
			return ((CvtNumber) v).Float();
		return null;
	}

	/**
	 * Integer 1 and Double 1.0 are both numeric and compare equal within the relative tolerance,
	 * while their texts "1" and "1.0" would differ. A numeric value against a String is compared
	 * by text.
	 */
	private static boolean sameValue(Object v1, Object v2)
	{
		final Double d1 = toDouble(v1);
		final Double d2 = toDouble(v2);
		if (d1 != null && d2 != null)
			return CompareXLSX.sameNumber(d1, d2);
		return Objects.equals(v1 == null ? null : v1.toString(), v2 == null ? null : v2.toString());
	}

	@Override
	public CompareStatus getStatus()
	{
		return _status;
	}

	@Override
	public void copyToCtrl()
	{
		// Both choosers are refilled first, so the case combos are built from the documents they
		// end up showing.
		_leftChooser.fillOpenDocuments(0);
		_rightChooser.fillOpenDocuments(1);
		fillCases(_leftChooser.getDocument(), _leftCase);
		fillCases(_rightChooser.getDocument(), _rightCase);
	}

	@Override
	public void copyFromCtrl() throws DialogException
	{
		// Nothing to save: the comparison only reads the documents.
	}
}
