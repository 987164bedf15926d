package Cvt.Ctrl;

import Cvt.Box.BoxWaiting;
import Cvt.Res.ResCvt;

import java.awt.Window;

/**
 * Boîte d'attente pendant le travail d'un moteur (export, initialisation ou lancement d'une
 * simulation...) : l'action donnée par setAction tourne dans un fil à part pendant que la boîte
 * est affichée ; DoModal rend true quand l'action s'est terminée, false si elle a été annulée ou a
 * échoué (les erreurs sont alors affichées).
 */
public class EngineBoxWaiting extends BoxWaiting
{
	private static final long serialVersionUID = 1L;

	/**
	 * Boîte avec un bouton d'annulation.
	 *
	 * @param parent fenêtre parente
	 */
	public EngineBoxWaiting(Window parent)
	{
		// By default the box has a cancel button.
		this(parent, true);
	}

	/**
	 * @param parent fenêtre parente
	 * @param cancelBut true pour un bouton d'annulation qui arrête l'action
	 */
	public EngineBoxWaiting(Window parent, boolean cancelBut)
	{
		// The same resource text is used for both the title and the message.
		super(parent, ResCvt.getString("DLG_WAITING_PLEASE"), ResCvt.getString("DLG_WAITING_PLEASE"), cancelBut);
	}
}
