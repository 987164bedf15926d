package Cvt.Box;

import Util.Exception.DialogException;
import Util.Swing.GBC;

import java.awt.GridBagConstraints;

import javax.swing.JComponent;

/**
 * Panneau de boite de dialogue sans donnees propres : il montre les composants qu'on lui donne (un
 * contenu a la construction, ou ceux ajoutes ensuite). Il n'a rien a construire, a remplir ni a lire.
 */
public class DefaultBoxDialogEXPanel extends BoxDialogEXPanel
{
	/**
	 * Panneau vide, a remplir par add.
	 */
	public DefaultBoxDialogEXPanel()
	{
		super();
	}

	/**
	 * @param content le contenu, qui occupe tout le panneau
	 */
	public DefaultBoxDialogEXPanel(JComponent content)
	{
		super();
		// Weights and BOTH fill make the content grow with the panel in both directions.
		add(content, new GBC(0, 0).setWeight(100, 100).setFill(GridBagConstraints.BOTH));
	}

	/**
	 * Le contenu est donne par l'appelant : rien a construire.
	 */
	@Override
	public void doCreate()
	{
		// contenu fourni par l'appelant
	}

	/**
	 * Aucune donnee a afficher.
	 */
	@Override
	public void copyToCtrl()
	{
		// pas de donnees propres
	}

	/**
	 * Aucune donnee a lire.
	 */
	@Override
	public void copyFromCtrl() throws DialogException
	{
		// pas de donnees propres
	}
}
