package Util.Swing.Table.Renderer;

import Util.Bean.CvtNumber;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Rendu d'un montant : nombre à deux décimales suivi de la devise, aligné à droite.
 */
public class CurrencyTableCellRenderer extends CvtTableCellRendererDisableable
{
    /** La devise affichée après le montant (peut être vide). */
    private final String _currency;

    /**
     * Constructeur
     * @param currency la devise
     */
    public CurrencyTableCellRenderer(String currency)
    {
        super();
        // A null currency is treated as none, so no trailing space is added.
        _currency = currency == null ? "" : currency;
    }

    /**
     * @return un format à deux décimales avec séparateur de milliers
     */
    private static NumberFormat getFormat()
    {
        // A new default-locale format on each call; e.g. 1234.5 gives "1,234.50" in an English
        // locale.
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);
        nf.setGroupingUsed(true);
        return nf;
    }

    /**
     * @param value la valeur de la cellule
     * @return le montant, ou null si la valeur n'est pas un nombre
     */
    private static Double getAmount(Object value)
    {
        if (value instanceof Number)
            return ((Number)value).doubleValue();
        if (value instanceof CvtNumber)
            return ((CvtNumber)value).Float();
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int rowInTable, int columnInTable)
    {
        Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowInTable, columnInTable);
        // Set after the parent call so right alignment holds whatever the parent set.
        setHorizontalAlignment(SwingConstants.RIGHT);
        return comp;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow, int tableColumn)
    {
        Double amount = getAmount(value);
        // Values that are not numbers keep the parent's text.
        if (amount == null)
            return super.getText(table, value, isSelected, hasFocus, tableRow, tableColumn);
        // NaN and infinities are shown as Double's own text, with no currency.
        if (amount.isNaN() || amount.isInfinite())
            return amount.toString();
        String txt = getFormat().format(amount);
        // Example: 1234.5 with "EUR" gives "1,234.50 EUR".
        return _currency.isEmpty() ? txt : txt + " " + _currency;
    }

    /**
     * The spreadsheet gets the amount itself.
     */
    @Override
    public Object getTextExportXls(JTable table, Object value, int tableRow, int tableColumn)
    {
        Double amount = getAmount(value);
        // The unrounded amount; the two-decimal rounding of the display does not apply.
        if (amount != null)
            return amount;
        return super.getTextExportXls(table, value, tableRow, tableColumn);
    }
}
