/*
 * Table cell renderer that paints each ProgressingActionDisplayer as a progress bar and gives the
 * same content as plain text for PDF, text and spreadsheet export. One JProgressBar instance is
 * reconfigured and returned for every cell, so each call sets background, mode, value, string and
 * tool tip anew. Other values show their toString on an empty bar.
 */
package Computation.Ihm;

import Util.Swing.Table.Renderer.CvtTableCellRenderer;
import Util.Swing.Table.Renderer.CvtTableCellRendererExportable;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the progress of a compute action (a ProgressingActionDisplayer) as a progress bar: a
 * percentage, or a moving bar when the progress is not known, with the note of the action as
 * text.
 */
public class ProgressingActionRenderer extends JProgressBar implements TableCellRenderer, CvtTableCellRendererExportable
{
    private static final long serialVersionUID = 1L;

    public ProgressingActionRenderer()
    {
        // The range 0 to 100 matches the clamp applied to the displayer's value below.
        super(0, 100);
        setStringPainted(true);
        setBorderPainted(false);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column)
    {
        Color bg;
        // Selected rows use the table's selection color only while the table has focus, light gray
        // otherwise; unselected rows alternate two shades by row parity.
        if (isSelected && table.hasFocus())
            bg = table.getSelectionBackground();
        else if (isSelected)
            bg = Color.LIGHT_GRAY;
        else
            bg = row % 2 == 0 ? CvtTableCellRenderer.WHITELINE : CvtTableCellRenderer.GRAYLINE;
        setBackground(bg);

        if (value instanceof ProgressingActionDisplayer)
        {
            ProgressingActionDisplayer displayer = (ProgressingActionDisplayer) value;
            boolean indeterminate = displayer.isIndeterminate();
            setIndeterminate(indeterminate);
            // In indeterminate mode the value is left as it was; otherwise it is clamped, e.g. 130
            // shows as 100 and -5 as 0.
            if (!indeterminate)
                setValue(Math.max(0, Math.min(100, displayer.getValue())));
            String txt = displayer.getString();
            // Both branches reset the string and tool tip, since the shared component would
            // otherwise carry them over from the previous cell.
            setString(txt == null ? "" : txt);
            setToolTipText(txt);
        }
        else
        {
            setIndeterminate(false);
            setValue(0);
            setString(value == null ? "" : value.toString());
            setToolTipText(null);
        }
        return this;
    }

    private String getExportText(Object value)
    {
        if (value instanceof ProgressingActionDisplayer)
        {
            ProgressingActionDisplayer displayer = (ProgressingActionDisplayer) value;
            String txt = displayer.getString();
            if (displayer.isIndeterminate())
                return txt == null ? "" : txt;
            // Export prefers the displayer's text; without one, a determinate value becomes e.g.
            // "42%" and an indeterminate one an empty string.
            return txt == null ? displayer.getValue() + "%" : txt;
        }
        return value == null ? "" : value.toString();
    }

    @Override
    public Object getTextExportPdf(JTable table, Object value, int tableRow, int tableColumn)
    {
        return getExportText(value);
    }

    @Override
    public String getTextExportTxt(JTable table, Object value, int tableRow, int tableColumn)
    {
        return getExportText(value);
    }

    @Override
    public Object getTextExportXls(JTable table, Object value, int tableRow, int tableColumn)
    {
        return getExportText(value);
    }
}
