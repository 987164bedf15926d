/*
 * Boolean filter for a column whose cells are maps from property names to CvtBool values. It tests
 * the entry stored under one property key. Controls, validation and XML come from
 * ColumnFilterBoolean, and only the value lookup, matchFilter and the row filter are replaced. In
 * both matching paths a missing entry counts as false.
 */
package Cvt.Util.Swing.table.filter;

import Util.Bean.CvtBool;

import java.util.Map;

import javax.swing.RowFilter;
import javax.swing.table.TableModel;

/** Bolean filter from boolean extracted from a map. */
public class ColumnFilterBooleanFromMap extends ColumnFilterBoolean
{
    /**
     * Key looked up in each cell map; copied by the copy constructor.
     */
    private String _prop="";

    public ColumnFilterBooleanFromMap(TableModel realModel, String prop)
    {
        super(realModel);
        _prop = prop;
    }

    protected ColumnFilterBooleanFromMap(ColumnFilterBooleanFromMap c)
    {
        super(c);
        _prop = c._prop;
    }

    @Override
    public ColumnFilterBooleanFromMap clone() {
        return new ColumnFilterBooleanFromMap(this);
    }


    //********************************************************************************
    // filter
    //********************************************************************************
    // boolean
    @Override
    public boolean matchFilter(Object realIndex)
    {
        switch(_actionIdx)
        {
            // Compares with the live check box state, not the validated _domToMatch; a missing
            // property counts as false.
            case 0: return _matchingField.isSelected() == (Boolean) getValueAtFromModel(realIndex); // boolean
            default: return true;
        }
    }

    @Override
    protected Object getValueAtFromModel(Object realIndex)
    {
        // Precondition: the cell at this model row and column is a non-null Map.
        Map<String, Object> map = (Map<String,Object>) getModel().getValueAt((Integer) realIndex, _colIdx);
        // A missing key counts as false, as in the row filter.
        CvtBool value = (CvtBool) map.get(_prop);
        if (value == null) value = CvtBool.False;
        // Returns a Boolean, so a map without the key, for example {}, yields false.
        return value.Bool();
    }

    // Row filter
    @Override
    public RowFilter createRowFilter()
    {
        // Only action 0 is handled.
        if (_actionIdx == 0)
        {
            return new RowFilter<TableModel, Integer>()
            {
                @Override
                public boolean include(Entry<? extends TableModel, ? extends Integer> entry)
                {
                    if (entry == null) return false;
                    // The identifier is the model row index.
                    int row = entry.getIdentifier().intValue();
                    TableModel model = entry.getModel();
                    if (model == null) return false;

                    if (row < 0 || row > model.getRowCount()) return false;

                    Map<String,Object> map = (Map<String,Object>) model.getValueAt(row, _colIdx);

                    // a missing property counts as false
                    CvtBool propValue = (CvtBool) map.get(_prop);
                    if (propValue == null) propValue = CvtBool.False;

                    // Uses the validated _domToMatch, whereas matchFilter reads the check box
                    // directly.
                    return propValue.Bool() == _domToMatch;
                }


            };

        }
        else
        {
            // Other indexes are not expected; with assertions off, the base filter keeps every
            // row.
            assert false;
            return super.createRowFilter();
        }

    }
}
