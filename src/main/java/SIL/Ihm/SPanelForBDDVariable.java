package SIL.Ihm;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogListener;

import SIL.Doc.LogSILBDDVariable;
import SIL.Doc.SBDDVariable;
import SIL.Util.SBDDVariableUtils;

import Util.Appl.Option.OptionToolsInterface;
import Util.Appl.Option.OptionsToolsListener;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanelWithTitleAndIcon;

import java.awt.Component;
import java.awt.Container;

/**
 * Panel editing a variable of the architecture of a SIF (a part, a chanel, a group, a component),
 * shown in a tab of the application. It keeps the variable shown and its document; the panels of
 * the variables under it are found among its sub-components. The events of the document reach it
 * through the panel holding it.
 */
public abstract class SPanelForBDDVariable extends CvtJPanelWithTitleAndIcon implements LogListener, OptionsToolsListener {

    private static final long serialVersionUID = 1L;

    /** The application. */
    protected final Appl _appl;
    /** The document of the variable. */
    protected Document _doc;
    /** The variable shown (null: none). */
    protected LogSILBDDVariable _currentVar;

    /**
     * @param appl the application
     */
    public SPanelForBDDVariable(Appl appl) {
        super();
        _appl = appl;
        // With a null application the panel has no document until setBDDVariable gives one.
        _doc = (appl == null) ? null : appl.getDocument();
    }

    /** @return the variable shown (null: none) */
    public LogSILBDDVariable getBDDVAriable() {
        return _currentVar;
    }

    /**
     * Shows a variable; the panel takes the key of the variable as the key of its title.
     *
     * @param var the variable (null: none, the title is kept)
     * @param doc its document
     */
    public void setBDDVariable(LogSILBDDVariable var, Document doc) {
        _currentVar = var;
        _doc = doc;
        // With a null variable the document is still replaced, but the title is kept.
        if (var != null) {
            setKeyTitle(SBDDVariableUtils.getKeyTitle(var));
        }
    }

    /** @return the manager of the document shown (null without document) */
    public DataManager getLogicalManager() {
        return (_doc == null) ? null : _doc.getLogicalManager();
    }

    /**
     * @return the action removing the variable shown from its parent (null: it cannot be removed
     *         from this panel)
     */
    public GrifAbstractAction getRemoveAction() {
        // By default nothing can be removed from here, and callers must accept null.
        return null;
    }

    /**
     * Checks and saves the values entered in the panels of the variables under this one.
     *
     * @throws DialogException when a value is not correct
     */
    public void forceValidation() throws DialogException {
        forceValidation(this);
    }

    /**
     * Walks the tree of children. At each SPanelForBDDVariable it hands over to that panel's own
     * forceValidation, which goes on below it, so this panel is not checked twice. The first
     * DialogException stops the walk.
     */
    private static void forceValidation(Container container) throws DialogException {
        for (Component comp : container.getComponents()) {
            // The nested panel is called through its public method, so any override of it applies.
            if (comp instanceof SPanelForBDDVariable) {
                ((SPanelForBDDVariable) comp).forceValidation();
            } else if (comp instanceof Container) {
                forceValidation((Container) comp);
            }
        }
    }

    /**
     * Shows the variable selected, when it is this one or one under it.
     *
     * @param selection the variable selected
     * @return true when the panel shows it
     */
    public abstract boolean select(SBDDVariable selection);

    /** @return the variable selected in the panel (null: none) */
    public abstract LogSILBDDVariable getSelection();

    // ==========================================================================
    // Events of the document: the panels that show values of the logicals override them
    // ==========================================================================

    @Override
    public void willBeAdded(LogEvent... evts) {
    }

    @Override
    public void added(LogEvent... evts) {
    }

    @Override
    public void willBeRemoved(LogEvent... evts) {
    }

    @Override
    public void removed(LogEvent... evts) {
    }

    @Override
    public void willBeModified(LogEvent... evts) {
    }

    @Override
    public void modified(LogEvent... evts) {
    }

    @Override
    public void modified(int type) {
    }

    @Override
    public void structureChange(int type) {
    }

    @Override
    public void optionChanged(OptionToolsInterface oldOpt, OptionToolsInterface newOpt) {
    }
}
