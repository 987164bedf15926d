package Cvt.Law;

import Cvt.Cmd.CmdArray;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Panneau d'édition des paramètres d'une loi, affiché sous la liste des lois d'un
 * {@link JLawPanel}. Il présente les paramètres de la loi donnée par
 * {@link #setLaw(Law, Logical)} et les range dans la loi à la validation
 * ({@link #validateParamsEx()}). Les écouteurs sont prévenus de chaque modification d'un
 * paramètre.
 */
public abstract class JParamsPanel extends CvtJPanel {

    private static final long serialVersionUID = 1L;

    /** gestionnaire des lois éditées */
    protected LawManager _lawManager;
    /** gestionnaire des données du document (expressions des paramètres) */
    protected DataManager _datamanager;
    /** commandes où ranger les créations de données faites pendant l'édition */
    protected CmdArray _cmds;

    /**
     * Listeners are kept by type. Adding the same listener twice makes it notified twice.
     */
    private final EventListenerList _listeners = new EventListenerList();

    public JParamsPanel(LawManager lawManager, DataManager datamanager, CmdArray cmds) {
        super();
        _lawManager = lawManager;
        _datamanager = datamanager;
        _cmds = cmds;
    }

    /**
     * Donne le document édité et les commandes en cours
     * @param mng gestionnaire des données
     * @param cmds commandes en cours
     */
    public void init(DataManager mng, CmdArray cmds) {
        // Only the data manager and the commands change; the law manager given to the constructor
        // is kept.
        _datamanager = mng;
        _cmds = cmds;
    }

    public final DataManager getDataManager() {
        return _datamanager;
    }

    public final LawManager getLawManager() {
        return _lawManager;
    }

    /**
     * Affiche les paramètres d'une loi
     * @param law la loi, null pour un panneau vide
     * @param log le Logical qui porte la loi, peut être null
     */
    public abstract void setLaw(Law law, Logical log);

    /**
     * Vérifie les valeurs saisies et les range dans la loi affichée
     * @throws DialogException si une valeur est incorrecte (le composant fautif est indiqué)
     */
    public abstract void validateParamsEx() throws DialogException;

    /** @return le composant de saisie du paramètre à la position idx */
    public abstract JComponent getCtrlAt(int idx);

    /** @return le texte saisi de chacun des paramètres */
    public abstract List<String> getCurrentParams();

    public void addListener(ChangeListener l) {
        _listeners.add(ChangeListener.class, l);
    }

    public void removeListener(ChangeListener l) {
        _listeners.remove(ChangeListener.class, l);
    }

    /** Prévient les écouteurs qu'un paramètre a été modifié */
    protected void fireParameterChanged() {
        // One event, with this panel as its source, is shared by all listeners.
        ChangeEvent evt = new ChangeEvent(this);
        // getListeners returns a copy of the array, so a listener may remove itself while being
        // notified.
        for (ChangeListener l : _listeners.getListeners(ChangeListener.class))
            l.stateChanged(evt);
    }
}
