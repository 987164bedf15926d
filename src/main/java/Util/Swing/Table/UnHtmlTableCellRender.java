package Util.Swing.Table;

import Util.Swing.Table.Renderer.CvtTableCellRenderer;
import Util.Txt.TextWrapper;

import javax.swing.JTable;

/**
 * Rendu d'un texte html sur une ligne : les balises sont retirées et le texte brut est affiché.
 * Le tooltip garde le texte complet.
 */
public class UnHtmlTableCellRender extends CvtTableCellRenderer
{
    /**
     * Constructeur
     */
    public UnHtmlTableCellRender()
    {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow, int tableColumn)
    {
        // A null cell shows as empty text.
        if (value == null)
            return "";
        return TextWrapper.unHtml(value.toString(), " ");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getToolTipText(JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow, int tableColumn)
    {
        // A tooltip from the parent takes priority. Otherwise the raw value, html included, is the
        // tooltip, so the full text stays readable.
        String tip = super.getToolTipText(table, value, isSelected, hasFocus, tableRow, tableColumn);
        if (tip != null)
            return tip;
        return value == null ? null : value.toString();
    }
}
