package Cvt.ToolsMode;

import Cvt.Graphic.ToolGraph;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

/**
 * Outil d'un mode outil ({@link ToolsMode}) : un {@link ToolGraph} prototype présenté à
 * l'utilisateur par un ou plusieurs widgets (boutons de barre d'outils, items de menu).
 * <p>
 * Un outil écoute ses widgets : une action sur l'un d'eux rend l'outil courant dans son mode.
 */
public abstract class Tool implements ActionListener {

	/** Widgets (boutons et items de menu) associés à cet outil. */
	protected final List<AbstractButton> _buttonsOfTool = new ArrayList<>();

	/**
	 * @return l'identifiant de l'outil dans son mode.
	 */
	public abstract String getToolId();

	/**
	 * @return la clé de traduction du nom de l'outil.
	 */
	public abstract String getName();

	/**
	 * @return l'icône de l'outil (peut être <code>null</code>).
	 */
	public abstract Icon getIcon();

	/**
	 * @return le raccourci clavier de l'outil (peut être <code>null</code>).
	 */
	public abstract KeyStroke getKeyStroke();

	/**
	 * @return le graphe prototype utilisé par cet outil.
	 */
	public abstract ToolGraph getToolGraph();

	/**
	 * Crée un nouveau bouton à bascule pour cet outil. Le bouton est mémorisé dans
	 * {@link #getButtonsOfTool()}.
	 * 
	 * @param withText affiche aussi le nom traduit de l'outil à côté de l'icône
	 * @param thinSize bouton étroit (largeur réduite) au lieu d'un bouton carré
	 * @return le bouton créé
	 */
	public abstract JToggleButton createToogleButton(boolean withText, boolean thinSize);

	/**
	 * Sélectionne ou désélectionne tous les widgets de l'outil, sans notification.
	 */
	public void setSelected(boolean select) {
		// setSelected fires no ActionEvent, so this tool's own actionPerformed is not re-entered;
		// buttons already in the wanted state are skipped, which also spares them item and change
		// events.
		for (AbstractButton but : _buttonsOfTool) {
			if (but.isSelected() != select)
				but.setSelected(select);
		}
	}

	/**
	 * @return la liste (modifiable) des widgets associés à cet outil.
	 */
	public List<AbstractButton> getButtonsOfTool() {
		// The live list is returned, not a copy: buttons added here by callers are the ones
		// clearButtonsOfTool later detaches.
		return _buttonsOfTool;
	}

	/**
	 * Oublie les widgets de cet outil (ils ne l'écoutent plus).
	 */
	public void clearButtonsOfTool() {
		// Detach the listener before clearing, since after clear() the buttons are no longer known
		// and would keep sending actions to this tool.
		for (AbstractButton but : _buttonsOfTool)
			but.removeActionListener(this);
		_buttonsOfTool.clear();
	}

	@Override
	public String toString() {
		return getToolId();
	}
}
