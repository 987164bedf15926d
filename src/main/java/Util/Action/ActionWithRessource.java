package Util.Action;

/**
 * Tâche qui déclare les processeurs dont elle a besoin, pour que le gestionnaire de calcul ne
 * lance pas plus de tâches que de processeurs permis.
 */
public interface ActionWithRessource extends Action
{
	/**
	 * @return le nombre de processeurs occupés par la tâche
	 */
	int getNbCPURequired();
}
