package Aladdin;

/**
 * Erreur de la cle de licence (Sentinel/HASP) : cle absente, session non ouverte,
 * fonction refusee par la cle ou par le serveur de licences.
 */
public class HaspException extends Exception {

	/**
	 * Exception is Serializable; the fixed value keeps the serialized form stable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @param message le texte de l'erreur
	 */
	public HaspException(String message) {
		super(message);
	}
}
