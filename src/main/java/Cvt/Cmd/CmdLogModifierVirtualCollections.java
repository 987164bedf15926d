package Cvt.Cmd;

import Cvt.Document;
import Cvt.Logical.CvtProperties;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogEventOneProp;
import Cvt.Logical.FormatLogicals.CompilFormater;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.FormatLogicals.RecupFL;
import Cvt.Logical.Logical;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Classe de base pour les modifications de propriétés d'une variable virtuelle qui ne
 * sont composées que d'objet virtuels.
 * 
 */
public abstract class CmdLogModifierVirtualCollections extends CmdLogChgPropertyEX {

    /** Utilisateurs (ancien) d'élements supprimés de la collection */
    protected final Collection<FormatLogicals> _oldFormatLogicals;
    /** Utilisateurs (nouveau) d'élements ajoutés à la collection */
    protected final Collection<FormatLogicals> _newFormatLogicals;

    /**
     * Constructeur.
     * 
     * @param doc
     *            document
     */
    public CmdLogModifierVirtualCollections(Document doc) {
        super(doc);
        _oldFormatLogicals = new ArrayList<FormatLogicals>();
        _newFormatLogicals = new ArrayList<FormatLogicals>();
    }

    /**
     * Constructeur.
     * 
     * @param doc
     *            document
     * @param log
     *            logique a modifier
     * @param propertyName
     *            nom de la propriété a modifier
     * @param propertyValue
     *            la nouvelle valeur de la propriété
     */
    public CmdLogModifierVirtualCollections(Document doc, Logical log, String propertyName,
            Object propertyValue) {
        super(doc, log, propertyName, propertyValue);
        _oldFormatLogicals = new ArrayList<FormatLogicals>();
        _newFormatLogicals = new ArrayList<FormatLogicals>();
    }

    /**
     * Clone.
     * 
     * @return the cmd modifier virtual collections
     */
    @Override
    public abstract CmdLogModifierVirtualCollections clone();

    
    /**
     * firstdo.
     */
    @Override
    public void firstdo() {
        // Nothing changes when the old and new values are equal; sub-commands already run are
        // undone so the command leaves no trace.
        if (!recupChangeValue()) {
            undoOtherCmds();
            withoutEffect = true;
            return;
        }

        // A null new value has no format users to register, so only the old users get removed.
        if (_nVal != null) {
            // A failed compilation aborts the whole command and rolls back sub-commands.
            if (!compileCollection()) {
                undoOtherCmds();
                withoutEffect = true;
                return;
            }
            // Walking each element fills the list of format users that will gain this logical once
            // the value is set.
            final RecupFL recupFl = new RecupFL(_newFormatLogicals);
            @SuppressWarnings("unchecked")
            final List<CompilFormater> lst = (List<CompilFormater>)_nVal;
            for (CompilFormater cf : lst) {
                cf.compilFormat(recupFl);
            }
        }
        myRedo();
        return;
    }

    /**
     * Renvoie le compileur associé à la collection virtuelles.
     * 
     * @return the compiler
     */
    protected abstract FormatLogsCompiler getCompiler();

    /**
     * compileCollection.
     * 
     * @return true, if successful
     */
    protected abstract boolean compileCollection();

    /**
     * recupChangeValue.
     * 
     * @return true, if successful
     */
    protected boolean recupChangeValue() {
        // The old value is read here, so it must run before any change to the property.
        _oVal = _log.getProperty(_key);
        if (CvtProperties.equals(_oVal, _nVal)) { return false; }
        final RecupFL recupFl = new RecupFL(_oldFormatLogicals);
        if (_oVal != null) {
            @SuppressWarnings("unchecked")
            final List<CompilFormater> lst = (List<CompilFormater>)_oVal;
            for (CompilFormater cf : lst) {
                cf.compilFormat(recupFl);
            }
        }
        return true;
    }

    /**
     * mise a jour de la modification dans le modèle ...
     */
    protected void myRedo() {
        // Users are removed before the property changes and added after it, framed by the two
        // manager notifications, so listeners see the change as one step.
        final LogEvent logEvt = new LogEventOneProp(_log, _key, _oVal, _nVal);
        _mng.willBeModified(logEvt);
        FormatLogicals.delUsers(_oldFormatLogicals);
        _log.setProperty(_key, _nVal);
        FormatLogicals.addUsers(_newFormatLogicals);
        _mng.modified(logEvt);
        refresh();
        _doc.setModified(true);
    }

    /**
     * redo.
     * 
     */
    @Override
    public void redo() {
        // Sub-commands are replayed first so that the state they set exists before the property
        // goes back in.
        redoOtherCmds();
        final LogEvent logEvt = new LogEventOneProp(_log, _key, _oVal, _nVal);
        _mng.willBeModified(logEvt);
        FormatLogicals.delUsers(_oldFormatLogicals);
        _log.setProperty(_key, _nVal);
        FormatLogicals.addUsers(_newFormatLogicals);
        _mng.modified(logEvt);
        refresh();
        _doc.setModified(true);
    }

    /**
     * undo.
     * 
     */
    @Override
    public void undo() {
        final LogEvent logEvt = new LogEventOneProp(_log, _key, _nVal, _oVal);
        _mng.willBeModified(logEvt);
        FormatLogicals.delUsers(_newFormatLogicals);
        _log.setProperty(_key, _oVal);
        FormatLogicals.addUsers(_oldFormatLogicals);
        _mng.modified(logEvt);
        // Sub-commands are undone after this property is restored, the reverse of redo.
        undoOtherCmds();
        refresh();
        _doc.setModified(true);
    }

}
