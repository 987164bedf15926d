/*
 * Builds a column filter for a table from a comma-separated list of column indices and installs it
 * on the table. `init` stores the table and the default indices; if no indices are given, every
 * model column is used, and `init` must run before any other method. `setUserPreferedCols` reads
 * the list through `readCols`, selects the indices that fall in range, and orders them first. The
 * action from `createColsAction` installs the filter returned by the column dialog, then hands it
 * to `writeCols`. Each install also updates sorting and the hidden-column count shown by the info
 * label.
 */
package Cvt.Util.Swing.table.filter;

import Cvt.Action.GrifAbstractAction;
import Cvt.Box.BoxManageColumns;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.TableModelWithColFilter;

import Util.Logging.Loggeur;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JLabel;

public class CvtJXTableColumnFilterUtils {
	public static interface JTableWithColFilter {
		javax.swing.table.TableModel getModel();
		int getColumnCount();
		void repaint();
		javax.swing.RowSorter<? extends javax.swing.table.TableModel> getRowSorter();
		BoxManageColumns getColFilterBox();
		CvtJXTableColumnFilter getColumnFilter();
		void setColumnFilter(CvtJXTableColumnFilter colFilter);
	}
	private JTableWithColFilter _table;
	private int[] _colIdxs;
	/**
	 * Stays null until `setUnmodifiableColumns` is called; `setUserPreferedCols` treats null as an
	 * empty list.
	 */
	private int[] _unmodifiableCols;

	private javax.swing.JLabel _infoLbl;

	public void init(JTableWithColFilter table){
		javax.swing.table.TableModel model = table.getModel();
		int[] colIdxs = new int[model.getColumnCount()];
		for(int i = 0; i < model.getColumnCount(); i++)
			colIdxs[i] = i;
		init(table, colIdxs);
	}
	public void init(JTableWithColFilter table, int ... defaultCols){
		_table = table;
		_colIdxs = defaultCols;
	}
	public void setUnmodifiableColumns(int ... unmodifiableCols){
		_unmodifiableCols = unmodifiableCols;
	}
	/**
	 * Joins the default indices, so {0,2,5} gives "0,2,5" and an empty array gives "".
	 */
	protected String readCols(){
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < _colIdxs.length; i++){
			sb.append(_colIdxs[i]);
			if(i+1 < _colIdxs.length)
				sb.append(",");
		}
		return sb.toString();
	}
	/**
	 * Does nothing here. It runs only after the dialog's filter is installed, so a subclass can
	 * override it to store the selection.
	 */
	protected void writeCols(CvtJXTableColumnFilter filter){
	}
	/**
	 * The cast requires the table's row sorter to be a `TableRowSorter`.
	 */
	private void setColFilter(JTableWithColFilter table,CvtJXTableColumnFilter filter){
		boolean activateSort = filter.getSortActivated();
		table.setColumnFilter(filter);
		javax.swing.table.TableRowSorter sorter = (javax.swing.table.TableRowSorter) table.getRowSorter();
		for(int i = 0; i < table.getModel().getColumnCount(); i++)
			sorter.setSortable(i,activateSort);
		// With sorting off, the sort keys are replaced by a single unsorted key on column 0, which
		// drops any earlier sort order.
		if(!activateSort){
			java.util.List sortKeys = new java.util.ArrayList();
			sortKeys.add(new javax.swing.RowSorter.SortKey(0, javax.swing.SortOrder.UNSORTED));
			sorter.setSortKeys(sortKeys);
		}

		updateInfoTxt();
		table.repaint();
	}
	public void setUserPreferedCols(){
		String cols = readCols();
		javax.swing.table.TableModel model = _table.getModel();
		CvtJXTableColumnFilter filter =  new CvtJXTableColumnFilter(model);
		try{
			ArrayList<Integer> selectedCols = new ArrayList<Integer>();
			StringTokenizer st = new StringTokenizer(cols, ",");
			while(st.hasMoreElements()){
				String col = (String) st.nextElement();
				// A token that is not a number throws here; the catch logs it, and the filter is
				// installed without the selection and order that follow.
				int colIdx = Integer.parseInt(col);
				// Indices outside the model are dropped, so "1,7" on a 5-column model selects only
				// column 1.
				if(colIdx < model.getColumnCount() && colIdx >= 0)
					selectedCols.add(new Integer(col));
			}
			filter.setSelectedColums(selectedCols);

			// Selected columns come first, in the order they were read, followed by the remaining
			// columns in their existing preferred order. For example, [0,1,2,3] with selection
			// [2,0] becomes [2,0,1,3].
			ArrayList<Integer> allCols = new ArrayList<Integer>(filter.getPreferedOrder());
			ArrayList<Integer> orderCols = new ArrayList<Integer>();
			for(int i = 0; i < selectedCols.size(); i++){
				orderCols.add(selectedCols.get(i));
				// The argument is an `Integer`, so this removes that value, not the element at
				// that position.
				allCols.remove(selectedCols.get(i));
			}
			for(Integer colsNotOrdered : allCols)
				orderCols.add(colsNotOrdered);
			filter.setPreferedOrder(orderCols);
		}
		catch(Exception e){
			Loggeur.log(e);
		}

		ArrayList<Integer> unmodifiableColsLst = new ArrayList<Integer>();
		if(_unmodifiableCols!=null)
			for(int i = 0; i < _unmodifiableCols.length; i++)
				unmodifiableColsLst.add(_unmodifiableCols[i]);
		filter.setUnmodifiableColumns(unmodifiableColsLst);

		setColFilter(_table, filter);
	}
	public GrifAbstractAction createColsAction(){
		return new GrifAbstractAction("DLG_COLUMN_MANAGER_TITLE",ResIcon.getIcon("cols.gif"))
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				BoxManageColumns filterBox = _table.getColFilterBox();
				if(filterBox.DoModal()){
					setColFilter(_table, filterBox.createColFilter(_table.getColumnFilter()));
					writeCols(_table.getColumnFilter());
				}
			}
		};
	}
	public JLabel createInfoLabel(){
		_infoLbl = new JLabel();
		_infoLbl.setEnabled(false);
		updateInfoTxt();

		return _infoLbl;
	}
	public void updateInfoTxt(){
		// This does nothing until both `init` and `createInfoLabel` have run.
		if(_infoLbl !=null && _table !=null){
			javax.swing.table.TableModel model = _table.getModel();
			int visibleCount = _table.getColumnCount();
			int totalCols = model.getColumnCount();
			int notVisibleCols = 0;
			// Only a `TableModelWithColFilter` can report columns the model itself hides; those
			// columns are not counted as hidden by the filter.
			if(model instanceof TableModelWithColFilter){
				TableModelWithColFilter modelWithColFilter = (TableModelWithColFilter)model;
				for(int i = 0; i < totalCols; i++)
					notVisibleCols+=modelWithColFilter.isVisible(i)?0:1;
			}
			totalCols-=notVisibleCols;
			// For example, with 10 model columns, 2 hidden by the model and 5 shown by the table,
			// the label reports 3. If the table shows 8 or more columns, the text is cleared.
			if(totalCols <= visibleCount)
				_infoLbl.setText("");
			else
				_infoLbl.setText(ResCvt.msgFormat("DLG_COLUMN_MANAGER_INFO_VISIBLE",String.valueOf(totalCols-visibleCount)));
		}
	}
	/**
	 * Selects every column with at least one editable cell; the row scan stops at the first
	 * editable cell found. A model with no rows selects no columns.
	 */
	public static CvtJXTableColumnFilter autoHideColumns(CvtJXTable table){
		javax.swing.table.TableModel model = table.getModel();
		ArrayList<Integer> editablesCols = new ArrayList<Integer>();
		java.util.List<Integer> uneditablesCols = new java.util.ArrayList<Integer>();
		int colCount = model.getColumnCount();
		for(int i = 0; i < colCount; i++)
			uneditablesCols.add(i);
		int rowCount = model.getRowCount();
		for(int col = 0; col < colCount; col++){
			for(int row = 0; row < rowCount; row++){
				if(model.isCellEditable(row,col)){
					editablesCols.add(col);
					uneditablesCols.remove(Integer.valueOf(col));
					break;
				}
			}
		}
		CvtJXTableColumnFilter currentFilter = table.getColumnFilter();
		if(currentFilter!=null){
			java.util.Collection<Integer> currentFilteredCols = currentFilter.getSelectedColumns();
			// If the current filter already selects the same set of columns, in any order, the
			// method returns null.
			if(currentFilteredCols.containsAll(editablesCols)
					&& editablesCols.containsAll(currentFilteredCols))
				return null;
		}
		CvtJXTableColumnFilter colFilter = new CvtJXTableColumnFilter(model, true);
		colFilter.setSelectedColums(editablesCols);
		return colFilter;
	}
}
