package Cvt.Graphic;

import Cvt.Document;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

/**
 * Base des noeuds dessinés par les outils de création : un appui sur une zone vide de la page
 * place le noeud sous le curseur, le relâchement le crée ; un appui sur un graphique existant le
 * sélectionne et permet de le déplacer.
 */
public abstract class ToolNodeAbstract
		extends ToolNode {

	/**
	 * Crée un noeud vide.
	 */
	protected ToolNodeAbstract() {
		super();
	}

	/**
	 * La taille d'un noeud vient de ses options, pas de poignées.
	 * @return false par défaut
	 */
	@Override
	public boolean isResizable() {
		return false;
	}

	/**
	 * Largeur de la forme du noeud, utilisée pour le centrer sous le curseur à la création.
	 * @return par défaut la largeur d'alignement, à défaut la largeur du noeud
	 */
	protected double getCreationWidth() {
		double w = m_alignBounds.getWidth();
		// An alignment width of zero or less, as when the bounds are not set yet, falls back to
		// the node width.
		return w > 0 ? w : _width;
	}

	/**
	 * Hauteur de la forme du noeud, utilisée pour le centrer sous le curseur à la création.
	 * @return par défaut la hauteur d'alignement, à défaut la hauteur du noeud
	 */
	protected double getCreationHeight() {
		double h = m_alignBounds.getHeight();
		return h > 0 ? h : _height;
	}

	/**
	 * Appui de la souris : sans graphique sous le curseur, le noeud est centré sous celui-ci.
	 */
	@Override
	public void onCreatePress(MouseEvent e, Document doc, Graphics g) {
		super.onCreatePress(e, doc, g);
		if (_selectGraph == null) {
			m_ParentDoc = doc;
			// The node is centred on the cursor: with a creation width of 40 and a press at x =
			// 100, its left edge is at 80.
			_x = e.getX() - getCreationWidth() / 2.0;
			_y = e.getY() - getCreationHeight() / 2.0;
		}
	}

	/**
	 * Relâchement : sans sélection, une copie de ce noeud est ajoutée au document ; sinon la
	 * sélection est déplacée.
	 */
	@Override
	public void onCreateRelease(MouseEvent e, Document doc, Graphics g) {
		// A press on an empty area creates a copy here and never reaches the parent release; a
		// press on a graphic moves it through the parent.
		if (_selectGraph == null)
			create(doc);
		else
			super.onCreateRelease(e, doc, g);
	}
}
