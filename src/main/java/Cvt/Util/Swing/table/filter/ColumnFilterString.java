/*
 * Filters rows by the text of one column, using one of eight comparisons picked in the action
 * combo. Contains, starts with, ends with, equals and their negations compare lower-cased copies
 * of the cell and the typed text. Empty ignores the typed text, and regex matches the text as it
 * is. matchText is shared by matchFilter, which reads the model by row index and uses toString,
 * and by the RowFilter, which uses the entry's string value. verifyAndValidate stores the typed
 * text, XML keeps it as "matching", and copyToCtrl shows it again.
 */
package Cvt.Util.Swing.table.filter;

import Cvt.Import.XMLHelperReader;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.IO.IndentWriter;
import Util.Swing.CvtJTextField;
import Util.Xml.XMLUtils;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.table.TableModel;

import org.xml.sax.SAXParseException;

/** Filter that match the text of a cell with a given text; comparisons ignore the case, except the regular expression. */
public class ColumnFilterString extends AbstractColumnFilter
{
    /**
     * Values are combo positions, so adding items to the combo must keep this order; callers use
     * CONTAINS (0) for searches, EQUALS (5) for exact values and REGEX (7) for patterns.
     */
    public static final int CONTAINS=0;
    public static final int NOTCONTAINS=1;
    public static final int STARTSWITH=2;
    public static final int ENDSWITH=3;
    public static final int NOTEQUALS=4;
    public static final int EQUALS=5;
    public static final int EMPTY=6;
    public static final int REGEX=7;

    protected JTextField _matchingField;
    /**
     * Constructors and XML reading replace a null text with an empty one.
     */
    protected String _txtToMatch = "";

    //********************************************************************************
    // Constructor
    //********************************************************************************

    public ColumnFilterString(TableModel realModel)
    {
        super(realModel);
        init();
    }

    /**
     * Filter ready to use, without its dialog.
     * @param realModel the model
     * @param colIdx the model column
     * @param actionIdx the comparison, one of the constants
     * @param txtToMatch the text to compare with
     */
    public ColumnFilterString(TableModel realModel, int colIdx, int actionIdx, String txtToMatch)
    {
        // The fields are set before init and copyToCtrl, so the controls open on this column's
        // comparison and text.
        super(realModel);
        _colIdx = colIdx;
        _actionIdx = actionIdx;
        _txtToMatch = txtToMatch == null ? "" : txtToMatch;
        init();
        copyToCtrl();
    }

    /**
     * Used when loading from XML, where there is no model yet.
     */
    public ColumnFilterString() {
        init();
    }

    protected ColumnFilterString(ColumnFilterString c) {
        super(c);
        _txtToMatch = c._txtToMatch;
        init();
        copyToCtrl();
    }

    @Override
    public ColumnFilterString clone() {
        return new ColumnFilterString(this);
    }

    @Override
    protected void init()
    {
        _matchingField = new CvtJTextField(10);
        _actionCombo = new JComboBox<>();
        // The loop covers CONTAINS to REGEX, so each combo position equals its constant. A
        // constant outside this range would get no label.
        for (int i = CONTAINS; i <= REGEX; i++)
            _actionCombo.addItem(getActionName(i));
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
        String txt = _matchingField.getText();
        // Only the regex comparison checks the text. A bad pattern throws a DialogException aimed
        // at the field, and the previous text is kept.
        if (_actionIdx == REGEX)
        {
            try
            {
                Pattern.compile(txt);
            }
            catch (PatternSyntaxException e)
            {
                throw new DialogException(ResCvt.getString("DLG_FILTER_COMPARE_REGEX_ERROR"), _matchingField);
            }
        }
        // The text is stored as typed; lower-casing happens at match time.
        _txtToMatch = txt;
    }

    @Override
    public Object getMatchingValue()
    {
        return _txtToMatch;
    }

    @Override
    public String getActionName(int i)
    {
        switch(i)
        {
            case CONTAINS: return ResCvt.getString("DLG_FILTER_COMPARE_CONTAINS");
            case NOTCONTAINS: return ResCvt.getString("DLG_FILTER_COMPARE_NOTCONTAINS");
            case STARTSWITH: return ResCvt.getString("DLG_FILTER_COMPARE_STARTSWITH");
            case ENDSWITH: return ResCvt.getString("DLG_FILTER_COMPARE_ENDSWITH");
            case NOTEQUALS: return ResCvt.getString("DLG_FILTER_COMPARE_NOTEQUALS");
            case EQUALS: return ResCvt.getString("DLG_FILTER_COMPARE_EQUALS");
            case EMPTY: return ResCvt.getString("DLG_FILTER_COMPARE_EMPTY");
            case REGEX: return ResCvt.getString("DLG_FILTER_COMPARE_REGEX");
            default: return "<err>";
        }
    }

    //********************************************************************************
    // filters
    //********************************************************************************

    /**
     * @param cellText the text of the cell (null is taken as empty)
     * @return true if the text matches the filter
     */
    public boolean matchText(String cellText)
    {
        String txt = cellText == null ? "" : cellText;
        // Locale.ROOT keeps lower-casing the same whatever the user's locale. For example, cell
        // "ABC" with typed "b" gives "abc".contains("b"), which is true.
        String lowTxt = txt.toLowerCase(Locale.ROOT);
        String lowMatch = _txtToMatch.toLowerCase(Locale.ROOT);
        switch(_actionIdx)
        {
            case CONTAINS: return lowTxt.contains(lowMatch);
            case NOTCONTAINS: return !lowTxt.contains(lowMatch);
            case STARTSWITH: return lowTxt.startsWith(lowMatch);
            case ENDSWITH: return lowTxt.endsWith(lowMatch);
            case NOTEQUALS: return !lowTxt.equals(lowMatch);
            case EQUALS: return lowTxt.equals(lowMatch);
            // A cell holding only spaces counts as empty.
            case EMPTY: return txt.trim().isEmpty();
            case REGEX:
                try
                {
                    // find accepts a match anywhere in the text, and case is kept. Pattern "^A"
                    // matches "Abc" but not "abc". The pattern is compiled again on each call.
                    return Pattern.compile(_txtToMatch).matcher(txt).find();
                }
                catch (PatternSyntaxException e)
                {
                    // An invalid pattern is taken literally.
                    return txt.contains(_txtToMatch);
                }
            // An unknown action index lets every row through.
            default: return true;
        }
    }

    @Override
    public boolean matchFilter(Object realIndex)
    {
        Object value = getModel().getValueAt((Integer) realIndex, _colIdx);
        // A null cell is matched as empty text.
        return matchText(value == null ? "" : value.toString());
    }

    @Override
    public boolean isUseFull()
    {
        // Without a text only the "empty" comparison means something.
        return _actionIdx == EMPTY || (_txtToMatch != null && !_txtToMatch.isEmpty());
    }

    @Override
    public RowFilter createRowFilter()
    {
        // The column is fixed when the RowFilter is built, while the text and the action are still
        // read from this filter through matchText.
        final int col = _colIdx;
        return new RowFilter<Object, Object>()
        {
            @Override
            public boolean include(Entry<? extends Object, ? extends Object> entry)
            {
                if (col >= entry.getValueCount()) return true;
                // Text here comes from the entry's getStringValue, not from the cell's toString as
                // in matchFilter.
                return matchText(entry.getStringValue(col));
            }
        };
    }

    //********************************************************************************
    // XML
    //********************************************************************************
    public static final String TYPE_XML ="string";

    @Override protected String getColumnFilterType() { return TYPE_XML; }

    @Override
    public void writeAttributXML(IndentWriter out) throws IOException
    {
        super.writeAttributXML(out);
        XMLUtils.writeStringPropertyXML(out, "matching", true, _txtToMatch);
    }

    @Override
    public void readExternalXML(Map attribMap, XMLHelperReader helper) throws SAXParseException
    {
        super.readExternalXML(attribMap, helper);
        String txt = XMLUtils.readStringPropertyXML(attribMap, helper, "matching", true);
        // A missing attribute gives an empty text, which only the empty comparison can use.
        _txtToMatch = txt == null ? "" : txt;
    }

    @Override
    public void copyToCtrl()
    {
        super.copyToCtrl();
        // Shows the stored text in the field, so the dialog reopens with the current filter.
        _matchingField.setText(_txtToMatch);
    }
}
