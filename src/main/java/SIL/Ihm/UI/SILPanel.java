package SIL.Ihm.UI;

import Bool.BooleanReferenceUtils;
import Bool.WithBooleanReference;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import SIL.Doc.SCompNature;
import SIL.Doc.SLogComponent;

import Util.Logging.GRIFMessages;
import Util.Swing.CvtJPanel;
import Util.Txt.TextWrapper;

import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Panel of a part of the parameters of a component of a SIF. Its controls bound to properties are
 * kept in {@link #__keyComponentMap} under the key of their property: the panel gives them the
 * logical, the manager and the register of commands, and refreshes, checks and saves them. The
 * panel is hidden when it does not concern the component (a component defined by a reference or
 * identical to another one, a component that is not an instrument) and disabled when the
 * component is locked to a model or a database.
 */
public abstract class SILPanel extends CvtJPanel {

    private static final long serialVersionUID = 1L;

    /** Width of the tooltips, in characters. */
    private static final int TOOLTIP_WIDTH = 80;

    /** The logical shown. */
    protected Logical _log;
    /** Its manager. */
    protected DataManager _mng;
    /** Where the commands done are recorded. */
    protected CmdRegister _cmdRegister = CmdRegister.DOC_REGISTER;
    /** The controls bound to properties, by key of property. */
    protected final Map<String, SComponentForSILPanel> __keyComponentMap = new LinkedHashMap<String, SComponentForSILPanel>();

    /** Creates the controls of the panel. */
    protected abstract void createLayout();

    // ==========================================================================
    // Logical, manager and register
    // ==========================================================================

    /** @param log the logical shown (may be null) */
    public void setLogical(Logical log) {
        _log = log;
        // Only controls already in the map receive the logical. Controls added later get it at the
        // next call only.
        for (SComponentForSILPanel comp : __keyComponentMap.values()) {
            comp.setLogical(log);
        }
    }

    /** @return the logical shown */
    public Logical getLogical() {
        return _log;
    }

    /** @param mng the manager of the logical (may be null) */
    public void setLogicalManager(DataManager mng) {
        _mng = mng;
        for (SComponentForSILPanel comp : __keyComponentMap.values()) {
            comp.setLogicalManager(mng);
        }
    }

    /** @return the manager of the logical */
    public DataManager getLogicalManager() {
        return _mng;
    }

    /** @param cmdRegister where the commands done are recorded */
    public void setCmdRegister(CmdRegister cmdRegister) {
        // A null register falls back to the document register, so the panel and its controls never
        // hold a null register.
        _cmdRegister = (cmdRegister == null) ? CmdRegister.DOC_REGISTER : cmdRegister;
        for (SComponentForSILPanel comp : __keyComponentMap.values()) {
            comp.setCmdRegister(_cmdRegister);
        }
    }

    /** @return the document of the logical shown */
    public Document getDoc() {
        // The manager's document comes first, then the logical's document. The result is null when
        // neither exists.
        if (_mng != null && _mng.getDoc() != null) {
            return _mng.getDoc();
        }
        return (_log == null) ? null : _log.getDoc();
    }

    /**
     * Records a command already done.
     *
     * @param cmd the command
     * @param propKeys the properties it changed
     */
    protected void addCommandUndo(Command cmd, String... propKeys) {
        // With a null document the document register records nothing, while a box register still
        // records the command.
        _cmdRegister.addCommandUndo(getDoc(), cmd, propKeys);
    }

    // ==========================================================================
    // Values
    // ==========================================================================

    /** Shows the values of the logical. */
    public void updateFromLog() {
        // Without a logical the controls keep the text they last showed.
        if (_log == null) {
            return;
        }
        for (SComponentForSILPanel comp : __keyComponentMap.values()) {
            comp.updateFromLog();
        }
    }

    /** Sets again the texts after a change of language. */
    public void refreshUI() {
        for (SComponentForSILPanel comp : __keyComponentMap.values()) {
            comp.refreshUI();
        }
    }

    /**
     * Shows the new value of a property.
     *
     * @param key the property changed
     */
    public void refreshParameter(String key) {
        if (_log == null || key == null) {
            return;
        }
        // Only a control registered under exactly this key is refreshed. An unknown key does
        // nothing.
        SComponentForSILPanel comp = __keyComponentMap.get(key);
        if (comp != null) {
            comp.updateFromLog();
        }
    }

    /** Gives the names of the parameters of the document to the fields that complete them. */
    public void refreshCompletionList() {
        for (SComponentForSILPanel comp : __keyComponentMap.values()) {
            if (comp instanceof STextFieldVerifFL) {
                ((STextFieldVerifFL) comp).refreshCompletionList(_mng);
            }
        }
    }

    /**
     * Checks the values entered in the controls shown.
     *
     * @param fullCheck true for a full check (before saving)
     * @param msgs receives the errors
     * @param cmds receives the commands needed by the checks
     * @return true when every value is correct
     */
    public boolean verifyParameter(boolean fullCheck, GRIFMessages msgs, CmdArray cmds) {
        // A hidden panel, or one without a logical, counts as correct, so its values never block a
        // check.
        if (_log == null || !isVisible()) {
            return true;
        }
        boolean ok = true;
        for (SComponentForSILPanel comp : __keyComponentMap.values()) {
            if (isEditable(comp)) {
                // The &= operator, not &&, lets every control be checked, so the errors of all of
                // them are collected in msgs.
                ok &= comp.verifyParameter(fullCheck, msgs, cmds);
            }
        }
        return ok;
    }

    /** Saves the values entered in the controls shown into the logical. */
    public void saveSifComponent() {
        // A hidden panel, or one without a logical, saves nothing.
        if (_log == null || !isVisible()) {
            return;
        }
        for (SComponentForSILPanel comp : __keyComponentMap.values()) {
            if (isEditable(comp)) {
                comp.saveToLogical();
            }
        }
    }

    /** @return true when the control is shown and enabled */
    private static boolean isEditable(SComponentForSILPanel comp) {
        // A control that is not an AWT component is always treated as editable.
        if (comp instanceof Component) {
            Component c = (Component) comp;
            return c.isVisible() && c.isEnabled();
        }
        return true;
    }

    // ==========================================================================
    // State
    // ==========================================================================

    /** Updates what is shown, then what can be edited. */
    public void updateState() {
        // The enabled state is updated only when the panel is shown. A hidden panel keeps its
        // former enabled state.
        if (updateVisibleState()) {
            updateEnableState();
        }
    }

    /**
     * Shows the panel when a logical is shown. Panels override it for their own rules.
     *
     * @return true when the panel is shown
     */
    public boolean updateVisibleState() {
        // The base rule hides the panel only when there is no logical.
        return updateVisibleStateFor(false, false, false);
    }

    /**
     * Shows or hides the panel.
     *
     * @param hideWithBoolRef hidden for a component defined by a boolean reference
     * @param hideWithIdentical hidden for a component identical to another one
     * @param hideIfNotInstrum hidden for a component that is not an instrument (an action of an
     *        operator or a procedure)
     * @return true when the panel is shown
     */
    protected boolean updateVisibleStateFor(boolean hideWithBoolRef, boolean hideWithIdentical, boolean hideIfNotInstrum) {
        boolean visible = isVisibleStateFor(hideWithBoolRef, hideWithIdentical, hideIfNotInstrum);
        setVisible(visible);
        return visible;
    }

    /**
     * Tells whether the panel is to be shown.
     *
     * @param hideWithBoolRef hidden for a component defined by a boolean reference
     * @param hideWithIdentical hidden for a component identical to another one
     * @param hideIfNotInstrum hidden for a component that is not an instrument
     * @return true when the panel is to be shown
     */
    protected boolean isVisibleStateFor(boolean hideWithBoolRef, boolean hideWithIdentical, boolean hideIfNotInstrum) {
        if (_log == null) {
            return false;
        }
        // The panel is hidden only when the logical supports a boolean reference and actually has
        // one.
        if (hideWithBoolRef && (_log instanceof WithBooleanReference)
                && BooleanReferenceUtils.getBooleanReference((WithBooleanReference) _log) != null) {
            return false;
        }
        if (hideWithIdentical && (_log instanceof SLogComponent) && ((SLogComponent) _log).getIdenticalTo() != null) {
            return false;
        }
        if (hideIfNotInstrum && (_log instanceof SLogComponent)) {
            // A component with no nature set keeps the panel shown. Only a nature other than
            // INSTRUM hides it.
            Object nature = ((SLogComponent) _log).getTrueProperty("CompNature");
            if (nature != null && nature != SCompNature.INSTRUM) {
                return false;
            }
        }
        return true;
    }

    /**
     * Enables the panel unless the component is locked. Panels override it for their own rules.
     *
     * @return true when the panel is enabled
     */
    public boolean updateEnableState() {
        return updateEnableStateForLock();
    }

    /**
     * Enables the panel unless the component is locked to a model or a database.
     *
     * @return true when the panel is enabled
     */
    protected boolean updateEnableStateForLock() {
        // The panel is locked only when "Lock" is set and true, so a missing Lock property means
        // unlocked. With no logical the panel is disabled.
        boolean enabled = (_log != null) && !(_log.getProperty("Lock") != null && _log.isBoolProperty("Lock"));
        setEnabled(enabled);
        return enabled;
    }

    // ==========================================================================
    // Tools
    // ==========================================================================

    /**
     * @param text a text
     * @return the text cut in lines for a tooltip
     */
    protected String wrapToHtml(String text) {
        return TextWrapper.wrapToHtml(text, TOOLTIP_WIDTH);
    }
}
