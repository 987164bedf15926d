/*
 * Formats numeric cell values for display and export. CvtFloat, Double and numeric String values
 * become doubles, which a digits formatter turns into text; any epsilon suffix is appended after
 * the number. The formatter is the one passed to the constructor or, failing that, the document
 * options reached through the table model's data manager. Tooltips can evaluate string values as
 * formulas through that same data manager. The three export methods reuse the display text with
 * selection and focus off.
 */
package Util.Swing.Table.Renderer;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.TableLog.TableModelWithDataManager;

import Util.Bean.CvtFloat;
import Util.Bean.CvtFloatEspsilon;
import Util.DigitsFormaterProvider;

import javax.swing.JTable;

/**
 * Proxy pour le formatage d'affichage d'un nombre dans une cellule de table.
 */
public class CvtDigitsTableCellRenderer extends CvtTableCellRendererDisableable
{
    /**
     * Each constructor sets only one of these two fields; the other stays null.
     */
    private DigitsFormaterProvider _df = null;
    private TableModelWithDataManager _tablemodel = null;

    /**
     * Constructeur
     * @param df Le formateur de nombre
     */
    public CvtDigitsTableCellRenderer(DigitsFormaterProvider df)
    {
        _df = df;
    }

    /**
     * Constructeur
     * @param tablemodel Le model de CvtTable.
     */
    public CvtDigitsTableCellRenderer(TableModelWithDataManager tablemodel)
    {
        _tablemodel = tablemodel;
        assert(_tablemodel != null);
    }
    
    /**
     * Precedence is the explicit formatter, then the model's document options; null when neither
     * path is available.
     */
    private DigitsFormaterProvider getDFProvider()
    {
        if (_df != null)
            return _df;
        
        if (_tablemodel == null)
            return null;
        if (_tablemodel.getDataManager() == null)
            return null;
        return _tablemodel.getDataManager().getDoc().getDocOptions();
    }
    
    /**
     * Null when the formatter constructor was used or the model has no data manager, so tooltip
     * evaluation is then skipped.
     */
    private EvaluateHelper getEvaluator()
    {
        if (_tablemodel == null)
            return null;
        if (_tablemodel.getDataManager() == null)
            return null;
        return _tablemodel.getDataManager().getEvaluateHelper();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        if (value instanceof CvtFloat)
        {
            double val = ((CvtFloat)value).Float();
            
            StringBuilder sb = new StringBuilder();
            sb.append(formatValue(val, column));
            // The suffix follows the formatted number, so the formatter never sees it.
            if (value instanceof CvtFloatEspsilon)
                sb.append(((CvtFloatEspsilon)value).getFullSuffix());
            
            return sb.toString();
        }
        else if (value instanceof Double)
        {
            double val = (Double)value;
            return formatValue(val, column);
        }
        else if (value instanceof String)
        {
            // Strings that parse as doubles, such as "2.50", are formatted like numbers; anything
            // else, including formulas, falls through to the parent's text.
            try
            {
                double val = Double.parseDouble((String)value);
                return formatValue(val, column);
            }
            catch(NumberFormatException nfe)
            {
                // que dalle ! on garde l'affichage par défaut du String.
            }
        }
        // Default value
        return super.getText(table, value, isSelected, hasFocus, row, column);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getToolTipText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // A non-null tooltip from the parent takes precedence over formula evaluation.
        String tip = super.getToolTipText(table, value, isSelected, hasFocus, row, column);
        if (tip != null)
            return tip;
        if (value instanceof String)
        {
            // Si valeur = NaN interprété comme String
            if (String.valueOf(Double.NaN).equals(value))
                return (String)value;
            // C'est surement une formule => on l'evalue.
            EvaluateHelper evaluator = getEvaluator();
            // If the evaluator throws, the exception is ignored and the tooltip falls back to the
            // raw string below.
            if (evaluator != null)
                try
                {
                    return String.valueOf(evaluator.evaluate((String)value));
                }
                catch (Exception e)
                {
                }
        }
        if (value == null)
            return "";
        return value.toString();
    }
    
    /**
     * Format value with complexe format
     * @param val
     * @param column
     * @return formatted value
     */
    protected String formatValue(double val, int column)
    {
        // Without a formatter, String.valueOf gives Java's default form, e.g. 1e7 shows as
        // "1.0E7".
        DigitsFormaterProvider df = getDFProvider();
        if (df == null)
            return String.valueOf(val);
        return df.getFormater().formatValue(val, 
            false, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getTextExportXls(JTable table, Object value, int tableRow, int tableColumn)
    {
        // Export reuses the display text, so XLS receives the formatted string rather than the raw
        // number that the base renderer returns for numeric columns.
        return getText(table, value, false, false, tableRow, tableColumn);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getTextExportTxt(JTable table, Object value, int tableRow, int tableColumn)
    {
        return getText(table, value, false, false, tableRow, tableColumn);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getTextExportPdf(JTable table, Object value, int tableRow, int tableColumn)
    {
        return getText(table, value, false, false, tableRow, tableColumn);
    }
}
