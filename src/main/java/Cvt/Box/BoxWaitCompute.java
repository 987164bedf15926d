package Cvt.Box;

import Cvt.Res.ResCvt;

import java.awt.Window;

/**
 * Boite d'attente d'un calcul : le calcul (donne par setAction) est lance a l'ouverture, la boite se
 * ferme a sa fin ; le bouton Annuler demande l'arret du calcul.
 */
public class BoxWaitCompute extends BoxWaiting
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param parent la fenetre parente
	 */
	public BoxWaitCompute(Window parent)
	{
		// Differs from BoxWaitReport only in the resource texts given to BoxWaiting.
		super(parent, ResCvt.getString("DLG_WAITING_PLEASE"), ResCvt.getString("DLG_COMPUTE_TITLE"), true);
	}
}
