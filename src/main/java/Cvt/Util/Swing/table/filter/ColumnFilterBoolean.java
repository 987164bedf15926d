/*
 * Filters table rows by comparing a Boolean column with one chosen value, using "equals" as the
 * only comparison. The check box holds the value while it is being edited, and verifyAndValidate
 * copies it into _domToMatch. matchFilter, createRowFilter, the XML methods and toString all read
 * _domToMatch, while copyToCtrl pushes the stored state back into the controls. Copies and
 * XML-loaded instances rebuild their own controls through init.
 */
package Cvt.Util.Swing.table.filter;

import Cvt.Import.XMLHelperReader;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.IO.IndentWriter;
import Util.Xml.XMLUtils;

import java.io.IOException;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.RowFilter;
import javax.swing.table.TableModel;

import org.xml.sax.SAXParseException;

public class ColumnFilterBoolean extends AbstractColumnFilter
{
    /**
     * Edited value; only verifyAndValidate reads it and only copyToCtrl sets it.
     */
    protected JCheckBox _matchingField;
    /**
     * Validated value that rows must equal; false until validated, copied or read from XML.
     */
    protected boolean _domToMatch;

    //********************************************************************************
    // Constructor
    //********************************************************************************

    public ColumnFilterBoolean(TableModel realModel)
    {
        super(realModel);
        init();
    }

    /**
     * Used by createColumnFilter when loading XML; the model comes later through setModel, which
     * also calls copyToCtrl.
     */
    protected ColumnFilterBoolean() {
        init();
    }



    protected ColumnFilterBoolean(ColumnFilterBoolean c) {
        super(c);
        _domToMatch = c._domToMatch;
        // Builds new Swing controls, so the copy shares no component with the original; the check
        // box is only filled by copyToCtrl.
        init();
    }

    @Override
    public ColumnFilterBoolean clone() {
        return new ColumnFilterBoolean(this);
    }

    @Override
    protected void init()
    {
        _matchingField = new JCheckBox();
        _actionCombo = new JComboBox<>();

        _actionCombo.addItem(getActionName(0));
        _actionCombo.setEditable(false);
        // The single entry is disabled, so the action index stays 0, the only index copyToCtrl can
        // select in this combo.
        _actionCombo.setEnabled(false);
    }

    @Override
    public JComponent getTypingField()
    {
        return _matchingField;
    }

    @Override
    public Object getMatchingValue()
    {
        return _domToMatch;
    }

    @Override
    public void verifyAndValidate() throws DialogException
    {
        super.verifyAndValidate();
        // super runs first to store the action index, then the box state becomes the value to
        // match.
        _domToMatch = _matchingField.isSelected();
    }

    @Override
    public String getActionName(int i)
    {
        switch(i)
        {
            case 0: return ResCvt.getString("DLG_FILTER_COMPARE_EQUALS");
            default: return "<err>";
        }
    }

    //********************************************************************************
    // filters
    //********************************************************************************

    @Override
    public boolean matchFilter(Object realIndex)
    {

        // An empty (null) cell equals neither true nor false.
        Object value = getValueAtFromModel(realIndex);
        if (value == null) return false;
        // A non-null cell must hold a Boolean; any other type fails this cast.
        boolean logValue = (Boolean) value;

        switch(_actionIdx)
        {
            case 0: return logValue == _domToMatch;
            // Any action index other than 0 keeps every row.
            default: return true;
        }


    }

    protected Object getValueAtFromModel(Object realIndex)
    {
        return getModel().getValueAt((Integer) realIndex, _colIdx);
    }



    @Override
    public boolean isUseFull() { return true;}

    @Override
    public RowFilter createRowFilter()
    {
        switch(_actionIdx)
        {
            // The pattern is "true" or "false" and is matched against the cell's string value, for
            // example _domToMatch true gives pattern "true".
            case 0: return RowFilter.regexFilter(String.valueOf(_domToMatch), _colIdx);    // boolean

            // The base filter uses the pattern "^", which matches every row.
            default: return super.createRowFilter();
        }
    }



    //********************************************************************************
    // XML
    //********************************************************************************
    public static final String TYPE_XML ="bool";

    @Override protected String getColumnFilterType() { return TYPE_XML; }



    @Override
    public void writeAttributXML(IndentWriter out) throws IOException
    {
        super.writeAttributXML(out);
        // Adds "matching" after the base attributes t, colidx and actionidx.
        XMLUtils.writePropertyXML(out, "matching", _domToMatch);
    }


    /** create a filter when it is an abstract column filter */
    @Override
    public void readExternalXML(Map attribMap, XMLHelperReader helper) throws SAXParseException
    {
        super.readExternalXML(attribMap, helper);

        _domToMatch = XMLUtils.readBoolPropertyXML(attribMap, helper, "matching");
    }


    @Override
    public void copyToCtrl()
    {
        super.copyToCtrl();
        _matchingField.setSelected(_domToMatch);
    }

}
