package Computation.Ihm;

import Computation.Bank.ResultBank;
import Computation.Case.CAParams;
import Computation.Case.CaseAnalysis;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Res.ResCvt;

import Util.Swing.Table.Renderer.CvtTableCellRenderer;
import Util.Swing.Table.TableModelWithColumnDefines;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Table of the cases to compute, one row per (document, case analysis) pair. The first two
 * columns show the document and the case; subclasses add the columns of the computation options
 * of an engine (getValueAt and getModificationCommand on the document, the case and its
 * options).
 * <p>
 * An edited cell runs the command given by getModificationCommand. The command goes to the undo
 * history of its document, or, while the command handler is enabled (multiple edition), to the
 * command handler, so that the caller can keep or undo them all together.
 */
public class CaseAnalysisTableModel extends AbstractTableModel implements TableModelWithColumnDefines
{
    private static final long serialVersionUID = 1L;

    public static final int COL_DOC = 0;
    public static final int COL_CASE = 1;

    private static final int COL_COUNT = 2;

    /**
     * _docs and _cases are parallel lists, where index i of both is one row, so every add and
     * remove must touch both lists at the same index.
     */
    private final List<Document> _docs = new ArrayList<Document>();
    private final List<CaseAnalysis> _cases = new ArrayList<CaseAnalysis>();

    /** The commands made while the handler is enabled, null otherwise. */
    private List<Command> _commandHandler = null;

    public CaseAnalysisTableModel()
    {
    }

    // ----------------------------------------------------------------------------------------
    // Rows
    // ----------------------------------------------------------------------------------------

    /** Adds the row of a case of a document; a row already in the table is not added twice. */
    public void addNewRow(Document doc, CaseAnalysis ca)
    {
        if (doc == null || ca == null)
            return;
        // Duplicates are found by identity of the pair, so the same case in another document, or
        // an equal but distinct case object, still gets its own row.
        for (int i = 0; i < _cases.size(); i++)
            if (_cases.get(i) == ca && _docs.get(i) == doc)
                return;
        _docs.add(doc);
        _cases.add(ca);
        int row = _cases.size() - 1;
        fireTableRowsInserted(row, row);
    }

    /** Removes the rows given (model indexes, in any order). */
    public void removeRow(int... rows)
    {
        if (rows == null || rows.length == 0)
            return;
        // The array is cloned so that sorting does not reorder the caller's array.
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        // Rows are removed from the highest index down so the lower indexes stay valid. For rows
        // {1, 3}, row 3 goes first; removing row 1 first would move the old row 3 to index 2.
        for (int i = sorted.length - 1; i >= 0; i--)
        {
            int row = sorted[i];
            // Indexes outside the table are skipped instead of throwing.
            if (row < 0 || row >= _cases.size())
                continue;
            // After sorting, a repeated index sits next to itself and is removed only once.
            // Without this check the repeat would remove the row that slid into its place.
            if (i + 1 < sorted.length && sorted[i + 1] == row)
                continue;
            _docs.remove(row);
            _cases.remove(row);
        }
        // The whole table is signalled as changed, even when no row was actually removed.
        fireTableDataChanged();
    }

    /** Removes every row. */
    public void clear()
    {
        _docs.clear();
        _cases.clear();
        fireTableDataChanged();
    }

    public Document getDoc(int row)
    {
        return _docs.get(row);
    }

    public CaseAnalysis getCA(int row)
    {
        return _cases.get(row);
    }

    /**
     * @return true when the case is the default case of the result bank of the document (its
     *         results are replaced at each computation)
     */
    public boolean isDefaultCA(Document doc, CaseAnalysis ca)
    {
        if (doc == null || ca == null)
            return false;
        ResultBank bank = doc.getResultBank();
        if (bank == null)
            return false;
        // The case object itself is tested first, then the bank's own case of the same name, so a
        // distinct case carrying the default case's name also counts as default.
        if (bank.isDefault(ca))
            return true;
        CaseAnalysis inBank = bank.getCaseAnalysis(ca.getName());
        return inBank != null && bank.isDefault(inBank);
    }

    // ----------------------------------------------------------------------------------------
    // Commands
    // ----------------------------------------------------------------------------------------

    /**
     * Enabled, the commands of the edited cells are kept in a new command handler instead of
     * going to the undo history of their document; disabled, the handler is dropped.
     */
    public void setCommandHandlerEnable(boolean enable)
    {
        // Enabling always starts an empty list and disabling drops the list, so the commands
        // gathered so far must be read with getCommandHandler before either call.
        _commandHandler = enable ? new ArrayList<Command>() : null;
    }

    /** @return the commands made since the handler was enabled, null when it is disabled */
    public List<Command> getCommandHandler()
    {
        return _commandHandler;
    }

    /**
     * Command setting the value of a column for a case; none in the base columns.
     *
     * @return the command, or null when the value can't be set
     */
    protected Command getModificationCommand(Object aValue, Document doc, CaseAnalysis ca, CAParams params, int col)
    {
        return null;
    }

    // ----------------------------------------------------------------------------------------
    // TableModel
    // ----------------------------------------------------------------------------------------

    @Override
    public int getRowCount()
    {
        return _cases.size();
    }

    @Override
    public int getColumnCount()
    {
        return COL_COUNT;
    }

    @Override
    public String getColumnName(int col)
    {
        switch (col)
        {
            case COL_DOC:
                return ResCvt.getString("DLG_COMPUTE_PREPARE_COL_DOC");
            case COL_CASE:
                return ResCvt.getString("DLG_COMPUTE_PREPARE_COL_CASE");
            default:
                return "";
        }
    }

    @Override
    public Class<?> getColumnClass(int col)
    {
        return String.class;
    }

    @Override
    public Object getValueAt(int row, int col)
    {
        CaseAnalysis ca = getCA(row);
        // ca.getParams() is passed on so that the option columns of a subclass read the case's
        // options; a row outside the table throws from getCA.
        return getValueAt(getDoc(row), ca, ca.getParams(), col);
    }

    /** Value of a column for a case. */
    protected Object getValueAt(Document doc, CaseAnalysis ca, CAParams params, int col)
    {
        switch (col)
        {
            case COL_DOC:
                return doc.getFileName();
            case COL_CASE:
                return ca.getDisplayedName();
            default:
                return null;
        }
    }

    @Override
    public boolean isCellEditable(int row, int col)
    {
        // No cell is editable in the base columns, so setValueAt runs here only for a cell that a
        // subclass makes editable, or for a direct call.
        return false;
    }

    @Override
    public void setValueAt(Object aValue, int row, int col)
    {
        Document doc = getDoc(row);
        CaseAnalysis ca = getCA(row);
        Command cmd = getModificationCommand(aValue, doc, ca, ca.getParams(), col);
        if (cmd == null)
            return;
        // The command is run before it is recorded. A command with no effect is neither kept nor
        // followed by a row update, so the undo history gets no empty steps.
        cmd.firstdo();
        if (cmd.noEffect())
            return;
        if (_commandHandler != null)
            _commandHandler.add(cmd);
        else
            doc.addCommandUndo(cmd);
        fireTableRowsUpdated(row, row);
    }

    // ----------------------------------------------------------------------------------------
    // TableModelWithColumnDefines
    // ----------------------------------------------------------------------------------------

    @Override
    public int getColPreferedSize(int col)
    {
        return 120;
    }

    @Override
    public int getColMaxSize(int col)
    {
        return 0;
    }

    @Override
    public int getColMinSize(int col)
    {
        return 0;
    }

    @Override
    public TableCellEditor getColumnCellEditor(int col)
    {
        return null;
    }

    @Override
    public TableCellEditor getCellEditor(int row, int col)
    {
        return null;
    }

    @Override
    public TableCellRenderer getColumnCellRenderer(int col)
    {
        return new CvtTableCellRenderer();
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int col)
    {
        return null;
    }
}
