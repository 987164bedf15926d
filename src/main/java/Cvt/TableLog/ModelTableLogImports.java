package Cvt.TableLog;

import Cvt.Logical.Logical;

/**
 * Modèle de table dont les logicals peuvent être importés d'un fichier texte :
 * il sait créer un nouveau logical de son type.
 */
public interface ModelTableLogImports
{
	/**
	 * Crée un logical du type du modèle, sans l'ajouter au document.
	 * @param id numéro à donner au logical
	 * @return le logical créé
	 */
	public Logical createNewLog(long id);
}
