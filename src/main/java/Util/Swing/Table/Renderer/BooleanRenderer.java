/*
 * Renders a Boolean or CvtBool cell as a centred check box. Swing reuses this single component for
 * every cell, so each call resets colours, checked state, enabled state and border before
 * returning itself. The three export methods all use the same isCellSelected test, so exported
 * values match the check mark on screen.
 */
package Util.Swing.Table.Renderer;

import Util.Bean.CvtBool;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Rendu d'une cellule booléenne (Boolean ou {@link CvtBool}) par une case à cocher centrée,
 * avec les couleurs de lignes alternées de {@link CvtTableCellRenderer}.
 */
public class BooleanRenderer extends JCheckBox implements TableCellRenderer, CvtTableCellRendererExportable
{
    /**
     * Used for cells without focus, and as a fallback when the look and feel gives no focus
     * border.
     */
    private static final Border NO_FOCUS_BORDER = BorderFactory.createEmptyBorder(1, 1, 1, 1);

    /**
     * Constructeur
     */
    public BooleanRenderer()
    {
        super();
        setHorizontalAlignment(SwingConstants.CENTER);
        // A JCheckBox paints the border set below only when border painting is on, so without this
        // the focus highlight would not show.
        setBorderPainted(true);
        // Opaque so that the per-row background colour is actually painted.
        setOpaque(true);
    }

    /**
     * @param value la valeur de la cellule
     * @return vrai si la case doit être cochée
     */
    protected boolean isCellSelected(Object value)
    {
        if (value instanceof Boolean)
            return (Boolean)value;
        if (value instanceof CvtBool)
            return ((CvtBool)value).Bool();
        // Any other value, including null, shows an unchecked box.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int column)
    {
        // A selected cell uses the table's selection colours only while the table has focus;
        // otherwise it gets light grey.
        if (isSelected && table.hasFocus())
        {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        }
        else if (isSelected)
        {
            setForeground(table.getForeground());
            setBackground(Color.LIGHT_GRAY);
        }
        else
        {
            setForeground(table.getForeground());
            // The row is a view index, so stripes follow the displayed order: row 3 gives 3 % 2 =
            // 1, hence GRAYLINE.
            setBackground(row % 2 == 0 ? CvtTableCellRenderer.WHITELINE : CvtTableCellRenderer.GRAYLINE);
        }
        setSelected(isCellSelected(value));
        setEnabled(table.isEnabled());
        if (hasFocus)
        {
            Border border = UIManager.getBorder("Table.focusCellHighlightBorder");
            setBorder(border == null ? NO_FOCUS_BORDER : border);
        }
        else
            setBorder(NO_FOCUS_BORDER);
        return this;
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
    public String getTextExportTxt(JTable table, Object value, int tableRow, int tableColumn)
    {
        // Yields "true" or "false"; PDF export reuses this text, while the spreadsheet gets a
        // Boolean.
        return String.valueOf(isCellSelected(value));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getTextExportXls(JTable table, Object value, int tableRow, int tableColumn)
    {
        return Boolean.valueOf(isCellSelected(value));
    }
}
