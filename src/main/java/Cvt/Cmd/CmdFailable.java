package Cvt.Cmd;

/**
 * Commande qui peut échouer lors de son exécution (vérification ou compilation refusée).
 * <p>
 * Une commande en échec a été annulée par elle-même : elle est sans effet et ne doit pas être
 * ajoutée à l'historique.
 */
public interface CmdFailable {

	/**
	 * @return true if the last firstdo failed.
	 */
	boolean isFailed();
}
