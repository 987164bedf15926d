package Util;

/**
 * Objet qui a un nom de base : le préfixe des noms ou identifiants générés pour ses instances
 * (par exemple "Barrier" pour Barrier1, Barrier2...).
 */
public interface WithBaseName
{
	/**
	 * @return le nom de base
	 */
	String getBaseName();
}
