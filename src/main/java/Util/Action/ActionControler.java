package Util.Action;

/**
 * Composant graphique qui contrôle une tâche en cours : il affiche sa progression et propose de
 * l'arrêter, de la suspendre et de la reprendre selon ce que la tâche permet.
 */
public interface ActionControler extends ProgressDisplayer
{
	/**
	 * @param ctrlableAction la tâche contrôlée
	 */
	void setControlable(Action ctrlableAction);

	/**
	 * @return la tâche contrôlée
	 */
	Action getControlable();

	/**
	 * @param visible vrai pour montrer le contrôleur, faux pour le cacher
	 */
	void setVisible(boolean visible);
}
