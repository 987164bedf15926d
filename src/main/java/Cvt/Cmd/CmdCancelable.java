package Cvt.Cmd;

/**
 * Commande interactive que l'utilisateur peut annuler (bouton "Annuler" de sa boite de dialogue).
 * <p>
 * Une commande annulée est sans effet ; le demandeur peut alors défaire les commandes qu'il a
 * lancées avant elle.
 */
public interface CmdCancelable {

	/**
	 * @return true if the user cancelled the command.
	 */
	boolean isCanceled();
}
