package Util.Update;

/**
 * Ferme l'application pour que la mise à jour téléchargée soit appliquée.
 */
public interface ApplicationCloser
{
	/**
	 * Demande la fermeture de l'application (l'utilisateur peut encore enregistrer ses documents).
	 */
	void closeAppl();
}
