package Cvt.Graphic;

import Cvt.Appl;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogListener;
import Cvt.Logical.Logical;
import Cvt.View;

import java.util.Collection;

/**
 * Listener dedié au gestionnaire de graphe (GraphManager), ce listener sert
 * à repercuter les modifications de logicaux dans les vue graphique 
 */
public class GraphManagerLogListener implements LogListener
{
	/** Graph Manager **/
	private GraphManager _mng; 
	
	public GraphManagerLogListener(GraphManager mng)
	{
		_mng = mng;
	}

	private void addClipArea(ToolGraph tg) {
		// Only graphs on the current page are repainted; graphs on other pages are left alone.
		if (tg.getParentPage() == _mng.getCurrentPage()) {
			View view = Appl.getAppl().getView();
			if (view != null)
				view.addClipArea(tg.getBounds());
		}
	}

	/**
	 * Cette fonction est executee juste avant l'ajout des evenements
	 * fournis en parametre
	 * 
	 * @param evts evenements qui seront ajoutes
	 */
	@Override
	public void willBeAdded(LogEvent... evts) {
        // pas utilise
	}

	/**
	 * Cette fonction est executee juste apres la fin d'ajout des evenements
	 * fournis en parametre
	 * 
	 * @param evts evenements qui ont ete ajoute
	 */
	@Override
	public void added(LogEvent... evts) {
		// An addition is handled like a modification, so the new graph and its users are
		// refreshed.
		modified(evts);
	}

	/**
	 * Cette fonction est executee juste avant la suppression des evenements
	 * fournis en parametre
	 * 
	 * @param evts evenements qui seront supprimes
	 */
	@Override
	public void willBeRemoved(LogEvent... evts) {
        // pas utilise
	}

	/**
	 * Cette fonction est executee juste apres la fin de suppression des
	 * evenements fournis en parametre
	 * 
	 * @param evts evenements qui ont ete supprimes
	 */
	@Override
	public void removed(LogEvent... evts) {
        // pas utilise
	}

	/**
	 * Cette fonction est executee juste avant la modification des evenements
	 * fournis en parametre
	 * 
	 * @param evts evenements qui seront modifies
	 */
	@Override
	public void willBeModified(LogEvent... evts) {
		//we don't treat if this update is not from the active document
		if (_mng.getDocument() != Appl.getAppl().getDocument())
			return;	
		
		//puis nettoie la vue graphique avant la modification
		for (LogEvent evt : evts) {
			// The old bounds are marked before the change so that the area the graph leaves gets
			// repainted.
			Logical log = evt.getLogical();

			// mise a jour du graphique
			ToolGraph grf = _mng.getMediator().getGraph(log);
			if (grf != null)
				addClipArea(grf);
		}
	}

	/**
	 * Cette fonction est executee juste apres la fin de modification des
	 * evenements fournis en parametres
	 * 
	 * @param evts evenements qui ont ete modifies
	 */
	@Override
	public void modified(LogEvent... evts) {
		//we don't treat if this update is not from the active document
		if (_mng.getDocument() != Appl.getAppl().getDocument())
			return;	
		
		for (LogEvent evt : evts) {
			Logical log = evt.getLogical();

			// mise a jour du graphique
			refresh(log, true);

			// mise a jour des graphiques qui depends de ce logical
			Collection<Logical> users = log.getParentUsers();
			if (users != null)
			{
				for (Logical logUser : users)
				{
					refresh(logUser, false);
				}
			}
		}
	}

	private void refresh(Logical log, boolean notifyObserver) {
		// mise a jour du graphique
		ToolGraph grfUser = _mng.getMediator().getGraph(log);
		if (grfUser != null)
		{
			// The area is marked both before and after the update, since the resource update can
			// change the bounds.
			addClipArea(grfUser);
			grfUser.updateRessources(null); // suppression du resultat
			// prevenir les observateurs de la modification
			if (notifyObserver && grfUser instanceof NodeObservable)
				((NodeObservable)grfUser).notifyObservers(2);
			addClipArea(grfUser);
			_mng.fireGraphChange(grfUser.getParentPage(),grfUser);
		}
		
	}

	/**
	 * Cette fonction est executee juste apres la fin de modification de la
	 * structure du logicals (ajout,suppression)
	 * 
	 * @param type type des logicals modifies
	 */
	@Override
	public void structureChange(int type) {
        // pas utilise
	}

	@Override
	public void modified(int type) {
		// pas utilise
	}

}
