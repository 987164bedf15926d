package Util.Swing.Table.GroupableHeader;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Groupe de colonnes d'un entête groupé ({@link GroupableTableHeader}) : un titre au-dessus de
 * colonnes ({@link TableColumn}) et de sous-groupes, dans l'ordre d'ajout.
 */
public class ColumnGroup
{
    /** Rendu du titre. */
    protected TableCellRenderer _renderer;
    /** Colonnes et sous-groupes. */
    protected final List<Object> _children = new ArrayList<Object>();
    /** Titre. */
    protected Object _headerValue;
    /** Marge entre colonnes. */
    protected int _margin = 0;

    /**
     * @param headerValue le titre du groupe
     */
    public ColumnGroup(Object headerValue)
    {
        this(null, headerValue);
    }

    /**
     * @param renderer le rendu du titre, null pour le rendu par défaut d'entête
     * @param headerValue le titre du groupe
     */
    public ColumnGroup(TableCellRenderer renderer, Object headerValue)
    {
        if (renderer == null)
        {
            // The default renderer copies the header's colours and font on each call and centres
            // the text with the header cell border, so group titles match column titles.
            _renderer = new DefaultTableCellRenderer()
            {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
                {
                    // Without a table or header, the renderer keeps its own colours and font.
                    JTableHeader header = table == null ? null : table.getTableHeader();
                    if (header != null)
                    {
                        setForeground(header.getForeground());
                        setBackground(header.getBackground());
                        setFont(header.getFont());
                    }
                    setHorizontalAlignment(SwingConstants.CENTER);
                    setText(value == null ? "" : value.toString());
                    setBorder(UIManager.getBorder("TableHeader.cellBorder"));
                    return this;
                }
            };
        }
        else
            _renderer = renderer;
        _headerValue = headerValue;
    }

    /**
     * @param obj une {@link TableColumn} ou un {@link ColumnGroup}
     */
    public void add(Object obj)
    {
        // Any other kind of object is ignored without error, so children are only columns or
        // groups.
        if (obj instanceof TableColumn || obj instanceof ColumnGroup)
            _children.add(obj);
    }

    /**
     * Cherche les groupes qui contiennent une colonne, du plus haut au plus bas.
     * @param c la colonne
     * @param g les groupes déjà traversés (ce groupe inclus par l'appelant)
     * @return les groupes de la colonne depuis ce groupe, ou null si elle n'y est pas
     */
    public Vector<ColumnGroup> getColumnGroups(TableColumn c, Vector<ColumnGroup> g)
    {
        // This group is added before the search, so the result runs from the top group down. For
        // example, a column in B, where B is inside A, gives [A, B].
        g.addElement(this);
        if (_children.contains(c))
            return g;
        for (Object obj : _children)
        {
            if (obj instanceof ColumnGroup)
            {
                @SuppressWarnings("unchecked")
                Vector<ColumnGroup> groups = ((ColumnGroup) obj).getColumnGroups(c, (Vector<ColumnGroup>) g.clone());
                if (groups != null)
                    return groups;
            }
        }
        // On null, the vector passed in still holds this group, so callers should use only a
        // non-null result.
        return null;
    }

    /**
     * @return le rendu du titre
     */
    public TableCellRenderer getHeaderRenderer()
    {
        return _renderer;
    }

    public void setHeaderRenderer(TableCellRenderer renderer)
    {
        // A null renderer is ignored, so a group always has a title renderer.
        if (renderer != null)
            _renderer = renderer;
    }

    /**
     * @return le titre du groupe
     */
    public Object getHeaderValue()
    {
        return _headerValue;
    }

    /**
     * @return les sous-groupes, dans l'ordre
     */
    public List<ColumnGroup> getSubGroups()
    {
        final List<ColumnGroup> subs = new ArrayList<ColumnGroup>();
        for (Object obj : _children)
            if (obj instanceof ColumnGroup)
                subs.add((ColumnGroup) obj);
        return subs;
    }

    /**
     * @return les colonnes du groupe et de ses sous-groupes, dans l'ordre
     */
    public List<TableColumn> getColumns()
    {
        final List<TableColumn> cols = new ArrayList<TableColumn>();
        for (Object obj : _children)
        {
            if (obj instanceof TableColumn)
                cols.add((TableColumn) obj);
            else
                cols.addAll(((ColumnGroup) obj).getColumns());
        }
        return cols;
    }

    /**
     * @return le nombre de colonnes du groupe et de ses sous-groupes
     */
    public int getColumnCount()
    {
        return getColumns().size();
    }

    /**
     * @param table la table
     * @return l'indice (de la vue) de la première colonne affichée du groupe, -1 si aucune
     */
    public int getFirstCol(JTable table)
    {
        // The index is a view index: the first column of the column model, in view order, that
        // belongs to the group.
        int first = -1;
        final List<TableColumn> cols = getColumns();
        final int count = table.getColumnModel().getColumnCount();
        for (int i = 0; i < count; i++)
        {
            if (cols.contains(table.getColumnModel().getColumn(i)))
            {
                first = i;
                break;
            }
        }
        return first;
    }

    /**
     * @return la profondeur du groupe : 1 sans sous-groupe
     */
    public int getLevelCount()
    {
        int max = 0;
        for (ColumnGroup sub : getSubGroups())
            max = Math.max(max, sub.getLevelCount());
        // For example, a group holding one group without sub-groups has a depth of 2.
        return max + 1;
    }

    /**
     * @param table la table
     * @return la taille du titre : la hauteur de son rendu et la largeur de ses colonnes
     */
    public Dimension getSize(JTable table)
    {
        // Row and column -1 ask the renderer for a header-style component.
        final Component comp = _renderer.getTableCellRendererComponent(table, getHeaderValue(), false, false, -1, -1);
        final int height = comp.getPreferredSize().height;
        int width = 0;
        for (TableColumn col : getColumns())
        {
            // Every column of the group counts, shown or not, each with one margin. For example,
            // three columns of 50 with a margin of 1 give 153.
            width += col.getWidth();
            width += _margin;
        }
        return new Dimension(width, height);
    }

    /**
     * @param margin la marge entre colonnes
     */
    public void setColumnMargin(int margin)
    {
        _margin = margin;
        // The margin reaches every group below this one.
        for (ColumnGroup sub : getSubGroups())
            sub.setColumnMargin(margin);
    }

    @Override
    public String toString()
    {
        return String.valueOf(_headerValue);
    }

    /**
     * @param groups les groupes
     * @return une énumération des groupes
     */
    static Enumeration<ColumnGroup> enumerate(List<ColumnGroup> groups)
    {
        // The groups are copied, so the enumeration does not see later changes to the list.
        return new Vector<ColumnGroup>(groups).elements();
    }
}
