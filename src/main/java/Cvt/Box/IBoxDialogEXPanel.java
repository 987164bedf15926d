package Cvt.Box;

import Util.Exception.DialogException;

/**
 * Panneau affiche dans une boite de dialogue ({@link DefaultBoxDialogEx}) : la boite le construit
 * ({@link #doCreate()}), le remplit a chaque affichage ({@link #copyToCtrl()}), le lit et le
 * verifie a la validation ({@link #copyFromCtrl()}) et le previent de l'annulation et de la
 * fermeture.
 */
public interface IBoxDialogEXPanel
{
	/**
	 * Construit le contenu du panneau (une seule fois).
	 */
	void doCreate();

	/**
	 * Remplit les controles avec les donnees.
	 */
	void copyToCtrl();

	/**
	 * Lit et verifie les controles, et enregistre les donnees.
	 * @throws DialogException si une valeur est refusee : la boite reste ouverte
	 */
	void copyFromCtrl() throws DialogException;

	/**
	 * Appelee a chaque fermeture de la boite.
	 */
	default void onClosing()
	{
		// rien a liberer par defaut
	}

	/**
	 * Appelee quand la boite est fermee sans validation.
	 */
	default void onCancel()
	{
		// rien a annuler par defaut
	}

	/**
	 * @return le titre de la boite, ou null pour garder celui de la boite
	 */
	default String getTitle()
	{
		// null keeps the box's title. DefaultBoxDialogEx uses a panel title only when the box has
		// none.
		return null;
	}

	/**
	 * @return l'identifiant de l'aide du panneau
	 */
	default String getJavaHelpID()
	{
		// This default is non-null, so DefaultBoxDialogEx shows this ID in place of its own unless
		// the panel overrides it to return null.
		return "UserManual";
	}
}
