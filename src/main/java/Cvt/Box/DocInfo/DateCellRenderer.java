package Cvt.Box.DocInfo;

import Cvt.Res.ResCvt;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Rendu des dates d'une table : date et heure courtes, dans la langue de l'application.
 */
public class DateCellRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;

	public DateCellRenderer()
	{
		super();
	}

	@Override
	protected void setValue(Object value)
	{
		if (value instanceof Date)
		{
			// The format is built on each call with the current application locale, so a change of
			// language shows at the next repaint.
			DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, ResCvt.getLocale());
			setText(format.format((Date) value));
		}
		else
		{
			// A null value shows an empty cell instead of "null".
			setText(value == null ? "" : value.toString());
		}
	}
}
