package Util.Action;

/**
 * Tâche lancée par l'application (calcul, export, lecture de résultats...). Elle est lancée une
 * fois par {@link #launchAction()} ; son lanceur suit ensuite son état par {@link #isFinished()}
 * (le travail peut se faire dans un autre thread) puis son résultat par {@link #isResultOK()}.
 */
public interface Action
{
	/**
	 * Lance la tâche. Selon la tâche, le travail se fait dans le thread appelant (la méthode rend
	 * la main à la fin) ou dans un thread qu'elle démarre.
	 */
	void launchAction();

	/**
	 * @return vrai quand la tâche a été lancée
	 */
	boolean isLaunched();

	/**
	 * @return vrai quand la tâche est terminée (normalement, en erreur ou arrêtée)
	 */
	boolean isFinished();

	/**
	 * @return vrai si la tâche s'est bien déroulée
	 */
	boolean isResultOK();

	/**
	 * @return le nom de la tâche, affiché à l'utilisateur
	 */
	String getActionName();

	/**
	 * @return vrai si la tâche est montrée à l'utilisateur (gestionnaire de calcul, progression)
	 */
	boolean isVisible();
}
