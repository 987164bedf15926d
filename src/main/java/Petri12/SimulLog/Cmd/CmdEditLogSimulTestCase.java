package Petri12.SimulLog.Cmd;

import Computation.Batch.DefaultModelModifier;
import Computation.Batch.ModelModifiers;

import Cvt.Appl;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdEditBasicProp;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.RecupFL;
import Cvt.Logical.Logical;

import Petri12.SimulLog.SimulAction;
import Petri12.SimulLog.UI.BoxEditLogSimulTestCase;

import Util.Bean.CvtBool;
import Util.Bean.CvtList;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Undoable command that edits a test-case logical, covering its actions, model modifiers, seed
 * flag and seed expression.
 */
public class CmdEditLogSimulTestCase extends CmdEditBasicProp
{
    private CmdArray _cmds;
    private Collection<FormatLogicals> _oldFormatLogicals;
    private Collection<FormatLogicals> _newFormatLogicals;
    protected CvtList<SimulAction> _oldActions;
    protected CvtList<SimulAction> _newActions;
    
    protected ModelModifiers _oldModifiers;
    protected ModelModifiers _newModifiers;
    
    
    //withSeed == false : le seed n'est pas positionne
    //withSeed == true  : le seed est positionne
    protected boolean _oldWithSeed;
    protected boolean _newWithSeed;
    
    protected FormatLogicals _oldSeed;
    protected FormatLogicals _newSeed;


    public CmdEditLogSimulTestCase(Document doc, Logical log)
    {
        super(doc,log);

        _cmds = new CmdArray(doc);
        
        
    }

    //Dialogue d'edition du cas de test
    //Attribut statique qui evite de recreer un dialogue a chaque fois
    private static BoxEditLogSimulTestCase __dlg = null;
    /**
     * Starts at -1 so the first call always builds a new dialog.
     */
    private static int __codeRefresh = -1;

    //Cree dialogue modale d'edition des logicals.
    //Retourne __dlg.
    protected BoxEditLogSimulTestCase getDlg()
    {
        Appl appl = _doc.getAppl();
        Window currentModal = appl.getCurrentModal();
        
        // rebuild if nedded
        if (__dlg == null || appl.getCodeRefresh() != __codeRefresh || __dlg.getParentWindow() != currentModal)
        {
            __dlg = new BoxEditLogSimulTestCase(currentModal);
            __codeRefresh = appl.getCodeRefresh();
        }
        return __dlg;
    }

    //Prend les proprietes de la log et les envoie a la dialogue.
    protected void toDlg(BoxEditLogNameIDDesc dlg)
    {
        super.toDlg(dlg);
        BoxEditLogSimulTestCase box = (BoxEditLogSimulTestCase)dlg;
        box._cmds = _cmds;
        
        //Charge les actions qui se trouve dans la log.
        //recopie 1 par 1 de log -> box
        _oldActions = _log.getLstProperty("actions");
        box._actions = new ArrayList<SimulAction>();
        // Clones are given to the dialog so edits made there never touch _oldActions, which undo
        // restores.
        for (SimulAction cf : _oldActions)
            box._actions.add(cf.clone()); //clone here
        
        //Charge les  modificateurs qui se trouve dans la log.
        //recopie 1 par 1 de log -> box
        _oldModifiers = (ModelModifiers)_log.getProperty("modifiers");
        box._modifiers = new ArrayList<DefaultModelModifier>();
        for (DefaultModelModifier cf : _oldModifiers.getModifiers())
            box._modifiers.add(cf.clone()); //clone here
        
        //Charge l'etat(valeur) du attribut WITH_SEED
        _oldFormatLogicals = new ArrayList<FormatLogicals>();
        RecupFL recupFl = new RecupFL(_oldFormatLogicals);
        _oldActions.compilFormat(recupFl);
        _oldWithSeed = _log.getBoolProperty("withSeed");
        box._withSeed = _oldWithSeed;
        
        /**
         * FL existant qui representera le redo, undo
         */
        _oldSeed = _log.getFLProperty("seed");
        // Assumes the seed property is always present; a null seed throws NullPointerException
        // here.
        box._seed = _oldSeed.getFormatedText();
        _oldFormatLogicals.add(_oldSeed);
    }

    //Recopie les proprietes de la dialogue dans la commande.
    //box -> cmd
    protected void fromDlg(BoxEditLogNameIDDesc dlg)
    {
        super.fromDlg(dlg);
        BoxEditLogSimulTestCase box = (BoxEditLogSimulTestCase)dlg;
        _newActions = new CvtList<SimulAction>(box._actions);
        _newModifiers = new ModelModifiers(box._modifiers);
        _newWithSeed = box._withSeed;
        // A new FormatLogicals is always created, even when the seed text is unchanged, so old and
        // new seeds are always different objects.
        _newSeed = new FormatLogicals(box._seed);
        compile();
    }

    //Compile les actions de la log
    //et collecte les formats produits, seed compris.
    protected void compile()
    {
        _newFormatLogicals = new ArrayList<FormatLogicals>();
        for (SimulAction af : _newActions)
        {
            _newFormatLogicals.addAll(af.compile(_doc, _log));
        }
        // The seed is added after the action formats so user counts cover it the same way as the
        // old set in toDlg.
        _newFormatLogicals.add(_newSeed);
    }

    //Remis a l'etat d'avant l'execution de la commande.
    public void undo()
    {
        super.undo();
        // The parent state is restored first, then the sub-commands collected while editing in the
        // dialog are undone.
        _cmds.undo();
    }

    //Remis a l'etat d'apres l'execution de la commande.
    public void redo()
    {
        super.redo();
        _cmds.redo();
    }

    protected void undoProperties()
    {
        super.undoProperties();
        _log.setProperty("actions", _oldActions);
        _log.setProperty("modifiers", _oldModifiers);
        _log.setProperty("withSeed", new CvtBool(_oldWithSeed));
        _log.setProperty("seed", _oldSeed);
        // New formats are released before the old ones are registered again; redoProperties does
        // the mirror steps.
        FormatLogicals.delUsers(_newFormatLogicals);
        FormatLogicals.addUsers(_oldFormatLogicals);
    }

    protected void redoProperties()
    {
        super.redoProperties();
        _log.setProperty("actions", _newActions);
        _log.setProperty("modifiers", _newModifiers);
        _log.setProperty("withSeed", new CvtBool(_newWithSeed));
        _log.setProperty("seed", _newSeed);
        FormatLogicals.delUsers(_oldFormatLogicals);
        FormatLogicals.addUsers(_newFormatLogicals);
    }

    /**
     * Identifiants des evenements (proprietes) modifies.
     */
    protected String[] getModifiedProps()
    {
        String[] superModifiedProps = super.getModifiedProps();
        List<Object> modifiedProps = new ArrayList<Object>();
        modifiedProps.addAll(Arrays.asList(superModifiedProps));
        // The order must match getOldValues and getNewValues index by index.
        modifiedProps.add("actions");
        modifiedProps.add("modifiers");
        modifiedProps.add("withSeed");
        modifiedProps.add("seed");
        return modifiedProps.toArray(new String[modifiedProps.size()]);
    }

    /**
     * Donnees de l'evenement (proprietes) juste avant les modifications
     *
     * @see #getModifiedProps()
     */
    protected Object[] getOldValues()
    {
        Object[] oldValues = super.getOldValues();
        List<Object> oldValuesList = new ArrayList<Object>();
        oldValuesList.addAll(Arrays.asList(oldValues));
        oldValuesList.add(_oldActions);
        oldValuesList.add(_oldModifiers);
        // The boolean is autoboxed as a Boolean, while the property itself stores a CvtBool.
        oldValuesList.add(_oldWithSeed);
        oldValuesList.add(_oldSeed);
        return oldValuesList.toArray();
    }

    /**
     * Donnees de l'evenement (proprietes) juste apres les modifications
     *
     * @see #getModifiedProps()
     */
    protected Object[] getNewValues()
    {
        Object[] newValues = super.getNewValues();
        List<Object> newValuesList = new ArrayList<Object>();
        newValuesList.addAll(Arrays.asList(newValues));
        newValuesList.add(_newActions);
        newValuesList.add(_newModifiers);
        newValuesList.add(_newWithSeed);
        newValuesList.add(_newSeed);
        return newValuesList.toArray();
    }
}
