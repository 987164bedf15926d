/*
 * Filters table rows on an enum column by comparing each cell's constant with one chosen constant,
 * for "equals" or "not equals". The constant is picked in a combo that lists every constant of the
 * column's enum class, and verifyAndValidate stores it. The same matchValue test is used by
 * matchFilter, which reads the model by row index, and by the RowFilter built in createRowFilter.
 * XML keeps the constant by its name and looks it up again by name on reading. The class name is
 * written only for the generic "enum" type.
 */
package Cvt.Util.Swing.table.filter;

import Cvt.Import.XMLHelperReader;
import Cvt.Logical.CvtDomain;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.IO.IndentWriter;
import Util.Math.CvtDimension;
import Util.Xml.XMLUtils;

import java.io.IOException;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.RowFilter;
import javax.swing.table.TableModel;

import org.xml.sax.SAXParseException;

/** Filter that match an enum value of a column, equal or not equal to a chosen constant. */
public class ColumnFilterEnum extends AbstractColumnFilter
{
    /**
     * init adds the labels in this order, so each value is also its label's position in the action
     * combo.
     */
    public static final int EQUALS=0;
    public static final int NOTEQUALS=1;

    /** The enum class of the column. */
    protected Class<? extends Enum> _clazz;
    protected JComboBox<Object> _matchingField;
    /**
     * Null means no constant is chosen; isUseFull then reports the filter as unused.
     */
    protected Enum _enumToMatch;

    //********************************************************************************
    // Constructor
    //********************************************************************************

    public ColumnFilterEnum(TableModel realModel, Class clazz)
    {
        super(realModel);
        _clazz = clazz;
        init();
    }

    /**
     * Used when loading from XML, where there is no model yet.
     */
    public ColumnFilterEnum(Class clazz)
    {
        _clazz = clazz;
        init();
    }

    /**
     * The copy gets new controls from init rather than sharing them. copyToCtrl must come after
     * init, because it writes into the new combo.
     */
    protected ColumnFilterEnum(ColumnFilterEnum c) {
        super(c);
        _clazz = c._clazz;
        _enumToMatch = c._enumToMatch;
        init();
        copyToCtrl();
    }

    @Override
    public ColumnFilterEnum clone() {
        return new ColumnFilterEnum(this);
    }

    @Override
    protected void init()
    {
        _matchingField = new JComboBox<>();
        // getEnumConstants gives null for a class that is not an enum, and the combo is then left
        // empty.
        Object[] values = _clazz.getEnumConstants();
        if (values != null)
            for (Object v : values)
                _matchingField.addItem(v);
        _matchingField.setEditable(false);

        _actionCombo = new JComboBox<>();
        _actionCombo.addItem(getActionName(EQUALS));
        _actionCombo.addItem(getActionName(NOTEQUALS));
        _actionCombo.setEditable(false);
    }

    @Override
    public JComponent getTypingField()
    {
        return _matchingField;
    }

    @Override
    public void verifyAndValidate() throws DialogException
    {
        super.verifyAndValidate();
        // With an empty combo the selection is null, so the filter stays unused.
        _enumToMatch = (Enum) _matchingField.getSelectedItem();
    }

    @Override
    public Object getMatchingValue()
    {
        return _enumToMatch;
    }

    @Override
    public String getActionName(int i)
    {
        switch(i)
        {
            case EQUALS: return ResCvt.getString("DLG_FILTER_COMPARE_EQUALS");
            case NOTEQUALS: return ResCvt.getString("DLG_FILTER_COMPARE_NOTEQUALS");
            default: return "<err>";
        }
    }

    //********************************************************************************
    // filters
    //********************************************************************************

    private boolean matchValue(Object value)
    {
        // Enum constants are single instances, so identity is enough. A null cell never equals the
        // chosen constant; with a chosen X and a null cell, NOTEQUALS returns true.
        boolean equals = value == _enumToMatch;
        switch(_actionIdx)
        {
            case EQUALS: return equals;
            case NOTEQUALS: return !equals;
            // Any other action index lets every row through.
            default: return true;
        }
    }

    @Override
    public boolean matchFilter(Object realIndex)
    {
        // realIndex must be an Integer model row, or the cast fails.
        return matchValue(getModel().getValueAt((Integer) realIndex, _colIdx));
    }

    @Override
    public boolean isUseFull()
    {
        return _enumToMatch != null;
    }

    @Override
    public RowFilter createRowFilter()
    {
        // The column is fixed when the RowFilter is built. The constant and the action are still
        // read from this filter on each call through matchValue.
        final int col = _colIdx;
        return new RowFilter<Object, Object>()
        {
            @Override
            public boolean include(Entry<? extends Object, ? extends Object> entry)
            {
                // A column beyond the entry's values keeps the row instead of failing.
                if (col >= entry.getValueCount()) return true;
                return matchValue(entry.getValue(col));
            }
        };
    }

    //********************************************************************************
    // XML
    //********************************************************************************

    /**
     * Dimensions and domains have their own short types; other enums are saved with their class name.
     */
    @Override protected String getColumnFilterType()
    {
        if (_clazz == CvtDimension.class) return "dimension";
        if (_clazz == CvtDomain.class) return "domain";
        return "enum";
    }

    @Override
    public void writeAttributXML(IndentWriter out) throws IOException
    {
        super.writeAttributXML(out);
        // Dimension and domain types already name their class, so only the generic type stores it.
        if ("enum".equals(getColumnFilterType()))
            XMLUtils.writeStringPropertyXML(out, "class", false, _clazz.getName());
        // No constant is written as an empty name, which reading turns back into null.
        XMLUtils.writeStringPropertyXML(out, "matching", false, _enumToMatch == null ? "" : _enumToMatch.name());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readExternalXML(Map attribMap, XMLHelperReader helper) throws SAXParseException
    {
        super.readExternalXML(attribMap, helper);
        String name = XMLUtils.readStringPropertyXML(attribMap, helper, "matching", false);
        // The constant is reset first, so a missing, empty or unknown name leaves none rather than
        // an earlier value.
        _enumToMatch = null;
        if (name != null && !name.isEmpty())
        {
            for (Enum e : _clazz.getEnumConstants())
                if (e.name().equals(name))
                    _enumToMatch = e;
        }
    }

    @Override
    public void copyToCtrl()
    {
        super.copyToCtrl();
        _matchingField.setSelectedItem(_enumToMatch);
    }
}
