package Util.Action;

/**
 * Tâche qui ne démarre que lorsque sa condition de démarrage est remplie (par exemple quand
 * toutes les tâches d'un lot sont préparées).
 */
public interface ActionWithConditionToStart extends Action
{
	/**
	 * @return vrai si la tâche peut démarrer
	 */
	boolean conditionToStart();

	/**
	 * @param start la condition de démarrage
	 */
	void setCondToStart(boolean start);
}
