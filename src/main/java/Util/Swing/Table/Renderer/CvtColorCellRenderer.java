package Util.Swing.Table.Renderer;

import Util.Bean.CvtColor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * Rendu d'une couleur ({@link CvtColor} ou {@link Color}) : la cellule est peinte de la couleur,
 * entourée de la couleur de fond de ligne. Une valeur nulle laisse la cellule vide.
 */
public class CvtColorCellRenderer extends CvtTableCellRendererDisableable
{
    /**
     * Constructeur
     */
    public CvtColorCellRenderer()
    {
        super();
    }

    /**
     * @param value la valeur
     * @return la couleur de la valeur, ou null
     */
    protected static Color getColor(Object value)
    {
        // A CvtColor is a Color.
        if (value instanceof Color)
            return (Color)value;
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int rowInTable, int columnInTable)
    {
        // The parent must return a JLabel; any other component fails this cast.
        JLabel comp = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowInTable, columnInTable);
        Color color = getColor(value);
        // A read-only cell still shows its colour, unless its value is to be hidden.
        if (color != null && (comp.isEnabled() || !hideValueIfDisable(table, rowInTable, columnInTable)))
        {
            // The row background stays visible as a frame around the colour.
            comp.setBorder(BorderFactory.createMatteBorder(2, 5, 2, 5, comp.getBackground()));
            // The colour replaces the row background, the selection background included.
            comp.setBackground(color);
        }
        return comp;
    }

    /**
     * The colour is shown by the background, not by text.
     */
    @Override
    protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow, int tableColumn)
    {
        // Empty also for a null value, so a null leaves the cell blank.
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getToolTipText(JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow, int tableColumn)
    {
        Color color = getColor(value);
        if (color == null)
            return null;
        // Example: RGB(255, 128, 0). Alpha is not shown.
        return "RGB(" + color.getRed() + ", " + color.getGreen() + ", " + color.getBlue() + ")";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTextExportTxt(JTable table, Object value, int tableRow, int tableColumn)
    {
        Color color = getColor(value);
        if (color == null)
            return "";
        // Example: (255, 128, 0) gives "#ff8000"; alpha is dropped, and null gives "".
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getTextExportPdf(JTable table, Object value, int tableRow, int tableColumn)
    {
        return getTextExportTxt(table, value, tableRow, tableColumn);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getTextExportXls(JTable table, Object value, int tableRow, int tableColumn)
    {
        // The spreadsheet gets the hex text, not a coloured cell.
        return getTextExportTxt(table, value, tableRow, tableColumn);
    }
}
