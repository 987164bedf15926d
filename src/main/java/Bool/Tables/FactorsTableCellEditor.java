package Bool.Tables;

import Bool.Doc.Factor;

import Cvt.TableLog.TableModelWithDataManager;

import Util.Swing.CvtJTextField;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

/**
 * Cell editor of the factors of a CCF: the expressions of the factors are typed in one text,
 * separated by ';' (the level of a factor is its rank); the value of the editor is the list of
 * the factors, whose expressions are checked and compiled by the command that sets them.
 */
public class FactorsTableCellEditor extends DefaultCellEditor
{
	private static final long serialVersionUID = 1L;

	private final CvtJTextField _textField;

	/**
	 * @param tableModel the table model of the factors (the texts typed are compiled by its
	 *        commands)
	 */
	public FactorsTableCellEditor(final TableModelWithDataManager tableModel)
	{
		this(tableModel, new CvtJTextField());
	}

	private FactorsTableCellEditor(final TableModelWithDataManager tableModel, final CvtJTextField textField)
	{
		super(textField);
		_textField = textField;
		// Editing starts on a double click, so a single click only selects the cell.
		setClickCountToStart(2);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected,
			final int row, final int column)
	{
		// A list of factors is shown as its ';'-separated text, any other value by its string, and
		// null as an empty text.
		final String text = value instanceof List ? Factor.convertListToString((List<Factor>) value)
				: (value == null ? "" : value.toString());
		_textField.setText(text);
		return _textField;
	}

	@Override
	public Object getCellEditorValue()
	{
		// The value is a new list parsed from the text, never the text itself, so the table gets
		// factors whatever was typed.
		return Factor.convertStringToList(_textField.getText());
	}
}
