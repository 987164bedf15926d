package Cvt.Cmd;

import Cvt.Appl;
import Cvt.Document;
import Cvt.DocumentVerifier;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Res.ResCvt;
import Cvt.View;

import Util.Logging.GRIFMessages;

import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.logging.Level;

/**
 * Classe abstraite dont chaque commande Cvt doit hériter.
 */
public abstract class Command {

    /**
     * La page sur laquelle porte la commande.<br>
     * Note: permet de mémoriser la page et de la sélectionner si elle n'est pas la page courante lors de l'appel à
     * "undo" et "redo".
     */
    protected Page _page;
    /**
     * Le document sur lequel porte la commande
     */
    protected Document _doc;

    /**
     * Note: cette variable est redondante avec _doc.getGraphicManager().
     */
    protected GraphManager _grfManager;

    /**
     * La vue qui decoule du document. <br>
     * Note : il ne peut y avoir de vue sans un document. A contrario, il peut y avoir des documents sans "vue".
     */
    private View _view;

    /**
     * Constructeur.
     *
     * @param doc le document concerné.
     */
    public Command(Document doc) {
	// A null document is accepted: page, graphic manager and view then stay null, and every
	// refresh or clip helper returns early.
	_doc = doc;
	if(_doc != null) {
	    _page = _doc.getCurrentPage();
	    _grfManager = _doc.getGraphicManager();
	    // The view is captured only at construction; a command built for a background document
	    // never refreshes, even if that document becomes current later.
	    if(_doc.getAppl().getDocument() == _doc) {
		/** La vue n'est associée que si le document est le document courant de l'application */
		_view = _doc.getAppl().getView();
	    }
	}
    }

    /**
     * Set by subclasses when firstdo decides nothing should happen, so the caller can tell the
     * command was a no-op.
     */
    protected boolean withoutEffect = false ;
    public boolean noEffect(){
        return withoutEffect ;
    }
    /**
     * Performs the command the first time; undo and redo then replay it from the state memorized
     * here.
     */
    public abstract void firstdo();

    public abstract void undo();

    public abstract void redo();

    /**
     * Est-ce que la commande est annulable ?
     *
     * @return "true" si vrai.
     */
    public abstract boolean isUndoable();

    /**
     * Le but de ce flag est de ne pas faire de rafraichissement de l'affichage lorsque c'est inutile.
     */
    private boolean _noRefresh = false;

    /**
     * Definit si l'execution du refresh de l'affichage doit être effectuée. <br>
     * Il est fortement recommendé de laisser par défaut (false).
     *
     * @param noRefresh "true" pour ne pas rafraichir la vue.
     * @see #refresh
     */
    public final void setNoRefresh(boolean noRefresh) {
	_noRefresh = noRefresh;
    }

    /**
     * Cette méthode permet de mettre à jour la page sur laquelle est effectué le changement et de faire un refresh.
     * @see #refresh(boolean)
     */
    protected void refresh() {
	refresh(true);
    }

    /**
     * Cette méthode permet de faire un refresh pour l'affichage de cette vue.
     * Mais si on précise "changeCurrentPage" à "true" alors on contrôle si la page courante du Document dans laquelle
     * on travaille est "_page" sinon la courante prend la valeur de cette page.
     * @see #refresh()
     *
     * @param changeCurrentPage si "true" alors on met à jour la page courante si différente dans le document.
     */
    protected void refresh(boolean changeCurrentPage) {
        // Each guard is independent: suppressed refresh, no view, no document, or a document that
        // is no longer current all make refresh a no-op.
        if(_noRefresh)
            return;
        if(_view == null)
            return;
        if(_doc == null)
            return;

        /** Il se peut qu'il n'y ait plus de document en cours */
        if(_doc.getAppl().getDocument() != _doc)
            return;

        // When the command's page differs from the current one, the page is switched first so undo
        // or redo shows where the change happened; otherwise only the enabled commands are
        // recomputed.
        if(changeCurrentPage && (_page != _doc.getCurrentPage())) {
            /** L'action suivante permet de changer de page et de la mettre en valeur dans l'affichage */
            _doc.setCurrentPage(_page);
            if (_view != null)
                _view.updateAllView();
        } else {
            _doc.modifEnabledCommand();
            if (_view != null)
                _view.updateAllView();
        }
    }

    /**
     * Ajoute au clipArea le rectangle passée en paramètre.
     */
    protected void addClipArea(Rectangle2D rect) {
        // A clip rectangle is only useful on the displayed page, so every guard of refresh
        // applies, plus the page check below.
        if(_noRefresh)
            return;

        if(_view == null)
            return;

	if(_doc == null)
            return;

	/** Il se peut qu'il n'y ait plus de document en cours */
	if(_doc.getAppl().getDocument() != _doc)
            return;

	/** Ne pas ajouter le clip s'il n'y a pas la page courante. */
	if(_doc.getCurrentPage() != _page)
            return;

	_view.addClipArea(rect);
    }

    /**
     * Ajoute au clipArea le rectangle entourant l'objet passé en paramètre.
     */
    protected void addClipArea(ToolGraph grph) {
        if(_noRefresh)
            return;

        if(_view == null)
            return;

	if(_doc == null)
            return;

	/** Il se peut qu'il n'y ait plus de document en cours */
	if(_doc.getAppl().getDocument() != _doc)
            return;

        // The page check must come after the null test because it dereferences grph.
        if(grph == null)
            return;
        
	/** Ne pas ajouter le clip s'il n'y a pas la page courante. */
	if(_doc.getCurrentPage() != grph.getParentPage())
            return;

	// Bounds are requested with true here, unlike the plain getBounds used by the delete command.
	_view.addClipArea(grph.getBounds(true));
    }

    /**
     * Ajoute au clipArea les rectangle entourant les objets de la liste d'objets passée en paramètre.
     */
    protected void addClipArea(Collection<? extends ToolGraph> grphs) {
        if(_noRefresh)
            return;

        if(_view == null)
            return;

	if(_doc == null)
            return;

	/** Il se peut qu'il n'y ait plus de document en cours */
	if(_doc.getAppl().getDocument() != _doc)
            return;

	// A null collection is not guarded and throws; only the page overload checks for null.
	for(ToolGraph grf : grphs) {
            /** la controle de la validité de la page est effectuée dans cette sous-méthode */
	    addClipArea(grf);
	}
    }

    /**
     * Ajoute au clipArea les rectangle entourant tous les objets d'une page.
     */
    protected void addClipArea(Page grphs) {
        if(_noRefresh)
            return;

        if(_view == null)
            return;

	if(_doc == null)
            return;

	/** Il se peut qu'il n'y ait plus de document en cours */
	if(_doc.getAppl().getDocument() != _doc)
            return;

        if(grphs == null)
            return;
        
	// Iterating a Page visits its graphics; each one is filtered by the single-object overload.
	for(ToolGraph grf : grphs) {
            /** la controle de la validité de la page est effectuée dans cette sous-méthode */
	    addClipArea(grf);
	}
    }

    /**
     * Obtenir la vue permettant la commande.
     *
     * @return la vue associée au document.
     */
    protected View getView() {
	return _view;
    }

    /**
     * Mise à jour de la vue courante du document.
     */
    protected void updateAllView() {
        // Same guards as refresh, but the current page is never changed.
        if(_noRefresh)
            return;

        if(_view == null)
            return;

	if(_doc == null)
            return;

	/** Il se peut qu'il n'y ait plus de document en cours */
	if(_doc.getAppl().getDocument() != _doc)
            return;

        _view.updateAllView();
    }

    /**
     * Mise à jour de la vue courante à partir des graphiques du document.
     */
    protected void updateView() {
        // Same guards as updateAllView; only the view method called differs.
        if(_noRefresh)
            return;

        if(_view == null)
            return;

	if(_doc == null)
            return;

	/** Il se peut qu'il n'y ait plus de document en cours */
	if(_doc.getAppl().getDocument() != _doc)
            return;

        _view.updateView();
    }

    /**
     * Retourner le document sur lequel porte la commande.
     *
     * @return <b>_doc</b> le document sur lequel a porté la commande.
     */
    public Document getDoc() {
	return _doc;
    }

    /**
     * Permet d'indiquer la page sur laquelle porte la commande afin de la mettre en "valeur" au niveau du document.
     * <p>
     * Note: par défaut cette valeur est la page courante du document lors de la création de la commande.
     *
     * @param pg La page de travail.
     */
    public void setCurrentPage(Page pg) {
	_page = pg;
    }

    /**
     * Vérifie la cohérence du document après la commande. A l'écran apparait une boite avec
     * l'ensemble des messages.
     *
     * @param level la gravité des messages à afficher
     *
     * @return true si le document est cohérent, sinon false.
     */
    public boolean verifyDoc(Level level) {
	GRIFMessages msgs = new GRIFMessages();
	// The document is assumed non-null here, unlike the refresh helpers.
	if(_doc.verify(false, _doc.getDocOptions(), msgs)) {
            /** Document sans erreur	 */
	} else {
            /** dans certains cas, on peut ne pas avoir d'erreur mais des alertes */
	    int result = GRIFMessagesBox.showMessages(Appl.getAppl().getFrame(), msgs,
		    ResCvt.getString("GLOBAL_ERROR"), null, level);
	    // Returns false on any error, or when the dialog answers -1, so warnings alone still pass
	    // unless the box reports -1.
	    if(msgs.containsErrors() || result == -1) {
		return false;
            }
	}
	return true;
    }

    /**
     * Vérifie la cohérence du document après la commande. A l'écran apparait une boite avec
     * l'ensemble des messages.
     * <p>
     * Niveau de gravité par défaut : "Level.FINEST".
     *
     * @return true si le document est cohérent, sinon false.
     */
    public boolean verifyDoc() {
	return verifyDoc(Level.FINEST);
    }

    /**
     * Verifie la cohérence du document en fonction du type de l'objet.
     * <p>
     * Cette méthode est réservée au debuggage.
     *
     * @return true si aucune incohérence détectée.
     */
    public boolean verifyDebug() {
        boolean verifyOK = true ;
        // Only commands that modify a logical property get a specific check; others always pass.
        if(this instanceof CmdLogModifier)
            verifyOK &= DocumentVerifier.verifyCmdLogModifier((CmdLogModifier)this);
        return verifyOK ;
    }
}
