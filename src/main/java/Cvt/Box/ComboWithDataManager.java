package Cvt.Box;

import Cvt.Logical.DataManager;

/**
 * Modele de liste deroulante dont les elements viennent du gestionnaire des donnees d'un document.
 */
public interface ComboWithDataManager
{
	/**
	 * @return le gestionnaire des donnees dont viennent les elements
	 */
	DataManager getDataManager();

	/**
	 * Les donnees ont change : les elements sont a relire.
	 */
	void modified();

	/**
	 * Le modele n'est plus utilise : il cesse d'ecouter le gestionnaire des donnees.
	 */
	void dispose();
}
