/*
 * Read-only table model for cut-set results. It lists one row per synthesis entry of each kept
 * result, showing the target, the order, the cut count without filter and optionally the count
 * with filter. The rows of all kept results are laid end to end, so getValueAt maps a global row
 * back to a result and a local index. The fourth column exists only when a truncation option is
 * set or a kept result reports a filter. Its header describes that filter from the Aralia options.
 */
package Bool.Computation.Ihm;

import Bool.Computation.Cuts.BDDCAResultCuts;
import Bool.Res.ResAralia;

import Computation.Case.CAParams;
import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;

import Cvt.Res.ResCvt;

import Util.Swing.Table.TableModelWithHeaderDefines;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

public class CutsUnionsTableModel extends AbstractTableModel implements TableModelWithHeaderDefines
{
    /**
     * The column indices run consecutively from 0, so the filtered-count column is last and
     * getColumnCount can drop it by returning 3.
     */
    public final static int IDX_TARGET = 0;
    public final static int IDX_ORDER = IDX_TARGET + 1;
    public final static int IDX_NUMBER_OF_CUT_WITHOUT_FILTER = IDX_ORDER + 1;
    public final static int IDX_NUMBER_OF_CUT_WITH_FILTER = IDX_NUMBER_OF_CUT_WITHOUT_FILTER + 1;

    private final CaseAnalysis _ca;
    /**
     * Stays null until setResult is called; the single-argument constructor leaves it null, which
     * getRowCount and withFilter treat as having no results.
     */
    private List<BDDCAResultCuts> _results;

    public CutsUnionsTableModel(CaseAnalysis ca, List<BDDCAResultCuts> results)
    {
        _ca = ca;
        setResult(results);
    }

    public CutsUnionsTableModel(CaseAnalysis ca)
    {
        _ca = ca;
    }

    /**
     * Ne conserve que les resultats non vides pour la synthese.
     */
    @SuppressWarnings("unchecked")
    public final void setResult(List results)
    {
        // A new list is built on each call, dropping null results and those with no synthesis
        // entries. Every kept result therefore adds at least one row, so the search in getValueAt
        // lands on a result for any row below getRowCount.
        _results = new ArrayList<BDDCAResultCuts>();
        for (int i = 0; i < results.size(); i++)
        {
            BDDCAResultCuts res = (BDDCAResultCuts) results.get(i);
            if (res != null && res.getSizeForsynthesis() > 0) _results.add(res);
        }
    }

    @Override
    public final int getRowCount()
    {
        if (_results == null) return 0;

        int count = 0;
        for (int i = 0; i < _results.size(); i++)
        {
            // The row count is the sum of the synthesis sizes, e.g. results of sizes 2 and 3 give
            // 5 rows.
            count += _results.get(i).getSizeForsynthesis();
        }

        return count;
    }

    @Override
    public final Object getValueAt(int rowIndex, int columnIndex)
    {
        // Recherche du resultat contenant la ligne
        int nbBeforeResult = 0;
        int i;
        // With sizes 2 and 3, row 3 skips the first result (0 + 2 > 3 is false, so nbBeforeResult
        // becomes 2) and stops at the second (2 + 3 > 3), giving local index 1.
        for (i = 0; i < _results.size(); i++)
        {
            int resSize = _results.get(i).getSizeForsynthesis();
            if ((nbBeforeResult + resSize) > rowIndex) break;

            nbBeforeResult += resSize;
        }

        BDDCAResultCuts result = _results.get(i);
        int idxInResult = rowIndex - nbBeforeResult;

        switch (columnIndex)
        {
        case IDX_TARGET:
            return result.getTarget();
        case IDX_ORDER:
            return result.getOrder(idxInResult);
        case IDX_NUMBER_OF_CUT_WITHOUT_FILTER:
            return result.getCountByIdx(idxInResult, false);
        case IDX_NUMBER_OF_CUT_WITH_FILTER:
            return result.getCountByIdx(idxInResult, true);
        }
        // Any column index outside the four known ones yields null.
        return null;
    }

    @Override
    public int getColumnCount()
    {
        return withFilter() ? 4 : 3;
    }

    private boolean withFilter()
    {
        CAParams opts = _ca.getParams();
        // Only option values above -1 enable the filtered column, so an order of 0 already counts
        // as a filter while -1 does not.
        int filterOrder = (int) opts.getLongProperty("Aralia", "CutsetTruncatedOrder");
        double filterProba = opts.getFloatProperty("Aralia", "CutsetTruncatedProba");
        if (filterOrder > -1 || filterProba > -1.0)
            return true;

        // soit elle n'est pas creée
        if (_results == null) return false;

        // Without either option, any kept result that reports its own filter is enough to show the
        // column.
        for (int i = 0; i < _results.size(); i++)
        {
            BDDCAResultCuts result = _results.get(i);
            if (result.withFilter()) return true;
        }
        return false;
    }

    @Override
    public String getColumnName(int column)
    {
        switch (column)
        {
        case IDX_TARGET:
            return ResAralia.getString("DLG_RESULT_CUTS_SYSTEM_TITLE");
        case IDX_ORDER:
            return ResAralia.getString("DLG_RESULT_CUTS_ORDER_TITLE");
        case IDX_NUMBER_OF_CUT_WITHOUT_FILTER:
            return ResAralia.getString("DLG_RESULT_CUTS_NB_BY_ORDER_TITLE");
        case IDX_NUMBER_OF_CUT_WITH_FILTER:
            String filter = "";
            CAParams opts = _ca.getParams();
            int filterOrder = (int) opts.getLongProperty("Aralia", "CutsetTruncatedOrder");
            double filterProba = opts.getFloatProperty("Aralia", "CutsetTruncatedProba");

            // The header names a single filter, checked in this order: truncation order, then
            // probability, and otherwise the maximum cut count. For example, an order of 4 is
            // shown even when a probability is also set.
            if (filterOrder > -1)
                filter = ResCvt.msgFormat("DLG_RESULT_CUTS_NB_BY_ORDER_FILTER_TITLE_ORDER", String.valueOf(filterOrder));
            else if (filterProba > -1.0)
                filter = ResCvt.msgFormat("DLG_RESULT_CUTS_NB_BY_ORDER_FILTER_TITLE_PROBA", String.valueOf(filterProba));
            else
            {
                long maxcount = opts.getLongProperty("Aralia", "CutsnumberMax");
                filter = ResCvt.msgFormat("DLG_RESULT_CUTS_NB_BY_ORDER_FILTER_TITLE_NBRE", String.valueOf(maxcount));
            }

            return ResCvt.msgFormat("DLG_RESULT_CUTS_NB_BY_ORDER_FILTER_TITLE", filter);
        }
        return "";
    }

    @Override
     public Class<?> getColumnClass(int columnIndex)
    {
        switch (columnIndex)
        {
        case IDX_TARGET:
            return CATarget.class;
        case IDX_ORDER:
            return String.class;
        case IDX_NUMBER_OF_CUT_WITHOUT_FILTER:
            return Long.class;
        case IDX_NUMBER_OF_CUT_WITH_FILTER:
            return Long.class;
        default:
            return Object.class;
        }
    }

    @Override
    public final boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return false;
    }

    /*-----------------------------------------------------------------------
    TableModelWithHeaderDefines Interface
    -----------------------------------------------------------------------
    */

    /**
     * Le Header automatique de tooltip renvoi a cette fonction pour la construction des toolTipText du header.
     *
     * @param col
     * @return String
     */
    @Override
    public String getHeaderToolTip(int col)
    {
        switch (col)
        {
        case IDX_NUMBER_OF_CUT_WITH_FILTER:
            // le filtre est le nombre max de coupes.
            CAParams opts = _ca.getParams();
            long max = opts.getLongProperty("Aralia", "CutsnumberMax");
            return ResCvt.msgFormat("DLG_RESULT_CUTS_NB_BY_ORDER_FILTER_TITLE_TOOLTIP", String.valueOf(max));
        }
        return null;
    }

    /**
     * Le header automatique de tooltip renvoi a cette fonction pour chercher un renderer par colonne dédié au header.
     * Aucun renderer dedie : le renderer par defaut est conserve.
     * @param column
     * @return TableCellRenderer
     */
    @Override
    public TableCellRenderer getColumnHeaderCellRenderer(int column)
    {
        return null;
    }

    @Override
    public Object getColumnIdentifier(int column)
    {
        // The column name doubles as the identifier, so the filtered column's identifier changes
        // whenever the filter options change.
        return getColumnName(column);
    }
}
