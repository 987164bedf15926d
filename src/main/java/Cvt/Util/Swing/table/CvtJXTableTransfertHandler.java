package Cvt.Util.Swing.table;

import Util.Swing.Table.CvtDefaultTableModel;
import Util.Xml.HtmlTableUtilities;

import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * Copie des cellules d'une table vers le presse-papier ({@link CvtJXTableTransferable}).
 * Le collage est fait par la table elle-même ({@link CvtJXTable#activateClipboardPaste()}).
 */
public class CvtJXTableTransfertHandler extends TransferHandler
{
    public CvtJXTableTransfertHandler()
    {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSourceActions(JComponent c)
    {
        // Only copy is offered. Pasting is done by the table itself, so no export ever removes
        // cells from the source.
        return COPY;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Transferable createTransferable(JComponent c)
    {
        // Any other component gives null, which TransferHandler takes as nothing to export.
        if (!(c instanceof JTable))
            return null;
        return createTransferableFromTable((JTable) c, false);
    }

    /**
     * Crée le contenu du presse-papier à partir d'une table, dans l'ordre affiché.
     * @param table la table
     * @param allCells vrai pour toutes les lignes et colonnes affichées, avec l'entête ;
     *        faux pour les cellules sélectionnées seulement
     * @return le contenu, ou null s'il n'y a rien à copier
     */
    public Transferable createTransferableFromTable(JTable table, boolean allCells)
    {
        int[] rows;
        int[] cols;
        if (allCells)
        {
            // These are view indices, so the copy follows the displayed sort and column order.
            rows = range(table.getRowCount());
            cols = range(table.getColumnCount());
        }
        else
        {
            rows = table.getSelectedRows();
            // When column selection is off, each selected row is copied with all its columns.
            cols = table.getColumnSelectionAllowed() ? table.getSelectedColumns() : range(table.getColumnCount());
            if (cols.length == 0)
                cols = range(table.getColumnCount());
        }
        // Null when no row is selected or the table has no columns.
        if (rows.length == 0 || cols.length == 0)
            return null;

        // Each model below gets its own copy of this list, so the two headers never share one
        // list.
        final List<Object> header = new ArrayList<Object>();
        for (int col : cols)
            header.add(table.getColumnName(col));

        // Both models hold text. The shown model holds the displayed text. The importable model
        // holds the text from the conversion called with true, which is also the edit text read
        // back by convertFromString.
        final CvtDefaultTableModel shown = new CvtDefaultTableModel(new ArrayList<List<Object>>(), new ArrayList<Object>(header));
        final CvtDefaultTableModel importable = new CvtDefaultTableModel(new ArrayList<List<Object>>(), new ArrayList<Object>(header));
        final StringBuilder txt = new StringBuilder();
        if (allCells)
        {
            // The plain text gets a header line only for a full copy.
            appendLine(txt, header);
        }
        for (int row : rows)
        {
            final List<Object> shownRow = new ArrayList<Object>();
            final List<Object> importableRow = new ArrayList<Object>();
            for (int col : cols)
            {
                final Object value = table.getValueAt(row, col);
                shownRow.add(CvtJXTable.convertModelObjectToString(table, row, col, value, false));
                importableRow.add(table instanceof CvtJXTable
                    ? ((CvtJXTable) table).convertToString(value, row, col, true)
                    : CvtJXTable.convertModelObjectToString(table, row, col, value, true));
            }
            shown.addRow(shownRow);
            importable.addRow(importableRow);
            appendLine(txt, shownRow);
        }
        // Argument order is importable HTML, then shown HTML, then plain text.
        return new CvtJXTableTransferable(
            HtmlTableUtilities.toHtmlTable(importable, true),
            HtmlTableUtilities.toHtmlTable(shown, true),
            txt.toString());
    }

    /**
     * For example, range(3) gives {0, 1, 2} and range(0) gives an empty array.
     */
    private static int[] range(int count)
    {
        final int[] res = new int[count];
        for (int i = 0; i < count; i++)
            res[i] = i;
        return res;
    }

    /**
     * Writes one tab-separated line ending with '\n', with null cells left empty. For example,
     * ["a", null, "b\tc"] gives "a\t\tb c\n".
     */
    private static void appendLine(StringBuilder txt, List<Object> cells)
    {
        for (int i = 0; i < cells.size(); i++)
        {
            if (i > 0)
                txt.append('\t');
            final Object cell = cells.get(i);
            // Tabs and line breaks inside a cell would break the rows and columns.
            txt.append(cell == null ? "" : cell.toString().replace('\t', ' ').replace('\n', ' ').replace('\r', ' '));
        }
        txt.append('\n');
    }
}
