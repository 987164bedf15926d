package Util.Swing.Table.Renderer;

import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Bean.CvtLong;
import Util.Swing.WithToolTip;
import Util.Txt.TextWrapper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.View;

/**
 * Base renderer: alternating row colours, separate text and tooltip hooks, and text, PDF and
 * spreadsheet export.
 */
public class CvtTableCellRenderer extends DefaultTableCellRenderer implements CvtTableCellRendererExportable
{
    /**
     * Even rows use WHITELINE and odd rows GRAYLINE; other renderers reuse these constants to
     * match.
     */
    public static final Color WHITELINE = Color.WHITE;
    public static final Color GRAYLINE = new Color(238, 238, 238);

    /** Horizontal alignment in force before an icon cell centred the label, or -1. */
    private int alignBeforeIcon = -1;

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, 
        boolean isSelected, boolean hasFocus, int rowInTable, int columnInTable)
    {
        JLabel comp = (JLabel)super.getTableCellRendererComponent(table, value, 
            isSelected, hasFocus, rowInTable, columnInTable);
        comp.setIcon(null);
        if (alignBeforeIcon >= 0)
        {
            comp.setHorizontalAlignment(alignBeforeIcon);
            alignBeforeIcon = -1;
        }
        // Styling hook runs after the default renderer has set colours and border, so its choices
        // win.
        setPersonalisedComponent(table, comp, value, isSelected, hasFocus, 
            rowInTable, columnInTable);
        comp.setEnabled(table.isEnabled());
        
        String text = getText(table, value, isSelected, hasFocus, rowInTable, columnInTable);

        String tooltip = getToolTipText(table, value, isSelected, hasFocus, rowInTable, columnInTable);
        
        // With no dedicated tooltip, the full cell text is shown, including any line breaks.
        if (tooltip == null)
            tooltip = text;
        comp.setToolTipText(tooltip);
        
        // Tabs and newlines become spaces because a one-line label would not display them.
        String lbl = text;
        if (lbl != null)
        {
            lbl = lbl.replace("\n", " ");
            lbl = lbl.replace("\t", " ");
        }
        comp.setText(lbl);
        
        // An Icon value is drawn as an icon only when the column class is declared as Icon; the
        // text is then cleared.
        if (value instanceof Icon && Icon.class.isAssignableFrom(table.getColumnClass(columnInTable)))
        {
            comp.setIcon((Icon)value);
            alignBeforeIcon = comp.getHorizontalAlignment();
            comp.setHorizontalAlignment(SwingConstants.CENTER);
            comp.setText(null);
        }
        
        return comp;
    }

    /**
     * Initialisation par défaut de la cellule.<br/>
     * <b>NE FAIT RIEN !!!!</b>
     * @param value ignorée
     */
    @Override
    protected final void setValue(Object value)
    {
        // NE FAIT RIEN !!!!
    }
    
    /**
     * Permet de modifier le Look de la cellule
     * @param table
     * @param comp
     * @param value
     * @param isSelected
     * @param hasFocus
     * @param tableRow
     * @param tableColumn
     */
    protected void setPersonalisedComponent(JTable table, Component comp, Object value, boolean isSelected,
                                            boolean hasFocus, int tableRow, int tableColumn)
    {
        // Unfocused selection uses light grey so the selection stays visible but distinct from the
        // active one.
        if (isSelected && table.hasFocus())
            comp.setBackground(table.getSelectionBackground());
        else if (isSelected && !table.hasFocus())
            comp.setBackground(Color.LIGHT_GRAY);
        else
            comp.setBackground(tableRow % 2 == 0 ? WHITELINE : GRAYLINE);
    }

    /**
     * Renvoi le tooltip a afficher à l'utilisateur pour la cellule
     * @param table the table
     * @param value la valeur de la cellule
     * @param isSelected si elle est selectionnée
     * @param hasFocus si elle a le focus
     * @param tableRow row
     * @param tableColumn column 
     * @return ToolTip
     */
    protected String getToolTipText(JTable table, Object value, boolean isSelected, 
        boolean hasFocus, int tableRow, int tableColumn)
    {
        if (value == null)
            return null;
        if (value instanceof WithToolTip)
            return ((WithToolTip)value).getToolTip();
        return null;
    }
    /**
     * Renvoi le text a afficher à l'utilisateur dans la cellule
     * @param table the table
     * @param value la valeur de la cellule
     * @param isSelected si elle est selectionnée
     * @param hasFocus si elle a le focus
     * @param tableRow row
     * @param tableColumn column 
     * @return Text
     */
    protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow, int tableColumn)
    {
        if (value == null)
            return "";
        return value.toString();
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public Object getTextExportPdf(JTable table, Object value, int tableRow, int tableColumn)
    {
        Component comp = getTableCellRendererComponent(table, value, false, false, tableRow, tableColumn);
        if (comp instanceof JLabel)
            return getText(table, value, false, false, tableRow, tableColumn);
        return null;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public String getTextExportTxt(JTable table, Object value, int tableRow, int tableColumn)
    {
        // A null value exports as an empty string, before the Enum check.
        if (value == null)
        {
            return "";
        }
        // Les Enum ne sont pas sensé etre des chaines humainement compréhesibles !
        if(value instanceof Enum)
        {
            Enum enumerate = (Enum)value;
            return enumerate.name();
        }
        // HTML markup is stripped from the display text for the plain-text export.
        return TextWrapper.unHtml(getText(table, value, false, false, tableRow, tableColumn));
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public Object getTextExportXls(JTable table, Object value, int tableRow, int tableColumn)
    {
        // Numeric and boolean columns export the raw model value, so the spreadsheet receives
        // typed cells instead of formatted text.
        Class<?> type = table.getColumnClass(tableColumn);
        if (Number.class.isAssignableFrom(type) || CvtFloat.class.isAssignableFrom(type) ||
            CvtLong.class.isAssignableFrom(type))
        {
            return table.getValueAt(tableRow, tableColumn);
        }
        if (Boolean.class.isAssignableFrom(type) || CvtBool.class.isAssignableFrom(type) )
        {
            return table.getValueAt(tableRow, tableColumn);
        }
        return getText(table, value, false, false, tableRow, tableColumn);
    }
    
    /**
     * One shared static label is reused for measuring, so this must only run on the event dispatch
     * thread.
     */
    private static final JLabel __resizer = new JLabel();
    
    /**
     * Récupère la taille "boxée" du composant, en fonction de la preferedsize déjà obtenue.
     * @param width demande la taille en WIDTH si vrai, en HEIGTH sinon
     * @param prefSize Taille de préférence à laquelle ajouter de taille utile pour la cellule
     * @return {@link Dimension}
     */
    public Dimension getPreferredSize(boolean width, int prefSize)
    {
        __resizer.setVerticalTextPosition(getVerticalTextPosition());
        __resizer.setVerticalAlignment(getVerticalAlignment());
        __resizer.setHorizontalTextPosition(getHorizontalTextPosition());
        __resizer.setHorizontalAlignment(getHorizontalAlignment());
        __resizer.setBorder(getBorder());
        __resizer.setText(getText());
        // BasicHTML stores a View only when the text is HTML; plain text falls back to the normal
        // preferred size.
        View view = (View)__resizer.getClientProperty(BasicHTML.propertyKey);
        if (view == null)
        {
            return getPreferredSize();
        }
        // The chosen axis is fixed to prefSize and the other left at 0, so the view computes the
        // span needed along the free axis, e.g. a fixed width yields the wrapped height.
        view.setSize(width ? prefSize : 0, width ? 0 : prefSize);
        float w = view.getPreferredSpan(View.X_AXIS);
        float h = view.getPreferredSpan(View.Y_AXIS);
        return new Dimension((int)Math.ceil(w), (int)Math.ceil(h));
    }
}
