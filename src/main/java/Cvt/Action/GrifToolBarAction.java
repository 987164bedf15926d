package Cvt.Action;

import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * Action d'affichage d'une barre d'outils : elle montre ou masque la barre (la commande "barHide"
 * la masque), et ses cases a cocher suivent l'etat de la barre.
 */
public class GrifToolBarAction extends GrifAbstractCheckAction
{
	private static final long serialVersionUID = 1L;

	/** Commande qui masque la barre. */
	public static final String CMD_HIDE = "barHide";

	private final JToolBar _bar;

	/**
	 * @param bar la barre d'outils
	 * @param label la cle de ressource du nom de la barre
	 * @param icon l'icone, ou null
	 * @param keyStroke le raccourci, ou null
	 */
	public GrifToolBarAction(JToolBar bar, String label, Icon icon, KeyStroke keyStroke)
	{
		super(label, icon, keyStroke);
		_bar = bar;
		// The check boxes start in step with the bar; bar must not be null.
		refreshSelect(bar.isVisible());
	}

	/**
	 * @return la barre d'outils
	 */
	public JToolBar getToolBar()
	{
		return _bar;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// "barHide" always hides, even a hidden bar; any other command toggles the visibility.
		boolean visible = CMD_HIDE.equals(e.getActionCommand()) ? false : !_bar.isVisible();
		_bar.setVisible(visible);
		refreshSelect(visible);
		Container parent = _bar.getParent();
		if (parent != null)
		{
			// The container lays out again to give or take back the bar's space; a bar not yet
			// added has no parent and only its own state changes.
			parent.revalidate();
			parent.repaint();
		}
	}
}
