package Util.Swing.Table.Renderer;

import Util.Swing.Table.CvtDefaultTableModel;
import Util.Xml.HTMLExportableUtils;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a list-valued cell as one shared "..." button: the same component is reconfigured for
 * every cell drawn.
 */
public class CollectionTableCellRenderer implements TableCellRenderer,
CvtTableCellRendererExportable
{
    /**
     * Border used when the cell has no focus
     */
    private static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

    /**
     * Look-and-feel background of the button, restored for the selected cell of a focused table.
     */
    private Color _initialBg = null;

    /**
     * The renderer button used
     */
    private final JButton _rendererButton = new JButton("...");

    /**
     * Constructor
     */
    public CollectionTableCellRenderer()
    {
        _rendererButton.setHorizontalAlignment(SwingConstants.CENTER);
        _rendererButton.setBorderPainted(true);
        _rendererButton.setOpaque(true);

        _rendererButton.setBorder(noFocusBorder);

        // Captured after the border and opacity are set, before any per-cell background overwrites
        // it.
        _initialBg = _rendererButton.getBackground();
    }

    /**
     * Return the collection related to the {@link CollectionTableCellRenderer#getTableCellRendererComponent(JTable, Object, boolean, boolean, int, int)} parameter
     * @param table
     * @param value
     * @param isSelected
     * @param hasFocus
     * @param row
     * @param column
     * @return null if there is no collection
     */
    protected List getCollection(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // The default expects the cell value itself to be a List (or null); any other type throws
        // ClassCastException here.
        return (List)value;
    }

    /**
     * @return True if the collection display is exportable.<br/>
     * False if the tooltip is just a string. 
     */
    protected boolean isCollectionExportable()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        _rendererButton.setFont(table.getFont());
        // Colours mirror CvtTableCellRenderer: even rows white, odd rows light grey, and light
        // grey for a selection in an unfocused table.
        if (isSelected && table.hasFocus())
            _rendererButton.setBackground(_initialBg);
        else if (isSelected && !table.hasFocus())
            _rendererButton.setBackground(Color.LIGHT_GRAY);
        else
            _rendererButton.setBackground(row % 2 == 0 ? CvtTableCellRenderer.WHITELINE : CvtTableCellRenderer.GRAYLINE);
        // The button looks enabled only if the table is enabled and this cell is editable.
        _rendererButton.setEnabled(table.isEnabled() && table.isCellEditable(row, column));
        
        List<Object> objs = getCollection(table, value, isSelected, hasFocus, row, column);

        // An empty list is treated like null: no item text, only the "..." placeholder.
        if (objs != null && objs.size() > 0)
        {
            // Example: items A, B, C give the text "A,B,C" and the tooltip
            // "<html>A<br/>B<br/>C</html>".
            String sb1 = toString(objs);
            String sb2 = toHTML(objs);
            _rendererButton.setText(sb1);
            _rendererButton.setToolTipText(sb2);
        }
        else
        {
            // A disabled cell shows no text, but the tooltip still reads "...".
            if(!_rendererButton.isEnabled())
            {
                _rendererButton.setText("");
                _rendererButton.setToolTipText("...");
            }
            else
            {
                _rendererButton.setText("...");
                _rendererButton.setToolTipText("...");
            }
        }
        return _rendererButton;
    }
    
    /**
     * Generate a simple "a1,a2,a3..." String representation of the list.
     * @param objs
     * @return The generated string
     */
    private String toString(List<Object> objs)
    {
        if( objs == null)
            return "";
        
        StringBuffer sb1 = new StringBuffer();
        int size = objs.size();
        for (int i = 0; i < size; ++i)
        {
            Object o = objs.get(i);
            // A null element in the list throws NullPointerException here.
            String lbl = o.toString();
            sb1.append(lbl);
            if (i < size - 1)
                sb1.append(",");
        }
        return sb1.toString();
    }
    
    /**
     * Generate a simple vertical &lt;br/&gt;-separated HTML String representation of the list.<br/>
     * Start and end are respectively a &lt;html&gt; and a &lt;/html&gt; tag.
     * @param objs
     * @return The generated string
     */
    private String toHTML(List<Object> objs)
    {
        StringBuffer sb2 = new StringBuffer("<html>");
        int size = objs.size();
        for (int i = 0; i < size; ++i)
        {
            Object o = objs.get(i);
            String lbl = o.toString();
            sb2.append(lbl);
            if (i < size - 1)
                sb2.append("<br/>");
        }
        sb2.append("</html>");
        return sb2.toString();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getTextExportPdf(JTable table, Object value, int tableRow, int tableColumn)
    {
        // Exports a one-column table holding the list items, for the PDF writer to lay out.
        List<Object> objs = getCollection(table, value, false, false, tableRow, tableColumn);
        CvtDefaultTableModel model = new CvtDefaultTableModel();
        model.addColumn(null, objs);
        return new JTable(model);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public String getTextExportTxt(JTable table, Object value, int tableRow, int tableColumn)
    {
        List objs = getCollection(table, value, false, false, tableRow, tableColumn);
        if (isCollectionExportable())
        {
            return HTMLExportableUtils.convertListToString(objs);
        }

        // Example: items 1 and 2 export as "[1,2]"; a null or empty list exports as "[]".
        StringBuilder sb = new StringBuilder("[");
        sb.append(toString(objs));
        sb.append("]");
        return sb.toString();
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public Object getTextExportXls(JTable table, Object value, int tableRow, int tableColumn)
    {
    	return getTextExportTxt(table, value, tableRow, tableColumn);
    }
}
