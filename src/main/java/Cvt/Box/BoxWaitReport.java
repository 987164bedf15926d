package Cvt.Box;

import Cvt.Res.ResCvt;

import java.awt.Window;

/**
 * Boite d'attente de la creation d'un rapport : la creation (donnee par setAction) est lancee a
 * l'ouverture, la boite se ferme a sa fin ; le bouton Annuler demande son arret.
 */
public class BoxWaitReport extends BoxWaiting
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param parent la fenetre parente
	 */
	public BoxWaitReport(Window parent)
	{
		// Differs from BoxWaitCompute only in the resource texts given to BoxWaiting.
		super(parent, ResCvt.getString("DLG_WAITING_PLEASE"), ResCvt.getString("DLG_REPORT_IN_PROGRESS"), true);
	}
}
