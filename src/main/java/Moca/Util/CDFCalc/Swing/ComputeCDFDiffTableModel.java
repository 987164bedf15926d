/*
 * Read-only table model that compares the table's cumulative values with stored polynomial fits of
 * several orders. Whenever notify is called with the values model, it rebuilds one row per order
 * with a least-squares figure and a correlation figure. Each figure is computed from pairs of
 * table value and polynomial value at the same time. The polynomials are fetched from
 * ComputeCDFBankResult, so they must be stored there before notify runs. The remaining methods
 * give column names, types and minimum widths and provide no custom editors or renderers.
 */
package Moca.Util.CDFCalc.Swing;

import Moca.ResMoca;
import Moca.Util.CDFCalc.Tables.ComputeCDFTableModel;
import Moca.Util.CDFCalc.Utils.ComputeCDFBankResult;
import Moca.Util.CDFCalc.Utils.ComputeCDFUtils;

import Util.Swing.Table.CvtDefaultTableModel;
import Util.Swing.Table.TableModelWithColumnDefines;
import Util.Swing.Table.TableModelWithHeaderDefines;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.math3.analysis.polynomials.PolynomialFunction;

public class ComputeCDFDiffTableModel extends CvtDefaultTableModel implements TableModelWithColumnDefines, TableModelWithHeaderDefines, ComputeCDFListener{

    public static final int IDX_COLUMN_ORDER_ID     = 0;
    public static final int IDX_COLUMN_DIFF_VAL     = 1;
    public static final int IDX_COLUMN_CORREL       = 2;

    /**
     * The notify loop starts at 1 and stops below this bound, so orders 1 to 5 give five rows.
     */
    private static final int NUMBER_ORDER_POSSIBLE  = 6;

    public ComputeCDFDiffTableModel()
    {
    }

    @Override
    public int getColPreferedSize(int col)
    {
        return 0;
    }

    @Override
    public int getColMaxSize(int col)
    {
        return 0;
    }

    @Override
    public int getColMinSize(int col)
    {
        // Only the order and least-squares columns get a minimum width, 60 and 100; the
        // correlation column falls to 0.
        switch (col)
        {
            case IDX_COLUMN_ORDER_ID: return 60;
            case IDX_COLUMN_DIFF_VAL: return 100;
            default: break;
        }
        return 0;
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        // No cell can be edited; the rows are rewritten only by notify.
        return false;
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
        return null;
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int col)
    {
        return null;
    }

    @Override
    public String getColumnName(int columnIndex)
    {
        switch (columnIndex)
        {
        case IDX_COLUMN_ORDER_ID: return ResMoca.getString("COMPUTE_CDF_ORDER");
        case IDX_COLUMN_DIFF_VAL: return ResMoca.getString("COMPUTE_CDF_LEASTSQUARES");
        case IDX_COLUMN_CORREL: return ResMoca.getString("COMPUTE_CDF_CORRELATION");
        default:
            break;
        }
        // Indexes outside the three known columns fall back to the parent's naming.
        return super.getColumnName(columnIndex);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        switch (columnIndex) {
            case IDX_COLUMN_ORDER_ID: return String.class;
            case IDX_COLUMN_DIFF_VAL: return Double.class;
            case IDX_COLUMN_CORREL: return Double.class;
            default:
                break;
        }
        return super.getColumnClass(columnIndex);
    }

    @Override
    public void notify(ComputeCDFTableModel model) {
        // Clearing first means each notification replaces the rows instead of appending five more.
        clearRows();

        final ComputeCDFBankResult bankResult = ComputeCDFBankResult.getBankResult();

        for(int i = 1; i < NUMBER_ORDER_POSSIBLE; i++){
            // If no polynomial is stored for an order, fnct is null and the value call below
            // throws NullPointerException.
            PolynomialFunction fnct = bankResult.getPolynomialAtOrder(i);

            // creation de la liste des points
            List<Double[]> points = new ArrayList<>();
            for(int j = 0; j < model.getRowCount(); j++){
                // Column 0 holds the time and column 1 the tabulated value, both unboxed from
                // Double.
                double timeAt = (double) model.getValueAt(j, 0);
                double valueTab = (double) model.getValueAt(j, 1);
                double valuePol = fnct.value(timeAt);
                // Each pair is ordered as table value, then polynomial value at the same time.
                Double pointPol[] = new Double[] { valueTab, valuePol};
                points.add(pointPol);
            }

            double moindreCarre = ComputeCDFUtils.moindreCarres(points);
            double correl = ComputeCDFUtils.correlation(points);

            // The label is the resource text with the order number appended directly, with no
            // separator.
            addRow((ResMoca.getString("COMPUTE_CDF_ORDER") + i), moindreCarre, correl);
        }


    }
}
