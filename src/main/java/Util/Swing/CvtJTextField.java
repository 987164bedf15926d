package Util.Swing;

import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Math.Interval;
import Util.Swing.textComponent.AbstractTextCompletionList;
import Util.Swing.textComponent.CvtTextComponent;
import Util.Swing.textComponent.JTextComponentDefaultDecorator;
import Util.Swing.textComponent.JTextComponentEditionColored;
import Util.Swing.textComponent.ToolTipTextProvider;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Text field of the application:
 * <ul>
 * <li>Escape moves the focus to the next component, the background shows when the field is being
 * edited (light grey otherwise);
 * <li>it can get a tooltip provider and an automatic completion (see CvtTextComponentFactory);
 * <li>it reads its text as a number and checks it, throwing a DialogException whose source is the
 * field (so that the box shows the message and gives the field the focus).
 * </ul>
 */
public class CvtJTextField extends JTextField implements CvtTextComponent {

    private static final long serialVersionUID = 1L;

    private ToolTipTextProvider _toolTipProvider;

    private AbstractTextCompletionList _autoCompletion;

    public CvtJTextField() {
        super();
        init();
    }

    /**
     * @param columns width of the field in characters
     */
    public CvtJTextField(int columns) {
        super(columns);
        init();
    }

    /**
     * @param text initial text
     */
    public CvtJTextField(String text) {
        super(text);
        init();
    }

    private void init() {
        // These decorators install themselves in their constructors; unlike the text area, the
        // field keeps no reference to them.
        new JTextComponentDefaultDecorator(this);
        new JTextComponentEditionColored(this);
    }

    // ---------------------------------------------------------------------------------------
    // Numbers

    /**
     * @return the text read as an integer
     * @throws DialogException when the text is not an integer
     */
    public long getLong() throws DialogException {
        // With no interval, any value in the long range is accepted.
        return getLong(null, ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"));
    }

    /**
     * @param interval the interval the value must belong to, or null
     * @param errMsg beginning of the message when the value is refused
     * @return the text read as an integer
     * @throws DialogException when the text is not an integer of the interval
     */
    public long getLong(Interval interval, String errMsg) throws DialogException {
        // Surrounding spaces are removed; an empty or blank text fails to parse and is refused.
        String text = getText() == null ? "" : getText().trim();
        long value;
        try {
            // A sign is accepted, but not decimals or grouping, and a number beyond the long range
            // throws NumberFormatException, so it is refused like a non-number.
            value = Long.parseLong(text);
        }
        catch (NumberFormatException e) {
            // The message for a text that does not parse never names the interval, even when one
            // is given.
            throw new DialogException(errorMessage(errMsg, text, null), this);
        }
        if (interval != null && !interval.contains(value)) {
            throw new DialogException(errorMessage(errMsg, text, interval), this);
        }
        return value;
    }

    /**
     * A comma is taken as the decimal separator when the text has no point.
     *
     * @param interval the interval the value must belong to, or null
     * @param errMsg beginning of the message when the value is refused
     * @return the text read as a real number
     * @throws DialogException when the text is not a number of the interval
     */
    public double getDouble(Interval interval, String errMsg) throws DialogException {
        String text = getText() == null ? "" : getText().trim();
        double value;
        try {
            // The comma is swapped only when the text has no point: "3,5" reads 3.5, but "1.000,5"
            // stays as it is and is refused. Forms such as "1e-3" and "Infinity" parse.
            value = Double.parseDouble(text.indexOf('.') < 0 ? text.replace(',', '.') : text);
        }
        catch (NumberFormatException e) {
            throw new DialogException(errorMessage(errMsg, text, null), this);
        }
        // "NaN" parses, so it is refused here even without an interval; infinities pass unless the
        // interval excludes them.
        if (Double.isNaN(value) || (interval != null && !interval.contains(value))) {
            throw new DialogException(errorMessage(errMsg, text, interval), this);
        }
        return value;
    }

    /**
     * Checks the text as {@link #getDouble(Interval, String)} does and returns it as typed (so
     * that a value such as "1e-3" keeps its form).
     */
    public String getDoubleString(Interval interval, String errMsg) throws DialogException {
        // Only the exception matters here. The text is returned as typed, so "3,5" comes back as
        // "3,5", not "3.5".
        getDouble(interval, errMsg);
        return getText().trim();
    }

    private static String errorMessage(String errMsg, String text, Interval interval) {
        StringBuilder msg = new StringBuilder();
        if (errMsg != null) {
            msg.append(errMsg).append(" : ");
        }
        msg.append(text);
        if (interval != null) {
            // Example: errMsg "Value" with text "12" gives "Value : 12 ∉ " followed by the
            // interval's own text.
            msg.append(" \u2209 ").append(interval.toString());
        }
        return msg.toString();
    }

    // ---------------------------------------------------------------------------------------
    // CvtTextComponent

    @Override
    public void setToolTipManager(ToolTipTextProvider provider) {
        _toolTipProvider = provider;
    }

    @Override
    public void setAutoCompletionManager(AbstractTextCompletionList mng) {
        if (_autoCompletion != null && _autoCompletion != mng) {
            _autoCompletion.unregisterComponent(this);
        }
        _autoCompletion = mng;
        if (mng != null) {
            mng.registerComponent(this);
        }
    }

    @Override
    public void removeAutoCompletionMng() {
        if (_autoCompletion != null) {
            _autoCompletion.unregisterComponent(this);
        }
        _autoCompletion = null;
    }

    @Override
    public void append(String str) {
        Document doc = getDocument();
        // A null string or a missing document leaves the field unchanged.
        if (doc == null || str == null) {
            return;
        }
        try {
            // Inserting at the document's length appends, with no attributes.
            doc.insertString(doc.getLength(), str, null);
        }
        catch (BadLocationException e) {
            // The end of the document is always a valid place.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        if (_toolTipProvider != null) {
            String tip = _toolTipProvider.getToolTipText(event);
            if (tip != null) {
                return tip;
            }
        }
        return super.getToolTipText(event);
    }

    @Override
    public Point getToolTipLocation(MouseEvent event) {
        if (_toolTipProvider != null) {
            Point location = _toolTipProvider.getToolTipLocation(event);
            if (location != null) {
                return location;
            }
        }
        return super.getToolTipLocation(event);
    }
}
