package Cvt.Logical.Event;

import java.util.EventListener;

/**
 * <p>
 * Title : LogListener.java
 * </p>
 * 
 * Ecouteur sur le proxy logical. ATTENTION!! - L'ensemble des evenements provoquant l'appel a l'une des ces méthodes est entierement controle par la methode listenTo() de
 * l'objet Refreshable. - Les parametres recuperes par ces méthodes sont valides.
 */

public interface LogListener extends EventListener
{
	/**
	 * Appel de l'evennement juste avant l'ajout de logicals dans la liste des elements.
	 * 
	 * @param evts : les evenements concernes
	 */
	void willBeAdded(LogEvent... evts);

	/**
	 * Appel de l'evennement apres l'ajout de logicals dans la liste des elements.
	 * 
	 * @param evts : les evenements concernes
	 */
	void added(LogEvent... evts);

	/**
	 * Appel de l'evennement juste avant la suppression de logicals dans la liste des elements.
	 * 
	 * @param evts : Les Logicals concernes
	 */
	void willBeRemoved(LogEvent... evts);

	/**
	 * Appel de l'evennement après la suppression de logicals dans la liste des elements.
	 * 
	 * @param evts : Les Logicals concernes.
	 */
	void removed(LogEvent... evts);

	/**
	 * Evennement juste avant la modification d'une liste de Logcials.
	 * 
	 * @param evts : tableau de Logical.
	 */
	void willBeModified(LogEvent... evts);

	/**
	 * Evennement apres la modification d'une liste de Logcials.
	 * 
	 * @param evts : tableau de Logical.
	 */
	void modified(LogEvent... evts);

	/**
	 * Evennement apres la modification d'un logical, nécessite aussi le changement de position
	 * 
	 * @param index : index dans le listener.
	 */
	void modified(int index);

	/**
	 * Refresh global
	 * 
	 * @param type : type du logical modifie.
	 */
	void structureChange(int type);

}
