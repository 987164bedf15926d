package Cvt.Graphic;

import Cvt.Document;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;

/**
 *
 * Noeud graphique dessiné sous forme d'un rectangle, avec ses infos
 * affichées en dessous.
 *
 */
public abstract class ToolNodeRect
		extends ToolNodeAbstract {

	//----------------------------------------------------------------------
	// Constantes
	//----------------------------------------------------------------------

	/** Décalage de l'affichage des 'icons' par noeud */
	protected final static double INSET = 2.0;

	//----------------------------------------------------------------------
	// Variables privée
	//----------------------------------------------------------------------

	/** Largeur de la forme */
	protected double _rectWidth;
	/** Hauteur de la forme */
	protected double _rectHeight;

	//----------------------------------------------------------------------
	// Méthodes virtuelles
	//----------------------------------------------------------------------

	/**
	 * Indique si les propriétés de cet objet sont modifiables
	 * @return true
	 */
	@Override
	public boolean isPropertiesModificable() {
		return true;
	}

	/**
	 * Retourne un chaine décrivant l' objet
	 * @return Info
	 */
	@Override
	public String getInfo(Graphics2D g) {
		return getInfo(false);
	}

	/**
	 * Retourne les infos concernant l'objet
	 * @return Info
	 */
	public abstract String getInfo(boolean forToolTip);

	/**
	 * Retourne un tool tip pour l'objet
	 * @param e mouse event
	 * @return Tool tip de l'objet
	 */
	@Override
	public String getToolTip(MouseEvent e) {
		return this.getInfo(true);
	}

	//----------------------------------------------------------------------
	// Constructeurs
	//----------------------------------------------------------------------

	/**
	 * Crée une nouveau noeud par défaut.
	 */
	public ToolNodeRect() {
		super();
		initialize();
	}

	//----------------------------------------------------------------------
	// Creation methods
	//----------------------------------------------------------------------

	/**
	 * Action : pressé sur la souris création du module
	 * @param e evenement associé à ce mouse listener
	 * @param doc document où ajouter cet objet
	 * @param g outils de dessin pour information tailles textes
	 */
	@Override
	public void onCreatePress(MouseEvent e, Document doc, Graphics g) {
		super.onCreatePress(e, doc, g);

		// positionner le module au milieu du curseur
		if (_selectGraph == null) // pas de sélections ...
		{
			m_ParentDoc = doc;
			// Centres the shape on the cursor, e.g. a click at x=100 with a width of 40 gives
			// _x=80; this applies only when nothing is selected.
			_x = e.getX() - getRectWidth() / 2.0;
			_y = e.getY() - getRectHeight() / 2.0;
		}
	}

	/**
	 * Evenement mouse listener: relachement du bouton de la souris pour le déplacement
	 * ou une copie et mise à jour du document
	 * @param e evenement associé à ce mouse listener
	 * @param doc document déclencheur de l'action
	 * @param g outils de dessin du document (Apparence du module à copier)
	 */
	@Override
	public void onCreateRelease(MouseEvent e, Document doc, Graphics g) {
		// With no selection, releasing the mouse adds a clone of this tool to the document;
		// otherwise the parent handles a move or copy.
		if (_selectGraph == null) // ajoute cette objet si pas de sélection
			create(doc);
		else
			super.onCreateRelease(e, doc, g);
	}

	//----------------------------------------------------------------------
	// Méthodes de la classe
	//----------------------------------------------------------------------

	/**
	 * Retourne la largeur minimale de la forme / rectangle de l'objet
	 * @return largeur en pixels
	 */
	protected abstract double getRectWidth();

	/**
	 * Retourne la hauteur minimal de la forme /rectangle de l'objet
	 * @return hauteur en pixels
	 */
	protected abstract double getRectHeight();

	/**
	 * Mise à jour du dessin du noeud
	 * @param g graphique servant aux mesures de tailles
	 */
	@Override
	public void updateRessources(Graphics2D g) {
		// Obtient les dimensions pour l'affichage des infos
		_rectWidth = getRectWidth();
		_rectHeight = getRectHeight();

		// Màj des limites de notification
		m_alignBounds.setRect(_x, _y, _rectWidth, _rectHeight);

		// Position centrée des infos
		// Fond opaque
		_drawTxt.setBorder(1);
		_drawTxt.setInterLine(1.0);
		// Calcul de la dimensions désirée
		if (g == null)
			g = getViewGraphics();
		if (g != null) computeDrawInfoDimension(g);
		int drawTextWidth = (int) _drawTxt.getWidth();
		Dimension2D iconsDim = getObervedIconDimension();
		// The text goes below the rectangle after a gap of INSET plus the icon height; e.g. an
		// icon height of 10 gives a gap of 12.
		double totalHInset = INSET + iconsDim.getHeight();

		// Positionnement légerement en dessous et au centre du rectangle
		_drawTxt.setCoord(_x + (_rectWidth - drawTextWidth) / 2.0,
		                  _y + _rectHeight + totalHInset);

		// Mise à jour des dimensions du noeud
		_width = (int) Math.max(drawTextWidth, iconsDim.getWidth());
		_width = (int) Math.max(_width, _rectWidth);
		_height = _rectHeight + totalHInset + _drawTxt.getHeight();

		// mise à jour de la zone de selection
		int x = (int) Math.min(_drawTxt.getX(), _x);
		_boundsSelect.setRect(
				x - getWidthHeatPoint() / 2.0, _y - getWidthHeatPoint() / 2.0,
				_width + getWidthHeatPoint(), _height + getWidthHeatPoint());
		// Position des heat points
		refreshHeatPoint();

		// Notifie les observers du changement de position
		notifyObservers(NOTIFY_MOVE);
	}

	/**
	 * retourne les dimensions des 'icons' de l'objet
	 *
	 * @return Les dimensions d'état des 'icones'
	 */
	protected abstract Dimension2D getObervedIconDimension();

	/**
	 * Calcul la position des points chauds de cet objet suivant les limites
	 * d'alignement de la forme.
	 */
	@Override
	public void refreshHeatPoint() {
		super.refreshHeatPoint();

		// Calcul de la position de la source et de la destination
		// de la liaison
		if (_pointSrc == null)
			_pointSrc = new Point2D.Double();
		// Outgoing links leave 1 pixel right of the shape and incoming ones arrive 1 pixel left of
		// it, both at its middle height, and this ignores the text below.
		_pointSrc.setLocation(m_alignBounds.getMaxX() + 1.0, m_alignBounds.getCenterY());
		if (_pointDst == null)
			_pointDst = new Point2D.Double();
		_pointDst.setLocation(m_alignBounds.getMinX() - 1.0, m_alignBounds.getCenterY());
	}

}
