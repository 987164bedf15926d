package Util.Swing.Table.Renderer;

import Util.Txt.TextWrapper;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Rendu d'un texte sur plusieurs lignes : le texte est montré en html (retours à la ligne conservés)
 * et la hauteur de la ligne de table s'adapte au texte.
 */
public class CvtHtmlTableCellRenderer extends CvtTableCellRenderer
{
    /**
     * Constructeur
     */
    public CvtHtmlTableCellRenderer()
    {
        super();
        // When the row is taller than the text, the lines start at the top.
        setVerticalAlignment(SwingConstants.TOP);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow, int tableColumn)
    {
        if (value == null)
            return "";
        String txt = value.toString();
        // Text already starting with <html> passes through as is; the test ignores case and
        // surrounding spaces.
        if (txt.isEmpty() || txt.trim().toLowerCase().startsWith("<html>"))
            return txt;
        return TextWrapper.toHtml(txt);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int rowInTable, int columnInTable)
    {
        Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowInTable, columnInTable);
        // getTableCellRendererComponent replaced the line breaks by spaces; the html text keeps them.
        setText(getText(table, value, isSelected, hasFocus, rowInTable, columnInTable));
        int width = table.getColumnModel().getColumn(columnInTable).getWidth();
        // At least 1 so a zero-width column still gets a height.
        int height = (int)getPreferredSize(true, Math.max(width, 1)).getHeight();
        // The row only grows: if the text gets shorter later, the row stays tall.
        if (height > table.getRowHeight(rowInTable))
            table.setRowHeight(rowInTable, height);
        return comp;
    }
}
