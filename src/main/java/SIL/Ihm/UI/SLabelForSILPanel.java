package SIL.Ihm.UI;

import Cvt.Cmd.CmdArray;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Util.EnumWithDesc;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import javax.swing.JLabel;

/**
 * Label showing a property of the logical, which it does not edit (a computed value, a law edited
 * in its own box...). Subclasses change how the value is written with
 * {@link #convertToString(Object)}.
 */
public class SLabelForSILPanel extends JLabel implements SComponentProperty {

    private static final long serialVersionUID = 1L;

    private final String _key;
    private Logical _log;

    /**
     * @param text the text shown before a logical is given
     * @param key the property shown
     */
    public SLabelForSILPanel(String text, String key) {
        super(text);
        _key = key;
    }

    @Override
    public String getProperty() {
        return _key;
    }

    @Override
    public void setLogical(Logical log) {
        _log = log;
    }

    /** @return the logical shown */
    protected Logical getLogical() {
        return _log;
    }

    @Override
    public void setLogicalManager(DataManager mng) {
        // the label reads the logical only
    }

    @Override
    public void setCmdRegister(CmdRegister cmdRegister) {
        // the label does no command
    }

    /**
     * @param value the value of the property
     * @return its text
     * @throws Exception when the value cannot be written
     */
    protected String convertToString(Object value) throws Exception {
        // A null value shows as an empty text, not as "null".
        if (value == null) {
            return "";
        }
        // Formatted values show their entered text and enumerations their description; only other
        // values fall back to toString.
        if (value instanceof FormatLogicals) {
            return ((FormatLogicals) value).getText();
        }
        if (value instanceof EnumWithDesc) {
            return ((EnumWithDesc) value).getDesc();
        }
        return value.toString();
    }

    @Override
    public void updateFromLog() {
        if (_log == null) {
            return;
        }
        // A value that cannot be written is logged and shown empty, so one bad value does not
        // break the refresh of the whole panel.
        try {
            setText(convertToString(_log.getProperty(_key)));
        } catch (Exception e) {
            Loggeur.log(e);
            setText("");
        }
    }

    @Override
    public boolean verifyParameter(boolean fullCheck, GRIFMessages msgs, CmdArray cmds) {
        // Nothing is entered in a label, so a check of the panel never fails because of it.
        return true;
    }

    @Override
    public void saveToLogical() {
        // nothing entered in a label
    }

    @Override
    public void refreshUI() {
        // The text comes entirely from the logical, so a change of language is handled by reading
        // it again.
        updateFromLog();
    }
}
