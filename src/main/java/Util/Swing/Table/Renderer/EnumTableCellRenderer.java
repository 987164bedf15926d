/*
 * Shows an EnumWithDesc value as its label, with its description as a tooltip. It uses the static
 * helpers of EnumTableCellRendererDisableable, so both renderers show the same text, but this one
 * never greys out read-only cells.
 */
package Util.Swing.Table.Renderer;

import Util.EnumWithDesc;

import javax.swing.JTable;

/**
 * Rendu d'une valeur {@link EnumWithDesc} : son libellé, et sa description en tooltip.
 */
public class EnumTableCellRenderer extends CvtTableCellRenderer
{
    /**
     * Constructeur
     */
    public EnumTableCellRenderer()
    {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow, int tableColumn)
    {
        // A null value gives empty text.
        return EnumTableCellRendererDisableable.getEnumText(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getToolTipText(JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow, int tableColumn)
    {
        // Null when there is no non-empty description, so no tooltip is shown.
        return EnumTableCellRendererDisableable.getEnumToolTip(value);
    }
}
