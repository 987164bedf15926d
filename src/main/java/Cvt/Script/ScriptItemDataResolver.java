package Cvt.Script;

/**
 * Interface pour les classes capable d'interpreter un script particulier.
 *
 */
public interface ScriptItemDataResolver {

	/**
	 * Les données suivant le script
	 *
	 * @param data Soit une donnée soit une liste de données selon le script.
	 */
	Object resolveScript(Object data);

	/**
	 * Le nom du script
	 */
	String getScriptCode();
}
