package Cvt.Cmd;

import javax.swing.Icon;

/**
 * Commande de modification d'une caractéristique de dessin (couleur, taille ...) qui peut soit demander la valeur
 * à l'utilisateur, soit appliquer la dernière valeur utilisée. Les actions qui proposent une liste de valeurs
 * (couleurs, tailles) donnent la valeur choisie par {@link #setLastUsedCfgObject(Object)}.
 */
public interface CmdGraphEditCfg
{
	/**
	 * @param ask true pour demander la valeur à l'utilisateur, false pour appliquer la dernière valeur utilisée.
	 */
	void setAskCfgObject(boolean ask);

	/**
	 * Donne la valeur à appliquer.
	 *
	 * @param cfgObj la valeur (couleur, taille ...).
	 */
	void setNewCfgObject(Object cfgObj);

	/**
	 * Change la dernière valeur utilisée, celle qu'applique la commande quand elle ne demande rien.
	 *
	 * @param cfgObj la valeur (couleur, taille ...).
	 */
	void setLastUsedCfgObject(Object cfgObj);

	/**
	 * @param cfgObj une valeur.
	 * @return l'icône qui représente cette valeur dans les menus.
	 */
	Icon createIcon(Object cfgObj);
}
