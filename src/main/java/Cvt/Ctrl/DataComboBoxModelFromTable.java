package Cvt.Ctrl;

import Cvt.Logical.Logical;
import Cvt.TableLog.TableModelWithLogical;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Modèle de combo box listant les Logical des lignes d'un modèle de table, dans l'ordre des lignes.
 * Il suit les changements du modèle de table.
 */
public class DataComboBoxModelFromTable extends AbstractListModel<Logical> implements ComboBoxModel<Logical>, TableModelListener
{
	private static final long serialVersionUID = 1L;

	private final TableModelWithLogical _table;
	private Object _selected;

	/**
	 * @param table le modèle de table dont les lignes sont listées
	 */
	public DataComboBoxModelFromTable(TableModelWithLogical table)
	{
		_table = table;
		if (_table != null)
			_table.addTableModelListener(this);
	}

	@Override
	public int getSize()
	{
		return _table == null ? 0 : _table.getRowCount();
	}

	@Override
	public Logical getElementAt(int index)
	{
		if (_table == null || index < 0 || index >= _table.getRowCount())
			return null;
		return _table.getLogical(index);
	}

	@Override
	public void setSelectedItem(Object anItem)
	{
		// Compared by identity, not equals: selecting the same object again fires nothing, while
		// an equal but distinct object replaces the selection.
		if (_selected == anItem)
			return;
		_selected = anItem;
		// The range -1..-1 is how Swing signals a selection change rather than a change to the
		// list itself.
		fireContentsChanged(this, -1, -1);
	}

	@Override
	public Object getSelectedItem()
	{
		return _selected;
	}

	/**
	 * Les lignes ont changé : la liste est à relire ; une sélection disparue est oubliée.
	 */
	@Override
	public void tableChanged(TableModelEvent e)
	{
		// _table needs no null check here, because this listener is only registered when a table
		// was given.
		if (_selected instanceof Logical && _table.indexOf((Logical) _selected) < 0)
			_selected = null;
		// With an empty table the range stays 0..0 instead of 0..-1.
		fireContentsChanged(this, 0, Math.max(0, getSize() - 1));
	}
}
