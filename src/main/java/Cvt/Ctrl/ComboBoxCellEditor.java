package Cvt.Ctrl;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Editeur de cellule de table par combo box. L'édition commence au premier clic et se termine
 * dès qu'une valeur est choisie dans la liste. Les sous-classes peuvent changer le modèle du combo
 * ({@link #_editor}) à chaque édition.
 */
public class ComboBoxCellEditor extends AbstractCellEditor implements TableCellEditor
{
	private static final long serialVersionUID = 1L;

	/** Le combo box d'édition. */
	protected JComboBox _editor;

	/** Vrai pendant que la valeur de la cellule est mise dans le combo (ce n'est pas un choix). */
	private boolean _settingValue = false;

	/**
	 * @param model modèle du combo box d'édition
	 */
	public ComboBoxCellEditor(ComboBoxModel model)
	{
		this(new JComboBox(model));
	}

	/**
	 * @param combo le combo box d'édition
	 */
	public ComboBoxCellEditor(JComboBox combo)
	{
		_editor = combo;
		// Lets the look and feel treat the combo as a table cell editor.
		_editor.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
		// Choisir une valeur dans la liste termine l'édition.
		_editor.addActionListener(e -> {
			// setSelectedItem also fires action events; the flag keeps the editor's own updates
			// from ending the edit.
			if (!_settingValue)
				stopCellEditing();
		});
	}

	/**
	 * Remplace le modèle du combo box.
	 */
	public void setModel(ComboBoxModel model)
	{
		_editor.setModel(model);
	}

	/**
	 * @param editable true pour permettre la saisie d'une valeur hors liste
	 */
	public void setEditable(boolean editable)
	{
		_editor.setEditable(editable);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// The flag is reset in finally, so an exception does not leave the editor ignoring later
		// choices.
		_settingValue = true;
		try
		{
			_editor.setSelectedItem(value);
		}
		finally
		{
			_settingValue = false;
		}
		return _editor;
	}

	@Override
	public Object getCellEditorValue()
	{
		// In an editable combo this can be typed text outside the list.
		return _editor.getSelectedItem();
	}

	/**
	 * Un clic suffit pour éditer.
	 */
	@Override
	public boolean isCellEditable(EventObject anEvent)
	{
		if (anEvent instanceof MouseEvent)
			return ((MouseEvent) anEvent).getClickCount() >= 1;
		return true;
	}

	/**
	 * Pendant un glissé de souris, la cellule n'est pas sélectionnée.
	 */
	@Override
	public boolean shouldSelectCell(EventObject anEvent)
	{
		if (anEvent instanceof MouseEvent)
			return ((MouseEvent) anEvent).getID() != MouseEvent.MOUSE_DRAGGED;
		return true;
	}

	/**
	 * Un combo éditable valide d'abord le texte saisi.
	 */
	@Override
	public boolean stopCellEditing()
	{
		// Typed text becomes the selected item before the edit stops; the flag keeps that action
		// event from calling stopCellEditing again.
		if (_editor.isEditable() && _editor.getEditor() != null)
		{
			_settingValue = true;
			try
			{
				_editor.setSelectedItem(_editor.getEditor().getItem());
			}
			finally
			{
				_settingValue = false;
			}
		}
		return super.stopCellEditing();
	}
}
