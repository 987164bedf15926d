/*
 * Single-column table used as a list: the inner model exposes a plain List as one column whose
 * header is a settable title, and the outer class adds list-style selection helpers that map
 * selected rows to the list's objects.
 */
package Cvt.Util.Swing;

import Cvt.Util.Swing.table.CvtJXTableDigits;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class CvtJXList extends CvtJXTableDigits {

	
	class CADataListTableModel extends AbstractTableModel {
		
		/**
		 * Holds the list passed to setDatasList itself, so later changes made by the caller are
		 * seen without any table event.
		 */
		List _datas = new ArrayList();
		
		String _title = "A";
		
		public CADataListTableModel(String colName) 
		{
			_title = colName;
		}
	
		public void setDatasList(List datas)
		{
			_datas = datas;
			this.fireTableDataChanged();
		}
		
		/**
		 * A structure change is fired because the header text is the column name.
		 */
		public void setTitle(String title)
		{
			_title = title;
			fireTableStructureChanged();
		}
		
		public String getColumnName(int column) {
			return _title;
		}
		
		/**
		 * The column class follows the first element, letting the table pick a renderer by type;
		 * an empty list gives Object.
		 */
		public Class<?> getColumnClass(int columnIndex) {
			if (this._datas.size()>0)
			{
				return _datas.get(0).getClass();
			}
			else 
			{
				return Object.class;
			}
		}
		
		public int getColumnCount() {
			return 1;
		}

		public int getRowCount() {
			return _datas.size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			return _datas.get(rowIndex);
		}
		
		public int indexOf(Object obj){
			return _datas.indexOf(obj);
		}
	}

	public CvtJXList(String title) 
	{
		this.setModel(new CADataListTableModel(title));
	}
	
	public void setListData(List listData)
	{
		((CADataListTableModel)getModel()).setDatasList(listData);
		updateRenderer();
	}
	
	public void setTitle(String title)
	{
		((CADataListTableModel)getModel()).setTitle(title);
	}
		
	public void addListSelectionListener(ListSelectionListener listSelectionListener) 
	{
		this.getSelectionModel().addListSelectionListener(listSelectionListener);
	}

	/**
	 * Returns null when no row is selected, since getSelectedRow then gives -1.
	 */
	public Object getSelectedValue() 
	{
		int row = getSelectedRow();
		if (row >= 0 && row<this.getRowCount()) 
		{
			return this.getValueAt(row);
		}
		return null;
	}
	
	public List<Object> getSelectedValues() 
	{
		List<Object> selecteds = new ArrayList<Object>();
		int[] rows = getSelectedRows();
		for(int i = 0; i < rows.length; i++){
			int row = rows[i];
			if (row >= 0 && row<this.getRowCount()) 
				selecteds.add(this.getValueAt(row));
		}
		return selecteds;
	}
	
	public void setSelectedIndex(int i)
	{
		setRowSelectionInterval(i, i);
	}
	
	public Object getValueAt(int row)
	{
		return this.getValueAt(row, 0);	
	}
	
	/**
	 * Null or empty input leaves the selection unchanged; objects are matched with indexOf, so by
	 * equals and to their first occurrence, and those not in the list are skipped.
	 */
	public void setSelectedObjects(List<? extends Object> objects){
		if(objects == null || objects.size() == 0)
			return;

		List<Integer> selectedIdx = new ArrayList<Integer>();
		CADataListTableModel model = (CADataListTableModel)getModel();
		
		int idxInList;
		for(Object object : objects){
			idxInList = model.indexOf(object);
			if(idxInList != -1){
				selectedIdx.add(Integer.valueOf(idxInList));
			}
		}
		
		setSelectedIdx(selectedIdx);
	}
}
