/*
 * Edits the ID, name, auto-name flag and description of a logical object through a modal dialog,
 * as one undoable command. firstdo copies the current values into the dialog and the command with
 * toDlg, reads the edited ones back with fromDlg, and applies them only if modified finds a
 * difference. myRedo and myUndo write the values between data manager change notifications and
 * repaint the object's old and new areas. Subclasses can add properties by overriding the three
 * array methods and the two property-writing methods together.
 */
package Cvt.Cmd;

import Cvt.Appl;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Box.DefaultBoxEditNameAndEdit;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.CvtProperties;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogEventMultiProp;
import Cvt.Logical.Logical;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.awt.Window;

public class CmdEditBasicProp extends Command implements CmdCancelable {

    protected ToolGraph _tool;
    protected Logical _log;
    protected String _oldName;
    protected String _newName;
    private long _oldID;
    private long _newID;
    private boolean _oldAutoName;
    private boolean _newAutoName;
    private String _oldDesc;
    private String _newDesc;
    protected boolean _isCanceled = false;

    /**
     * Constructeur de la commande
     */
    public CmdEditBasicProp(Document doc, Logical log) {
        super(doc);
        _log = log;
        // _tool may be null when the logical has no graphic; myRedo and myUndo check for that.
        _tool = doc.getMediator().getGraph(log);
    }

    /**
     * Constructeur de la commande
     */
    public CmdEditBasicProp(Document doc, ToolGraph tg) {
        super(doc);
        _log = doc.getMediator().getLogical(tg);
        _tool = tg;
    }


    // boite de dialogue
    private static BoxEditLogNameIDDesc __dlg = null;
    private static int __codeRefresh = -1;

    /**
     * Recupere la boite de dialogue initialisee
     */
    protected BoxEditLogNameIDDesc getDlg() {
        Appl appl = _doc.getAppl();
        Window currentModal = appl.getCurrentModal();
        // The cached dialog is replaced when none exists yet, when the application's refresh code
        // has changed, or when its parent is no longer the current modal window; the initial -1
        // forces the first check to compare against a fresh code.
        if (__dlg == null ||
                appl.getCodeRefresh() != __codeRefresh ||
                __dlg.getParentWindow() != currentModal) {
            __dlg = new DefaultBoxEditNameAndEdit(currentModal);
            __codeRefresh = appl.getCodeRefresh();
        }
        return __dlg;
    }


    /**
     * Execute la commande
     */
    @Override 
    public void firstdo() {
        BoxEditLogNameIDDesc dlg = getDlg();
        toDlg(dlg);
        if (!dlg.DoModal()) {
            // Cancelling marks the command both without effect and cancelled, while an unchanged
            // edit below is only without effect, which lets callers tell the two apart through
            // isCanceled.
            doCancel();
            return;
        }

        fromDlg(dlg);
        if (!modified()) {
            withoutEffect = true;
            return;
        }

        myRedo();
        _doc.setModified(true);
        refresh();
    }

    protected void doCancel() {
        withoutEffect = true;
        _isCanceled = true;
    }

    /**
     * Retourne vrai si l'editeur a fait des modifications
     */
    protected boolean modified() {
        Object[] oldValues = getOldValues();
        Object[] newValues = getNewValues();
        assert oldValues.length == newValues.length;
        // The value arrays are compared position by position with CvtProperties.equals; the first
        // differing pair counts as a modification.
        for (int i = 0; i < oldValues.length; i++) {
            if (!CvtProperties.equals(oldValues[i], newValues[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Permet de refaire la commande
     */
    protected void myRedo() {
        if (null != _tool) {
            // The bounds are added before and after the change so both the old and the new area
            // are repainted, for example when a longer name widens the graphic.
            addClipArea(_tool.getBounds(true));
        }
        DataManager dataManager = _doc.getLogicalManager();
        // The event carries old then new values. myUndo builds it with the arrays swapped, so
        // listeners always see the values from before and after the write.
        LogEvent evt = new LogEventMultiProp(_log, getModifiedProps(), getOldValues(), getNewValues());
        dataManager.willBeModified(evt);
        redoProperties();
        dataManager.modified(evt);

        if (null != _tool) {
            _tool.updateRessources(null);
            if (_tool instanceof ToolNode) {
                ((ToolNode)_tool).notifyObservers(2);
            }
            addClipArea(_tool.getBounds(true));
        }

    }

    /**
     * Permet de annuler la commande
     */
    protected void myUndo() {
        if (null != _tool) {
            addClipArea(_tool.getBounds(true));
        }

        DataManager dataManager = _doc.getLogicalManager();
        LogEvent evt = new LogEventMultiProp(_log, getModifiedProps(), getNewValues(), getOldValues());
        dataManager.willBeModified(evt);
        undoProperties();
        dataManager.modified(evt);

        if (null != _tool) {
            _tool.updateRessources(null);
            if (_tool instanceof ToolNode) {
                ((ToolNode)_tool).notifyObservers(2);
            }
            addClipArea(_tool.getBounds(true));
        }

    }

    /**
     * Annule la commande de modification de l'editeur
     */
    @Override 
    public void undo() {
        myUndo();
        _doc.setModified(true);
        refresh();
    }

    /**
     * Refait la commande
     */
    @Override 
    public void redo() {
        myRedo();
        _doc.setModified(true);
        refresh();
    }

    /**
     * La commande est reversible
     */
    @Override 
    public boolean isUndoable() {
        return true;
    }

    /**
     * Permet de savoir si la commande a ete annulee
     */
    @Override 
    public boolean isCanceled() {
        return _isCanceled;
    }

    /**
     * Transfert des proprietes vers l'editeur avant edition
     */
    protected void toDlg(BoxEditLogNameIDDesc dlg) {
        // Each chained assignment loads the dialog field and keeps the same value as the old state
        // for undo.
        _oldID = dlg._ID = _log.getLongProperty("ID");
        _oldAutoName = dlg._autoName = _log.getBoolProperty("AutoName");
        _oldName = dlg._name = (String) _log.getProperty("Name");
        _oldDesc = dlg._desc = (String) _log.getProperty("Desc");
        dlg.setLogical(_log);
        dlg.setDataManager(_doc.getLogicalManager());
    }

    /**
     * Transfert de l'editeur vers la commande apres l'edition
     */
    protected void fromDlg(BoxEditLogNameIDDesc dlg) {
        _newID = dlg._ID;
        _newName = dlg._name;
        _newAutoName = dlg._autoName;
        _newDesc = dlg._desc;
    }

    /**
     * Interne de l'etat precedent
     */
    protected void undoProperties() {
        _log.setProperty("ID", new CvtLong(_oldID));
        _log.setProperty("Name", _oldName);
        _log.setProperty("AutoName", new CvtBool(_oldAutoName));
        _log.setProperty("Desc", _oldDesc);
    }

    /**
     * Interne du nouvel etat
     */
    protected void redoProperties() {
        _log.setProperty("ID", new CvtLong(_newID));
        _log.setProperty("Name", _newName);
        _log.setProperty("AutoName", new CvtBool(_newAutoName));
        _log.setProperty("Desc", _newDesc);
    }

    /**
     * The order must match getOldValues and getNewValues, because the event and modified pair
     * entries by index.
     */
    protected String[] getModifiedProps() {
        return new String[]{"ID", "Name", "AutoName", "Desc"};
    }

    protected Object[] getOldValues() {
        return new Object[]{_oldID, _oldName, _oldAutoName, _oldDesc};
    }

    protected Object[] getNewValues() {
        return new Object[]{_newID, _newName, _newAutoName, _newDesc};
    }

}
