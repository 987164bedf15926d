package Bool.Tables;

import Bool.Doc.WithAllocation;
import Bool.Tables.Delegates.ModelTableScriptDelegate;

import Computation.Case.CATarget;
import Computation.WrongResultsComputationException;

import Cvt.Logical.Logical;

import Util.DigitsFormater;
import Util.Logging.Loggeur;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

/**
 * Result renderer, highlighting values above the allocation or the target.
 * 
 */
public class ResultCellRenderer extends CvtTableCellRenderer {

    /**
     * Model for the table
     */
    protected final ModelTableScriptDelegate _model;

    /**
     * Constructor
     * 
     * @param model
     *            Model for the table
     */
    public ResultCellRenderer(ModelTableScriptDelegate model) {
        _model = model;
    }

    private DigitsFormater getDF() {
        if (_model.getDataManager() == null) {
            return null;
        }
        if (_model.getDataManager().getDoc() == null) {
            return null;
        }
        return _model.getDataManager().getDoc().getDocOptions().getFormater();
    }

    @Override
    protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        DigitsFormater df = getDF();
        if (df == null) {
            // Without a document or its options, raw values are shown unformatted.
            return String.valueOf(value);
        }
        if (value instanceof Double) {
            // Only Double values use the document's digit format; other values are shown as text.
            return df.formatValue(((Double) value), false, false);
        }
        return String.valueOf(value);
    }

    @Override
    protected String getToolTipText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The view row is converted to a model row so the tooltip matches the element after
        // sorting.
        Logical log = _model.getLogical(table.convertRowIndexToModel(row));
        StringBuilder sb = new StringBuilder();
        try {
            CATarget tgt = _model.getCATarget(log);
            if (tgt != null) {
                sb.append(tgt.getEngineID());
                sb.append(" : ");
            }
        } catch (WrongResultsComputationException e) {
            Loggeur.log(Loggeur.WARNING, e); // Something is quite wrong
        }
        sb.append(_model.getScriptToolTip(log));
        return sb.toString();
    }

    @Override
    protected void setPersonalisedComponent(JTable table, Component comp, Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        super.setPersonalisedComponent(table, comp, value, isSelected, hasFocus, row, column);
        Logical log = _model.getLogical(table.convertRowIndexToModel(row));
        if (log instanceof WithAllocation) {
            double allocaVal = ((WithAllocation) log).getAllocation();
            // NaN or 0 means no allocation is set; otherwise a value above it turns the cell red.
            // Only a Double value (a computed result) is compared.
            if (value instanceof Double && !Double.isNaN(allocaVal) && Double.compare(allocaVal, 0) != 0 && allocaVal < (Double) value) {
                setBackground(Color.RED);
            }
            double targetVal = ((WithAllocation) log).getTarget();
            // The target follows the same rule; exceeding either one is enough for red.
            if (value instanceof Double && !Double.isNaN(targetVal) && Double.compare(targetVal, 0) != 0 && targetVal < (Double) value) {
                setBackground(Color.RED);
            }
        }
    }

    /**
     * Override for export
     * 
     * @param table
     *            The table
     * @param value
     *            Current value
     * @param tableRow
     *            Position in the table
     * @param tableColumn
     *            Position in the table
     * @return Export value, with the specific formatting for the table
     */
    @Override
    public Object getTextExportPdf(JTable table, Object value, int tableRow, int tableColumn) {
        DigitsFormater df = getDF();
        if (df == null) {
            return String.valueOf(value);
        }
        // Export uses the general format call for any value type, not just Double.
        return df.format(value);
    }

}
