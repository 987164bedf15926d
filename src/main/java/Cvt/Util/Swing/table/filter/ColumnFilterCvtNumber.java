/*
 * Filters rows of a CvtNumber column in two ways: numerically for actions 0 to 5, or by the
 * number's text for CONTAINS and NOTCONTAINS. The test `_actionIdx < CONTAINS` decides whether
 * _numberToMatch or _txtToMatch is the live value. It is repeated in verifyAndValidate,
 * getMatchingValue, the XML methods and copyToCtrl, so the order of the constants matters. The
 * user types into the field, and verifyAndValidate parses the text or keeps it as it is.
 * matchFilter then tests rows directly, while createRowFilter builds an equivalent Swing
 * RowFilter. isUseFull reports false while the field is empty.
 */
package Cvt.Util.Swing.table.filter;

import Cvt.Import.XMLHelperReader;
import Cvt.Res.ResCvt;

import Util.Bean.CvtFloat;
import Util.Bean.CvtNumber;
import Util.Exception.DialogException;
import Util.IO.IndentWriter;
import Util.Swing.CvtJTextField;
import Util.Xml.XMLUtils;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.table.TableModel;

import org.xml.sax.SAXParseException;

/** Filter that match a number or text value of a CvtNumber with given comparaison. */
public class ColumnFilterCvtNumber extends AbstractColumnFilter
{
    /**
     * These values are combo indexes, so init must add the names in this exact order.
     */
    public static final int GREATERTHAN=0;
    public static final int SMALLERTHAN=1;
    public static final int GREATERTHAN_OREQUALS=2;
    public static final int SMALLERTHAN_OREQUALS=3;
    public static final int EQUALS=4;
    public static final int NOTEQUALS=5;
    public static final int CONTAINS=6;
    public static final int NOTCONTAINS=7;
     
    
    /**
     * Raw text typed by the user, up to validation.
     */
    protected JTextField _matchingField;
    /**
     * Only one of these two fields is set, chosen by the action index at validation; the other
     * keeps whatever it held before, or null.
     */
    protected CvtNumber _numberToMatch;
    protected String _txtToMatch;
  
    
    //********************************************************************************
    // Constructor
    //********************************************************************************
    
    public ColumnFilterCvtNumber(TableModel realModel)
    {
        super(realModel);
       init();
    }
    
    /**
     * No-model constructor used by createColumnFilter when loading XML.
     */
    protected ColumnFilterCvtNumber() {
        init();
    }

    protected ColumnFilterCvtNumber(ColumnFilterCvtNumber c) {
        super(c);
        // The copy shares the same CvtNumber object as the original.
        _numberToMatch = c._numberToMatch;
        _txtToMatch = c._txtToMatch;
        // Fresh controls for the copy; copyToCtrl fills them later.
        init();
    }

    @Override
    public ColumnFilterCvtNumber clone() {
        return new ColumnFilterCvtNumber(this);
    }

    @Override
    protected void init()
    {
        _matchingField = new CvtJTextField(10);
        _actionCombo = new JComboBox<>();

        _actionCombo.addItem(getActionName(GREATERTHAN));
        _actionCombo.addItem(getActionName(SMALLERTHAN));
        _actionCombo.addItem(getActionName(GREATERTHAN_OREQUALS));
        _actionCombo.addItem(getActionName(SMALLERTHAN_OREQUALS));
        _actionCombo.addItem(getActionName(EQUALS));
        _actionCombo.addItem(getActionName(NOTEQUALS));
        _actionCombo.addItem(getActionName(CONTAINS));
        _actionCombo.addItem(getActionName(NOTCONTAINS));
        // Not editable, so a selected index always maps to one of the constants.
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
        String num = _matchingField.getText();
        // For example, EQUALS (4) with "3.5" becomes CvtFloat("3.5"), while CONTAINS (6) with "3."
        // keeps the text "3." unparsed.
        if (_actionIdx < CONTAINS)
        {
            try
            {
                _numberToMatch = new CvtFloat(num);
            }
            catch(Exception e)
            {
                // Text that cannot be parsed raises a DialogException carrying the message and the
                // field.
                throw new DialogException(ResCvt.getString("DLG_FILTER_COMPARE_NUMBER_ERROR"), _matchingField);
            }
        }
        else _txtToMatch = num;
    }

    @Override
    public Object getMatchingValue()
    {
        // Same numeric or text split as verifyAndValidate.
        if (_actionIdx < CONTAINS) return _numberToMatch;
        return _txtToMatch;
    }
        
    @Override
    public String getActionName(int i)
    {
        switch(i)
        {
            case GREATERTHAN: return ResCvt.getString("DLG_FILTER_COMPARE_GREATERTHAN");
            case SMALLERTHAN: return ResCvt.getString("DLG_FILTER_COMPARE_SMALLERTHAN");
            case GREATERTHAN_OREQUALS: return ResCvt.getString("DLG_FILTER_COMPARE_GREATERTHAN_OREQUALS");
            case SMALLERTHAN_OREQUALS: return ResCvt.getString("DLG_FILTER_COMPARE_SMALLERTHAN_OREQUALS");
            case EQUALS: return ResCvt.getString("DLG_FILTER_COMPARE_EQUALS");
            case NOTEQUALS: return ResCvt.getString("DLG_FILTER_COMPARE_NOTEQUALS");
            case CONTAINS: return ResCvt.getString("DLG_FILTER_COMPARE_CONTAINS");
            case NOTCONTAINS: return ResCvt.getString("DLG_FILTER_COMPARE_NOTCONTAINS");

            // Fallback name for an index outside the eight actions.
            default: return "<err>";
        }
    }
        
    //********************************************************************************
    // filters
    //********************************************************************************
    
    @Override
    public boolean matchFilter(Object realIndex)
    {
        // Checks the current field text, not the validated value: an empty field keeps every row,
        // the same test as isUseFull.
        if (_matchingField == null || _matchingField.getText().equals("")) return true;

        CvtNumber numValue = getValueAtFromModel(realIndex);
        
        switch(_actionIdx)
        {
            // Numeric cases compare Float() values, for example cell 2.5 against 2 passes
            // GREATERTHAN and fails EQUALS.
            case GREATERTHAN: return numValue.Float() > _numberToMatch.Float();
            case SMALLERTHAN: return numValue.Float() < _numberToMatch.Float();
            case GREATERTHAN_OREQUALS: return numValue.Float() >= _numberToMatch.Float();
            case SMALLERTHAN_OREQUALS: return numValue.Float() <= _numberToMatch.Float();
            case EQUALS: return numValue.Float() == _numberToMatch.Float();
            case NOTEQUALS: return numValue.Float() != _numberToMatch.Float();
            // Literal substring test on the number's toString form.
            case CONTAINS: return numValue.toString().contains(_txtToMatch);
            case NOTCONTAINS: return ! numValue.toString().contains(_txtToMatch);
            default: return true;
        }

        
    }

    protected CvtNumber getValueAtFromModel(Object realIndex)
    {
        // realIndex is a model row index held as an Integer; the cell must be a CvtNumber or null.
        return (CvtNumber) getModel().getValueAt((Integer) realIndex, _colIdx);
    }


    @Override
    public boolean isUseFull()
    {
        // With no typed value the filter would keep all rows, so it reports that it is not needed.
        if (_matchingField == null || _matchingField.getText().equals("")) return false;
        else return true;
    }
    
    @Override
    public RowFilter createRowFilter()
    {
        switch(_actionIdx)
        {
            // Each numeric action maps to a CvtNumberFilter comparison type, or to a negation of
            // one.
            case GREATERTHAN: return new CvtNumberFilter(RowFilter.ComparisonType.AFTER, _numberToMatch, _colIdx);
            case SMALLERTHAN: return new CvtNumberFilter(RowFilter.ComparisonType.BEFORE, _numberToMatch, _colIdx);

            // "greater or equals" is "not smaller"
            case GREATERTHAN_OREQUALS: return RowFilter.notFilter(new CvtNumberFilter(RowFilter.ComparisonType.BEFORE, _numberToMatch, _colIdx)); 
            // "smaller or equals" is "not greater"
            case SMALLERTHAN_OREQUALS: return RowFilter.notFilter(new CvtNumberFilter(RowFilter.ComparisonType.AFTER, _numberToMatch, _colIdx));
            
            case EQUALS: return new CvtNumberFilter(RowFilter.ComparisonType.EQUAL, _numberToMatch, _colIdx);
            case NOTEQUALS: return new CvtNumberFilter(RowFilter.ComparisonType.NOT_EQUAL, _numberToMatch, _colIdx);
            // The text is quoted, so characters like "." are matched literally, as in
            // matchFilter.
            case CONTAINS: return RowFilter.regexFilter(Pattern.quote(_txtToMatch), _colIdx);
            case NOTCONTAINS: return RowFilter.notFilter(RowFilter.regexFilter(Pattern.quote(_txtToMatch), _colIdx));
            // The base filter matches every row.
            default: return super.createRowFilter();
        }
    }


    /** Custom NumberFilter, because CvtNumber are not instance of double number. */
        private static class CvtNumberFilter extends NumberFilter
        {
            /**
             * The matching CvtNumber is handed to NumberFilter as its number.
             */
            public CvtNumberFilter(RowFilter.ComparisonType type, CvtNumber number, int column) 
            {
                super(type, number, column);
            }
            
            @Override
            protected boolean checkValue(Object v)
            {
                // Only CvtNumber cell values pass this type check.
                return v instanceof CvtNumber;
            }

            @Override
            protected int getCompare(Object v)
            {
                // The matching number is the receiver, and the cell value is the argument of
                // compareTo.
                return ((CvtNumber) number).compareTo(v);
            }
        }
    


    
    //********************************************************************************
    // XML
    //********************************************************************************
    public static final String TYPE_XML ="cvtnumber";

    @Override protected String getColumnFilterType() { return TYPE_XML; }



    @Override
    public void writeAttributXML(IndentWriter out) throws IOException
    {
        super.writeAttributXML(out);
        // The action index is written by super first, so a reader knows which form "matching"
        // holds.
        if (_actionIdx < CONTAINS) XMLUtils.writePropertyXML(out, "matching", _numberToMatch);
        else XMLUtils.writeStringPropertyXML(out, "matching", true, _txtToMatch);
    }


    /** create a filter when it is an abstract column filter */
    @Override
    public void readExternalXML(Map attribMap, XMLHelperReader helper) throws SAXParseException
    {
        super.readExternalXML(attribMap, helper);
        // Relies on super having read actionidx already; a numeric value is always rebuilt as a
        // CvtFloat.
        if (_actionIdx < CONTAINS) _numberToMatch = new CvtFloat(XMLUtils.readFloatPropertyXML(attribMap, helper, "matching"));
        else _txtToMatch = XMLUtils.readStringPropertyXML(attribMap, helper, "matching", true);

    }


    @Override
    public void copyToCtrl()
    {
        super.copyToCtrl();
        // super selects the action first; the field then shows either the number's string form or
        // the stored text.
        if (_actionIdx < CONTAINS) _matchingField.setText(_numberToMatch.toString());
        else _matchingField.setText(_txtToMatch);
    }
}
