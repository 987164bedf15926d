/*
 * Adapts the CvtNumber column filter to columns that hold plain java numbers. Each cell is
 * compared as a double with the CvtNumber the user typed. getValueAtFromModel wraps numbers in a
 * CvtFloat and turns any other value into NaN. createRowFilter maps each comparison choice onto a
 * RowFilter comparison type. The filter is saved in XML under the type "number".
 */
package Cvt.Util.Swing.table.filter;

import Util.Bean.CvtFloat;
import Util.Bean.CvtNumber;

import javax.swing.RowFilter;
import javax.swing.table.TableModel;

/** Filter that match a number or text value of a java {@link Number} column with given comparaison. */
public class ColumnFilterNumber extends ColumnFilterCvtNumber
{
    public ColumnFilterNumber(TableModel realModel)
    {
        super(realModel);
    }

    protected ColumnFilterNumber() {
        super();
    }

    protected ColumnFilterNumber(ColumnFilterNumber c) {
        super(c);
    }

    @Override
    public ColumnFilterNumber clone() {
        return new ColumnFilterNumber(this);
    }

    /**
     * The cell holds a java Number, turned into a CvtFloat for the comparisons.
     */
    @Override
    protected CvtNumber getValueAtFromModel(Object realIndex)
    {
        // CvtNumber cells are returned as they are. Any other non-number, null included, becomes
        // NaN.
        Object v = getModel().getValueAt((Integer) realIndex, _colIdx);
        if (v instanceof CvtNumber) return (CvtNumber) v;
        if (v instanceof Number) return new CvtFloat(((Number) v).doubleValue());
        return new CvtFloat(Double.NaN);
    }

    @Override
    public RowFilter createRowFilter()
    {
        switch(_actionIdx)
        {
            case GREATERTHAN: return new JavaNumberFilter(RowFilter.ComparisonType.AFTER, _numberToMatch, _colIdx);
            case SMALLERTHAN: return new JavaNumberFilter(RowFilter.ComparisonType.BEFORE, _numberToMatch, _colIdx);
            // Greater-or-equal is built as the negation of the strict BEFORE filter.
            // Smaller-or-equal below is likewise the negation of AFTER.
            case GREATERTHAN_OREQUALS: return RowFilter.notFilter(new JavaNumberFilter(RowFilter.ComparisonType.BEFORE, _numberToMatch, _colIdx));
            case SMALLERTHAN_OREQUALS: return RowFilter.notFilter(new JavaNumberFilter(RowFilter.ComparisonType.AFTER, _numberToMatch, _colIdx));
            case EQUALS: return new JavaNumberFilter(RowFilter.ComparisonType.EQUAL, _numberToMatch, _colIdx);
            case NOTEQUALS: return new JavaNumberFilter(RowFilter.ComparisonType.NOT_EQUAL, _numberToMatch, _colIdx);
            // Any other action falls back to the parent's row filter.
            default: return super.createRowFilter();
        }
    }

    /** Compares java numbers of the cells with the CvtNumber typed by the user. */
    private static class JavaNumberFilter extends NumberFilter
    {
        public JavaNumberFilter(RowFilter.ComparisonType type, CvtNumber number, int column)
        {
            super(type, number, column);
        }

        @Override
        protected boolean checkValue(Object v)
        {
            // Only java numbers and CvtNumbers are handed to the comparison.
            return v instanceof Number || v instanceof CvtNumber;
        }

        @Override
        protected int getCompare(Object v)
        {
            // The typed number is the first operand, so the sign is that of typed minus cell:
            // typed 5 and cell 3 give a positive result. Double.compare puts NaN above every other
            // value and equal to itself.
            double value = (v instanceof CvtNumber) ? ((CvtNumber) v).Float() : ((Number) v).doubleValue();
            return Double.compare(((CvtNumber) number).Float(), value);
        }
    }

    //********************************************************************************
    // XML
    //********************************************************************************
    public static final String TYPE_XML ="number";

    @Override protected String getColumnFilterType() { return TYPE_XML; }
}
