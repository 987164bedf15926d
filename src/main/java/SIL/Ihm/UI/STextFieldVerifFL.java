package SIL.Ihm.UI;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import SIL.Cmd.SCmdLogModifierInstrumentParameter;
import SIL.Doc.SLogComponentActuSensor;

import Util.Exception.GrifException;
import Util.Logging.GRIFMessages;
import Util.Math.CvtDimension;
import Util.Math.Interval;
import Util.Swing.CvtJTextField;
import Util.Txt.TextWrapper;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Field entering a numeric property of the logical as an expression (a number, or a formula of
 * the parameters of the document, which it completes). The value must lie in an interval. The
 * value is saved when the user validates it (Enter) or leaves the field; a wrong value is shown
 * in red until it is corrected. A control of the unit of the value can be attached to the field.
 */
public class STextFieldVerifFL extends CvtJTextField implements SComponentProperty {

    private static final long serialVersionUID = 1L;

    /** Width of the tooltips, in characters. */
    private static final int TOOLTIP_WIDTH = 80;

    private final String _key;
    private final String _tooltipKey;
    private final Interval _interval;
    private final CvtDimension _dimension;

    private Logical _log;
    private DataManager _mng;
    private CmdRegister _cmdRegister = CmdRegister.DOC_REGISTER;
    private JComponent _unitComponent;
    private Color _normalBackground;

    /**
     * @param key the property entered
     * @param tooltipKey the resource of the tooltip of the field
     * @param interval the values allowed
     * @param dimension the dimension of the value (time, probability, rate...)
     */
    public STextFieldVerifFL(String key, String tooltipKey, Interval interval, CvtDimension dimension) {
        super();
        _key = key;
        _tooltipKey = tooltipKey;
        _interval = interval;
        _dimension = dimension;
        // The background taken at construction is the one restored after a value shown in error is
        // corrected.
        _normalBackground = getBackground();
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Enter shows the errors in a box; leaving the field only colours it and sets the
                // tooltip.
                validateEntry(true);
            }
        });
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // A temporary loss of focus, such as a switch to another window, does not validate
                // the entry.
                if (!e.isTemporary()) {
                    validateEntry(false);
                }
            }
        });
        // This builds the first tooltip; refreshUI builds it again after a change of language.
        refreshUI();
    }

    @Override
    public String getProperty() {
        return _key;
    }

    @Override
    public void setLogical(Logical log) {
        _log = log;
    }

    @Override
    public void setLogicalManager(DataManager mng) {
        _mng = mng;
    }

    @Override
    public void setCmdRegister(CmdRegister cmdRegister) {
        _cmdRegister = (cmdRegister == null) ? CmdRegister.DOC_REGISTER : cmdRegister;
    }

    /**
     * Gives the names of the parameters of the document to the completion of the field.
     *
     * @param mng the manager of the document (null: no completion)
     */
    public void refreshCompletionList(DataManager mng) {
        if (mng == null) {
            CvtTextComponentFactory.removeAutoCompletionManager(this);
        } else {
            CvtTextComponentFactory.init(this, mng);
        }
    }

    // ==========================================================================
    // Unit
    // ==========================================================================

    /** @param unitComponent the control of the unit of the value */
    public void setUnitComponent(JComponent unitComponent) {
        _unitComponent = unitComponent;
    }

    /** @return the control of the unit of the value (null when it has none) */
    public JComponent getUnitComponent() {
        return _unitComponent;
    }

    /** Shows the unit of the logical in the control of the unit, enabled as the field. */
    public void updateUnitComponent() {
        if (_unitComponent == null) {
            return;
        }
        if (_unitComponent instanceof WithUpdateLog) {
            ((WithUpdateLog) _unitComponent).updateFromLog();
        }
        // The unit control always follows the enabled state of the field.
        _unitComponent.setEnabled(isEnabled());
    }

    // ==========================================================================
    // Values
    // ==========================================================================

    @Override
    public void updateFromLog() {
        if (_log == null) {
            return;
        }
        Object value = _log.getProperty(_key);
        if (value instanceof FormatLogicals) {
            setText(((FormatLogicals) value).getText());
        } else {
            setText((value == null) ? "" : value.toString());
        }
        // Showing the stored value clears any error colour.
        setBackground(_normalBackground);
    }

    /** @return the text of the value stored in the logical */
    private String getLogText() {
        Object value = (_log == null) ? null : _log.getProperty(_key);
        if (value instanceof FormatLogicals) {
            return ((FormatLogicals) value).getText();
        }
        return (value == null) ? "" : value.toString();
    }

    private DataManager getManager() {
        if (_mng != null) {
            return _mng;
        }
        return (_log == null || _log.getDoc() == null) ? null : _log.getDoc().getLogicalManager();
    }

    @Override
    public boolean verifyParameter(boolean fullCheck, GRIFMessages msgs, CmdArray cmds) {
        if (_log == null) {
            return true;
        }
        String text = getText().trim();
        String name = findString(_tooltipKey);
        if (name == null) {
            name = _key;
        }
        // Only the lifetime may be left empty. Any other empty field is an error, even in a quick
        // check.
        if (text.isEmpty()) {
            // an empty lifetime is no lifetime (SLogComponentActuSensor.withLifeTime)
            if (SLogComponentActuSensor.PROPERTY_LIFETIME_COMPONENT.equals(_key)) {
                return true;
            }
            msgs.addError(ResCvt.msgFormat("DLG_MSG_VALUE_EMPTY_MF", name));
            return false;
        }
        // an unchanged value is not checked again
        if (!fullCheck && text.equals(getLogText())) {
            return true;
        }
        DataManager mng = getManager();
        // With no manager the expression cannot be evaluated, so it is accepted unchecked.
        if (mng == null) {
            return true;
        }
        double value;
        try {
            value = mng.getEvaluateHelper().evaluate(text);
        } catch (GrifException e) {
            msgs.addError(ResCvt.msgFormat("DLG_MSG_VALUE_NOT_EVALUATED_MF", name, text) + " " + e.getMessage());
            return false;
        } catch (RuntimeException e) {
            msgs.addError(ResCvt.msgFormat("DLG_MSG_VALUE_NOT_EVALUATED_MF", name, text));
            return false;
        }
        // A null interval accepts any value that evaluates.
        if (_interval != null) {
            StringBuilder err = new StringBuilder();
            if (!_interval.verify(value, err)) {
                msgs.addError(name + " : " + err);
                return false;
            }
        }
        return true;
    }

    @Override
    public void saveToLogical() {
        if (_log == null) {
            return;
        }
        String text = getText().trim();
        // The trimmed text is compared with the stored text, so an unchanged value creates no
        // command.
        if (text.equals(getLogText())) {
            return;
        }
        // getManager may fall back to the manager of the logical's document.
        Document doc = (getManager() == null) ? _log.getDoc() : getManager().getDoc();
        Command cmd;
        if (_log instanceof SLogComponentActuSensor && SCmdLogModifierInstrumentParameter.LAMBDA_PROPS.contains(_key)) {
            // the other description of the failure rates follows
            cmd = new SCmdLogModifierInstrumentParameter(doc, (SLogComponentActuSensor) _log, _key, new FormatLogicals(text));
        } else {
            cmd = new CmdLogModifierFormatLogical(doc, _log, _key, new FormatLogicals(text));
        }
        cmd.firstdo();
        // When the done command has no effect, nothing is recorded, and the field shows the stored
        // value again instead of the text entered.
        if (cmd.noEffect()) {
            updateFromLog();
            return;
        }
        _cmdRegister.addCommandUndo(doc, cmd, _key);
    }

    /**
     * Checks the entry, saves it when it is correct, or else shows it in red (with the errors when
     * asked).
     */
    private void validateEntry(boolean showErrors) {
        // With no logical, or with a field that cannot be edited or is disabled, the entry is
        // neither checked nor saved.
        if (_log == null || !isEditable() || !isEnabled()) {
            return;
        }
        // An unchanged text clears the error colour without any check.
        if (getText().trim().equals(getLogText())) {
            setBackground(_normalBackground);
            return;
        }
        GRIFMessages msgs = new GRIFMessages();
        // This is a quick check, given a new command list rather than the list of a box.
        if (verifyParameter(false, msgs, new CmdArray(_log.getDoc()))) {
            setBackground(_normalBackground);
            saveToLogical();
        } else {
            // Pink is used when the look and feel defines no error colour.
            Color errorColor = UIManager.getColor("Component.error.focusedBorderColor");
            setBackground(errorColor != null ? errorColor : Color.PINK);
            // The errors replace the usual tooltip until refreshUI sets it again.
            setToolTipText(TextWrapper.wrapToHtml(msgs.getMessages(), TOOLTIP_WIDTH));
            if (showErrors) {
                GRIFMessagesBox.showMessages(this, msgs);
            }
        }
    }

    /** @return the text of the resource, null when it is not defined */
    private static String findString(String key) {
        // A null or empty key gives null without a lookup, and callers then fall back to the key
        // or to no text.
        return (key == null || key.isEmpty()) ? null : ResCvt.findString(key);
    }

    @Override
    public void refreshUI() {
        String tooltip = findString(_tooltipKey);
        StringBuilder sb = new StringBuilder();
        if (tooltip != null) {
            sb.append(tooltip);
        }
        if (_dimension != null) {
            if (sb.length() > 0) {
                sb.append(" - ");
            }
            sb.append(_dimension.getDesc());
        }
        if (_interval != null) {
            // The allowed interval always ends the tooltip when there is one.
            sb.append(" ").append(_interval.toString());
        }
        setToolTipText(TextWrapper.wrapToHtml(sb.toString(), TOOLTIP_WIDTH));
    }
}
