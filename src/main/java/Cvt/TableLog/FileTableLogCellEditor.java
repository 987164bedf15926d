/*
 * Extends the file cell editor to also record the logical of the row being edited.
 */
package Cvt.TableLog;

import Cvt.Logical.Logical;

import java.awt.Component;

import javax.swing.JTable;

public class FileTableLogCellEditor extends FileTableCellEditor
{
	protected TableModelWithDataManager _model;
	protected Logical _log;

	public FileTableLogCellEditor(TableModelWithDataManager model)
	{
		super();
		_model = model;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// The logical is looked up with the row index passed by the table.
		_log = _model.getLogical(row);
		_currentFile = (String) value;
		return _button;
	}

}
