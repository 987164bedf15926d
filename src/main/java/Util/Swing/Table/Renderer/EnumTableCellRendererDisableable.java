package Util.Swing.Table.Renderer;

import Util.EnumWithDesc;

import javax.swing.JTable;

/**
 * Rendu d'une valeur {@link EnumWithDesc} (libellé et description en tooltip), désactivé quand
 * le modèle ne permet pas d'éditer la cellule.
 */
public class EnumTableCellRendererDisableable extends CvtTableCellRendererDisableable
{
    /**
     * Constructeur
     */
    public EnumTableCellRendererDisableable()
    {
        super();
    }

    /**
     * @param value la valeur
     * @return le libellé de la valeur
     */
    static String getEnumText(Object value)
    {
        // A null cell shows as empty text rather than the word "null".
        if (value == null)
            return "";
        // EnumWithDesc.toString gives the label shown to the user.
        return value.toString();
    }

    /**
     * @param value la valeur
     * @return la description de la valeur, ou null
     */
    static String getEnumToolTip(Object value)
    {
        if (value instanceof EnumWithDesc)
        {
            String desc = ((EnumWithDesc)value).getDesc();
            // An empty description gives null, not an empty tooltip; a value that is not an
            // EnumWithDesc gets null as well.
            if (desc != null && !desc.isEmpty())
                return desc;
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow, int tableColumn)
    {
        return getEnumText(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getToolTipText(JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow, int tableColumn)
    {
        return getEnumToolTip(value);
    }
}
