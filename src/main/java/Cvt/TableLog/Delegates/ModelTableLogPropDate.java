/*
 * Shows a long property of a logical as a date column. getValueAt wraps the stored milliseconds in
 * a Date, and the renderer and the editor show it in the short date format of the current default
 * locale. Typed text goes back through convertStringToModelObject to a Date, which
 * getModificationCommand stores as a CvtLong.
 */
package Cvt.TableLog.Delegates;

import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.ModelTableLogAbstract;

import Util.Bean.CvtLong;
import Util.Exception.GrifException;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * colonne date pour une propriete du Logical. La propriete est stockee en millisecondes
 * ({@link CvtLong}), et peut etre vide (null).
 * La date est saisie et affichee au format court de la langue courante.
 */
public class ModelTableLogPropDate extends ModelTableLogProp {

	public ModelTableLogPropDate(ModelTableLogAbstract baseTableModel, String columnKeyName, String logPropKey) {
		super(baseTableModel, columnKeyName, logPropKey);
	}

	/**
	 * A new DateFormat is built on each call, so no instance is shared between callers and the
	 * current default locale is always used.
	 */
	private static DateFormat getDateFormat() {
		return DateFormat.getDateInstance(DateFormat.SHORT);
	}

	@Override public Class getColumnClass(int column) { return Date.class; }

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Logical log = getLogical(rowIndex);
		// The raw property is checked for null first, so an unset date shows an empty cell instead
		// of being read as a number.
		if (log.getProperty(_logPropKey) == null) {
			return null;
		}
		return new Date(log.getLongProperty(_logPropKey));
	}

	@Override
	public int getColPreferedSize(int col) {
		return 35;
	}

	/**
	 * The date is typed as text; setValueAt converts it through convertStringToModelObject.
	 */
	@Override
	public TableCellEditor getColumnCellEditor(int column) {
		DefaultCellEditor editor = new DefaultCellEditor(new JTextField()) {
			@Override
			public java.awt.Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
				// A Date is turned into its short text before the text field gets it, so the user
				// edits the same text the renderer shows. Other values pass through unchanged.
				return super.getTableCellEditorComponent(table, value instanceof Date ? getDateFormat().format((Date) value) : value, isSelected, row, col);
			}
		};
		// Editing starts on a double click.
		editor.setClickCountToStart(2);
		return editor;
	}

	@Override
	public TableCellRenderer getColumnCellRenderer(int column) {
		return new CvtTableCellRenderer() {
			@Override
			protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow, int tableColumn) {
				if (value instanceof Date) {
					// Only Date values are formatted here; anything else uses the default renderer
					// text.
					return getDateFormat().format((Date) value);
				}
				return super.getText(table, value, isSelected, hasFocus, tableRow, tableColumn);
			}
		};
	}

	/**
	 * An empty text clears the date; any other text must be a short date.
	 */
	@Override
	public Object convertStringToModelObject(String value, Class expectedClass, int modelRowIdx, int modelColIdx) throws GrifException {
		// Blank or whitespace-only text gives null, which clears the date. Other text is trimmed
		// and parsed. A parse failure raises a GrifException whose message holds the bad text and
		// today's date as a format example.
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		try {
			return getDateFormat().parse(value.trim());
		} catch (ParseException e) {
			throw new GrifException(ResCvt.msgFormat("DLG_MSG_DATE_FORMAT_ERROR_MF", value, getDateFormat().format(new Date())), e);
		}
	}

	@Override
	public String convertModelObjectToString(Object value, int modelRowIdx, int modelColIdx) {
		if (value instanceof Date) {
			return getDateFormat().format((Date) value);
		}
		// A null value gives an empty string.
		return value == null ? "" : value.toString();
	}

	@Override public CmdLogModifier getModificationCommand(Object item, Logical log, int c) throws GrifException {
		Object date = item;
		if (item instanceof String) {
			// Text is converted first; -1 stands in for the row, which the conversion does not
			// read.
			date = convertStringToModelObject((String) item, Date.class, -1, c);
		}
		CvtLong time = null;
		// A Date, a Number or a CvtLong becomes the stored CvtLong. Anything else leaves time
		// null, so the property is set to null. For example, blank text gives null, then no time,
		// and the date is cleared.
		if (date instanceof Date) {
			time = new CvtLong(((Date) date).getTime());
		} else if (date instanceof Number) {
			time = new CvtLong(((Number) date).longValue());
		} else if (date instanceof CvtLong) {
			time = (CvtLong) date;
		}
		return new CmdLogChgDataProperty(getDoc(), log, _logPropKey, time);
	}
}
