/*
 * Shows the counts for one document in a two-column read-only table: first a row for its pages,
 * then one row per data type that its logical manager lists for statistics. Each time the box is
 * filled, copyToCtrl recomputes the parallel lists _names and _counts and tells the table model,
 * which reads straight from those lists, that all data changed. doCreate must build _model before
 * copyToCtrl runs.
 */
package Cvt.Box.DocInfo;

import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Res.ResCvt;

import Util.BoxDialog.BoxDialogEX;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Statistiques d'un document : nombre de pages et nombre d'elements de chaque type.
 */
public class StatisticBox extends BoxDialogEX
{
	private static final long serialVersionUID = 1L;

	private final Document _doc;
	/**
	 * _names and _counts are parallel lists: index i in both describes the same table row, so they
	 * are always cleared and appended together.
	 */
	private final List<String> _names = new ArrayList<String>();
	private final List<Integer> _counts = new ArrayList<Integer>();
	private StatModel _model;

	/**
	 * @param parent la fenetre parente
	 * @param doc le document
	 * @param title le titre de la boite
	 */
	public StatisticBox(Window parent, Document doc, String title)
	{
		super(parent);
		_doc = doc;
		setTitle(title);
	}

	/**
	 * Compte les pages et les elements des types retenus pour les statistiques.
	 */
	private void compute()
	{
		_names.clear();
		_counts.clear();
		// The pages row appears only when the document has a graphic manager. Without a logical
		// manager the table stops after that row, and with neither manager the table is empty.
		if (_doc.getGraphicManager() != null)
		{
			_names.add(ResCvt.getString("GLOBAL_PAGES"));
			_counts.add(_doc.getGraphicManager().getPages().size());
		}
		DataManager mng = _doc.getLogicalManager();
		if (mng == null)
			return;
		for (int type : mng.getTypesForStat())
		{
			_names.add(mng.getTypeName(type));
			_counts.add(mng.size(type));
		}
	}

	@Override
	protected void doCreate()
	{
		_model = new StatModel();
		JTable table = new JTable(_model);
		table.setFillsViewportHeight(true);
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(350, 250));
		_root.add(scroll, BorderLayout.CENTER);
		getContentPane().add(_root);
		addButtons(true, false, false);
		pack();
		centerBox();
	}

	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();
		compute();
		// Without this event the table would keep the row count and values from the previous
		// filling.
		_model.fireTableDataChanged();
	}

	private class StatModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount()
		{
			return _names.size();
		}

		@Override
		public int getColumnCount()
		{
			return 2;
		}

		@Override
		public String getColumnName(int column)
		{
			return column == 0 ? ResCvt.getString("GLOBAL_TYPE") : ResCvt.getString("GLOBAL_NUMBER");
		}

		@Override
		public Class<?> getColumnClass(int columnIndex)
		{
			// Declaring Integer for the count column lets JTable's default number renderer show
			// the counts right-aligned.
			return columnIndex == 0 ? String.class : Integer.class;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			return columnIndex == 0 ? _names.get(rowIndex) : _counts.get(rowIndex);
		}
	}
}
