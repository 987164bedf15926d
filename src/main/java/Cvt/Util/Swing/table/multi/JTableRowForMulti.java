package Cvt.Util.Swing.table.multi;

import java.awt.Component;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Table d'édition de plusieurs lignes d'une table d'origine à la fois ({@link CvtJXTableModelMulti}) :
 * une ligne par colonne de la table d'origine, avec son nom et la valeur commune.
 * Les valeurs sont rendues et éditées par les rendus et éditeurs de la table d'origine,
 * appelés sur la ligne de référence de celle-ci.
 */
public class JTableRowForMulti extends JTable
{
    /** Le modèle multi-lignes. */
    private final CvtJXTableModelMulti _multiModel;
    /** La table d'origine. */
    private JTable _source;
    /** Ligne de la table d'origine utilisée pour les rendus et éditeurs, -1 si aucune. */
    private int _sourceTableRow = -1;

    /**
     * @param model le modèle multi-lignes
     */
    public JTableRowForMulti(CvtJXTableModelMulti model)
    {
        super(model);
        _multiModel = model;
        setRowSelectionAllowed(true);
        setColumnSelectionAllowed(false);
        getTableHeader().setReorderingAllowed(false);
    }

    /**
     * Reprend les rendus et éditeurs d'une table d'origine.
     * @param table la table d'origine, sur le modèle délégué du modèle multi-lignes
     * @param onlyVisibleCols vrai pour ne montrer que les colonnes affichées par la table d'origine
     * @param tableRow ligne de la table d'origine servant de référence, -1 si aucune
     */
    public void initFromTableLog(JTable table, boolean onlyVisibleCols, int tableRow)
    {
        // Any edit in progress belongs to the previous source's editor, so it is cancelled before
        // the source changes.
        if (isEditing())
            getCellEditor().cancelCellEditing();
        _source = table;
        _sourceTableRow = tableRow;
        if (onlyVisibleCols && table != null)
        {
            final JTable src = table;
            // Each row is a model column of the source, so the filter hides rows whose column the
            // source does not display.
            final TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(getModel());
            sorter.setRowFilter(new RowFilter<TableModel, Integer>()
            {
                @Override
                public boolean include(Entry<? extends TableModel, ? extends Integer> entry)
                {
                    // A row of the multi-row table is a model column of the source table.
                    return src.convertColumnIndexToView(entry.getIdentifier()) >= 0;
                }
            });
            // Sorting is disabled on every column so that rows stay in source model column order.
            for (int i = 0; i < getColumnCount(); i++)
                sorter.setSortable(i, false);
            setRowSorter(sorter);
        }
        else
            setRowSorter(null);
        revalidate();
        repaint();
    }

    /**
     * @return les lignes de la table d'origine éditées ensemble, null pour une seule ligne
     */
    protected List<Integer> getSelectedSourceRows()
    {
        if (_source == null)
            return null;
        final int[] rows = _source.getSelectedRows();
        // Zero or one selected row is normal single-row use, signalled by null.
        if (rows.length <= 1)
            return null;
        final List<Integer> list = new ArrayList<Integer>();
        for (int r : rows)
            list.add(r);
        return list;
    }

    /**
     * @return la ligne de la table d'origine pour les rendus et éditeurs, -1 si elle n'a pas de ligne
     */
    private int getSourceRow()
    {
        if (_source == null || _source.getRowCount() == 0)
            return -1;
        // The explicit row is used while it is still in range. Otherwise the model's reference row
        // is converted to a view row, and 0 is used when that fails.
        if (_sourceTableRow >= 0 && _sourceTableRow < _source.getRowCount())
            return _sourceTableRow;
        final int ref = _multiModel.getModelRowReference();
        if (ref >= 0 && ref < _source.getModel().getRowCount())
        {
            final int view = _source.convertRowIndexToView(ref);
            if (view >= 0)
                return view;
        }
        return 0;
    }

    /**
     * @param row ligne de cette table
     * @return la colonne de la table d'origine correspondante, -1 si elle n'y est pas affichée
     */
    private int getSourceColumn(int row)
    {
        if (_source == null)
            return -1;
        // A row of this table, converted to model, is a model column index of the source; it is
        // then mapped to the source's view column.
        return _source.convertColumnIndexToView(convertRowIndexToModel(row));
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column)
    {
        final TableCellRenderer own = super.getCellRenderer(row, column);
        final int srcRow = getSourceRow();
        final int srcCol = getSourceColumn(row);
        // Only column 1, the value, uses the source renderer. Column 0, the name, keeps this
        // table's own renderer.
        final TableCellRenderer src = (column == 1 && srcRow >= 0 && srcCol >= 0) ? _source.getCellRenderer(srcRow, srcCol) : null;
        return (table, value, isSelected, hasFocus, r, c) -> {
            Component comp;
            if (src != null)
            {
                if (src instanceof WithMultiEditSpecialBehavior)
                    ((WithMultiEditSpecialBehavior) src).setSelectedRowTableIdx(getSelectedSourceRows());
                // The source table, row and column are passed so the renderer sees the source
                // context; the value comes from this table.
                comp = src.getTableCellRendererComponent(_source, value, isSelected, hasFocus, srcRow, srcCol);
            }
            else
                comp = own.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
            // The multi-row model's colour replaces the background of unselected cells.
            if (!isSelected)
                comp.setBackground(_multiModel.computeBackGroundColor(convertRowIndexToModel(r), c));
            return comp;
        };
    }

    @Override
    public TableCellEditor getCellEditor(int row, int column)
    {
        final int srcRow = getSourceRow();
        final int srcCol = getSourceColumn(row);
        if (column != 1 || srcRow < 0 || srcCol < 0)
            return super.getCellEditor(row, column);
        // If the source has no editor, this table's default editor is used.
        final TableCellEditor src = _source.getCellEditor(srcRow, srcCol);
        if (src == null)
            return super.getCellEditor(row, column);
        if (src instanceof WithMultiEditSpecialBehavior)
            ((WithMultiEditSpecialBehavior) src).setSelectedRowTableIdx(getSelectedSourceRows());
        // The wrapper asks for the component in source coordinates and delegates everything else,
        // so listeners are registered on the source editor.
        return new TableCellEditor()
        {
            @Override
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int r, int c)
            {
                return src.getTableCellEditorComponent(_source, value, isSelected, srcRow, srcCol);
            }
            @Override public Object getCellEditorValue() { return src.getCellEditorValue(); }
            @Override public boolean isCellEditable(EventObject anEvent) { return src.isCellEditable(anEvent); }
            @Override public boolean shouldSelectCell(EventObject anEvent) { return src.shouldSelectCell(anEvent); }
            @Override public boolean stopCellEditing() { return src.stopCellEditing(); }
            @Override public void cancelCellEditing() { src.cancelCellEditing(); }
            @Override public void addCellEditorListener(CellEditorListener l) { src.addCellEditorListener(l); }
            @Override public void removeCellEditorListener(CellEditorListener l) { src.removeCellEditorListener(l); }
        };
    }
}
