package Cvt.Action;

import Util.Exception.GrifUIException;
import Util.LanguageChangeListener;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/** assure la conexite entre une action et les menus... */
public interface GrifUIAction extends LanguageChangeListener {

	/** convenience methode permet de creer et ajouter un bouton pour cette action */
	Component addTo(JComponent bar) throws GrifUIException;

	/** convenience methode permet de creer et ajouter un menuitem pour cette action */
	Component addTo(JMenu menu) throws GrifUIException;

	/** convenience methode permet de creer et ajouter un popupitem pour cette action */
	Component addTo(JPopupMenu menu) throws GrifUIException;

	/** active-desactive un menu et tous ces boutons */
	void setEnabled(boolean enable);

	/** masque ou démmasque un menu et tous ces boutons */
	default void setVisible(boolean visible) {
	}

	/** utilisée lors d'un changement de langue */
	@Override
	void refreshUI();

	/** identifiant de l'action pour retrouver une instance d'action */
	String getKey();
}
