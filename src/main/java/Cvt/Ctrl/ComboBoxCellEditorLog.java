package Cvt.Ctrl;

import Cvt.Box.ComboWithDataManager;

import java.awt.Component;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * This class is a an extention of {@link Cvt.Ctrl.ComboBoxCellEditor ComboBoxCellEditor}. It simply refreshes the model before use.
 */
public class ComboBoxCellEditorLog extends ComboBoxCellEditor {
	
	/**
	 * The constructor.
	 * @param model - a ComboBoxModel.
	 */
	public ComboBoxCellEditorLog(ComboBoxModel model) {
		super(model);
	}
	
	/**
	 * The constructor.
	 * @param combo - a JComboBox.
	 */
	public ComboBoxCellEditorLog(JComboBox combo) {
		super(combo);
	}

	/* Overriden to refresh model (eventually with the new filter).
	 * 
	 * @see javax.swing.CellEditor#getTableCellEditorComponent(JTable, Object, boolean, int, int)
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// The filtered model is refreshed before every edit, so the list reflects the current
		// filter for each cell.
		refreshModel();
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}
	
	// Refresh model if it is a filtered model !
	private void refreshModel() {
		ComboBoxModel model = _editor.getModel();
		// Only ComboWithDataManager models are refreshed; other models are used unchanged.
		if (model!=null && model instanceof ComboWithDataManager) {
			ComboWithDataManager filterdModel = (ComboWithDataManager)model;
			filterdModel.modified();
		}
	}
}
