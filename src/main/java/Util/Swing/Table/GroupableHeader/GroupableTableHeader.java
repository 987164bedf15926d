/*
 * Draws a table header where columns sit under one or more rows of group titles. The header keeps
 * a list of top-level ColumnGroup trees, and getColumnGroups returns, for a column, the chain of
 * groups that holds it from the top level down. The nested UI class walks that chain both to
 * paint, drawing each group title once across its adjacent columns and above the column's own
 * title, and to size the header as the tallest column title plus one group-row height per level.
 * Column reordering is forced off because group widths are summed over consecutive view columns.
 */
package Util.Swing.Table.GroupableHeader;

import Cvt.Util.Swing.table.CvtJTableHeader;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Entête de table dont les colonnes peuvent être regroupées sous des titres communs
 * ({@link ColumnGroup}), sur un ou plusieurs niveaux. Les colonnes sans groupe occupent toute la hauteur.
 * Le déplacement des colonnes est interdit, pour que les groupes restent contigus.
 */
public class GroupableTableHeader extends CvtJTableHeader
{
    /** Groupes de premier niveau. */
    protected final List<ColumnGroup> _columnGroups = new ArrayList<ColumnGroup>();

    /**
     * @param model le modèle des colonnes
     * @param table la table
     */
    public GroupableTableHeader(TableColumnModel model, JTable table)
    {
        super(model, table);
        // Replaces the look-and-feel header UI with the grouped drawing; updateUI does the same
        // again after each look-and-feel change, so the grouped drawing is never lost.
        setUI(new GroupableTableHeaderUI());
        setReorderingAllowed(false);
    }

    @Override
    public void updateUI()
    {
        setUI(new GroupableTableHeaderUI());
    }

    /**
     * The argument is ignored, so reordering can never be switched back on, even by callers of the
     * base class.
     */
    @Override
    public void setReorderingAllowed(boolean b)
    {
        // Moving a column could split a group.
        super.setReorderingAllowed(false);
    }

    /**
     * @param g un groupe de premier niveau
     */
    public void addColumnGroup(ColumnGroup g)
    {
        _columnGroups.add(g);
        // The group and all its subgroups take the model's margin as it is now; a later margin
        // change reaches them only through setColumnMargin.
        g.setColumnMargin(getColumnModel().getColumnMargin());
    }

    /**
     * Retire tous les groupes.
     */
    public void clearColumnGroups()
    {
        _columnGroups.clear();
    }

    /**
     * @return les groupes de premier niveau
     */
    public Enumeration<ColumnGroup> getfirstLevelColumnGroups()
    {
        // The groups are copied into a new Vector, so the enumeration does not see groups added or
        // cleared afterwards.
        return ColumnGroup.enumerate(_columnGroups);
    }

    /**
     * @param col une colonne
     * @return les groupes de la colonne, du premier niveau au plus bas, ou null si elle n'est dans aucun groupe
     */
    public Enumeration<ColumnGroup> getColumnGroups(TableColumn col)
    {
        // The UI may ask before the groups exist, while the header is being built.
        if (_columnGroups == null)
            return null;
        // Each search starts from an empty chain, so a found chain begins with its top-level
        // group; when several top-level groups hold the column, the first one added wins.
        for (ColumnGroup g : _columnGroups)
        {
            Vector<ColumnGroup> v = g.getColumnGroups(col, new Vector<ColumnGroup>());
            if (v != null)
                return v.elements();
        }
        return null;
    }

    /**
     * @return le nombre de lignes de l'entête : la profondeur des groupes plus la ligne des colonnes
     */
    public int getNbLevel()
    {
        int max = 0;
        // With no groups the header has a single row. Otherwise, for example, top-level groups of
        // depth 1 and 2 give 2 + 1 = 3 rows.
        if (_columnGroups == null)
            return 1;
        for (ColumnGroup g : _columnGroups)
            max = Math.max(max, g.getLevelCount());
        return max + 1;
    }

    /**
     * @param margin la marge entre colonnes
     */
    public void setColumnMargin(int margin)
    {
        if (_columnGroups == null)
            return;
        for (ColumnGroup g : _columnGroups)
            g.setColumnMargin(margin);
    }

    /**
     * Dessin de l'entête groupé : chaque titre de groupe sur la largeur de ses colonnes, au-dessus d'elles.
     */
    protected static class GroupableTableHeaderUI extends BasicTableHeaderUI
    {
        private TableCellRenderer getColumnRenderer(TableColumn col)
        {
            TableCellRenderer renderer = col.getHeaderRenderer();
            // A column without its own header renderer uses the header's default renderer, as the
            // base UI does.
            if (renderer == null)
                renderer = header.getDefaultRenderer();
            return renderer;
        }

        private int getColumnHeight(TableColumn col, int colIdx)
        {
            final Component comp = getColumnRenderer(col).getTableCellRendererComponent(header.getTable(), col.getHeaderValue(), false, false, -1, colIdx);
            return comp.getPreferredSize().height;
        }

        private GroupableTableHeader getGroupableHeader()
        {
            return (GroupableTableHeader) header;
        }

        @Override
        public void paint(Graphics g, JComponent c)
        {
            // A null clip means the whole header is painted.
            final Rectangle clipBounds = g.getClipBounds();
            final TableColumnModel cm = header.getColumnModel();
            if (cm == null || cm.getColumnCount() == 0)
                return;
            final int height = c.getHeight();
            // Each group title is painted only once, at the first column found in it; later
            // columns of the same group reuse its rectangle only to step down one group row.
            final Map<ColumnGroup, Rectangle> painted = new HashMap<ColumnGroup, Rectangle>();
            // Every group row has the same height: the tallest title among the top-level groups.
            final int groupLevelHeight = getGroupLevelHeight();
            int x = 0;
            for (int column = 0; column < cm.getColumnCount(); column++)
            {
                final TableColumn aColumn = cm.getColumn(column);
                final int width = aColumn.getWidth();
                final Rectangle cellRect = new Rectangle(x, 0, width, height);
                final Enumeration<ColumnGroup> groups = getGroupableHeader().getColumnGroups(aColumn);
                int groupHeight = 0;
                if (groups != null)
                {
                    while (groups.hasMoreElements())
                    {
                        final ColumnGroup cGroup = groups.nextElement();
                        Rectangle groupRect = painted.get(cGroup);
                        if (groupRect == null)
                        {
                            // The rectangle starts at this column and spans the group's columns
                            // from here on. For example, with A (80) and B (60) in group G and C
                            // (50) outside any group, G is painted at x 0 with width 140; at B it
                            // is found in the map, and C's title starts at y 0.
                            groupRect = new Rectangle(x, groupHeight, getGroupWidth(cGroup, column), groupLevelHeight);
                            painted.put(cGroup, groupRect);
                            if (clipBounds == null || groupRect.intersects(clipBounds))
                                paintCell(g, groupRect, cGroup);
                        }
                        // After the loop, groupHeight is one group-row height per group in the
                        // chain, so the column title starts below its deepest group.
                        groupHeight += groupRect.height;
                    }
                }
                cellRect.y = groupHeight;
                // For example, a header 40 high with two group rows of 12 gives the column title y
                // 24 and height 16; an ungrouped column keeps y 0 and the full 40.
                cellRect.height = height - groupHeight;
                if (clipBounds == null || cellRect.intersects(clipBounds))
                    paintCell(g, cellRect, column);
                x += width;
            }
        }

        /**
         * Width of the shown columns of the group, from its first column on.
         */
        private int getGroupWidth(ColumnGroup group, int firstColumn)
        {
            final TableColumnModel cm = header.getColumnModel();
            final List<TableColumn> cols = group.getColumns();
            int width = 0;
            // The width stops at the first column outside the group, which holds only while a
            // group's columns stay adjacent in the view. For example, the group (A, B) starting at
            // column 0 with widths 80 and 60 gives 140.
            for (int i = firstColumn; i < cm.getColumnCount(); i++)
            {
                final TableColumn col = cm.getColumn(i);
                if (!cols.contains(col))
                    break;
                width += col.getWidth();
            }
            return width;
        }

        private int getGroupLevelHeight()
        {
            // With no group this stays 0, so the header draws only the row of column titles.
            int h = 0;
            if (getGroupableHeader()._columnGroups == null)
                return h;
            for (ColumnGroup g : getGroupableHeader()._columnGroups)
            {
                final Component comp = g.getHeaderRenderer().getTableCellRendererComponent(header.getTable(), g.getHeaderValue(), false, false, -1, -1);
                h = Math.max(h, comp.getPreferredSize().height);
            }
            return h;
        }

        private void paintCell(Graphics g, Rectangle cellRect, int columnIndex)
        {
            final TableColumn aColumn = header.getColumnModel().getColumn(columnIndex);
            final Component component = getColumnRenderer(aColumn).getTableCellRendererComponent(header.getTable(), aColumn.getHeaderValue(), false, false, -1, columnIndex);
            // The renderer component is stamped into the cell rectangle through the renderer pane
            // and validated before painting.
            rendererPane.paintComponent(g, component, header, cellRect.x, cellRect.y, cellRect.width, cellRect.height, true);
        }

        private void paintCell(Graphics g, Rectangle cellRect, ColumnGroup cGroup)
        {
            final Component component = cGroup.getHeaderRenderer().getTableCellRendererComponent(header.getTable(), cGroup.getHeaderValue(), false, false, -1, -1);
            rendererPane.paintComponent(g, component, header, cellRect.x, cellRect.y, cellRect.width, cellRect.height, true);
        }

        private int getHeaderHeight()
        {
            int height = 0;
            final TableColumnModel columnModel = header.getColumnModel();
            // One less than getNbLevel, that is the depth of the deepest group.
            final int levels = getGroupableHeader().getNbLevel() - 1;
            final int groupLevelHeight = getGroupLevelHeight();
            for (int column = 0; column < columnModel.getColumnCount(); column++)
            {
                final TableColumn aColumn = columnModel.getColumn(column);
                int cHeight = getColumnHeight(aColumn, column);
                final Enumeration<ColumnGroup> groups = getGroupableHeader().getColumnGroups(aColumn);
                int depth = 0;
                if (groups != null)
                    while (groups.hasMoreElements())
                    {
                        groups.nextElement();
                        depth++;
                    }
                // Columns outside groups span the group rows too.
                cHeight += (depth == 0 ? levels : depth) * groupLevelHeight;
                height = Math.max(height, cHeight);
            }
            return height;
        }

        @Override
        public Dimension getPreferredSize(JComponent c)
        {
            // Preferred widths are summed in a long and capped at Integer.MAX_VALUE so that many
            // wide columns cannot overflow the int width.
            long width = 0;
            final Enumeration<TableColumn> enumeration = header.getColumnModel().getColumns();
            while (enumeration.hasMoreElements())
                width += enumeration.nextElement().getPreferredWidth();
            return new Dimension((int) Math.min(width, Integer.MAX_VALUE), getHeaderHeight());
        }
    }
}
